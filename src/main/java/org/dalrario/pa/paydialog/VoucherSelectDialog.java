/*
 * Shows a bottom sheet for picking a voucher against an order amount, with a no-voucher option and
 * paged loading of more vouchers. initView builds a full-screen window holding a flexible spacer
 * and a panel pushed off-screen by a negative bottom margin. The show listener slides the panel
 * up, and the handler slides it down before dismissing. Selection state is split between
 * selectedIndex, set by the adapter callback, and noVoucherChosen, set by the footer row; confirm
 * checks the latter first. Reaching the list bottom calls getVoucherInfo, which appends the next
 * page to the shared vouchers list, advances page and removes the status footer so it can be
 * rebuilt.
 */
package org.dalrario.pa.paydialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.base.dialog.BaseDialog;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdVoucherInfos;
import com.veldezo.zendanix.sdk.game.payment.self.BasePaymentRequest;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.FieldCopier;
import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;
import org.dalrario.pa.adapter.VoucherAdapter;
import org.dalrario.pa.adapter.VoucherAdapter.VoucherAdapterListener;
import org.dalrario.pa.bean.VoucherInfo;

import java.util.ArrayList;

public class VoucherSelectDialog extends BaseDialog implements View.OnClickListener {
    private Context context;

    private LinearLayout panel;
    /**
     * Kept so the animation listeners can switch the panel's bottom margin between -panelHeight
     * (hidden) and 0 (shown).
     */
    private LinearLayout.LayoutParams panelParams;

    /**
     * Shared with the adapter; later pages are appended here, so adapter positions index into this
     * same list.
     */
    private ArrayList<VoucherInfo> vouchers;
    private int orderAmount;//订单金额

    private ImageView checkIcon;
    private LinearLayout noVoucherRow;

    private TextView footerText;
    private ListView voucherList;
    private VoucherAdapter voucherAdapter;
    private Button confirmButton;

    /**
     * Adapter position of the chosen voucher, -1 until one is picked; choosing the no-voucher row
     * does not reset it, so noVoucherChosen decides which applies.
     */
    private int selectedIndex = -1;
    /**
     * Set true when the no-voucher row is built, so the dialog opens with that option checked.
     */
    private boolean noVoucherChosen;

    /**
     * Loading more stops once page passes maxPage or hasMore turns false, whichever comes first.
     */
    private int maxPage;// 代金券最大页码
    /**
     * Starts at 2, so the first load-more request sends page 2; each successful load adds one.
     */
    private int page = 2;// 代金券页码
    /**
     * Guard so repeated onScroll callbacks at the bottom do not start overlapping requests.
     */
    private boolean loading = false;// 是否加载中
    private boolean hasMore = true;// 是否有更多页数

    /**
     * Pixel height of the panel, also the distance each slide animation travels.
     */
    private int panelHeight;
    public interface VoucherSelectListener {
        void onVoucherSelected(VoucherInfo voucher);
    }

    private VoucherSelectListener selectListener;

