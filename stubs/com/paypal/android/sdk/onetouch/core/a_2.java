// Stand-in for PayPal's one-touch core (a billing service, not rebuilt here): logs the call.
package com.paypal.android.sdk.onetouch.core;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public static void i(Context context, boolean enabled) {
        Log.i("PayPalOneTouch", "i(" + enabled + ")");
    }
}
