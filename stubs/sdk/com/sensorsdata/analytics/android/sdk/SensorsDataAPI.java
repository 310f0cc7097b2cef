// Stand-in for the Sensors Analytics SDK (SensorsDataAPI): an analytics service that can't be had here.
// Events are written to logcat only; nothing is recorded or sent anywhere.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.List;

public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    private static SensorsDataAPI instance;

    public enum AutoTrackEventType { APP_START, APP_END }

    private String loginId;

    public static synchronized SensorsDataAPI sharedInstance() {
        if (instance == null) {
            instance = new SensorsDataAPI();
        }
        return instance;
    }

    public static SensorsDataAPI sharedInstance(Context context, SAConfigOptions options) {
        // The context and options, server URL included, are ignored, unlike the Sensors SDK, which
        // configures its instance from them.
        return sharedInstance();
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }

    public void logout() {
        loginId = null;
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " user=" + loginId + " " + properties);
    }

    public void trackTimerStart(String eventName) {
    }

    public void trackTimerEnd(String eventName, JSONObject properties) {
        track(eventName, properties);
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
    }

    public void trackInstallation(String eventName, JSONObject properties) {
        track(eventName, properties);
    }

    public void registerSuperProperties(JSONObject properties) {
    }

    public void profileSet(JSONObject properties) {
    }
}
