package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which is not part of this build. Sessions and events are
 * written to the log; nothing is sent anywhere.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean reportLocation) {
        Log.d(TAG, "reportLocation " + reportLocation);
    }

    public static void onStartSession(Context context) {
        Log.d(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.i(TAG, event + (parameters != null ? " " + parameters : ""));
    }
}
