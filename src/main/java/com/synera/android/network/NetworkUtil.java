/*
 * Supplies three identity values: the ANDROID_ID secure setting read through the activity's
 * content resolver, the fixed source "android" and the build's version name.
 */
package com.synera.android.network;

import android.app.Activity;
import android.provider.Settings;

import com.synera.android.BuildConfig;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSource() {
        return "android";
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
