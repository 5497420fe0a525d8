/*
 * Builds the payment-method screen in code as a RelativeLayout: a title bar with a close button, a
 * scrolling body with the price, the account line and the pay-way rows, and a bottom bar with the
 * confirm button. The constructor first sends a voucher-init request, and only a reply with code
 * "0" calls init to build the screen; any other reply or a failure finishes the activity. Taps on
 * rows go through onClick, which moves the single checked row, rewrites the price text, or opens
 * the voucher overlay or another activity. The voucher overlay reports back through the handler,
 * and the confirm button passes the checked row to the listener set by setOnPayClickListener.
 */
package org.dalrario.pa.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.bean.UserInfo;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.TjUtils;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.base.share.ViewCloseCallback;
import com.veldezo.zendanix.sdk.base.util.NotchPhoneUtils;
import com.veldezo.zendanix.sdk.game.payment.LastPayWayStorage;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.activity.OtherActivity;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdVoucherInit;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;
import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;
import com.veldezo.zendanix.sdk.game.payment.self.FieldCopier;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;
import org.dalrario.pa.dialog.RechargeUnavailableCloseDialog;
import org.dalrario.pa.callback.OnPayClickListener;
import org.dalrario.pa.bean.PayWayInfo;

import java.util.ArrayList;
import java.util.List;

/** 支付方式页面*/
public class PayWayView extends RelativeLayout implements View.OnClickListener{
    /**
     * Host activity, used as the context for every view and toast, and finished when the voucher
     * request fails.
     */
    private Activity activity;
    /** 订单信息*/
    private PayOrder orderInfo;
    private ScrollView scrollView;
    /** 标题区域*/
    private ImageView closeButton;
    private View.OnClickListener closeListener;
    /** 确认支付按钮*/
    private LinearLayout payButtonLayout;
    private OnPayClickListener payClickListener;
    private TextView confirmText;
    /**
     * Balance parsed from the user's wybDollars string. It stays 0 when that string is null, blank
     * or the text "null"; onClick compares it with totalFee * 10.
     */
    private int balance = 0;
    /** 价格*/
    private TextView priceText;
    /** 账户名*/
    private TextView accountText;
    /** 更多支付方式文字*/
    private TextView morePayText;
    /** 更多支付方式分隔线*/
    private TextView moreDivider;
    /** 装载支付方式信息的List*/
    private List<PayWayInfo> payWayInfoList;
    /**
     * Row views in the same order as payWayInfoList after promotion, so index i of this list and
     * index i of the info list always describe the same pay way.
     */
    private List<PayWayItemView> payWayItems;
    /**
     * Used only in landscape mode: one horizontal row per pair of items. Item i goes into row i /
     * 2.
     */
    private List<LinearLayout> payRowLayouts;
    /**
     * Containers that are shown or hidden as a unit. Portrait mode has one per item and landscape
     * mode one per pair; the containers holding items past the first two start as GONE.
     */
    private List<LinearLayout> payItemContainers;
    /**
     * Set when the saved pay way was found and moved to the front. initBody clears it from the
     * second item on, so only item 0 can receive true.
     */
    private boolean preferredFirst;

    /**
     * Voucher overlay, created on the first voucher tap and added over the whole view. Later taps
     * make it visible again and call reload instead of building a new one.
     */
    private VoucherLayout voucherDialog;
    /**
     * Index of the voucher row, or -1 until a voucher row has been tapped. The handler uses it,
     * and so does the tip reset when another way is chosen.
     */
    private int voucherIndex = -1;
    /**
     * Voucher id from the overlay's pay callback; confirm sends it only when the checked way is
     * daijinquan.
     */
    private String voucherCode;
    /**
     * Amount text from the overlay's pay callback, shown as the voucher row's tip by the handler.
     */
    private String voucherTip;

    /**
     * Time of the last accepted confirm tap. Any tap less than 3000 ms after it is ignored.
     */
    private long lastClickTime = 0;

