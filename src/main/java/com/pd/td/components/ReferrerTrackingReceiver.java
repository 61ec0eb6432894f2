/*
 * Handles the Play Store install-referrer broadcast at most once per process. A non-empty referrer
 * is stored under INST_SRC_BP and reported to ReferrerStore on its own thread after three seconds.
 * It is also passed to AppsFlyer's MultipleInstallBroadcastReceiver, and MgBSS.start runs on a
 * thread pool. A separate thread caches the server's check result in default shared preferences
 * and uses it to decide whether AppsFlyer tracking is sent.
 */
package com.pd.td.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MultipleInstallBroadcastReceiver;
import com.fw.basemodules.ptoes.MgBSS;
import com.fw.basemodules.referrer.ReferrerStore;
import com.pd.td.referrer.ReferralChecker;

import java.util.concurrent.Executors;

public class ReferrerTrackingReceiver extends BroadcastReceiver {
    /**
     * The flag is set before the referrer is read, so a broadcast with an empty referrer still
     * counts as handled. Being static, it is reset only when the process restarts.
     */
    public static boolean referrerHandled = false;
    /**
     * The handler is created when the receiver is constructed, so it posts to the looper of that
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && !referrerHandled) {
            referrerHandled = true;
            final String referrer = intent.getStringExtra("referrer");
            if (!TextUtils.isEmpty(referrer)) {
                new Thread() {
                    @Override
                    public final void run() {
                        try {
                            // Waits three seconds before reporting; an interrupt is only logged
                            // and the report still goes ahead.
                            sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ReferrerStore.reportReferrer(context, referrer);
                    }
                }.start();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("INST_SRC_BP", referrer).apply();
                Runnable callback = new Runnable() {
                    @Override
                    public final void run() {
                        ReferrerTrackingReceiver.this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                            }
                        });
                    }
                };
                // Asks the server once whether this install passes the active user check;
                // AppsFlyer is only started for installs that passed
                new Thread() {
                    @Override
                    public final void run() {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // The server is asked only until a definite answer is stored. Result 1
                        // stores a pass and 0 stores a fail. Any other value, such as -1 from a
                        // failed request, writes nothing, so a later run asks again.
                        if (!sp.getBoolean("ACTIVE_USER_CHECKED", false)) {
                            int checkResult = ReferralChecker.queryAfCheck(context, referrer);
                            SharedPreferences.Editor e = sp.edit();
                            if (checkResult == 1) {
                                e.putBoolean("ACTIVE_USER_CHECKED", true);
                                e.putBoolean("ACTIVE_USER_CHECKED_PASSED", true);
                            } else if (checkResult == 0) {
                                e.putBoolean("ACTIVE_USER_CHECKED", true);
                                e.putBoolean("ACTIVE_USER_CHECKED_PASSED", false);
                            }
                            e.apply();
                        }
                        // apply updates the in-memory preferences at once, so a pass written just
                        // above is seen here. A stored fail, or no answer yet, ends the thread.
                        if (!sp.getBoolean("ACTIVE_USER_CHECKED_PASSED", false)) {
                            return;
                        }
                        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
                        AppsFlyerLib.a();
                        AppsFlyerLib.sendTracking(context);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }.start();
                try {
                    // AppsFlyer's multiple-install receiver gets the same intent so its own
                    // referrer handling runs too; any exception it throws is logged and the
                    // remaining steps continue.
                    new MultipleInstallBroadcastReceiver().onReceive(context, intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public final void run() {
                        MgBSS.start(context);
                    }
                });
            }
        }
    }
}
