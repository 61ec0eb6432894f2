/*
 * Gives the base module what it needs from the app: the API server's URL from the "settings"
 * preferences, the request mode and a tracker for ad events.
 */
package com.fw.basemodules;

import android.content.Context;

import com.fw.basemodules.tracking.Tracker;

public final class AppConfig {
    public final Constants constants = new Constants();
    private final Context context;
    private final Tracker tracker;

    /**
     * Each call builds a new AppConfig, and with it a new Tracker, over the application context.
     */
    public static AppConfig getInstance(Context context) {
        return new AppConfig(context.getApplicationContext());
    }

    private AppConfig(Context context) {
        this.context = context;
        this.tracker = new Tracker(context);
    }

    /** The base URL of the app's API server: the setting "api_url", or null when none is set. */
    public String getApiUrl() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("api_url", null);
    }

    /**
     * Always ENCODED; PLAIN is not returned here.
     */
    public int getRequestMode() {
        return Constants.RequestMode.ENCODED;
    }

    public Tracker getTracker() {
        return tracker;
    }
}
