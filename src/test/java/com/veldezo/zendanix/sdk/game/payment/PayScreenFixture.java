/*
 * Base class for payment-screen tests. screen opens PayActivity through PayPlugin.pay and waits
 * until it shows "确认支付"; the static helpers look up views in its window or in a dialog's window.
 */
package com.veldezo.zendanix.sdk.game.payment;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldezo.zendanix.sdk.game.HostFixture;
import com.veldezo.zendanix.sdk.game.payment.activity.PayActivity;

/** The payment screen as the host opens it, and the view look-ups its tests share. */
public abstract class PayScreenFixture extends HostFixture {

    /** PayPlugin.pay with these params, then the payment screen once it is built. */
    protected PayActivity screen(PayParams params) {
        new PayPlugin().pay(host, params, callback);
        PayActivity pay = startNext(PayActivity.class);
        waitUntil(() -> texts(content(pay)).contains("确认支付"));
        return pay;
    }

    protected static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The first view of this type in the tree, depth first. */
    protected static <T extends View> T first(View view, Class<T> type) {
        // The view itself is checked before its children, so a matching root is returned; null
        // comes back when nothing in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on a link drawn as a ClickableSpan (LinkMovementMethod hands the tap to the span). */
    protected static void tapSpan(View root, String text) {
        // The text must be Spanned with at least one ClickableSpan in it; the first span found is
        // clicked.
        TextView view = find(root, text);
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
    }
}
