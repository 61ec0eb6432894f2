/*
 * Holds one process-wide SharedPreferences handle for ad data, storing the advertising id with its
 * limit-tracking flag and a source name; both writes use apply(), so they are queued
 * asynchronously.
 */
package com.pd.td.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class AdPreferences {
    private static AdPreferences sInstance;
    public SharedPreferences preferences;

    /**
     * Lazily creates the single instance; the context from the first call is the one used, and
     * later contexts are ignored.
     */
    public static AdPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdPreferences(context);
        }
        return sInstance;
    }

    private AdPreferences(Context context) {
        // This is a named file, separate from the default preferences in DefaultPreferences, so keys
        // do not collide.
        this.preferences = context.getSharedPreferences("SHARED_PREFERENCES_HELPER", Context.MODE_PRIVATE);
    }

    public final void saveAdId(String adId, boolean isLimitAdTracking) {
        this.preferences.edit().putString("GOOGLE_AD_ID", adId).putBoolean("GOOGLE_IS_LIMIT_AD_TRACKING_ENABLED_KEY", isLimitAdTracking).apply();
    }

    public final void saveSourceReturnFromServer(String sourceName) {
        this.preferences.edit().putString("SOURCE_RETURN_FROM_SERVER", sourceName).apply();
    }
}