    /**
     * Handler built with no looper argument, so it uses the looper of the thread that constructs
     * this view. The voucher callback posts a message here instead of touching the rows directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This runs only after a voucher was chosen in the dialog. It relies on voucherIndex already
            // pointing at the voucher row, which the voucher branch of onClick sets before the
            // dialog can call back.
            if (msg.what == 2018011501) {
                payWayItems.get(voucherIndex).setTipText(voucherTip);
                // A chosen voucher is shown as a zero cash price.
                priceText.setText("¥ 0.00");
                // Clearing every row before checking the voucher row keeps exactly one row
                // checked.
                for (PayWayItemView item : payWayItems) {
                    item.setChecked(false);
                }
                payWayItems.get(voucherIndex).setChecked(true);
            }
        }
    };
    /**
     * Becomes true when a confirm tap finds a checked row. It decides whether the "choose a pay
     * way" toast appears.
     */
    private boolean hasSelection;

    /**
     * Stores the arguments and creates the empty row lists, reads the balance, then starts the
     * voucher request. No child views exist until that request succeeds and calls init. Example:
     * wybDollars "25" gives balance 25.
     */
    public PayWayView(Activity activity, List<PayWayInfo> payWayInfoList, PayOrder orderInfo, View.OnClickListener closeListener) {
        super(activity);
        this.activity = activity;
        this.closeListener = closeListener;
        this.payWayInfoList = payWayInfoList;
        this.orderInfo = orderInfo;

        payWayItems = new ArrayList<>();
        payRowLayouts = new ArrayList<>();
        payItemContainers = new ArrayList<>();
        String wybDollars = UserInfoManager.getUserInfo(this.activity).getWybDollars();
        if(wybDollars!=null&&!wybDollars.trim().isEmpty()&&!wybDollars.equals("null")) {
            balance = Integer.parseInt(wybDollars);
        }

        CmdVoucherInit.Params params = new CmdVoucherInit.Params();
        // Copies the common request fields first, then sets the user and session fields on top.
        FieldCopier.copyFields(CommonParams.create(getContext()), params);
        params.coreUser = UserInfoManager.getUserInfo(getContext()).getCoreUser();
        params.sessionId = UserInfoManager.getUserInfo(getContext()).getSessionId();
        params.inputId = "1";
        BasePaymentRequest<CmdVoucherInit.Params, CmdVoucherInit.Results> request = new CmdVoucherInit();
        // Shows a progress view with the loading tip while the request runs.
        request.setShowProgressView(true);
        request.setProgressTips("加载中...");
        request.request(this.activity, params, new ResultCallback() {
            @Override
            public void onSuccess(Object result, String passthrough) {
                handleResult((CmdVoucherInit.Results)result, passthrough);
            }

            public void handleResult(CmdVoucherInit.Results result, String passthrough) {
                // Code "0" is success. The voucher count is written back into stored user info,
                // and onClick later reads it to refuse the voucher way when it is "0".
                if ("0".equals(result.code)) {
                    if (result.data != null) {
                        UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
                        userInfo.setVouchers(result.data.count);
                        UserInfoManager.setUserInfo(activity, userInfo);
                    }
                    // The only place the UI is built, so every view field stays null until this
                    // success path runs.
                    init();
                } else {
                    // Any other code shows the server message and closes the activity without
                    // building the screen.
                    ToastUtil.toast(activity, result.message);
                    activity.finish();
                }

            }

            @Override
            public void onFailure(int code, String message, String passthrough) {
                // Network or request failure also closes the activity after showing the message.
                ToastUtil.toast(activity, message);
                activity.finish();
            }
        });

    }

    /**
     * The listener should be set before the user confirms. If it is null, a confirm tap still runs
     * the phone and password checks but starts no payment.
     */
    public void setOnPayClickListener(OnPayClickListener listener) {
        this.payClickListener = listener;
    }

