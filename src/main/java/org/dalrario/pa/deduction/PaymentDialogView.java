/*
 * Builds a full-screen payment view where the user can cover an order with a wanyoubi balance, a
 * daijinquan voucher and one regular pay way, and then confirm. The constructor takes the two
 * deduction pay ways out of the given list and starts CmdVoucherInit. Its success starts
 * CmdVoucherInfos, and only that success builds the title bar, bottom bar and pay-way list; any
 * failure in this chain shows a toast and finishes the activity. Every click goes through onClick,
 * which keeps remainingAmount, selectedPayItem and the confirm button colour in step as deductions
 * are toggled. On confirm, a plain regular payment goes straight to the OnPayClickListener; with a
 * deduction, PasswordPayDialog runs first and then either finishes the order as paid or passes its
 * order result on to the listener.
 */
package org.dalrario.pa.deduction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldezo.zendanix.sdk.base.bean.UserInfo;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.TjUtils;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.activity.OtherActivity;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdVoucherExplain;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdVoucherInfos;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdVoucherInit;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.FieldCopier;
import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;
import com.veldezo.zendanix.sdk.game.payment.LastPayWayStorage;

import org.dalrario.pa.bean.PayWayInfo;
import org.dalrario.pa.bean.VoucherInfo;
import org.dalrario.pa.callback.OnPayClickListener;
import org.dalrario.pa.paydialog.PasswordPayDialog;
import org.dalrario.pa.paydialog.VoucherRuleDialog;
import org.dalrario.pa.paydialog.VoucherSelectDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 支付弹窗
 */
public class PaymentDialogView extends RelativeLayout implements View.OnClickListener {
    /**
     * 选中的支付方式
     */
    private PayWayItemView selectedPayItem;
    /**
     * Host activity: it runs every request, toast and dialog, and it is finished when loading
     * fails or when a fully deducted payment succeeds.
     */
    private Activity activity;
    private TextView payAmountText;
    /**
     * Epoch milliseconds of the last accepted startThirdPartyPayment call; starting at 0 lets the
     * first call through.
     */
    private long lastPayTime = 0;
    private View.OnClickListener closeClickListener;
    /**
     * The order being paid; getAmount is the full price, and setPayId is written on confirm before
     * payment starts.
     */
    private PayOrder paymentParams;
    /**
     * Starts at the full order amount and is lowered by the voucher and coin deductions; at 0 no
     * regular pay way is needed and clicks on regular items are ignored.
     */
    private float remainingAmount; // 剩余待支付金额
    /**
     * Set only when moveDefaultWayToTop finds the stored last pay way; the build loops clear it
     * after index 0, so only the first item is created with it true.
     */
    private boolean defaultSelected;
    private ImageView closeButton;
    /**
     * Its background doubles as a state marker: the theme colour when payment can proceed,
     * 0xffcccccc grey when a regular pay way is still needed but none is checked.
     */
    private LinearLayout confirmButton;
    private TextView confirmText;
    /**
     * Regular pay-way items in the same order as payWayInfoList, so index i of both lists refers
     * to the same way.
     */
    private List<PayWayItemView> payWayItems;
    /**
     * Horizontal two-item rows; filled only in landscape mode.
     */
    private List<LinearLayout> payWayRows;
    /**
     * Show/hide units: one per item in portrait, one per row in landscape; all but the first two
     * items start hidden until the "more" entry is tapped.
     */
    private List<LinearLayout> payWayContainers;
    /**
     * Created lazily by getDecimalFormat2 and shared by the header amount and the payable amount.
     */
    private DecimalFormat decimalFormat;

    // 优惠券对话框
    private VoucherSelectDialog voucherDialog;

    // 支付方式列表滚动视图
    private ScrollView payListScroll;

    /**
     * Created only when there are more than two regular pay ways; otherwise it stays null.
     */
    private TextView morePayWaysText;
    private TextView morePayWaysDivider;

    // 万游币可用数量
    private int wanyoubiCount = 0;

    // 代金券数量
    private int couponCount = 0;

    /**
     * Pulled out of the incoming list by the constructor; when null, the matching deduction row is
     * not built and its view field stays null.
     */
    private PayWayInfo wanyoubiInfo;
    private PayWayInfo daijinquanInfo;
    /**
     * The regular pay ways left after extraction, possibly reordered by moveDefaultWayToTop.
     */
    private List<PayWayInfo> payWayInfoList;

    // 代金券列表的总页数
    private int voucherTotal;

    // 代金券列表
    private ArrayList<VoucherInfo> voucherList;

    /**
     * 代金券的支付
     */
    private VoucherPayWayView voucherPayItem;

    /**
     * 代金券说明的文本
     */
    private String explainText;

    /**
     * Built on the first explanation display and reused after that.
     */
    private VoucherRuleDialog explainDialog;

    /**
     * 万游币抵扣
     */
    private CoinDeductionView wanyoubiPayItem;

    /**
     * The listener receives regular-payment requests; without one, startThirdPartyPayment only
     * updates lastPayTime.
     */
    public void setOnPayClickListener(OnPayClickListener payClickListener) {
        this.payClickListener = payClickListener;
    }

    private OnPayClickListener payClickListener;

