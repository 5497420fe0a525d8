/*
 * Builds a payment screen from a PayOrder. It has a title bar whose back and close buttons both
 * report through one ViewCloseCallback, a WebView loaded with a fixed bank page, and a footer
 * showing the coin name and a pay button. The footer uses landscape or portrait sizes read once
 * from PayManager's payParams. A pay tap builds request parameters from the order, the user info
 * and payParams, sends them with CmdGetOrderId, and on a "0" code places a BankTransferDialog in
 * the middle of the panel; failures and other codes end in a toast. The panel holds at most one
 * dialog, in orderView, and dismissOrderView is the only path that removes it.
 */
package org.dalrario.pa.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.base.share.ViewCloseCallback;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;
import com.veldezo.zendanix.sdk.game.payment.self.PayUtils;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;

import org.dalrario.pa.deduction.BankTransferDialog;

/**
 * Full-screen order panel with a 40dp title bar, a WebView body and a 70dp footer holding the pay
 * button. Tapping pay requests an order id and, on success, lays a BankTransferDialog over the panel.
 */
public class PaymentOrderPanel extends RelativeLayout implements View.OnClickListener {
    private Context context;

    private ImageView backButton;
    private ImageView closeButton;
    private TextView payButtonLabel;
    private LinearLayout payButton;

    private WebView webView;

    /**
     * payInfo must be set before init, since initFooter reads its coin name.
     */
    public PaymentOrderPanel(Context context, PayOrder payInfo) {
        super(context);
        this.context = context;
        this.payInfo = payInfo;

        init(context);
    }

    private PayOrder payInfo;
    private ViewCloseCallback closeCallback;

    /**
     * Both the back and close buttons call this callback; until it is set, tapping either does
     * nothing.
     */
    public void setViewCloseCallback(ViewCloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * Children are added title, footer, body; later children draw above earlier ones, and the
     * body's margins keep the WebView clear of the other two rather than relying on that order.
     */
    private void init(Context context) {
        setBackgroundColor(0xFFF2F2F2);
        initTitle(context);
        initFooter(context);
        initBody(context);
    }

    private void initTitle(Context context) {
        RelativeLayout titlePanel = new RelativeLayout(context);
        RelativeLayout.LayoutParams titlePanelParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 40));
        titlePanel.setGravity(Gravity.CENTER_VERTICAL);
        titlePanel.setBackgroundColor(SdkThemeColors.getViewBgColor());
        addView(titlePanel, titlePanelParams);

        TextView titleLabel = new TextView(context);
        RelativeLayout.LayoutParams titleLabelParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleLabel.setGravity(Gravity.CENTER);
        titleLabel.setText("支付订单");
        titleLabel.setTextSize(18);
        titleLabel.setTextColor(Color.WHITE);
        titlePanel.addView(titleLabel, titleLabelParams);

