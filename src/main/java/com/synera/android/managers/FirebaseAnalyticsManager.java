/*
 * Turns an event map into a Bundle of string parameters and logs it to Firebase Analytics through
 * the app's context.
 */
package com.synera.android.managers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synera.android.App;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalyticsManager {

    private FirebaseAnalyticsManager() {
    }

    /**
     * Logs the event with each value as a string parameter. Firebase takes no spaces in names, so
     * they become underscores.
     */
    public static void tagFirebaseAnalyticsEventNew(String eventName, HashMap<String, Object> eventMap) {
        Bundle params = new Bundle();
        for (Map.Entry<String, Object> entry : eventMap.entrySet()) {
            // A null value becomes "null"; the keys "a b" and "a_b" collapse into one parameter,
            // and HashMap order decides which value stays.
            params.putString(entry.getKey().replace(' ', '_'), String.valueOf(entry.getValue()));
        }
        FirebaseAnalytics.getInstance(App.get()).logEvent(eventName.replace(' ', '_'), params);
    }
}
