/*
 * Wraps an ad-slot load so the caller hears a single onReady, from whichever of the ad listener or
 * the timeout runnable fires first. Both paths go through finish, which also cancels the pending
 * timeout and detaches the listener from adManager for adSlot.
 */
package com.pd.td.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fw.basemodules.ad.manager.Ad;
import com.fw.basemodules.ad.manager.AdListener;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.model.AdError;

/** Loads the headset ad slot's ad, then calls back once: when it is loaded, fails, or after 5 s. */
public class HeadsetNotifier {
    public interface Callback {
        void onReady();
    }

    public Callback callback;
    public AdManager adManager;
    public int adSlot = 12;
    public Context context;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first finish; later calls from the other path return early, so onReady runs at
     * most once per instance.
     */
    private boolean done;

    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public AdListener adCallback = new AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            finish();
        }

        @Override
        public void onAdError(AdError error) {
            finish();
        }
    };

    public HeadsetNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    private void finish() {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacks(timeoutTask);
        // adManager may be null, and then there is no listener to detach.
        if (adManager != null) {
            adManager.removeListener(adSlot, adCallback);
        }
        if (callback != null) {
            callback.onReady();
        }
    }
}
