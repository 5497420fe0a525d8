package com.veldezo.zendanix.sdk.game.payment.self;

public interface ResultCallback<T> {

    void onSuccess(T obj, String passthrough);

    void onFailure(int errorCode, String errorMessage, String passthrough);
}
