/*
 * Keeps the running Application in a static field set in onCreate, so get() returns null until
 * onCreate has run.
 */
package com.synera.android;

import android.app.Application;

/**
 * The application, named in the manifest; the static managers reach the app's context through it.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App get() {
        return instance;
    }
}
