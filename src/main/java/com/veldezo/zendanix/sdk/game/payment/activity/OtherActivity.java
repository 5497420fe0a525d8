/*
 * Shows one of three payment views, chosen by the type extra, in the orientation that PayManager's
 * parameters give. manualpay shows an order view built from pay_info.
 * authenticate_payment_password shows a password view that sends its result back to the caller
 * through setResult. statement_of_paymentview shows a notice view. Any other type leaves the
 * activity with no content view.
 */
package com.veldezo.zendanix.sdk.game.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.veldezo.zendanix.sdk.base.activity.BaseActivity;
import com.veldezo.zendanix.sdk.base.share.ViewCloseCallback;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.PayManager;

import org.dalrario.pa.deduction.PaymentPasswordView;
import org.dalrario.pa.deduction.PayOrderView;
import org.dalrario.pa.deduction.PaymentNoticeView;

public class OtherActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation errors are caught and logged, so the chosen view is still shown.
        try {
            if (PayManager.getInstance().payParams.isLandscapeMode) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("manualpay".equals(getIntent().getStringExtra("type"))) {
            PayOrderView payOrderView = new PayOrderView(this, (PayOrder) getIntent().getSerializableExtra("pay_info"));
            payOrderView.setViewCloseCallback(new ViewCloseCallback() {
                @Override
                public void onClose() {
                    finish();
                }
            });
            setContentView(payOrderView);
        } else if ("authenticate_payment_password".equals(getIntent().getStringExtra("type"))) {
            // This branch reads the order from the payInfo extra, not from pay_info as manualpay
            // does, and passes the ext extra along.
            PaymentPasswordView payPassWordView = new PaymentPasswordView(this,
                    (PayOrder) getIntent().getSerializableExtra("payInfo"), getIntent().getStringExtra("ext"));
            payPassWordView.setActivity(this);
            payPassWordView.setViewCloseCallback(new ViewCloseCallback() {
                @Override
                public void onClose() {
                    finish();
                }
            });
            // The caller gets RESULT_OK carrying the view's result code and a fixed payment_type
            // of wanyoubi, and then the activity finishes.
            payPassWordView.setPayResult(new PaymentPasswordView.PayResultListener() {
                @Override
                public void onPayResult(int result) {
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    intent.putExtra("payment_type", "wanyoubi");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            setContentView(payPassWordView);
        } else if ("statement_of_paymentview".equals(getIntent().getStringExtra("type"))) {
            // The notice view's click calls onBackPressed, which this class does not override.
            PaymentNoticeView paymentNoticeView = new PaymentNoticeView(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            setContentView(paymentNoticeView);
        }
    }
}
