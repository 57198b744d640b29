// Stand-in for CleverTap (no account here): logs what it receives to android.util.Log.
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CleverTapAPI {

    private static final CleverTapAPI INSTANCE = new CleverTapAPI();

    public static CleverTapAPI getDefaultInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Logs only; CleverTap's SDK records and sends events.
     */
    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        Log.i("CleverTap", eventName + " " + eventActions);
    }
}
