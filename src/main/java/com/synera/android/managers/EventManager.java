/*
 * Finds the logged-in user's email in the stored login response and pushes named events with their
 * maps to CleverTap's default instance. Both steps reach the app through App.get(), so
 * App.onCreate must have run first.
 */
package com.synera.android.managers;

import com.clevertap.android.sdk.CleverTapAPI;
import com.synera.android.App;
import com.synera.android.BuildConfig;
import com.synera.android.Utils.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

// Tags the app's events to CleverTap
public final class EventManager {

    public static final String SUB_APP = BuildConfig.FLAVOR;

    private EventManager() {
    }

    public static String getEmailIdKey() {
        return "Email";
    }

    /**
     * The logged-in user's email, which is the uid of the stored login headers; "" when there is
     * none.
     */
    public static String getEmailIdValue() {
        SharedPreferencesManager preferences = new SharedPreferencesManager(App.get());
        if (!preferences.getLoggedIn()) return "";
        try {
            // A uid array ["x", "y"] gives "x"; the default "{}", an absent key or an empty array
            // throws and ends as "".
            return new JSONObject(preferences.getLoginResponse()).getJSONObject("mHeaders").getJSONArray("uid").getString(0);
        } catch (JSONException e) {
            return "";
        }
    }

    public static void setClevertapEvents(String eventName, HashMap<String, Object> eventMap) {
        CleverTapAPI.getDefaultInstance(App.get()).pushEvent(eventName, eventMap);
    }
}
