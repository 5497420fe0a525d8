/*
 * Reports a typed result or a coded error, echoing the caller's passthrough string back unchanged.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

public interface ResultCallback<T> {

    void onSuccess(T result, String passthrough);

    void onFailure(int errorCode, String errorMessage, String passthrough);
}
