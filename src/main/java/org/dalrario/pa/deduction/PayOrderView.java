/*
 * Builds a payment order page in code: a themed title bar with back and close icons, a web page in
 * the middle, and a bottom bar with the order's coin name and a create-order button. init adds the
 * title bar, then the bottom bar, then the WebView, which is kept clear of both bars only by its
 * margins. Tapping the button builds the order JSON from the global PayManager parameters and this
 * view's PayOrder, then requests an order id. A "0" result opens an OrderPayDialog for that id,
 * and other outcomes show a toast. Both icons only forward to the ViewCloseCallback, so the caller
 * decides what closing means.
 */
package org.dalrario.pa.deduction;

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
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;
import com.veldezo.zendanix.sdk.game.payment.self.ResultCallback;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;
import com.veldezo.zendanix.sdk.game.payment.self.PaymentUtils;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;

import org.json.JSONObject;
import org.dalrario.pa.paydialog.OrderPayDialog;

public class PayOrderView extends RelativeLayout implements View.OnClickListener {
    private TextView createOrderLabel;
    private LinearLayout createOrderButton;
    private ImageView backButton, closeButton;
    private WebView webView;
    /**
     * Kept for onClick and its callbacks; on a "0" result it is cast to Activity, so the view must
     * be built with an Activity context for the dialog to open.
     */
    private Context context;

    /**
     * Supplies the coin name shown in the bottom bar, the amount, cp order id and server id sent
     * with the request, and is passed on to the dialog.
     */
    private PayOrder payParams;

    /**
     * Null until setViewCloseCallback is called; both icons check for null, so tapping them before
     * then does nothing.
     */
    private ViewCloseCallback closeCallback;

    public void setViewCloseCallback(ViewCloseCallback callback) {
        closeCallback = callback;
    }

    public PayOrderView(Context context, PayOrder params) {
        super(context);
        this.context = context;
        payParams = params;
        // init runs inside the constructor, so payParams must already be assigned: addBottomBar
        // reads payParams.getCoinName() while building the layout.
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.parseColor("#F2F2F2"));