    /**
     * Only stores state and starts the loading chain; the child views are added later, from
     * initView, after both requests succeed.
     */
    public PaymentDialogView(Activity activity, List<PayWayInfo> payWayInfos, PayOrder paymentParams, View.OnClickListener closeClickListener) {
        super(activity);
        this.activity = activity;
        this.closeClickListener = closeClickListener;
        this.paymentParams = paymentParams;
        // Starting point for all deductions; both deduction paths recompute from this field or
        // from getAmount.
        remainingAmount = paymentParams.getAmount();
        payWayItems = new ArrayList<>();
        payWayRows = new ArrayList<>();
        payWayContainers = new ArrayList<>();

        // 将万游币和代金券单独取出来
        Iterator<PayWayInfo> iterator = payWayInfos.iterator();
        while (iterator.hasNext()) {
            PayWayInfo payWayInfo = iterator.next();
            if ("wanyoubi".equals(payWayInfo.getPayType())) {
                wanyoubiInfo = payWayInfo;
                iterator.remove();
            }
            if ("daijinquan".equals(payWayInfo.getPayType())) {
                daijinquanInfo = payWayInfo;
                iterator.remove();
            }
        }
        this.payWayInfoList = payWayInfos;
        // Asynchronous, so this view stays empty until the voucher requests come back.
        initData();
    }