    /**
     * Builds the screen in a fixed order. promoteSavedPayWay runs before initBody so the rows are
     * created in the promoted order. The body is added last, and its scroll margins leave room for
     * the title bar and the bottom bar, which were added before it.
     */
    private void init() {
        // In portrait mode the whole view is padded down by the notch height so the title bar sits
        // below the notch.
        if (!PayManager.getInstance().payParams.isLandscapeMode) {
            int notchHeight = NotchPhoneUtils.getNotchHeight(activity);
            DebugLog.toLogInside("notchHeight = " + notchHeight);
            setPadding(0, notchHeight, 0, 0);
        }
        promoteSavedPayWay(activity);
        setBackgroundColor(0xFFF2F2F2);
        // 标题区域
        initTitle(activity);
        // 支付按钮
        initBottomBar(activity);
        initBody(activity);

        // 默认选择第一项
        if (payWayItems.size() > 0) {
            payWayItems.get(0).setChecked(true);
            if ("wanyoubi".equals(payWayItems.get(0).getPayWayInfo().getPayType())) {
                // The price is shown as totalFee * 10 with a three-character label. Example: fee 6
                // gives "万游币 60", and the spans restyle only characters 0 to 2, which are the
                // label and the space.
                priceText.setText("万游币 " + orderInfo.getTotalFee() * 10);
                SpannableStringBuilder builder = new SpannableStringBuilder(priceText.getText().toString());
                builder.setSpan(new ForegroundColorSpan(0xFF343434), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(DrawableUtil.dipToPixels(activity, 14)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceText.setText(builder);
            } else if ("daijinquan".equals(payWayItems.get(0).getPayWayInfo().getPayType())) {
                // A voucher row first is left unchecked because choosing it needs the overlay. The
                // second row is picked instead, and with only one row nothing ends up checked.
                payWayItems.get(0).setChecked(false);
                if (payWayItems.size() > 1) {
                    // A coin way is selected as a tap selects it: balance check, then its price.
                    if ("wanyoubi".equals(payWayItems.get(1).getPayWayInfo().getPayType())) {
                        onClick(payWayItems.get(1));
                    } else {
                        payWayItems.get(1).setChecked(true);
                    }
                }
            }
            // The statistics event always names the first item; a coin way second logs its own tap
            // too.
            TjUtils.clickEventAndResult(activity, "payment_page", 17, String.valueOf(System.currentTimeMillis()),
                    TjUtils.getTjCount(activity),true,"点击" + payWayItems.get(0).getPayWayInfo().getName()+"支付");
        }

    }

    /** 获取上次使用过的支付方式，放在第一位*/
    private void promoteSavedPayWay(Context context) {
        // Moves the entry whose pay type equals the saved one to index 0. Example: [a, b, c] with
        // saved c becomes [c, a, b]. The list is the same object passed to the constructor, so it
        // is reordered in place.
        String lastPayWay = LastPayWayStorage.getLastPayWay(context);
        // No saved way, or no match, leaves the order unchanged and preferredFirst false.
        if (!TextUtils.isEmpty(lastPayWay)) {
            for (int i = 0; i < payWayInfoList.size(); i++) {
                if (payWayInfoList.get(i).getPayType().equals(lastPayWay)) {
                    PayWayInfo removedPayItem = payWayInfoList.remove(i);
                    payWayInfoList.add(0, removedPayItem);
                    preferredFirst = true;
                    break;
                }
            }
        }
    }

    /** 标题区域*/
    private void initTitle(Context context) {
        // Title bar 40 dp high at the top of the view. initBody's 54 dp top margin starts the body
        // 14 dp below it.
        RelativeLayout titleLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                DrawableUtil.getDip(context, 40)
        );
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackgroundColor(SdkThemeColors.getViewBgColor());
        addView(titleLayout, titleLayoutParams);

        TextView titleText = new TextView(context);
        LayoutParams titleTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText("支付订单");
        titleText.setTextSize(18);
        titleText.setTextColor(Color.WHITE);
        titleLayout.addView(titleText, titleTextParams);

        closeButton = new ImageView(context);
        closeButton.setImageDrawable(DrawableUtil.getBitmapDrawable("close_4.png"));
        LayoutParams closeButtonParams = new LayoutParams(
                DrawableUtil.getDip(context, 30),
                DrawableUtil.getDip(context, 30)
        );
        closeButtonParams.addRule(ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(CENTER_VERTICAL);
        closeButtonParams.setMargins(0, 0, DrawableUtil.getDip(context, 12), 0);
        closeButton.setPadding(
                DrawableUtil.getDip(context, 8),
                DrawableUtil.getDip(context, 8),
                DrawableUtil.getDip(context, 8),
                DrawableUtil.getDip(context, 8)
        );
        // The close button uses the listener passed to the constructor; this view never handles
        // the close tap itself.
        closeButton.setOnClickListener(closeListener);
        titleLayout.addView(closeButton, closeButtonParams);
    }

    /** 主体区域*/
    private void initBody(Context context) {
        // Body margins: 54 dp at the top clears the 40 dp title, and 74 dp at the bottom clears
        // the 70 dp bottom bar built in initBottomBar.
        scrollView = new ScrollView(context);
        RelativeLayout.LayoutParams scrollParentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollParentParams.setMargins(
                DrawableUtil.getDip(context, 22),
                DrawableUtil.getDip(context, 54),
                DrawableUtil.getDip(context, 22),
                DrawableUtil.getDip(context, 74)
        );
        scrollView.setVerticalScrollBarEnabled(false);
        addView(scrollView, scrollParentParams);

        LinearLayout scrollContent = new LinearLayout(context);
        scrollContent.setBackgroundColor(0xFFFDFDFE);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams scrollViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        scrollView.addView(scrollContent, scrollViewParams);

        RelativeLayout infoTextLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams infoTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 80));
        infoTextLayout.setGravity(Gravity.CENTER);
        scrollContent.addView(infoTextLayout, infoTextLayoutParams);

        // 显示价格
        priceText = new TextView(context);
        // The id lets accountText be laid out below the price inside the same RelativeLayout.
        priceText.setId(117);
        RelativeLayout.LayoutParams priceTextParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        );
        priceText.setGravity(Gravity.CENTER_HORIZONTAL);
        // Initial price in cash form. Example: fee 6 gives "¥ 6.00". onClick and the voucher
        // handler later overwrite this text.
        priceText.setText("¥ " + orderInfo.getTotalFee() + ".00");
        priceText.setTextSize(20);
        priceText.setTextColor(SdkThemeColors.getTextColor());
        priceText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        infoTextLayout.addView(priceText, priceTextParams);

