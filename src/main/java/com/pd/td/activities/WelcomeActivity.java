/*
 * Splash screen that requests an ad of type 8 from AdManager and opens MainActivity when the ad
 * loads, when it closes, or when a 5-second timeout expires. Each path starts MainActivity with a
 * fade transition and finishes this activity. onDestroy cancels the pending timeout and
 * unregisters the listener, so neither callback reaches a destroyed screen. Load errors do
 * nothing, so the timeout takes over.
 */
package com.pd.td.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fw.basemodules.ad.model.AdError;
import com.fw.basemodules.ad.manager.Ad;
import com.fw.basemodules.ad.manager.AdListener;
import com.fw.basemodules.ad.manager.AdManager;
import com.pd.td.R;

public class WelcomeActivity extends BaseActivity {

    private AdManager adManager;
    /**
     * Ad slot type passed to every AdManager call so that register, load and unregister refer to
     * the same slot.
     */
    public int adType = 8;
    private Handler handler;

    Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            Intent launchIntent = new Intent(WelcomeActivity.this, MainActivity.class);

            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
            overridePendingTransition(R.anim.welcome_fade_in, R.anim.welcome_fade_out);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        adManager = AdManager.getInstance(WelcomeActivity.this);
        // Removing before adding keeps at most one registration of this listener for the slot.
        adManager.removeListener(adType, adListener);
        adManager.addListener(adType, adListener);
        adManager.loadAd(adType);

        handler = new Handler();
        // 5000 ms fallback, so the screen moves on even if no ad callback arrives.
        handler.postDelayed(timeoutRunnable, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (adManager != null) {
            adManager.removeListener(adType, adListener);
        }
    }

    /**
     * Loaded and closed both go to MainActivity; error, impression and click leave the screen
     * waiting.
     */
    public AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded(Ad ad) {
            Intent launchIntent = new Intent(WelcomeActivity.this, MainActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);

            overridePendingTransition(R.anim.welcome_fade_in, R.anim.welcome_fade_out);
            finish();
        }

        @Override
        public void onAdError(AdError error) {
        }

        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdClosed(Ad ad) {
            Intent launchIntent = new Intent(WelcomeActivity.this, MainActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);

            overridePendingTransition(R.anim.welcome_fade_in, R.anim.welcome_fade_out);
            finish();
        }

        @Override
        public void onAdClicked(Ad ad) {
        }
    };
}
