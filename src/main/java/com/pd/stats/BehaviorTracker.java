/*
 * One static method that writes each line to Logcat unchanged, under the BehaviorTracker tag.
 */
package com.pd.stats;

import android.content.Context;
import android.util.Log;

/** Records one user-behaviour line; the analytics back end is outside the app, so it is logged. */
public final class BehaviorTracker {
    public static void track(Context context, String line) {
        Log.i("BehaviorTracker", line);
    }
}