        // 显示账号
        accountText = new TextView(context);
        LayoutParams accountTextParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        );
        accountTextParams.addRule(RelativeLayout.BELOW, 117);
        accountText.setGravity(Gravity.CENTER_HORIZONTAL);
        String tips = "";
        // Theme types 1, 2 and 5 show only the account. The other themes also show the balance,
        // coloured through an HTML font tag with the theme colour.
        if(SdkThemeColors.typeThemeColors == 1 ||SdkThemeColors.typeThemeColors == 2 ||SdkThemeColors.typeThemeColors == 5){
            tips = "账号 " + UserInfoManager.getUserInfo(context).getLoginAccount();
        }else{
            tips = "账号 " + UserInfoManager.getUserInfo(context).getLoginAccount() + " 剩余万游币 <font color=\"#"+SdkThemeColors.getColor()+"\"> "+balance+"</font>";
        }
        accountText.setText(Html.fromHtml(tips));
        accountText.setTextSize(12);
        accountText.setTextColor(0xff656565);
        infoTextLayout.addView(accountText, accountTextParams);

        // 显示分隔线
        TextView infoDivider = new TextView(context);
        RelativeLayout.LayoutParams infoDividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 1));
        infoDivider.setBackgroundColor(0xFFC1C1C1);
        scrollContent.addView(infoDivider, infoDividerParams);

        // Landscape trace with 5 items: i=0 creates container 0 and row 0; i=1 joins row 0; i=2
        // creates container 1, hidden via i/2 = 1; i=3 joins row 1; i=4 creates container 2,
        // hidden. Each even i adds exactly one container, so index i/2 always refers to the one
        // just added.
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            // 每行2个，默认只显示第一行
            for (int i = 0; i < payWayInfoList.size(); i++) {
                if (i > 0) {
                    preferredFirst = false;
                }
                int column = i % 2;
                if (column == 0) {
                    LinearLayout payContainer = new LinearLayout(context);
                    payContainer.setOrientation(LinearLayout.VERTICAL);
                    scrollContent.addView(payContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    payItemContainers.add(payContainer);
                    if (i >= 2) {
                        payItemContainers.get(i/2).setVisibility(GONE);
                    }
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    payContainer.addView(layout,  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 50)));
                    payRowLayouts.add(layout);

                    // 显示分隔线
                    TextView divider = new TextView(context);
                    RelativeLayout.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 1));
                    divider.setBackgroundColor(0xFFC1C1C1);
                    payContainer.addView(divider, dividerParams);
                }
                if (column == 0) {
                    PayWayItemView itemView;
                    // Only the lone last item of an odd count gets false; with an even count every
                    // left item gets true and every right item false.
                    if (payWayInfoList.size() % 2 == 1 && i == payWayInfoList.size() - 1) {
                        // 如果是奇数，最后一个没有分隔线
                        itemView = new PayWayItemView(context, payWayInfoList.get(i), false, balance,preferredFirst);
                    } else {
                        itemView = new PayWayItemView(context, payWayInfoList.get(i), true, balance,preferredFirst);
                    }
                    LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                    itemView.setLayoutParams(itemViewParams);
                    itemView.setOnClickListener(this);
                    payWayItems.add(itemView);
                    payRowLayouts.get(i/2).addView(payWayItems.get(i));
                } else {
                    PayWayItemView itemView;
                    itemView = new PayWayItemView(context, payWayInfoList.get(i), false, balance,preferredFirst);
                    LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                    itemView.setLayoutParams(itemViewParams);
                    itemView.setOnClickListener(this);
                    payWayItems.add(itemView);
                    // For odd i, (i - 1) / 2 equals i / 2, so the right item joins the same row as
                    // its left partner.
                    payRowLayouts.get((i - 1)/2).addView(payWayItems.get(i));
                }
            }
        } else {
            // 默认只显示前2个
            for (int i = 0; i < payWayInfoList.size(); i++) {
                LinearLayout payContainer = new LinearLayout(context);
                payContainer.setOrientation(LinearLayout.VERTICAL);
                scrollContent.addView(payContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                payItemContainers.add(payContainer);

                if (i >= 2) {
                    payItemContainers.get(i).setVisibility(GONE);
                }
                PayWayItemView itemView;
                // Clears the flag before the second item is built, so only item 0 can receive true
                // from promotion.
                if (i > 0) {
                    preferredFirst = false;
                }
                itemView = new PayWayItemView(context, payWayInfoList.get(i), false, balance,preferredFirst);
                LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 50));
                itemView.setLayoutParams(itemViewParams);
                itemView.setOnClickListener(this);
                payWayItems.add(itemView);
                payContainer.addView(itemView);

                // 显示分隔线
                TextView divider = new TextView(context);
                RelativeLayout.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 1));
                divider.setBackgroundColor(0xFFC1C1C1);
                payContainer.addView(divider, dividerParams);
            }
        }

        // Items past the first two are hidden in both layouts, and the "more" link appears only
        // when such items exist. Tapping it shows every container.
        if (payWayInfoList.size() > 2) {
            morePayText = new TextView(context);
            morePayText.setText("更多支付方式");
            morePayText.setTextSize(14);
            morePayText.setTextColor(0xff656565);
            morePayText.setGravity(Gravity.CENTER);
            morePayText.setOnClickListener(this);
            LinearLayout.LayoutParams morePayTextParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    DrawableUtil.getDip(context, 50)
            );
            scrollContent.addView(morePayText, morePayTextParams);

            moreDivider = new TextView(context);
            LayoutParams moreDividerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    DrawableUtil.getDip(context, 1));
            moreDivider.setBackgroundColor(0xFFC1C1C1);
            scrollContent.addView(moreDivider, moreDividerParams);
        }

        // 服务中心
        LinearLayout serviceLayout = new LinearLayout(context);
        serviceLayout.setOrientation(LinearLayout.HORIZONTAL);
        serviceLayout.setGravity(Gravity.CENTER);
        serviceLayout.setBackgroundColor(0xFFF2F2F2);
        scrollContent.addView(serviceLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 50)));
        // The help link is shown only when customerService is "1" or "3".
        if ("1".equals(PayManager.getInstance().payParams.customerService) || "3".equals(PayManager.getInstance().payParams.customerService)) {
            TextView serviceText = new TextView(context);
            serviceText.setTextSize(14);
            serviceText.setGravity(Gravity.CENTER);

            final String helpText = "支付遇到问题？";
            SpannableString helpSpan = new SpannableString(helpText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String url = "http://api.feedback-main.example/sdk_feedback/feedback.html?hadTab=true&from=index&pid=7";
                    // The stored skd_model value picks the feedback address: 2 selects the second
                    // one, and any other value, or the default 1, keeps the first.
                    if (LocalStorageMain.getInstance(context).getInt("skd_model", 1) == 2) {
                        url = "http://api.feedback-alt.example/sdk_feedback/feedback.html?hadTab=true&from=index&pid=7";
                    }
                    PayManager.getInstance().payParams.onShowOnlineServiceCenter.show("客服中心", url);
                }
            };
            // The span covers the whole text, so any part of it is clickable. The
            // LinkMovementMethod set below is what delivers taps to a ClickableSpan.
            helpSpan.setSpan(clickableSpan, 0, helpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            helpSpan.setSpan(new ForegroundColorSpan(Color.argb(255, 143, 143, 143)), 0, helpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            serviceText.setMovementMethod(LinkMovementMethod.getInstance());
            serviceText.setText(helpSpan);

            LinearLayout.LayoutParams serviceTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            serviceTextParams.setMargins(0, DrawableUtil.getDip(context, 6), 0, 0);
            serviceLayout.addView(serviceText, serviceTextParams);
        }
    }

    /** 支付按钮*/
    private void initBottomBar(Context context) {
        // Bottom bar 70 dp high: a 58 dp light strip at the bottom, a 54 dp logo, the coin name
        // and the confirm button.
        RelativeLayout whiteBack = new RelativeLayout(context);
        RelativeLayout.LayoutParams whiteBackParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DrawableUtil.getDip(context, 70)
        );
        whiteBackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(whiteBack, whiteBackParams);
        TextView whiteTextView = new TextView(context);
        RelativeLayout.LayoutParams whiteTextViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DrawableUtil.getDip(context, 58)
        );
        whiteTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        whiteTextView.setBackgroundColor(0xFFFDFDFE);
        whiteBack.addView(whiteTextView, whiteTextViewParams);


        ImageView logoImage = new ImageView(context);
        logoImage.setImageDrawable(DrawableUtil.getBitmapDrawable("logo_icon.png"));
        RelativeLayout.LayoutParams logoImageParams = new RelativeLayout.LayoutParams(
                DrawableUtil.getDip(context, 54),
                DrawableUtil.getDip(context, 54)
        );
        logoImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            logoImageParams.setMargins(
                    DrawableUtil.getDip(context, 22),
                    0,
                    DrawableUtil.getDip(context, 20),
                    DrawableUtil.getDip(context, 12)
            );
        } else {
            logoImageParams.setMargins(
                    DrawableUtil.getDip(context, 12),
                    0,
                    DrawableUtil.getDip(context, 10),
                    DrawableUtil.getDip(context, 12)
            );
        }
        whiteBack.addView(logoImage, logoImageParams);

        // INVISIBLE rather than GONE keeps the logo's space, so the coin text's fixed left margin
        // still lines up.
        if(SdkThemeColors.typeThemeColors == 1 ||SdkThemeColors.typeThemeColors == 2 ||SdkThemeColors.typeThemeColors == 5) {
            logoImage.setVisibility(View.INVISIBLE);
        }
        TextView payCoinTypeText = new TextView(context);
        RelativeLayout.LayoutParams payCoinTypeTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                DrawableUtil.getDip(context, 58)
        );
        payCoinTypeTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            // The left margin skips the logo: 96 = 22 + 54 + 20 in landscape, and 76 = 12 + 54 +
            // 10 in portrait.
            payCoinTypeTextParams.setMargins(
                    DrawableUtil.getDip(context, 96),
                    0,
                    0,
                    0
            );
        } else {
            payCoinTypeTextParams.setMargins(
                    DrawableUtil.getDip(context, 76),
                    0,
                    0,
                    0
            );
        }

        payCoinTypeText.setGravity(Gravity.CENTER_VERTICAL);
        payCoinTypeText.setText(orderInfo.getCoinName());
        payCoinTypeText.setTextSize(14);
        payCoinTypeText.setTextColor(0xFF343434);
        whiteBack.addView(payCoinTypeText, payCoinTypeTextParams);

        payButtonLayout = new LinearLayout(context);
        payButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams payButtonLayoutParams;
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            payButtonLayoutParams = new LayoutParams(
                    DrawableUtil.getDip(context, 180),
                    DrawableUtil.getDip(context, 34)
            );
        } else {
            payButtonLayoutParams = new LayoutParams(
                    DrawableUtil.getDip(context, 100),
                    DrawableUtil.getDip(context, 34)
            );
        }
        payButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        payButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        payButtonLayoutParams.setMargins(
                0,
                0,
                DrawableUtil.getDip(context, 12),
                DrawableUtil.getDip(context, 12)
        );

        payButtonLayout.setPadding(0, 0, 0, 0);
        payButtonLayout.setBackground(DrawableUtil.draw(activity, SdkThemeColors.getViewBgColor(), 4));
        // The confirm area is the clickable view, compared by identity in onClick; the text inside
        // it has no listener of its own.
        payButtonLayout.setOnClickListener(this);
        payButtonLayout.setFocusable(true);
        payButtonLayout.setContentDescription("payment-make-sure");
        whiteBack.addView(payButtonLayout, payButtonLayoutParams);

        confirmText = new TextView(context);
        LinearLayout.LayoutParams confirmTextParams = new LinearLayout.LayoutParams(
                0,
                LayoutParams.MATCH_PARENT,
                1
        );
        confirmText.setGravity(Gravity.CENTER);
        confirmText.setText("确认支付");
        confirmText.setTextSize(12);
        confirmText.setTextColor(Color.WHITE);
        payButtonLayout.addView(confirmText, confirmTextParams);
    }

    /**
     * One handler for three kinds of view: the "more" link, the pay-way rows and the confirm
     * button, each found by identity comparison.
     */
    @Override
    public void onClick(View view) {
        if (view == morePayText) {
            morePayText.setVisibility(GONE);
            // moreDivider is never null here because it is created together with morePayText.
            moreDivider.setVisibility(GONE);
            for (int i = 0; i < payItemContainers.size(); i++) {
                payItemContainers.get(i).setVisibility(VISIBLE);
            }
            TjUtils.clickEvent(activity,"payment_page",58);
            return;
        }

        for (int i = 0; i < payWayItems.size(); i++) {
            if (view == payWayItems.get(i)) {
                // Every row tap logs a statistics event before its type decides what happens next.
                TjUtils.clickEventAndResult(activity, "payment_page", 17, String.valueOf(System.currentTimeMillis()),
                        TjUtils.getTjCount(activity),true,"点击" + payWayItems.get(i).getPayWayInfo().getName()+"支付");
                // manualpay opens OtherActivity with the order and leaves the current selection
                // and price as they were.
                if (payWayItems.get(i).getPayWayInfo().getPayType().equals("manualpay")) {
                    Intent intent = new Intent(activity, OtherActivity.class);
                    intent.putExtra("type", "manualpay");
                    intent.putExtra("pay_info", orderInfo);
                    activity.startActivity(intent);
                    break;
                } else if (payWayItems.get(i).getPayWayInfo().getPayType().equals("wanyoubi")) {
                    // The wanyoubi way needs totalFee * 10 of balance. Example: fee 6 needs 60, so
                    // a balance of 50 opens the recharge dialog and the row is not selected.
                    if(orderInfo.getTotalFee()*10 > balance) {
                        new RechargeUnavailableCloseDialog(activity).show();
                        return;
                    }
                    priceText.setText("万游币 " + orderInfo.getTotalFee() * 10);
                    SpannableStringBuilder builder = new SpannableStringBuilder(priceText.getText().toString());
                    builder.setSpan(new ForegroundColorSpan(0xFF343434), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(DrawableUtil.dipToPixels(activity, 14)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceText.setText(builder);
                } else if (payWayItems.get(i).getPayWayInfo().getPayType().equals("daijinquan")) {
                    // A stored count of "0", written after the constructor's request, blocks the
                    // voucher way with a toast.
                    if ("0".equals(UserInfoManager.getUserInfo(activity).getVouchers())) {
                        ToastUtil.toast(activity, "无可用代金劵");
                        return;
                    }
                    // voucherIndex remembers the voucher row for the handler and for clearing its tip
                    // later. Selection is deferred until the dialog reports a result, hence the
                    // early return.
                    voucherIndex = i;
                    if (voucherDialog != null) {
                        voucherDialog.setVisibility(VISIBLE);
                        // The reused overlay is reloaded on each opening rather than rebuilt.
                        voucherDialog.reload();
                    } else {
                        voucherDialog = new VoucherLayout(activity, orderInfo.getTotalFee());
                        voucherDialog.setViewCloseCallback(new ViewCloseCallback() {
                            @Override
                            public void onClose() {
                                voucherDialog.setVisibility(GONE);
                            }
                        });
                        voucherDialog.setPayCallBack(new VoucherLayout.PayCallback() {
                            @Override
                            public void onPayResult(String voucherAmount, String voucherId) {
                                voucherCode = voucherId;
                                voucherTip = voucherAmount;
                                // The result is passed through the handler, which checks the
                                // voucher row and sets the price to zero.
                                handler.sendEmptyMessage(2018011501);
                            }
                        });
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        addView(voucherDialog, params);
                    }

                    return;
                } else {
                    // Every other pay way restores the cash price text.
                    priceText.setText("¥ " + orderInfo.getTotalFee() + ".00");
                }
                // Leaving the voucher way resets its row's tip to "0"; voucherCode itself is kept,
                // but confirm sends it only for daijinquan.
                if (voucherIndex != -1) {
                    payWayItems.get(voucherIndex).setTipText("0");
                }
                // Uncheck all, then check the tapped row, so at most one row is checked after any
                // row tap.
                for (PayWayItemView item : payWayItems) {
                    item.setChecked(false);
                }
                payWayItems.get(i).setChecked(true);
            }
        }

        if (view == payButtonLayout) {
            long now = System.currentTimeMillis();
            // Example: a tap at 10 000 ms followed by one at 12 500 ms is dropped, and a tap at 13
            // 000 ms is accepted. Dropped taps do not update lastClickTime.
            if (now - lastClickTime < 3000) {
                return;
            }
            lastClickTime = now;

            // Every checked row reaches the listener; after onClick or init only one row is
            // checked, so one payment request is made.
            for (PayWayItemView item : payWayItems) {
                if (item.isChecked()) {
                    hasSelection = true;
                    String payWay = item.getPayWayInfo().getPayType();
                    // Both the wanyoubi and daijinquan ways need a bound phone number and then a
                    // payment password. A missing one shows a toast, reports code 50 or 100 to the
                    // payment callback and stops before any listener call.
                    if (payWay.equals("wanyoubi") || payWay.equals("daijinquan")) {
                        if (TextUtils.isEmpty(UserInfoManager.getUserInfo(activity).getMobile())) {
                            ToastUtil.toast(activity, "使用万游币或者代金券支付前，您需要先绑定手机号码");
                            PayManager.getInstance().callback.onCallback(50, null, activity);
                            return;
                        }
                        if (TextUtils.isEmpty(UserInfoManager.getUserInfo(activity).getCoinPassword())) {
                            ToastUtil.toast(activity, "使用万游币或者代金券支付前，您需要先设置支付密码");
                            PayManager.getInstance().callback.onCallback(100, null, activity);
                            return;
                        }
                    }
                    if (payClickListener != null) {
                        // The voucher id goes only with the daijinquan way; every other way sends
                        // an empty string in that slot.
                        if (payWay.equals("daijinquan")) {
                            payClickListener.onPayClick(payWay, orderInfo.getTotalFee(), voucherCode, item.getPayWayInfo().getPayWayId(), null);
                        } else {
                            payClickListener.onPayClick(payWay, orderInfo.getTotalFee(), "", item.getPayWayInfo().getPayWayId(), null);
                        }
                    }
                }
            }
            // Reached when no row is checked, for example a single voucher row that was never
            // confirmed in the overlay.
            if (!hasSelection) {
                ToastUtil.toast(activity, "请选择支付方式");
            }
        }
    }
}