    public VoucherSelectDialog(Context context, ArrayList<VoucherInfo> vouchers, int orderAmount, int maxPage, VoucherSelectListener selectListener) {
        super(context);
        this.context = context;
        this.vouchers = vouchers;
        this.orderAmount = orderAmount;
        this.maxPage = maxPage;
        this.selectListener = selectListener;
        // Each show slides the panel up by its own height from just below the screen; the early
        // return covers a show before initView has built the panel.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                DebugLog.toLogInside("setOnShowListener  onShow = ");
                if (panel == null) {
                    return;
                }
                TranslateAnimation slideUp = new TranslateAnimation(0, 0, 0, -panelHeight);
                slideUp.setDuration(500);
                slideUp.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // A translation only moves the drawing, so at the end it is cleared and
                        // the bottom margin set to 0, putting the laid-out panel where the
                        // animation stopped.
                        panel.clearAnimation();
                        if (panelParams == null) panelParams = (LinearLayout.LayoutParams) panel.getLayoutParams();
                        panelParams.setMargins(0, 0, 0, 0);
                        panel.setLayoutParams(panelParams);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                });
                // fillAfter holds the end position until onAnimationEnd swaps the translation for
                // the real margin, avoiding a jump back below the screen.
                slideUp.setFillAfter(true);
                panel.startAnimation(slideUp);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DebugLog.toLogInside("setOnDismissListener  onDismiss = ");
            }
        });
    }

    @Override
    protected void initView() {
        // No decor padding, MATCH_PARENT size and, on API 28+, drawing into the short-edge cutout
        // make the sheet's backdrop span the whole display.
        Window win = getWindow();
        win.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams winLp = win.getAttributes();
        winLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        winLp.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            win.setAttributes(lp);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        win.setAttributes(winLp);

        // The cast requires the dialog to be created with an Activity context; any other Context
        // throws ClassCastException here.
        int displayHeight = getScreenHeight((Activity) context);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A weight-1 spacer takes all height the panel does not use, pushing the panel to the
        // bottom.
        mainLayout.addView(new LinearLayout(context), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        panel = new LinearLayout(context);
        panel.setBackgroundColor(0xfffdfdfe);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Landscape uses the full real display height, portrait half of it; a 2400px-tall portrait
        // display, for example, gives a 1200px panel.
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            panelHeight = displayHeight;
        } else {
            panelHeight = displayHeight / 2;
        }
        panelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, panelHeight);
        // With a bottom margin of -panelHeight the panel consumes no net height, so the spacer
        // fills the whole screen and the panel starts just below the visible area, ready for the
        // slide-up.
        panelParams.setMargins(0, 0, 0, -panelHeight);
        mainLayout.addView(panel, panelParams);

        buildTitleBar(panel);
        buildContent(panel);
    }

    private void buildTitleBar(LinearLayout panel) {
        RelativeLayout titleBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 40));
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(SdkThemeColors.getViewBgColor());
        panel.addView(titleBar, titleBarParams);

        TextView titleTv = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setText("代金券");
        titleTv.setTextSize(18);
        titleTv.setTextColor(Color.WHITE);
        titleBar.addView(titleTv, titleParams);

    }

    private void buildContent(LinearLayout panel) {
        voucherList = new ListView(context);
        // Zero height with weight 1 lets the list take whatever panel height the title bar and
        // confirm button leave.
        LinearLayout.LayoutParams voucherListParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            voucherListParams.setMargins(DrawableUtils.getDip(context, 20), DrawableUtils.getDip(context, 10), DrawableUtils.getDip(context, 20), DrawableUtils.getDip(context, 12));
        } else {
            voucherListParams.setMargins(DrawableUtils.getDip(context, 10), DrawableUtils.getDip(context, 10), DrawableUtils.getDip(context, 10), DrawableUtils.getDip(context, 12));
        }
        voucherList.setVerticalScrollBarEnabled(false);
        voucherList.setFastScrollEnabled(false);
        voucherList.setDividerHeight(0);
        voucherList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts include footer views: with 10 vouchers plus the no-voucher footer (11
                // items), a first visible index of 5 with 6 visible means the last item is on
                // screen.
                boolean isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
                if (isBottom) {
                    View lastView = voucherList.getChildAt(voucherList.getChildCount() - 1);
                    // Also requires the last child's bottom to be inside the list, so a partly
                    // visible last row does not trigger loading.
                    boolean isScreenBottom = lastView != null && lastView.getBottom() <= voucherList.getHeight();
                    if (isScreenBottom) {
                        // Fetches only while the last response was full and page has not passed
                        // maxPage; otherwise the footer reports that everything has loaded.
                        if (hasMore && page <= maxPage) {
                            showFooterState(voucherList, 1);
                            getVoucherInfo();
                        } else {
                            showFooterState(voucherList, 3);
                        }
                    }
                }
            }
        });
        // Added before any status footer, so the no-voucher row sits directly after the vouchers
        // and the status text appears below it.
        addNoVoucherRow(voucherList);
        voucherAdapter = new VoucherAdapter(context, vouchers, new VoucherAdapterListener() {
            @Override
            public void onItemSelected(int position) {
                selectedIndex = position;
                checkIcon.setImageDrawable(DrawableUtils.getBitmapDrawable("un_selected.png"));
                noVoucherChosen = false;
            }
        });
        voucherList.setAdapter(voucherAdapter);
        panel.addView(voucherList, voucherListParams);

        confirmButton = new Button(context);
        LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 34));
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            confirmButtonParams.setMargins(DrawableUtils.getDip(context, 20), 0, DrawableUtils.getDip(context, 20), DrawableUtils.getDip(context, 30));
        } else {
            confirmButtonParams.setMargins(DrawableUtils.getDip(context, 10), 0, DrawableUtils.getDip(context, 10), DrawableUtils.getDip(context, 30));
        }
        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setBackground(DrawableUtils.draw(getContext(), SdkThemeColors.getViewBgColor(), 4));
        confirmButton.setText("完成");
        confirmButton.setTextSize(12);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setOnClickListener(this);
        panel.addView(confirmButton, confirmButtonParams);
    }

    private void addNoVoucherRow(ListView listView) {
        noVoucherRow = new LinearLayout(context);
        noVoucherRow.setOrientation(LinearLayout.HORIZONTAL);
        noVoucherRow.setGravity(Gravity.CENTER_VERTICAL);
        AbsListView.LayoutParams noVoucherRowParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(getContext(), 42));
        noVoucherRow.setLayoutParams(noVoucherRowParams);
        // Clicks on the row go to this dialog's onClick, which tells it apart from the confirm
        // button by reference.
        noVoucherRow.setOnClickListener(this);
        listView.addFooterView(noVoucherRow);

        TextView nameTv = new TextView(context);
        nameTv.setGravity(Gravity.CENTER_VERTICAL);
        nameTv.setTextSize(12);
        nameTv.setTextColor(Color.BLACK);
        nameTv.setText("不使用代金券");
        LinearLayout.LayoutParams nameTvParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        noVoucherRow.addView(nameTv, nameTvParams);

        checkIcon = new ImageView(context);
        checkIcon.setImageDrawable(DrawableUtils.getBitmapDrawable("selected.png"));
        LinearLayout.LayoutParams checkIconParams = new LinearLayout.LayoutParams(
                DrawableUtils.getDip(context, 14), DrawableUtils.getDip(context, 14));
        noVoucherRow.addView(checkIcon, checkIconParams);
        noVoucherChosen = true;
    }

    private void showFooterState(ListView listView, int footerState) {
        // The footer is created lazily and appended once; after a successful page getVoucherInfo
        // removes it and nulls the field, so the next bottom reach builds a fresh one.
        if (footerText == null) {
            footerText = new TextView(context);
            footerText.setGravity(Gravity.CENTER);
            footerText.setTextSize(12);
            footerText.setTextColor(0xff999999);
            footerText.setPadding(0, 0, 0, 0);
            // Retry tap: with no more pages it only shows the finished state, otherwise it shows
            // loading and fetches again.
            footerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasMore) {
                        setFooterState(3);
                        return;
                    }
                    setFooterState(1);
                    getVoucherInfo();
                }
            });
            AbsListView.LayoutParams footerTvParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(getContext(), 32));
            footerText.setLayoutParams(footerTvParams);
            listView.addFooterView(footerText);
        }
        setFooterState(footerState);
    }
    //footerState 1:数据加载中 2:加载失败点击重试 3:数目被加载完了
    private void setFooterState(int footerState) {
        // Does nothing while the footer is absent, for example after a successful load removed it;
        // only state 2 makes it clickable for retry, and unknown states leave it unchanged.
        if (footerText != null) {
            switch (footerState) {
                case 1:
                    footerText.setText("—数据加载中—");
                    footerText.setClickable(false);
                    break;
                case 2:
                    footerText.setText("—加载失败，点击重试—");
                    footerText.setClickable(true);
                    break;
                case 3:
                    footerText.setText("—全部被你看完了—");
                    // 刷新网络数据已全部加载显示
                    footerText.setClickable(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Rejects confirm when neither the no-voucher row nor any voucher is selected.
            if (!noVoucherChosen && selectedIndex == -1) {
                Toast.makeText(context, "未选择操作方式", Toast.LENGTH_SHORT).show();
                return;
            }
            // The no-voucher flag is checked first, so a selectedIndex left from an earlier pick
            // is ignored and the listener receives null.
            if (noVoucherChosen) {
                selectListener.onVoucherSelected(null);
            } else {
                // Both checks compare against orderAmount: an order of 500 with a voucher whose
                // minimum is 600 fails the first, and an order of 500 with a voucher worth 800
                // fails the second; any exception, such as an out-of-range index, drops the
                // confirm.
                try {
                    //判断当前订单的金额是否满足代金券的使用门槛
                    if (orderAmount < vouchers.get(selectedIndex).getMinAmount()) {
                        Toast.makeText(context, "订单金额不满足该代金券的使用条件", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (orderAmount < vouchers.get(selectedIndex).getAmount()) {
                        Toast.makeText(context, "代金券的面额不能大于订单金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The listener is notified before the panel slides away; the dialog stays open
                // until the slide-down ends.
                selectListener.onVoucherSelected(vouchers.get(selectedIndex));
            }
            // The message code only has to match the one handleMessage checks.
            animHandler.sendEmptyMessage(2021042802);
        } else if (v == noVoucherRow) {
            if (checkIcon != null) {
                // Acts only when switching away from a voucher: it checks the row and asks the
                // adapter to clear its own highlight.
                if (!noVoucherChosen) {
                    checkIcon.setImageDrawable(DrawableUtils.getBitmapDrawable("selected.png"));
                    noVoucherChosen = true;
                    voucherAdapter.clearSelection();
                }
            }
        }
    }

    // Slides the panel out, then dismisses the dialog
    private Handler animHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the dialog, so
        // the slide-out runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2021042802) {
                if (panel == null) {
                    return;
                }
                // Mirrors the slide-up, moving the panel down by its own height over 500ms.
                TranslateAnimation slideDown = new TranslateAnimation(0, 0, 0, panelHeight);
                slideDown.setDuration(500);
                slideDown.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        panel.clearAnimation();
                        if (panelParams == null) panelParams = (LinearLayout.LayoutParams) panel.getLayoutParams();
                        // Restoring the -panelHeight margin before dismiss leaves the laid-out
                        // panel in its hidden position, matching where the animation ended.
                        panelParams.setMargins(0, 0, 0, -panelHeight);
                        panel.setLayoutParams(panelParams);
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                });
                slideDown.setFillAfter(true);
                panel.startAnimation(slideDown);
            }
        }
    };

    /**
     * Empty so the back key cannot close the sheet; it closes only through confirm.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 获取屏幕的真实高度
     *
     * @param context 上下文
     * @return 屏幕高度
     */
    public static int getScreenHeight(Activity context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // On API 17+ the real metrics include system bar areas; older devices fall back to the
        // app-usable metrics, which can be smaller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        int realHeight = dm.heightPixels;
        DebugLog.toLogInside("realHeight = " + realHeight);
        return realHeight;
    }


    private void getVoucherInfo() {
        // Returns without a request while one is in flight; every callback branch resets loading.
        if (loading) return;
        loading = true;
        final CmdVoucherInfos.Params params = new CmdVoucherInfos.Params();
        CommonParams commonParams = CommonParams.create(getContext());
        FieldCopier.copyFields(commonParams, params);
        params.coreUser = UserInfoManager.getUserInfo(getContext()).getCoreUser();
        params.sessionId = UserInfoManager.getUserInfo(getContext()).getSessionId();
        params.inputId = "2";
        params.type = "5";
        params.page = page;//当前显示第几页的数据
        // A page size of 10 matches the "< 10" check in onSuccess that ends paging.
        params.size = "10";//每页10条数据
        params.amount = String.valueOf(orderAmount);//获取当前订单金额下可用的代金卷列表

        BasePaymentRequest<CmdVoucherInfos.Params, CmdVoucherInfos.Results> cmd = new CmdVoucherInfos();
        // A progress indicator with the given tip is shown while the request runs.
        cmd.setShowProgressView(true);
        cmd.setProgressTips("加载中...");
        cmd.request(context, params, new ResultCallback() {
            @Override
            public void onSuccess(Object response, String passthrough) {
                CmdVoucherInfos.Results results = (CmdVoucherInfos.Results) response;
                DebugLog.toLogInside("getVoucherInfo  onSuccess = ");
                // Only code "0" with non-null data and coupons counts as success; anything else
                // shows the retry footer.
                if ("0".equals(results.code) && results.data != null && results.data.coupons != null) {
                    page++;
                    vouchers.addAll(results.data.coupons);
                    voucherAdapter.notifyDataSetChanged();
                    // A short page ends paging: 7 coupons sets hasMore false, while exactly 10
                    // leaves it true.
                    if (results.data.coupons.size() < 10) {
                        hasMore = false;
                    }
                    // Removes the status footer and drops the reference so showFooterState builds
                    // a new one on the next bottom reach.
                    voucherList.removeFooterView(footerText);
                    footerText = null;
                    loading = false;
                } else {
                    setFooterState(2);
                    loading = false;
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, String passthrough) {
                // A failed request shows the clickable retry footer and frees the loading guard.
                setFooterState(2);
                loading = false;
            }
        });
    }

}
