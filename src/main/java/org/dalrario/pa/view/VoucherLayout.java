/*
 * Shows a coupon screen made of a fixed 40dp title bar over a web view that loads a voucher page
 * and lets that page's script call into the app. Through a JavaScript bridge, the page reads the
 * user session, the SDK parameters and the amount passed to the constructor. It reports a chosen
 * voucher back through PayCallback and can ask for a toast. The back and close icons both go to
 * the same ViewCloseCallback. PayCallback has to be set before the page reports a voucher.
 */
package org.dalrario.pa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldezo.zendanix.sdk.base.cmd.CommonParams;
import com.veldezo.zendanix.sdk.base.share.SdkThemeColors;
import com.veldezo.zendanix.sdk.base.share.UserInfoManager;
import com.veldezo.zendanix.sdk.base.share.ViewCloseCallback;
import com.veldezo.zendanix.sdk.base.view.ProgressWebView;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;
import com.veldezo.zendanix.sdk.game.payment.self.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券界面
 * */
public class VoucherLayout extends RelativeLayout {
	private Context context;
	private ImageView backIcon;
	private ProgressWebView webView;
	private ImageView closeIcon;
	/**
	 * Fixed at construction and sent unchanged to the page in vouchers_init.
	 */
	private int amount;
	
	private PayCallback payCallback;
	public void setPayCallBack(PayCallback callback){
		payCallback = callback;
	}
	
	private ViewCloseCallback closeCallback;
	public void setViewCloseCallback(ViewCloseCallback callback) {
		this.closeCallback = callback;
	}
	
	public VoucherLayout(Context context, int amount) {
		super(context);
		this.context = context;
		this.amount = amount;
		init();
	}

	/**
	 * The title is added first, and the web view's 40dp top margin equals the title height, so the
	 * two never overlap.
	 */
	private void init(){
		setBackgroundColor(Color.parseColor("#f2f2f2"));
		initTitle(context);
		initBody(context);
	}
	@SuppressLint("AddJavascriptInterface")
	private void initBody(Context context){
		webView = new ProgressWebView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(0, DrawableUtil.getDip(context, 40), 0, 0);
		webView.setLayoutParams(params);
		webView.setVerticalScrollBarEnabled(false);
		// Returning false lets the web view load the URL itself; returning true means the URL was
		// handled here and the view stays on its current page.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog.toLogInside("webView url " + url);
				// Only the coupon host's pages stay here, beside the bridge; others open outside.
				Uri uri = Uri.parse(url);
				if ("https".equals(uri.getScheme()) && "pay.sdk.example".equals(uri.getHost())) {
					return false;
				}
				// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity. If
				// no app can open the link, the exception is only printed, and the URL still
				// counts as handled.
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		// The bridge is registered and JavaScript is enabled before loadUrl, so the page can reach
		// the bridge from its first script.
		webView.addJavascriptInterface(new JsBridge(), "app_sdk_bridge");
		webView.getSettings().setJavaScriptEnabled(true);
		this.addView(webView);
		webView.loadUrl("https://pay.sdk.example/phone/sdkv3/cashcoupon.html");
	}
	
	/**
	 * Always reloads the fixed start address rather than the current page, so any navigation
	 * inside the page is discarded; the null check only guards against a missing view.
	 */
	public void reload() {
		if (webView != null) {
			webView.loadUrl("https://pay.sdk.example/phone/sdkv3/cashcoupon.html");
		}
	}
	
	private void initTitle(Context context){
		RelativeLayout titleLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,DrawableUtil.getDip(context, 40));
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setBackgroundColor(SdkThemeColors.getViewBgColor());
		this.addView(titleLayout, params);
		//title名称
		TextView titleName = new TextView(context);
		RelativeLayout.LayoutParams titleNameParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleName.setGravity(Gravity.CENTER);
		titleName.setText("游戏代金劵");
		titleName.setTextSize(18);
		titleName.setTextColor(Color.WHITE);
		titleLayout.addView(titleName, titleNameParams);
		//返回按钮
		backIcon = new ImageView(context);
		backIcon.setImageDrawable(DrawableUtil.getBitmapDrawable("go_back2.png"));
		RelativeLayout.LayoutParams backIconParams = new RelativeLayout.LayoutParams( DrawableUtil.getDip(context, 30), DrawableUtil.getDip(context, 30));
		backIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backIconParams.setMargins(DrawableUtil.getDip(context, 12), 0, 0, 0);
		backIcon.setPadding(DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8));
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (closeCallback != null) {
					closeCallback.onClose();
				}
			}
		});
		titleLayout.addView(backIcon, backIconParams);
		//关闭按钮
		closeIcon = new ImageView(context);
		closeIcon.setImageDrawable(DrawableUtil.getBitmapDrawable("close_4.png"));
		RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams( DrawableUtil.getDip(context, 30),  DrawableUtil.getDip(context, 30));
		closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeIconParams.setMargins(0, 0, DrawableUtil.getDip(context, 12), 0);
		closeIcon.setPadding(DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8), DrawableUtil.getDip(context, 8));
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (closeCallback != null) {
					closeCallback.onClose();
				}
			}
		});
		titleLayout.addView(closeIcon, closeIconParams);
	}
	
	/**
	 * Page script calls these methods on a WebView background thread, not the UI thread. The
	 * getters return JSON strings that the page parses.
	 */
	public class JsBridge{
		@JavascriptInterface
		public String getUserInfo(){
			JSONObject json = new JSONObject();
			try {
				// Here "core_user" is filled from getCoreUser, while vouchers_init fills the same
				// key from getLoginAccount.
				json.put("core_user", UserInfoManager.getUserInfo(context).getCoreUser());
				json.put("session_id", UserInfoManager.getUserInfo(context).getSessionId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DebugLog.toLogInside("getUserInfo object.toString() = " + json.toString());
			return json.toString();
		}
		
		@JavascriptInterface
		public String getSDKInfo(){
			JSONObject json = null;
			try {
				// CommonParams is serialized with Gson and re-parsed into a JSONObject, so the
				// page gets the same field names Gson produces.
				String jsonstring = new Gson().toJson(CommonParams.create(context));
				json = new JSONObject(jsonstring);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DebugLog.toLogInside("getSDKInfo object.toString() = " + json.toString());
			return json == null ? "" : json.toString();
		}
		
		@JavascriptInterface
		public String vouchers_init(){
			JSONObject json = new JSONObject();
			try {
				json.put("core_user", UserInfoManager.getUserInfo(context).getLoginAccount());
				json.put("session_id", UserInfoManager.getUserInfo(context).getSessionId());
				// The game id is read from PayManager's payParams at call time, so payment
				// parameters must be set before the page loads.
				json.put("game_id", PayManager.getInstance().payParams.gameId);
				json.put("amount", amount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DebugLog.toLogInside("vouchers_init object.toString() = " + json.toString());
			return json.toString();
		}
		
		@JavascriptInterface
		public void vouchers_pay_callback(String voucherAmount, String voucherId) {
			DebugLog.toLogInside("vouchers_pay_callback voucherAmount = " + voucherAmount + ", voucherId = " + voucherId);
			payCallback.onPayResult(voucherAmount, voucherId);
		}
		
		@JavascriptInterface
		public void show_tips(String tips) {
			DebugLog.toLogInside("show_tips tips = " + tips);
			ToastUtil.toast(context, tips);
		}
	}
	
	public interface PayCallback{
		/**
		 * 
		 * @param voucherAmount 券金额
		 * @param voucherId 券id
		 * */
		void onPayResult(String voucherAmount, String voucherId);
	}
}
