// Stand-in for Fabric Crashlytics: a crash-reporting service that can't be had here. Logs and user details go to
// logcat only; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user id " + identifier);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "user name " + name);
    }
}