    /**
     * First request of the chain: it fetches the user's voucher count and coin balance before
     * anything is drawn.
     */
    private void initData() {
        // 获取九玩币数量
        CmdVoucherInit cmdVoucherInit = new CmdVoucherInit();
        CmdVoucherInit.Params params = new CmdVoucherInit.Params();
        // Common parameters are copied first, so the user fields set next are not overwritten by
        // the copy.
        FieldCopier.copyFields(CommonParams.create(getContext()), params);
        params.coreUser = UserInfoManager.getUserInfo(getContext()).getCoreUser();
        params.sessionId = UserInfoManager.getUserInfo(getContext()).getSessionId();
        params.inputId = "1";

        // Shows a progress view with the loading tip while the request is pending.
        cmdVoucherInit.setShowProgressView(true);
        cmdVoucherInit.setProgressTips("加载中...");
        cmdVoucherInit.request(activity, params, new ResultCallback() {
            @Override
            public void onSuccess(Object results, String passthrough) {
                handleResults((CmdVoucherInit.Results) results, passthrough);
            }


            public void handleResults(CmdVoucherInit.Results results, String passthrough) {
                // Code "0" means success; null data still continues, leaving wanyoubiCount at 0 so
                // the coin row stays inert.
                if ("0".equals(results.code)) {
                    if (results.data != null) {
                        UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
                        userInfo.setVouchers(results.data.count);
                        userInfo.setWybDollars(results.data.coin);
                        // Persists the fresh counts so later readers of UserInfoManager see the
                        // same balance.
                        UserInfoManager.setUserInfo(activity, userInfo);
                        wanyoubiCount = results.data.coin;
                    }
                    // Chained here so the coin balance is known before CoinDeductionView is built
                    // in initView.
                    getVoucherInfo();
                } else {
                    // Any non-zero code aborts the whole payment screen, not only the voucher
                    // part.
                    ToastUtil.toast(activity, results.message);
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage, String passthrough) {
                // Transport-level failures also close the activity.
                ToastUtil.toast(activity, errorMessage);
                activity.finish();
            }

        });
    }

    /**
     * Second request: it loads the first page of usable vouchers for this order amount.
     */
    private void getVoucherInfo() {
        CmdVoucherInfos cmdVoucherInfos = new CmdVoucherInfos();
        CmdVoucherInfos.Params params = new CmdVoucherInfos.Params();
        FieldCopier.copyFields(CommonParams.create(getContext()), params);
        params.coreUser = UserInfoManager.getUserInfo(getContext()).getCoreUser();
        params.sessionId = UserInfoManager.getUserInfo(getContext()).getSessionId();
        params.inputId = "2";
        params.type = "5";
        params.page = 1;
        // Sent as the float's string form, e.g. 30f becomes "30.0".
        params.amount = String.valueOf(paymentParams.getAmount());

        cmdVoucherInfos.setShowProgressView(true);
        cmdVoucherInfos.setProgressTips("加载中...");
        cmdVoucherInfos.request(activity, params, new ResultCallback() {
            @Override
            public void onSuccess(Object results, String passthrough) {
                handleResults((CmdVoucherInfos.Results) results, passthrough);
            }


            public void handleResults( CmdVoucherInfos.Results results, String passthrough) {
                if ("0".equals(results.code)) {
                    // Debug logging only; it has no effect on the flow.
                    DebugLog.toLogInside("getVoucherInfo result = " + results);
                    DebugLog.toLogInside("getVoucherInfo result.data = " + results.data);
                    DebugLog.toLogInside("getVoucherInfo result.data.coupons = "
                            + (results.data != null ? results.data.coupons : null));
                    // With no coupon list, voucherList stays null and couponCount 0, so tapping
                    // the voucher row returns early.
                    if (results.data != null && results.data.coupons != null) {
                        voucherList = results.data.coupons;
                        voucherTotal = results.data.totalPages;
                        couponCount = results.data.totalNums;
                    }
                    // The only place that builds the UI, so every view field is null before this
                    // success.
                    initView();
                } else {
                    ToastUtil.toast(activity, results.message);
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage, String passthrough) {
                ToastUtil.toast(activity, errorMessage);
                activity.finish();
            }

        });
    }

    /**
     * Lays out the screen in a fixed order: the stored pay way moves to the front first, then the
     * bars, and then the list, which builds the items the first-item selection needs.
     */
    private void initView() {
        // In portrait the top padding pushes everything below the stored notch height; landscape
        // uses that height as side margins in buildPayWayList instead.
        if (!PayManager.getInstance().payParams.isLandscapeMode) {
            int notchHeight = LocalStorageMain.getInstance(activity).getInt("phone_notch_height", 0);
            DebugLog.toLogInside("notchHeight = " + notchHeight);
            setPadding(0, notchHeight, 0, 0);
        }
        // Must precede buildPayWayList so the remembered way is created first, the only item that
        // can get defaultSelected true.
        moveDefaultWayToTop(activity);
        setBackgroundColor(0xFFF2F2F2);
        buildTitleBar(activity); // 创建顶部栏
        buildBottomBar(activity); // 创建底部栏
        buildPayWayList(activity); // 构建支付方式列表

        // The first item is checked and becomes selectedPayItem. With no regular pay way left,
        // selectedPayItem stays null, and the click handling below skips it.
        if (payWayItems.size() > 0) {
            payWayItems.get(0).setChecked(true);
            selectedPayItem = payWayItems.get(0);
            // Reports the automatic choice of the first way with the same event call used for a
            // user tap.
            TjUtils.clickEventAndResult(activity, "payment_page", 17, String.valueOf(System.currentTimeMillis()), TjUtils.getTjCount(activity), true, "点击" + payWayItems.get(0).getPayWayInfo().getName() + "支付");
        }
    }

    /**
     * Moves the first way whose pay type equals the stored last pay way to index 0, e.g. [a, b, c]
     * with stored c becomes [c, a, b]; an empty stored value or no match leaves the list
     * unchanged.
     */
    private void moveDefaultWayToTop(Context context) {
        String defaultPay = LastPayWayStorage.getLastPayWay(context);
        if (!TextUtils.isEmpty(defaultPay)) {
            for (int i = 0; i < payWayInfoList.size(); i++) {
                if (payWayInfoList.get(i).getPayType().equals(defaultPay)) {
                    PayWayInfo payWayInfo = payWayInfoList.remove(i);
                    payWayInfoList.add(0, payWayInfo);
                    defaultSelected = true;
                    return;
                }
            }
        }
    }

    /**
     * 构建顶部的标题栏
     */
    private void buildTitleBar(Context context) {
        // 顶部栏的容器
        RelativeLayout container = new RelativeLayout(context);
        // 40 dp tall; buildPayWayList's 54 dp top margin leaves a 14 dp gap below it.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 40));
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundColor(SdkThemeColors.getViewBgColor());
        addView(container, containerParams);

        // 顶部栏的标题
        TextView title = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        title.setGravity(Gravity.CENTER);
        title.setText("支付订单");
        title.setTextSize(18);
        title.setTextColor(0xffffffff);
        container.addView(title, titleParams);

        // 右侧的关闭按钮容器
        closeButton = new ImageView(context);
        // 30 dp square with 8 dp padding on each side, leaving a 14 dp icon inside a larger touch
        // area.
        closeButton.setImageDrawable(DrawableUtils.getBitmapDrawable("close_4.png"));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 30), DrawableUtils.getDip(context, 30));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);        // 靠右对齐
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.setMargins(0, 0, DrawableUtils.getDip(context, 12), 0);
        closeButton.setPadding(DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8));
        // Closing is left to the caller's listener; this view does not remove itself.
        closeButton.setOnClickListener(closeClickListener);
        container.addView(closeButton, closeParams);
    }

    /**
     * 构建主体部分的支付方式列表
     */
    private void buildPayWayList(Context context) {
        // This value sets the left and right margins. Landscape with a stored notch height uses
        // that height instead of 16 dp.
        int sideMargin = DrawableUtils.getDip(context, 16);
        // Read again here because the landscape side margin depends on it.
        int notchHeight = LocalStorageMain.getInstance(activity).getInt("phone_notch_height", 0);
        if (PayManager.getInstance().payParams.isLandscapeMode && notchHeight > 0) {
            sideMargin = notchHeight;
        }

        // 主体内容的容器
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Top 54 dp clears the 40 dp title bar plus a 14 dp gap; bottom 74 dp clears the 70 dp
        // bottom bar plus 4 dp.
        containerParams.setMargins(sideMargin, DrawableUtils.getDip(context, 54), sideMargin, DrawableUtils.getDip(context, 74));
        addView(container, containerParams);

        // 标题头部布局
        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setBackgroundColor(0xfffdfdfe);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setPadding(DrawableUtils.getDip(context, 12), 0, DrawableUtils.getDip(context, 12), 0);
        container.addView(titleContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 50)));

        // 标题
        TextView productName = new TextView(context);
        productName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        productName.setTextSize(16);
        productName.setTextColor(0xff333333);
        // Falls back to a fixed label when no product name was given.
        productName.setText(TextUtils.isEmpty(PayManager.getInstance().payParams.productName) ? "订单金额" : PayManager.getInstance().payParams.productName);
        titleContainer.addView(productName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));

        // 金额
        TextView amount = new TextView(context);
        amount.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        amount.setTextSize(16);
        amount.setTextColor(0xffff0000);
        // Always the full order amount, e.g. 30 shows as "￥ 30.00"; the discounted figure is in
        // the bottom bar.
        amount.setText("￥ " + getDecimalFormat2().format(paymentParams.getAmount()));
        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        amountParams.setMargins(DrawableUtils.getDip(context, 10), 0, 0, 0);
        titleContainer.addView(amount, amountParams);

        // 支付方式列表滚动视图
        payListScroll = new ScrollView(context);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollParams.setMargins(0, DrawableUtils.getDip(context, 14), 0, 0);
        // Hides the scrollbar; the list still scrolls.
        payListScroll.setVerticalScrollBarEnabled(false);
        container.addView(payListScroll, scrollParams);

        // 支付方式列表所在的垂直布局容器
        LinearLayout wayListContainer = new LinearLayout(context);
        wayListContainer.setBackgroundColor(0xfffdfdfe);
        wayListContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams wayContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        payListScroll.addView(wayListContainer, wayContainerParams);

        // 支付方式列表的顶部分割线
        TextView topDivider = new TextView(context);
        RelativeLayout.LayoutParams topDividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 1));
        topDivider.setBackgroundColor(0xffeeeeee);
        wayListContainer.addView(topDivider, topDividerParams);

        // Landscape pairs items into rows, e.g. five ways give rows {0,1}, {2,3}, {4}; only row 0
        // starts visible, and item 4 sits alone.
        if (PayManager.getInstance().payParams.isLandscapeMode) { // 横屏模式
            for (int i = 0; i < payWayInfoList.size(); i++) {
                // Keeps defaultSelected only for index 0, the slot moveDefaultWayToTop fills.
                if (i > 0) {
                    defaultSelected = false;
                }
                if (i % 2 == 0) {
                    LinearLayout rowContainer = new LinearLayout(context);
                    rowContainer.setOrientation(LinearLayout.VERTICAL);
                    wayListContainer.addView(rowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    payWayContainers.add(rowContainer);
                    if (i >= 2) {
                        // Index i / 2 is the row container just added, so every row from the
                        // second one is hidden at creation.
                        payWayContainers.get(i / 2).setVisibility(View.GONE);
                    }
                    LinearLayout rowLayout = new LinearLayout(context);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowContainer.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 50)));
                    payWayRows.add(rowLayout);
                    TextView divider = new TextView(context);
                    RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 1));
                    divider.setBackgroundColor(0xffeeeeee);
                    rowContainer.addView(divider, dividerParams);
                }
                if (i % 2 == 0) {
                    PayWayItemView itemView;
                    // The third constructor argument is false for a left item that ends an
                    // odd-sized list and true for a left item with a partner; right-hand items
                    // always pass false.
                    if ((payWayInfoList.size() % 2 == 1) && (i == payWayInfoList.size() - 1)) {
                        itemView = new PayWayItemView(context, payWayInfoList.get(i), false, defaultSelected);
                    } else {
                        itemView = new PayWayItemView(context, payWayInfoList.get(i), true, defaultSelected);
                    }
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                    itemView.setOnClickListener(this);
                    payWayItems.add(itemView);
                    // payWayItems.get(i) is the item just added, because items are appended in
                    // index order.
                    payWayRows.get(i / 2).addView(payWayItems.get(i));
                } else {
                    PayWayItemView itemView = new PayWayItemView(context, payWayInfoList.get(i), false, defaultSelected);
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                    itemView.setOnClickListener(this);
                    payWayItems.add(itemView);
                    // (i - 1) / 2 selects the same row as the preceding even item, e.g. i = 3 goes
                    // into row 1.
                    payWayRows.get((i - 1) / 2).addView(payWayItems.get(i));
                }
            }
        } else { // 竖屏模式
            // Portrait gives each item its own container, item plus 1 dp divider, so visibility is
            // toggled per item.
            for (int i = 0; i < payWayInfoList.size(); i++) {
                LinearLayout rowContainer = new LinearLayout(context);
                rowContainer.setOrientation(LinearLayout.VERTICAL);
                wayListContainer.addView(rowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                payWayContainers.add(rowContainer);
                if (i >= 2) {
                    // The container at index i is the one just added; from the third item on, each
                    // is hidden until "more" is tapped.
                    payWayContainers.get(i).setVisibility(View.GONE);
                }

                if (i > 0) {
                    defaultSelected = false;
                }
                PayWayItemView itemView = new PayWayItemView(context, payWayInfoList.get(i), false, defaultSelected);
                itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 50)));
                itemView.setOnClickListener(this);
                payWayItems.add(itemView);
                rowContainer.addView(itemView);
                TextView divider = new TextView(context);
                RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 1));
                divider.setBackgroundColor(0xffeeeeee);
                rowContainer.addView(divider, dividerParams);
            }
        }

        // 如果有2个以上支付类型，提供展示所有支付方式的入口
        if (payWayInfoList.size() > 2) {
            // Tapping this entry reveals all hidden containers; onClick then hides this text and
            // its divider.
            morePayWaysText = new TextView(context);
            morePayWaysText.setText("更多支付方式");
            morePayWaysText.setTextSize(14);
            morePayWaysText.setTextColor(0xff656565);
            morePayWaysText.setGravity(Gravity.CENTER);
            morePayWaysText.setOnClickListener(this);
            LinearLayout.LayoutParams morePayWayTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 50));
            wayListContainer.addView(morePayWaysText, morePayWayTextParams);

            // 更多支付方式列表的底部分割线
            morePayWaysDivider = new TextView(context);
            RelativeLayout.LayoutParams bottomDividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 1));
            morePayWaysDivider.setBackgroundColor(0xffeeeeee);
            wayListContainer.addView(morePayWaysDivider, bottomDividerParams);
        }

        // The coin row sits after the regular list, preceded by a 14 dp background-coloured
        // spacer.
        if (wanyoubiInfo != null) {
            // 万游币支付方式
            TextView spacerView = new TextView(context);
            spacerView.setBackgroundColor(0xfff2f2f2);
            wayListContainer.addView(spacerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 14)));
            // Receives the loaded balance and the full order amount; deductions are later applied
            // through applyDeduction.
            wanyoubiPayItem = new CoinDeductionView(context, wanyoubiInfo, wanyoubiCount, paymentParams.getAmount());
            LinearLayout.LayoutParams ybParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 50));
            wanyoubiPayItem.setOnClickListener(this);
            wayListContainer.addView(wanyoubiPayItem, ybParams);
        }

        if (daijinquanInfo != null) {
            // 代金券支付方式
            TextView spacerView = new TextView(context);
            spacerView.setBackgroundColor(0xfff2f2f2);
            wayListContainer.addView(spacerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 14)));
            // couponCount comes from the voucher list totals, not from the count saved by
            // initData.
            voucherPayItem = new VoucherPayWayView(context, daijinquanInfo, couponCount);
            voucherPayItem.setOnClickListener(this);
            LinearLayout.LayoutParams daijinquanParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 50));
            wayListContainer.addView(voucherPayItem, daijinquanParams);

            // 代金券使用说明
            addClickableTextRow(context, wayListContainer, DrawableUtils.getDip(context, 6), "代金券使用说明", new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The first tap fetches the text and shows it on arrival; later taps reuse the
                    // cached text.
                    if (explainText != null) {
                        showVoucherExplain(activity);
                    } else {
                        getVoucherExplainInfo();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // 取消下划线
                    ds.setUnderlineText(false);
                }
            }, new ForegroundColorSpan(SdkThemeColors.getTextColor()));
        }

        // 支付遇到问题
        if ("1".equals(PayManager.getInstance().payParams.customerService) || "3".equals(PayManager.getInstance().payParams.customerService)) {
            addClickableTextRow(context, wayListContainer, 0, "支付遇到问题？", new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // skd_model 为 2 时使用另一个反馈地址
                    String url = "https://api.feedback-main.example/sdk_feedback/feedback.html?hadTab=true&from=index&pid=7";
                    // The stored skd_model defaults to 1; only the value 2 switches to the second
                    // feedback page.
                    if (LocalStorageMain.getInstance(context).getInt("skd_model", 1) == 2) {
                        url = "https://api.feedback-alt.example/sdk_feedback/feedback.html?hadTab=true&from=index&pid=7";
                    }
                    // Opens through the host-supplied online service hook with a fixed title.
                    PayManager.getInstance().payParams.onShowOnlineServiceCenter.show("客服中心", url);
                }
            }, new ForegroundColorSpan(Color.argb(255, 143, 143, 143)));
        }
    }

    /**
     * The dialog keeps the text it was first built with.
     */
    private void showVoucherExplain(Context context) {
        if (explainDialog == null) {
            explainDialog = new VoucherRuleDialog(context, explainText);
        }
        explainDialog.show();
    }

    /**
     * Adds a bottom-right link row 30 dp plus extraHeight tall, with both spans over the whole
     * text.
     */
    private void addClickableTextRow(Context context, LinearLayout wayListContainer, int extraHeight, String textDescription, ClickableSpan clickableSpan, ForegroundColorSpan foregroundColorSpan) {
        RelativeLayout explainRootContainer = new RelativeLayout(context);
        explainRootContainer.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        explainRootContainer.setBackgroundColor(0xfff2f2f2);
        wayListContainer.addView(explainRootContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 30) + extraHeight));
        TextView linkText = new TextView(context);
        linkText.setTextSize(14);
        linkText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        SpannableString spannableString = new SpannableString(textDescription);
        // 设置点击事件
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes touches to the ClickableSpan; without it the text
        // would not react.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        linkText.setText(spannableString);
        explainRootContainer.addView(linkText, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the bottom bar: the payable amount on the left and the confirm button on the right.
     */
    private void buildBottomBar(Context context) {
        // 底部操作栏的容器
        RelativeLayout container = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 70));
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(container, containerParams);

        // 底部背景
        TextView bg = new TextView(context);
        // The 58 dp background covers only the lower part of the 70 dp bar.
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 58));
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bg.setBackgroundColor(0xfffdfdfe);
        container.addView(bg, bgParams);
        LinearLayout amountRow = new LinearLayout(context);
        amountRow.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams amountRowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DrawableUtils.getDip(context, 58));

        /**
         * 横屏的时候,margin22dp,竖屏的时候12dp
         */
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            // The payable-amount row starts 22 dp from the left in landscape and 12 dp in
            // portrait.
            amountRowParams.setMargins(DrawableUtils.getDip(context, 22), 0, 0, 0);
        } else {
            amountRowParams.setMargins(DrawableUtils.getDip(context, 12), 0, 0, 0);
        }
        amountRowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(amountRow, amountRowParams);
        // 支付款前缀
        TextView payAmountLabel = new TextView(context);
        payAmountLabel.setGravity(Gravity.CENTER_VERTICAL);
        payAmountLabel.setTextSize(16);
        payAmountLabel.setText("实付款 : ");
        payAmountLabel.setTextColor(0xff343434);
        amountRow.addView(payAmountLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DrawableUtils.getDip(context, 58)));
        // 支付金额
        payAmountText = new TextView(context);
        LinearLayout.LayoutParams payAmountParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DrawableUtils.getDip(context, 58));
        payAmountText.setGravity(Gravity.CENTER_VERTICAL);
        payAmountText.setTypeface(Typeface.DEFAULT_BOLD);
        payAmountText.setTextSize(16);
        payAmountText.setTextColor(0xffff0000);
        amountRow.addView(payAmountText, payAmountParams);
        // 更新支付金额
        refreshPayAmount();
        confirmButton = new LinearLayout(context);
        confirmButton.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams confirmParams = null;
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            confirmParams = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 180), DrawableUtils.getDip(context, 34));
        } else {
            confirmParams = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 100), DrawableUtils.getDip(context, 34));
        }
        confirmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        confirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);        // 靠右对齐
        confirmParams.setMargins(0, 0, DrawableUtils.getDip(context, 12), DrawableUtils.getDip(context, 12));
        confirmButton.setPadding(0, 0, 0, 0);
        // Starts in the ready colour; later clicks switch between this and grey.
        confirmButton.setBackground(DrawableUtils.draw(activity, SdkThemeColors.getViewBgColor(), 4));
        confirmButton.setOnClickListener(this);
        confirmButton.setFocusable(true);
        // Fixed content description for this button.
        confirmButton.setContentDescription("payment-make-sure");
        container.addView(confirmButton, confirmParams);
        confirmText = new TextView(context);
        LinearLayout.LayoutParams confirmTextParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        confirmText.setGravity(Gravity.CENTER);
        confirmText.setText("确认支付");
        confirmText.setTextSize(12);
        confirmText.setTextColor(0xffffffff);

        confirmButton.addView(confirmText, confirmTextParams);
    }

    /**
     * Fetches the voucher rules text on demand; unlike the load requests, a failure here only
     * shows a toast.
     */
    private void getVoucherExplainInfo() {
        final CmdVoucherExplain cmdVoucherExplain = new CmdVoucherExplain();
        CmdVoucherExplain.Params params = new CmdVoucherExplain.Params();
        FieldCopier.copyFields(CommonParams.create(getContext()), params);
        params.coreUser = UserInfoManager.getUserInfo(getContext()).getCoreUser();
        params.sessionId = UserInfoManager.getUserInfo(getContext()).getSessionId();
        params.inputId = "3";
        cmdVoucherExplain.setShowProgressView(true);
        cmdVoucherExplain.setProgressTips("加载中...");
        cmdVoucherExplain.request(activity, params, new ResultCallback() {
            @Override
            public void onSuccess(Object results, String passthrough) {
                handleResults((CmdVoucherExplain.Results) results, passthrough);
            }

            public void handleResults(CmdVoucherExplain.Results results, String passthrough) {
                if ("0".equals(results.code)) {
                    // A missing or empty description leaves explainText null, so the next tap
                    // retries the request.
                    if (results.data != null && !TextUtils.isEmpty(results.data.desc)) {
                        explainText = results.data.desc;
                        showVoucherExplain(activity);
                    } else {
                        ToastUtil.toast(activity, "暂无相关数据，请稍后再试");
                    }
                } else {
                    ToastUtil.toast(activity, results.message);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage, String passthrough) {
                ToastUtil.toast(activity, errorMessage);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == morePayWaysText) {
            // Reveals every container; the "more" entry is removed for good once used.
            morePayWaysText.setVisibility(View.GONE);
            morePayWaysDivider.setVisibility(View.GONE);
            for (int i = 0; i < payWayContainers.size(); i++) {
                payWayContainers.get(i).setVisibility(View.VISIBLE);
            }
            TjUtils.clickEvent(activity, "payment_page", 58);
        } else if (view == wanyoubiPayItem) {
            TjUtils.clickEventAndResult(activity, "payment_page", 17, String.valueOf(System.currentTimeMillis()), TjUtils.getTjCount(activity), true, "点击" + wanyoubiPayItem.getPayWayInfo().getName() + "支付");
            // A zero balance makes the coin row do nothing beyond the reported click.
            if (wanyoubiCount == 0) {
                return;
            }

            // With a voucher already covering everything, the coin can only be switched off, not
            // on.
            if (remainingAmount == 0 && !wanyoubiPayItem.isCoinSelected()) {  // 代金券抵扣剩余0元
                return;
            }

            // Switching off adds back exactly the amount that was actually deducted and restores
            // the previous regular-way check.
            if (wanyoubiPayItem.isCoinSelected()) {
                //万游币还回去
                remainingAmount += wanyoubiPayItem.getRealDeductionAmount();
                wanyoubiPayItem.setCoinSelected(false);//选择标记重置
                wanyoubiPayItem.applyDeduction(0);
                if (selectedPayItem != null && !selectedPayItem.isChecked()) {
                    selectedPayItem.setChecked(true);
                    confirmButton.setBackground(DrawableUtils.draw(activity, SdkThemeColors.getViewBgColor(), 4));
                }
            } else {
                // Below 1, e.g. 0.5, the tap is ignored; at 1 or more, a balance under 10 only
                // shows the insufficient-balance toast.
                if (remainingAmount >= 1f && wanyoubiCount < 10) {
                    Toast.makeText(activity, "九玩币不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (remainingAmount < 1f) {
                    return;
                }
                wanyoubiPayItem.setCoinSelected(true);
                // The value applyDeduction returns becomes the new remaining amount.
                remainingAmount = wanyoubiPayItem.applyDeduction(remainingAmount);
                // Fully covered: the regular way is unchecked and confirm stays ready; otherwise
                // confirm is ready only if a regular way is still checked.
                if (remainingAmount == 0) {
                    confirmButton.setBackground(DrawableUtils.draw(activity, SdkThemeColors.getViewBgColor(), 4));
                    if (selectedPayItem != null) {
                        selectedPayItem.setChecked(false);
                    }
                } else {
                    if (selectedPayItem != null && selectedPayItem.isChecked()) {
                        confirmButton.setBackground(DrawableUtils.draw(activity, SdkThemeColors.getViewBgColor(), 4));
                    } else {
                        confirmButton.setBackground(DrawableUtils.draw(activity, 0xffcccccc, 4));
                    }
                }
            }
            // Shows the new remaining amount in the bottom bar.
            refreshPayAmount();
        } else if (view == voucherPayItem) {
            TjUtils.clickEventAndResult(activity, "payment_page", 17, String.valueOf(System.currentTimeMillis()), TjUtils.getTjCount(activity), true, "点击" + voucherPayItem.getPayWayInfo().getName() + "支付");
            // No coupons loaded means the voucher dialog is never opened.
            if (couponCount == 0) {
                return;
            }

            if (voucherDialog == null) {

                // The dialog gets a truncated amount, e.g. 30.99 becomes 30.
                int intAmount = (int) paymentParams.getAmount();
                // Created once with the first-page list and page count, then reused on later taps.
                voucherDialog = new VoucherSelectDialog(activity, voucherList, intAmount, voucherTotal, new VoucherSelectDialog.VoucherSelectListener() {
                    @Override
                    public void onVoucherSelected(VoucherInfo voucherInfo) {
                        float selectedVoucherAmount;
                        // A null choice means no voucher; an amount that throws is also treated as
                        // 0.
                        if (voucherInfo == null) {
                            selectedVoucherAmount = 0;
                        } else {
                            try {
                                selectedVoucherAmount = voucherInfo.getAmount();
                            } catch (Exception e) {
                                e.printStackTrace();
                                selectedVoucherAmount = 0;
                            }
                        }
                        //计算代金券抵扣金额
                        voucherPayItem.setVouchersAmount(selectedVoucherAmount);
                        // Removing the voucher re-checks the regular way unless the coin is still
                        // selected.
                        if (selectedVoucherAmount == 0f) {
                            voucherPayItem.setSelectedVouchersInfo(null);
                            if ((wanyoubiPayItem == null || !wanyoubiPayItem.isCoinSelected()) && selectedPayItem != null) {
                                selectedPayItem.setChecked(true);
                            }
                        } else {
                            voucherPayItem.setSelectedVouchersInfo(voucherInfo);
                        }
                        // 计算代金券抵扣后剩余的金额
                        float tempRemaining = paymentParams.getAmount() - selectedVoucherAmount;
                        remainingAmount = tempRemaining < 0 ? 0 : tempRemaining;

                        // An active coin deduction is dropped when the voucher covers everything;
                        // otherwise it is reapplied to the new remainder.
                        if (wanyoubiPayItem != null && wanyoubiPayItem.isCoinSelected()) {
                            if (remainingAmount == 0) {
                                wanyoubiPayItem.setCoinSelected(false);
                                wanyoubiPayItem.applyDeduction(0);
                                if (selectedPayItem != null && selectedPayItem.isChecked()) {
                                    selectedPayItem.setChecked(false);
                                }
                            } else {
                                remainingAmount = wanyoubiPayItem.applyDeduction(remainingAmount);
                                DebugLog.toLogInside("getRealDeductionAmount = " + wanyoubiPayItem.getRealDeductionAmount());
                                // A coin deduction under 1 clears the selection flag; the
                                // remainder returned by applyDeduction is kept.
                                if (wanyoubiPayItem.getRealDeductionAmount() < 1) {
                                    wanyoubiPayItem.setCoinSelected(false);
                                }
                            }
                        }
                        // 刷新支付金额
                        refreshPayAmount();

                        // Same confirm-state rule as the coin branch: ready when fully covered,
                        // otherwise ready only with a checked regular way.
                        if (remainingAmount == 0) {   // 代金券抵扣剩余0元
                            confirmButton.setBackground(DrawableUtils.draw(activity, SdkThemeColors.getViewBgColor(), 4));
                            if (selectedPayItem != null) {
                                selectedPayItem.setChecked(false);
                            }
                        } else {
                            if (selectedPayItem != null && selectedPayItem.isChecked()) {
                                confirmButton.setBackground(DrawableUtils.draw(activity, SdkThemeColors.getViewBgColor(), 4));
                            } else {
                                confirmButton.setBackground(DrawableUtils.draw(activity, 0xffcccccc, 4));
                            }
                        }
                    }
                });
            }

            voucherDialog.show();
        } else if (view == confirmButton) { // 确认支付按钮

            // Either deduction requires a bound mobile number and a set coin password; a failed
            // check stops here.
            boolean wanyoubiSelected = wanyoubiPayItem != null && wanyoubiPayItem.isCoinSelected();
            if (wanyoubiSelected && checkCoinPaymentPrerequisites(wanyoubiPayItem.getPayWayInfo().getPayType())) {
                return;
            }

            // The voucher counts as used only when its amount is above 0.
            boolean voucherSelected = voucherPayItem != null && voucherPayItem.getVouchersAmount() > 0f;
            if (voucherSelected && checkCoinPaymentPrerequisites(voucherPayItem.getPayWayInfo().getPayType())) {
                return;
            }

            // A remainder left without a checked regular way means confirm does nothing, matching
            // the grey button.
            if (remainingAmount != 0 && (selectedPayItem == null || !selectedPayItem.isChecked())) {
                // 没有抵扣完还没有选择其他支付方式
                return;
            }

            // Full deduction charges under the voucher's id first, then the coin's, then the
            // checked regular way's; any remainder always uses the regular way's id.
            if (remainingAmount == 0) {
                if (voucherSelected) {
                    paymentParams.setPayId(voucherPayItem.getPayWayInfo().getPayWayId());
                } else if (wanyoubiSelected) {
                    paymentParams.setPayId(wanyoubiPayItem.getPayWayInfo().getPayWayId());
                } else {
                    paymentParams.setPayId(selectedPayItem.getPayWayInfo().getPayWayId());
                }
            } else {
                paymentParams.setPayId(selectedPayItem.getPayWayInfo().getPayWayId());
            }

            // With no deduction, the regular payment starts at once, without an order result.
            if (!wanyoubiSelected && !voucherSelected) {
                startThirdPartyPayment(null);
                return;
            }

            // Receives the actual coin deduction (0 without a coin row) and the chosen voucher,
            // and reports the created order through onResult.
            PasswordPayDialog passwordDialog = new PasswordPayDialog(activity, paymentParams, wanyoubiPayItem != null ? wanyoubiPayItem.getRealDeductionAmount() : 0f, voucherPayItem != null ? voucherPayItem.getSelectedVouchersInfo() : null, new PasswordPayDialog.OnOrderResultListener() {
                @Override
                public void onResult(CmdGetOrderId.Results results) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard left open by the password entry.
                    imm.hideSoftInputFromWindow(getWindowToken(), 0); //强制隐藏键盘
                    // Nothing is left for a regular way: the returned coin balance is saved,
                    // success is reported and the screen closes.
                    if (remainingAmount == 0) {
                        //如果第三方支付金额为0更新界面
                        UserInfo userInfo = UserInfoManager.getUserInfo(activity);
                        userInfo.setWybDollars(results.data.resultCoin);
                        UserInfoManager.setUserInfo(activity, userInfo);
                        PayManager.getInstance().onPaySuccess();
                        activity.finish();
                    } else {
                        // Otherwise the order result is passed on so the remainder is paid through
                        // the regular way.
                        startThirdPartyPayment(results);
                    }
                }
            });
            passwordDialog.show();
        } else {
            // 判断是否抵扣完
            if (remainingAmount == 0) {   // 代金券抵扣剩余0元
                // Fully deducted orders ignore taps on regular items.
                return;
            }
            for (int i = 0; i < payWayItems.size(); i++) {
                if (view == payWayItems.get(i)) {
                    // 其他支付方式
                    TjUtils.clickEventAndResult(activity, "payment_page", 17, String.valueOf(System.currentTimeMillis()), TjUtils.getTjCount(activity), true, "点击" + payWayItems.get(i).getPayWayInfo().getName() + "支付");
                    // Manual payment opens its own activity with the order and leaves the
                    // selection unchanged.
                    if (payWayItems.get(i).getPayWayInfo().getPayType().equals("manualpay")) {
                        Intent intent = new Intent(activity, OtherActivity.class);
                        intent.putExtra("type", "manualpay");
                        intent.putExtra("pay_info", paymentParams);
                        activity.startActivity(intent);
                        return;
                    }
                    // Tapping the checked item unchecks it but keeps selectedPayItem, so confirm
                    // returns early until a way is checked again.
                    if (payWayItems.get(i).isChecked()) {
                        payWayItems.get(i).setChecked(false);
                        confirmButton.setBackground(DrawableUtils.draw(activity, 0xffcccccc, 4));
                    } else {
                        // Single choice: every item is unchecked before the tapped one is checked
                        // and stored.
                        for (PayWayItemView payWayItem : payWayItems) {
                            payWayItem.setChecked(false);
                        }
                        payWayItems.get(i).setChecked(true);
                        confirmButton.setBackground(DrawableUtils.draw(activity, SdkThemeColors.getViewBgColor(), 4));
                        selectedPayItem = payWayItems.get(i);
                    }
                }
            }
        }
    }

    /**
     * 更新支付金额
     */
    private void refreshPayAmount() {
        // Does nothing until buildBottomBar has created payAmountText.
        if (payAmountText != null) {
            payAmountText.setText("￥ " + getDecimalFormat2().format(remainingAmount));
        }
    }

    /**
     * Two fixed decimals, e.g. 20 becomes "20.00" and 0.5 becomes "0.50".
     */
    private DecimalFormat getDecimalFormat2() {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.00");
        }
        return decimalFormat;
    }

    /**
     * Hands the remainder to the listener for the selected regular way, with orderResult null when
     * no deduction was used.
     */
    private void startThirdPartyPayment(CmdGetOrderId.Results orderResult) {
        DebugLog.toLogInside("startThirdPartyPayment orderResult = " + orderResult);
        long currentTime = System.currentTimeMillis();
        // Calls within 3000 ms of the last accepted one are dropped, e.g. a second call 1200 ms
        // later does nothing.
        if (currentTime - lastPayTime < 3000) {  // Prevent consecutive clicks, limit the interval to 3 seconds
            return;
        }
        lastPayTime = currentTime;

        // Relies on selectedPayItem being set by initView or a tap on a regular item.
        String payType = selectedPayItem.getPayWayInfo().getPayType();

        //第三方支付金额
        if (payClickListener != null) {
            // Passes the remaining amount, an empty string and the selected way's id.
            payClickListener.onPayClick(payType, remainingAmount, "", selectedPayItem.getPayWayInfo().getPayWayId(), orderResult);
        }
    }

    /**
     * @param payType 支付类型
     * @return 是否需要中断支付流程
     */
    private boolean checkCoinPaymentPrerequisites(String payType) {
        // true退出
        // 检查是否使用万游币或者代金券，如果是，检查用户是否绑定手机号和设置支付密码
        if (payType.equals("wanyoubi") || payType.equals("daijinquan")) {
            // Only the two deduction types are checked; a missing mobile number toasts, reports
            // code 50 and returns true to stop confirmation.
            if (TextUtils.isEmpty(UserInfoManager.getUserInfo(activity).getMobile())) {
                ToastUtil.toast(activity, "使用万游币或者代金券支付前，您需要先绑定手机号码");
                PayManager.getInstance().callback.onCallback(50, null, activity);
                return true;
            }

            // Next, a missing coin password toasts, reports code 100 and also stops confirmation.
            if (TextUtils.isEmpty(UserInfoManager.getUserInfo(activity).getCoinPassword())) {
                ToastUtil.toast(activity, "使用万游币或者代金券支付前，您需要先设置支付密码");
                PayManager.getInstance().callback.onCallback(100, null, activity);
                return true;
            }
        }
        // Any other type, or a user with both values set, lets confirmation continue.
        return false;
    }
}
