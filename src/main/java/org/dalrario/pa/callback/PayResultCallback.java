/*
 * Reports a channel's outcome as success, cancellation, or failure with a code and message.
 */
package org.dalrario.pa.callback;

/**
 * 支付渠道的结果
 */
public interface PayResultCallback {

    void onSuccess();

    void onCancel();

    void onFailure(int code, String msg);
}
