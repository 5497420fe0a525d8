/*
 * Shows a BankTransferDialog view inside a dialog window. initView builds that view from the
 * activity, order id and pay order, gives it a white background and sizes it to 300 by 250 dp. The
 * embedded view's close callback dismisses this dialog, so closing the view closes the whole
 * window.
 */
package org.dalrario.pa.paydialog;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.veldezo.zendanix.sdk.base.dialog.BaseDialog;
import com.veldezo.zendanix.sdk.base.share.ViewCloseCallback;
import com.veldezo.zendanix.sdk.game.payment.PayOrder;
import com.veldezo.zendanix.sdk.game.payment.self.DrawableUtils;

import org.dalrario.pa.deduction.BankTransferDialog;

public class OrderPayDialog extends BaseDialog {

    private Activity activity;
    private PayOrder payInfo;
    private String orderId;
    
    public OrderPayDialog(Activity activity, String orderId, PayOrder payInfo) {
        super(activity);
        this.activity = activity;
        this.orderId = orderId;
        this.payInfo = payInfo;
    }

    @Override
    protected void initView() {

        // The three constructor values are passed straight through to the embedded view, and this
        // dialog keeps no other state.
        BankTransferDialog bankTransferDialog = new BankTransferDialog(activity, orderId, payInfo);

        bankTransferDialog.setBackground(DrawableUtils.draw(activity, Color.WHITE, 10));

        bankTransferDialog.setViewCloseCallback(new ViewCloseCallback() {
            @Override
            public void onClose() {
                dismiss();
            }
        });

        setContentView(bankTransferDialog,
                new RelativeLayout.LayoutParams(DrawableUtils.getDip(activity, 300), DrawableUtils.getDip(activity, 250)));
    }
}
