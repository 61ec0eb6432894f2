/*
 * Saves the time of the latest ad click, in milliseconds since the epoch, in its own preferences
 * file, and reads it back.
 */
package com.fw.basemodules.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the time of the last ad click (0 when none). */
public class AdRecord {
    private final SharedPreferences prefs;

    public static AdRecord getInstance(Context context) {
        return new AdRecord(context.getApplicationContext());
    }

    private AdRecord(Context context) {
        prefs = context.getSharedPreferences("ad_record", Context.MODE_PRIVATE);
    }

    public long getTimestamp() {
        return prefs.getLong("last_click", 0L);
    }

    public void record() {
        // apply() writes to disk in the background and returns at once, but the in-memory
        // preferences already hold the value for later reads in this process.
        prefs.edit().putLong("last_click", System.currentTimeMillis()).apply();
    }
}
