/*
 * init logs only once per process, guarded by a synchronized static flag, so repeat calls from
 * several components do nothing; trackEvent logs each event as event=value.
 */
package com.pd.analytics;

import android.content.Context;
import android.util.Log;

/** Start-up and event calls of an outside tracking service; events go to the log. */
public final class AppBootstrap {
    private static boolean started;

    public static synchronized void init(Context context) {
        if (!started) {
            started = true;
            Log.i("AppBootstrap", "init " + context.getPackageName());
        }
    }

    public static void trackEvent(Context context, String event, String value) {
        Log.i("AppBootstrap", event + "=" + value);
    }
}
