/*
 * Activity that receives WeChat payment results from the WeChat open SDK and turns them into
 * PayManager callbacks. It shows a plain white screen with a short message and passes its
 * launching intent, and any later one, to IWXAPI.handleIntent, which calls onReq or onResp on this
 * class. A pay response has its WeChat error code mapped to success or failure, and then the
 * screen closes.
 */
package com.veldezo.zendanix.sdk.game.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.game.payment.self.DebugLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryHandler extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, which therefore relies on onCreate having run
     * first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面显示为白色
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(Color.WHITE);
        setContentView(layout);
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textLayoutParams);
        textView.setTextSize(14);
        textView.setTextColor(Color.BLACK);
        textView.setText("支付结束，正在跳转...");
        layout.addView(textView);
        api = WXAPIFactory.createWXAPI(this, "");
        // Hands the intent's payload to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent when the activity is reused
        // instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }


    @Override
    public void onResp(BaseResp resp) {

        // Non-pay responses are ignored and leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            DebugLog.toLogInside("onPayFinish,errCode=" + resp.errCode);

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    // Only ERR_OK counts as success, and this result goes straight to the callback
                    // without a server checkPayResult.
                    PayManager.getInstance().onPaySuccess();

                    break;
                }
                // User cancel, communication errors and every other code all report failure (2),
                // not aborted or unknown.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    PayManager.getInstance().onPayFailure();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    PayManager.getInstance().onPayFailure();
                    break;
                default: {
                    PayManager.getInstance().onPayFailure();
                    break;
                }
            }
            finish();

        }
    }
}
