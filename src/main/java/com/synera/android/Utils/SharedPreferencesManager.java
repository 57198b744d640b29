/*
 * Reads two keys from the app's private preferences file: the login flag, and the login response
 * that EventManager parses for the user's email.
 */
package com.synera.android.Utils;

import android.content.Context;
import android.content.SharedPreferences;

// Reads the login state that the app keeps in its shared preferences
public class SharedPreferencesManager {

    private final SharedPreferences mPreferences;

    public SharedPreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences("synera", Context.MODE_PRIVATE);
    }

    public boolean getLoggedIn() {
        // Gives false when the key was never written.
        return mPreferences.getBoolean("logged_in", false);
    }

    /**
     * The stored login response JSON, whose "mHeaders" hold the arrays access-token, client,
     * token-type and uid; "{}" when none is stored.
     */
    public String getLoginResponse() {
        return mPreferences.getString("login_response", "{}");
    }
}