        backButton = new ImageView(context);
        backButton.setImageDrawable(DrawableUtil.getBitmapDrawable("go_back2.png"));

        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
                DrawableUtil.getDip(context, 30), DrawableUtil.getDip(context, 30));
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButtonParams.setMargins(DrawableUtil.getDip(context, 12), 0, 0, 0);
        backButton.setPadding(DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8));
        // Back and close behave the same: both just call onClose, and the panel does not remove
        // itself, leaving that to the callback's owner.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeCallback != null){
                    closeCallback.onClose();
                }
            }
        });
        titlePanel.addView(backButton, backButtonParams);

        closeButton = new ImageView(context);
        closeButton.setImageDrawable(DrawableUtil.getBitmapDrawable("close_4.png"));
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
                DrawableUtil.getDip(context, 30), DrawableUtil.getDip(context, 30));
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonParams.setMargins(0, 0, DrawableUtil.getDip(context, 12), 0);
        closeButton.setPadding(DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeCallback != null){
                    closeCallback.onClose();
                }
            }
        });
        titlePanel.addView(closeButton, closeButtonParams);
    }

    private void initBody(Context context) {
        final String baseUrl = "https://www.pay-service.example/service/bank/pay";
        webView = new WebView(context);
        // Returning false lets this WebView load every link itself instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        RelativeLayout.LayoutParams webViewParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 54dp top margin clears the 40dp title bar with a 14dp gap, and the 74dp bottom
        // margin clears the 70dp footer with 4dp to spare; 22dp sits on each side.
        webViewParams.setMargins(DrawableUtil.getDip(context, 22), DrawableUtil.getDip(context, 54)
                , DrawableUtil.getDip(context, 22), DrawableUtil.getDip(context, 74));
        webView.setLayoutParams(webViewParams);
        webView.loadUrl(baseUrl);
        addView(webView);
    }

    private void initFooter(Context context) {
        RelativeLayout footerContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams footerContainerParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 70));
        footerContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(footerContainer, footerContainerParams);

        TextView bgLabel = new TextView(context);
        RelativeLayout.LayoutParams bgLabelParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtil.getDip(context, 58));
        // The white strip is 58dp high in the 70dp footer, leaving the top 12dp showing the
        // panel's grey background.
        bgLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bgLabel.setBackgroundColor(0xFFFDFDFE);
        footerContainer.addView(bgLabel, bgLabelParams);

        ImageView orderIcon = new ImageView(context);
        orderIcon.setImageDrawable(DrawableUtil.getBitmapDrawable("logo_icon.png"));
        // The 54dp logo sits on the footer's bottom with a 12dp bottom margin, so its top is at 70
        // - 12 - 54 = 4dp, rising 8dp above the white strip.
        RelativeLayout.LayoutParams coinIconParams =
                new RelativeLayout.LayoutParams(DrawableUtil.getDip(context, 54), DrawableUtil.getDip(context, 54));
        coinIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            coinIconParams.setMargins(DrawableUtil.getDip(context, 22), 0, DrawableUtil.getDip(context, 20), DrawableUtil.getDip(context, 12));
        } else {
            coinIconParams.setMargins(DrawableUtil.getDip(context, 12), 0, DrawableUtil.getDip(context, 10), DrawableUtil.getDip(context, 12));
        }
        footerContainer.addView(orderIcon, coinIconParams);
        // Theme types 1 and 2 hide the logo with INVISIBLE; the name's offset below is a fixed
        // margin, not a rule relative to the logo, so the name stays where it was.
        if (SdkThemeColors.typeThemeColors == 1 || SdkThemeColors.typeThemeColors == 2){
            orderIcon.setVisibility(View.INVISIBLE);
        }


        TextView orderName = new TextView(context);
        RelativeLayout.LayoutParams orderNameParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DrawableUtil.getDip(context, 58));
        orderNameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The name's left margin equals the logo's full width with its margins: landscape 22 + 54
        // + 20 = 96dp, portrait 12 + 54 + 10 = 76dp, written here as 22 + 74 and 64 + 12.
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            orderNameParams.setMargins(DrawableUtil.getDip(context, 22 + 74), 0, 0, 0);
        } else {
            orderNameParams.setMargins(DrawableUtil.getDip(context, 64 + 12), 0, 0, 0);
        }
        orderName.setGravity(Gravity.CENTER_VERTICAL);
        orderName.setText(payInfo.getCoinName());
        orderName.setTextSize(14);
        orderName.setTextColor(0xFF343434);
        footerContainer.addView(orderName, orderNameParams);

        payButton = new LinearLayout(context);
        payButton.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams payButtonParams = null;
        // Landscape gives the button 180dp of width, portrait 100dp; both are 34dp high and sit
        // 12dp from the footer's right and bottom edges.
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            payButtonParams =
                    new RelativeLayout.LayoutParams(DrawableUtil.getDip(context, 180), DrawableUtil.getDip(context, 34));
        } else {
            payButtonParams =
                    new RelativeLayout.LayoutParams(DrawableUtil.getDip(context, 100), DrawableUtil.getDip(context, 34));
        }
        payButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        payButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        payButtonParams.setMargins(0, 0, DrawableUtil.getDip(context, 12), DrawableUtil.getDip(context, 12));
        payButton.setPadding(0, 0, 0, 0);
        payButton.setBackground(DrawableUtil.draw(getContext(), SdkThemeColors.getViewBgColor(), 4));
        // The panel is the listener, and onClick tells this button apart by identity.
        payButton.setOnClickListener(this);
        footerContainer.addView(payButton, payButtonParams);

        payButtonLabel = new TextView(context);
        LinearLayout.LayoutParams payButtonLabelParams =
                new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        payButtonLabel.setGravity(Gravity.CENTER);
        payButtonLabel.setText("创建支付订单");
        payButtonLabel.setTextSize(12);
        payButtonLabel.setTextColor(Color.WHITE);
        payButton.addView(payButtonLabel, payButtonLabelParams);
    }

    @Override
    public void onClick(View view) {
        // Only the pay button uses this listener; the back and close buttons have their own
        // anonymous listeners.
        if (view == payButton) {
            // Request an order id, then show the bank info dialog for it
            final String requestParams = PayUtils.fillPaymentParams(context, PayManager.getInstance().payParams.orderBaseData
                    , UserInfoManager.getUserInfo(context).getCoreUser(), "15"
                    , PayManager.getInstance().payParams.pyVersion,
                    UserInfoManager.getCpOpenId(context), "" + payInfo.getTotalFee()
                    , payInfo.getCpOrderId(), "" + payInfo.getGameServerId()
                    , PayManager.getInstance().payParams.productId, PayManager.getInstance().payParams.productName).toString();
            // Each tap builds a fresh command; the callback below reuses it to parse the reply.
            final CmdGetOrderId orderCmd = new CmdGetOrderId();
            orderCmd.setShowProgressView(true);
            orderCmd.setProgressTips("支付中...");
            orderCmd.request(context, requestParams, new ResultCallback<String>() {
                @Override
                public void onSuccess(String result, String passthrough) {
                    // parseResults never returns null; the check only guards the code below.
                    CmdGetOrderId.Results results = orderCmd.parseResults(result);
                    if (results != null){
                        // Only code "0" opens the dialog; any other code shows the server message
                        // as a toast and leaves the panel unchanged.
                        if ("0".equals(results.code)) {
                            // A dialog still shown from an earlier tap gives way to this order's.
                            dismissOrderView();
                            // The cast requires the panel's context to be an Activity; any other
                            // context throws ClassCastException here, after the order id has
                            // already been obtained.
                            orderView = new BankTransferDialog((Activity) context, results.data.orderId, payInfo);
                            orderView.setBackground(DrawableUtil.draw(context, Color.WHITE, 10));
                            // Closing the dialog goes through dismissOrderView so orderView is
                            // cleared and the next successful tap starts from null.
                            orderView.setViewCloseCallback(new ViewCloseCallback() {
                                @Override
                                public void onClose() {
                                    dismissOrderView();
                                }
                            });
                            // A 300 x 250dp box centered in the panel; added last, it draws above
                            // the WebView and footer.
                            RelativeLayout.LayoutParams layoutParams =
                                    new RelativeLayout.LayoutParams(DrawableUtil.getDip(context, 300), DrawableUtil.getDip(context, 250));
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            addView(orderView, layoutParams);
                        } else {
                            ToastUtil.toast(context, results.message);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg, String passthrough) {
                    ToastUtil.toast(context, msg);
                }

            });
        }
    }

    /**
     * Hiding, removing and clearing the field happen together; with orderView null a second call
     * does nothing, so both the close callback and a new order can call it.
     */
    private void dismissOrderView() {
        if (orderView != null) {
            orderView.setVisibility(View.GONE);
            removeView(orderView);
            orderView = null;
        }
    }

    /**
     * Null whenever no dialog is shown; set only on a successful order reply and cleared only in
     * dismissOrderView.
     */
    private BankTransferDialog orderView;
}
