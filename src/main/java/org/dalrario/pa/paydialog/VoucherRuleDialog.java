/*
 * Shows a full-screen dialog that renders a caller-supplied HTML string under a fixed title bar
 * with a close button. initView sets the window to cover the whole display and, in portrait mode,
 * pads the content down by a stored notch height. It then builds the title bar and the web content
 * in that order, so the title sits above the page. The close button's click is the only dismissal
 * path, because the back key is swallowed.
 */
package org.dalrario.pa.paydialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.base.dialog.BaseDialog;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;

public class VoucherRuleDialog extends BaseDialog implements View.OnClickListener {
    private Context context;

    private ImageView closeButton;

    /**
     * Markup rendered in the body by buildWebContent.
     */
    private String info;

    public VoucherRuleDialog(Context context, String info) {
        super(context);
        this.context = context;
        this.info = info;
    }

    @Override
    protected void initView() {
        // Clearing decor padding and setting MATCH_PARENT in both directions makes the dialog
        // cover the screen instead of using the default dialog size and insets.
        Window win = getWindow();
        win.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams winLp = win.getAttributes();
        winLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        winLp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // On API 28 and later, short-edge cutout mode plus the stable and fullscreen layout flags
        // let content extend into the notch area; the notch padding below then keeps the title
        // clear of it in portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            win.setAttributes(lp);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        win.setAttributes(winLp);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setBackgroundColor(0xfffdfdfe);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (!PayManager.getInstance().payParams.isLandscapeMode) {///手机端需要考虑刘海屏
            // Reads a previously stored notch height and uses it as top padding in pixels; when
            // none was saved the default of 0 gives no padding.
            int notchHeight = LocalStorageMain.getInstance(context).getInt("phone_notch_height", 0);
            mainLayout.setPadding(0, notchHeight, 0, 0);
        }
        setContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Order matters: the title bar is added first so the vertical layout places it above the
        // scrolling page.
        buildTitleBar(mainLayout);
        buildWebContent(mainLayout);
    }

    private void buildTitleBar(LinearLayout mainLayout) {
        RelativeLayout titleBar = new RelativeLayout(context);
        // Fixed 40dp bar spanning the width; the title text fills it and the close icon overlaps
        // it at the right edge.
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DrawableUtils.getDip(context, 40));
        titleBar.setBackgroundColor(SdkThemeColors.getViewBgColor());
        mainLayout.addView(titleBar, titleBarParams);

        TextView titleTv = new TextView(context);
        titleTv.setBackgroundColor(SdkThemeColors.getViewBgColor());
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setText("代金券使用说明");
        titleTv.setTextSize(18);
        titleTv.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleBar.addView(titleTv, titleParams);

        closeButton = new ImageView(context);
        closeButton.setImageDrawable(DrawableUtils.getBitmapDrawable("close_4.png"));
        // A 30dp square with 8dp padding on every side leaves a 14dp area for the icon (30 - 2 ×
        // 8) while keeping a larger touch target; it sits 12dp from the right edge, vertically
        // centred.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                DrawableUtils.getDip(context, 30), DrawableUtils.getDip(context, 30));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeParams.setMargins(0, 0, DrawableUtils.getDip(context, 12), 0);
        closeButton.setPadding(
                DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8));
        closeButton.setOnClickListener(this);
        titleBar.addView(closeButton, closeParams);
    }

    private void buildWebContent(LinearLayout mainLayout) {
        ScrollView contentSv = new ScrollView(context);
        LinearLayout.LayoutParams contentSvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentSv.setVerticalScrollBarEnabled(false);
        mainLayout.addView(contentSv, contentSvParams);

        WebView contentWeb = new WebView(context);
        LinearLayout.LayoutParams contentWebParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentWeb.setLayoutParams(contentWebParams);
        contentWeb.setPadding(DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8), DrawableUtils.getDip(context, 8));
        // With wide viewport off, the page is laid out to the WebView's own width rather than to
        // any viewport width the HTML declares.
        contentWeb.getSettings().setUseWideViewPort(false);
        // info is decoded as UTF-8 HTML; with a null base URL, relative links or resources in it
        // have nothing to resolve against.
        contentWeb.loadDataWithBaseURL(null, info, "text/html", "UTF-8", null);
        contentSv.addView(contentWeb);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        if (v == closeButton) {
            dismiss();
        }
    }

    /**
     * Left empty so the back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