        addTitleBar(context);
        addBottomBar(context);
        // The WebView has no alignment rules, only margins, so it is placed from the top-left and
        // sized by MATCH_PARENT minus those margins.
        addWebView(context);
    }

    /**
     * 标题栏
     */
    private void addTitleBar(Context context) {
        RelativeLayout titleLayout = new RelativeLayout(context);
        // No alignment rule is added, so this 40dp bar sits at the top of the parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 40f));

        titleLayout.setGravity(Gravity.CENTER_VERTICAL);

        titleLayout.setBackgroundColor(SdkThemeColors.getViewBgColor());

        addView(titleLayout, lp);

        TextView title = new TextView(context);
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        title.setGravity(Gravity.CENTER);
        title.setText("支付订单");
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        titleLayout.addView(title, tlp);

        backButton = new ImageView(context);
        backButton.setImageDrawable(DrawableUtils.getBitmapDrawable("go_back2.png"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 30f), DrawableUtils.getDip(context, 30f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(DrawableUtils.getDip(context, 12f), 0, 0, 0);
        backButton.setPadding(DrawableUtils.getDip(context, 8f), DrawableUtils.getDip(context, 8f), DrawableUtils.getDip(context, 8f),
                DrawableUtils.getDip(context, 8f));
        // Back and close run the same callback; there is no separate back navigation inside this
        // view.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeCallback != null) {
                    closeCallback.onClose();
                }
            }
        });
        titleLayout.addView(backButton, layoutParams);

        closeButton = new ImageView(context);
        closeButton.setImageDrawable(DrawableUtils.getBitmapDrawable("close_4.png"));
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 30f), DrawableUtils.getDip(context, 30f));
        clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clp.addRule(RelativeLayout.CENTER_VERTICAL);
        clp.setMargins(0, 0, DrawableUtils.getDip(context, 12f), 0);
        closeButton.setPadding(DrawableUtils.getDip(context, 8f), DrawableUtils.getDip(context, 8f), DrawableUtils.getDip(context, 8f),
                DrawableUtils.getDip(context, 8f));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeCallback != null) {
                    closeCallback.onClose();
                }
            }
        });
        titleLayout.addView(closeButton, clp);
    }

    /**
     * 创建订单 web
     */
    private void addWebView(Context context) {
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 54dp top margin clears the 40dp title bar with 14dp to spare, and the 74dp bottom
        // margin clears the 70dp bottom bar with 4dp to spare.
        lp.setMargins(DrawableUtils.getDip(context, 22F), DrawableUtils.getDip(context, 54F), DrawableUtils.getDip(context, 22F),
                DrawableUtils.getDip(context, 74F));
        webView.setLayoutParams(lp);

        // The page loads once, when the view is constructed; nothing here reloads it.
        webView.loadUrl("https://www.pay-service.example/service/bank/pay");

        addView(webView);
    }

    private void addBottomBar(Context context) {
        RelativeLayout bottomLayout = new RelativeLayout(context);
        // The bottom bar is 70dp tall, but its white strip is only 58dp, so the top 12dp of the
        // bar shows the page background.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 70f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomLayout, lp);

        TextView bgTextView = new TextView(context);
        RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 58f));
        bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bgTextView.setBackgroundColor(Color.parseColor("#FDFDFE"));
        bottomLayout.addView(bgTextView, bgLayoutParams);

        ImageView shopIcon = new ImageView(context);
        shopIcon.setImageDrawable(DrawableUtils.getBitmapDrawable("logo_icon.png"));
        // With a 12dp bottom margin, the 54dp icon spans 12dp to 66dp above the bottom edge and
        // rises 8dp above the 58dp white strip.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 54f), DrawableUtils.getDip(context, 54f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Orientation comes from the global PayManager parameters, not from this view's payParams.
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            layoutParams.setMargins(DrawableUtils.getDip(context, 22f), 0, DrawableUtils.getDip(context, 20f), DrawableUtils.getDip(context, 12f));
        } else {
            layoutParams.setMargins(DrawableUtils.getDip(context, 12f), 0, DrawableUtils.getDip(context, 10f), DrawableUtils.getDip(context, 12f));
        }
        bottomLayout.addView(shopIcon, layoutParams);

        // 主题类型为 1 或 2 时隐藏图标
        if (SdkThemeColors.typeThemeColors == 1 || SdkThemeColors.typeThemeColors == 2) {
            // INVISIBLE keeps the icon's space, and the name uses a fixed left margin, so the text
            // does not shift when the icon is hidden.
            shopIcon.setVisibility(INVISIBLE);
        }

        TextView nameTextView = new TextView(context);
        RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DrawableUtils.getDip(context, 58f));
        nameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The left margin equals icon margin plus icon width plus gap: 22 + 54 + 20 = 96dp in
        // landscape, and 12 + 54 + 10 = 76dp in portrait.
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            nameLayoutParams.setMargins(DrawableUtils.getDip(context, 96f), 0, 0, 0);
        } else {
            nameLayoutParams.setMargins(DrawableUtils.getDip(context, 76f), 0, 0, 0);
        }
        nameTextView.setGravity(Gravity.CENTER_VERTICAL);
        nameTextView.setText(payParams.getCoinName());
        nameTextView.setTextSize(14);
        nameTextView.setTextColor(Color.parseColor("#343434"));
        bottomLayout.addView(nameTextView, nameLayoutParams);

        // create button
        createOrderButton = new LinearLayout(context);
        createOrderButton.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams blp = null;

        // The button is 34dp tall with a 12dp bottom margin, so it spans 12dp to 46dp above the
        // bottom and fits inside the 58dp strip.
        if (PayManager.getInstance().payParams.isLandscapeMode) {
            blp = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 180f), DrawableUtils.getDip(context, 34f));
        } else {
            blp = new RelativeLayout.LayoutParams(DrawableUtils.getDip(context, 100f), DrawableUtils.getDip(context, 34f));
        }
        blp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        blp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        blp.setMargins(0, 0, DrawableUtils.getDip(context, 12f), DrawableUtils.getDip(context, 12f));
        createOrderButton.setPadding(0, 0, 0, 0);
        createOrderButton.setBackground(DrawableUtils.draw(getContext(), SdkThemeColors.getViewBgColor(),4));
        // Clicks go to this class's onClick, which acts only when the view is createOrderButton.
        createOrderButton.setOnClickListener(this);
        bottomLayout.addView(createOrderButton, blp);

        createOrderLabel = new TextView(context);
        // A zero width with weight 1 makes the label fill the whole button, so the centred text
        // covers the tap area.
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        createOrderLabel.setGravity(Gravity.CENTER);
        createOrderLabel.setText("创建支付订单");
        createOrderLabel.setTextSize(12);
        createOrderLabel.setTextColor(Color.WHITE);
        createOrderButton.addView(createOrderLabel, plp);
    }

    @Override
    public void onClick(View v) {
        if (v == createOrderButton) {
            // This is built without a try block, unlike the password page. It sends the order type
            // "15" with the same amount, cp order id and server id fields.
            JSONObject orderParams = PaymentUtils.fillOrderParams(context, PayManager.getInstance().payParams.orderBaseData, UserInfoManager.getUserInfo(context)
                    .getCoreUser(), "15", PayManager.getInstance().payParams.pyVersion, UserInfoManager.getCpOpenId(context), payParams.getAmount() + "", payParams.getCpOrderId(),
                    payParams.getGameServerId() + "", PayManager.getInstance().payParams.productId, PayManager.getInstance().payParams.productName);
            // When the parameters cannot be built, nothing is sent and no message is shown.
            if (orderParams == null) {
                // Parameters that cannot be built send no order, and the view stays.
                return;
            }
            final String params = orderParams.toString();

            final CmdGetOrderId cmdGetOrderId = new CmdGetOrderId();
            // A progress view with the given tip is shown while the request runs.
            cmdGetOrderId.setShowProgressView(true);
            cmdGetOrderId.setProgressTips("支付中...");
            cmdGetOrderId.request(context, params, new ResultCallback<String>() {
                @Override
                public void onSuccess(String content, String passthrough) {
                    CmdGetOrderId.Results orderInfo = cmdGetOrderId.parseResults(content);
                    // A null parse result ends the callback silently: no dialog and no toast.
                    if (orderInfo != null) {
                        if ("0".equals(orderInfo.code)) {
                            // The dialog gets the server's order id together with the same
                            // PayOrder that built the request.
                            new OrderPayDialog((Activity) context, orderInfo.data.orderId, payParams).show();
                        } else {
                            // Any code other than "0" shows the server's message, and the page
                            // stays open.
                            ToastUtil.toast(context, orderInfo.message);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, String passthrough) {
                    // A request failure only shows errorMsg; the view stays as it was.
                    ToastUtil.toast(context, errorMsg);
                }
            });
        }
    }
}
