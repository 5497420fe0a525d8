/*
 * Shows an insufficient-balance card as a dialog: a white InsufficientBalanceLayout with rounded
 * corners, sized 230 by 130 dip. Its recharge button dismisses the dialog and then reports
 * callback code 296 with the activity. Its close callback only dismisses the dialog. The activity
 * passed to the constructor is used for the background, the size and that callback.
 */
package org.dalrario.pa.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.veldezo.zendanix.sdk.base.dialog.BaseDialog;
import com.veldezo.zendanix.sdk.base.share.ViewCloseCallback;
import com.veldezo.zendanix.sdk.game.payment.PayManager;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtil;

import org.dalrario.pa.view.InsufficientBalanceLayout;

public class RechargeUnavailableCloseDialog extends BaseDialog{

    private final Activity activity;

    public RechargeUnavailableCloseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void initView() {

        InsufficientBalanceLayout insufficientBalanceLayout = new InsufficientBalanceLayout(getContext());
        insufficientBalanceLayout.setBackground(DrawableUtil.draw(activity, Color.WHITE, 10));
        insufficientBalanceLayout.setOnButtonClickListener(new InsufficientBalanceLayout.RechargeListener() {
            @Override
            public void onRecharge() {
                // Dismissing first means the handler for code 296 runs with this dialog already
                // closed.
                dismiss();
                PayManager.getInstance().callback.onCallback(296, null, activity);
            }
        });
        insufficientBalanceLayout.setViewCloseCallback(new ViewCloseCallback() {
            @Override
            public void onClose() {
                // Closing does not report any callback code, unlike the recharge button.
                dismiss();
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DrawableUtil.getDip(activity, 230), DrawableUtil.getDip(activity, 130));
        setContentView(insufficientBalanceLayout, layoutParams);
    }
}
