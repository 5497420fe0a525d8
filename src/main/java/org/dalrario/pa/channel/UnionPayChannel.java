/*
 * Starts a UnionPay payment from the order's tn and maps the returned pay_result extra onto the
 * shared callback as success, failure code 99 or cancel.
 */
package org.dalrario.pa.channel;

import android.app.Activity;
import android.content.Intent;

import com.veldezo.zendanix.sdk.game.payment.cmd.CmdGetOrderId;
import com.unionpay.UPPayAssistEx;

public class UnionPayChannel extends PayHandler {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		// Matching ignores case. A null intent, a missing extra or any other value reports
		// nothing.
		String str = data.getStringExtra("pay_result");
		if (str == null)
			return;
		if (str.equalsIgnoreCase("success"))
			callback.onSuccess();
		else if (str.equalsIgnoreCase("fail"))
			callback.onFailure(99, "银联支付失败");
		else if (str.equalsIgnoreCase("cancel"))
			callback.onCancel();
	}

	@Override
	protected void handleResults(final Activity activity, final CmdGetOrderId.Results results) {
		try {
			// Any exception from startPay is reported as the same code-99 failure as a failed
			// payment.
			UPPayAssistEx.startPay(activity, null, null, results.data.tn, "00");
		} catch (Exception e) {
			callback.onFailure(99, "银联支付失败");
		}
	}

}
