/*
 * Static helpers that write info lines to Logcat under one tag and build event strings, and
 * nothing is sent or stored. For example formatRange("1", "5") gives "1-5", and logEvent with a
 * null action logs the category alone, with no slash.
 */
package com.pd.analytics;

import android.content.Context;
import android.util.Log;

/**
 * App events. Their back end is an analytics service outside the app, so each event is handed
 * to the log.
 */
public final class Analytics {
    static final String TAG = "Analytics";

    public static void logEvent(Context context, String category, String action) {
        Log.i(TAG, category + (action == null ? "" : "/" + action));
    }

    /** One track's state: position/duration, where (path or queue position), title. */
    public static String formatPlaybackInfo(String position, String duration, Object where, String title) {
        return position + "/" + duration + "," + where + "," + title;
    }

    public static String formatRange(String from, String to) {
        return from + "-" + to;
    }

    public static void endSession(Context context) {
        Log.i(TAG, "endSession");
    }
}
