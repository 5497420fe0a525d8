/*
 * Empty parameter type; Gson turns it into an empty JSON object.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.support.annotation.Keep;

@Keep
public class NullParams {
}
