/*
 * Keeps the install referrer and its report time in PrefsStore, where a report time of 0 means the
 * referrer still has to be sent. reportReferrer and sync both end in report() on a new thread.
 * report is synchronized on the class, so two threads never send at the same time. uploadOnlineLog
 * is separate and posts every time it is called.
 */
package com.fw.basemodules.referrer;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.net.ApiRequest;
import com.fw.basemodules.utils.PrefsStore;

import me.onemobile.http.core.HttpResult;

/** Keeps the install referrer and reports it once to the app's API server ("stat/referrer"). */
public final class ReferrerStore {

    public static String getReferrer(Context context) {
        return PrefsStore.getInstance(context).getReferrer();
    }

    /** Keeps a new referrer (null keeps the old one) and reports it if not yet done, in the background. */
    public static void reportReferrer(final Context context, final String referrer) {
        new Thread() {
            @Override
            public void run() {
                report(context, referrer);
            }
        }.start();
    }

    private static synchronized void report(Context context, String referrer) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        // A referrer that differs from the kept one replaces it and resets the report time, so it
        // is sent again; null, "" or the same value changes nothing.
        if (!TextUtils.isEmpty(referrer) && !referrer.equals(prefs.getReferrer())) {
            prefs.putString("REFERRER", referrer);
            prefs.putLong("REFERRER_REPORTED", 0L);
        }
        String stored = prefs.getReferrer();
        // Example: a referrer reported at time T leaves a non-zero report time, so later calls
        // return here until a different referrer arrives.
        if (TextUtils.isEmpty(stored) || prefs.getLong("REFERRER_REPORTED", 0L) != 0L) {
            return;
        }
        try {
            HttpResult response = ApiRequest.createWithReferrer(context, stored).setPath("stat/referrer").post();
            // Only a 200 answer sets the report time; a failure or an exception leaves 0, so the
            // next sync tries again.
            if (response != null && response.getStatusCode() == 200) {
                prefs.putLong("REFERRER_REPORTED", System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reports a kept referrer that is not reported yet, in the background. */
    public static void sync(Context context) {
        reportReferrer(context, null);
    }

    /** Tells the API server that this install is online ("stat/online"), in the background. */
    public static void uploadOnlineLog(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiRequest.create(context).setPath("stat/online").post();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
