/*
 * Runs as an IntentService on a worker thread. On devices below API 23, or when READ_PHONE_STATE
 * is granted, it syncs the online log and initializes AppBootstrap. syncOnlineLog can also be
 * called directly, with force set to skip the time limit.
 */
package com.pd.td.components;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fw.basemodules.referrer.ReferrerStore;
import com.pd.analytics.AppBootstrap;
import com.pd.td.permission.PermissionHelper;
import com.pd.td.util.MusicUtils;

public class SyncService extends IntentService {
    public SyncService() {
        super(SyncService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!MusicUtils.isApi23OrLater() || PermissionHelper.isGranted("android.permission.READ_PHONE_STATE")) {
            syncOnlineLog(getApplicationContext(), false);
            AppBootstrap.init(this);
        }
    }

    // Uploads the online log at most every ten minutes unless forced
    public static void syncOnlineLog(Context context, boolean force) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The time is stored before the upload, so a failed upload still waits the full interval.
        // With no stored time, the default 0 makes the first call upload. A call 599,999 ms after
        // the last upload is skipped.
        if (force || System.currentTimeMillis() - sp.getLong("ONLINE_LOG_LAST_TIME", 0) > 600000) {
            sp.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis()).apply();
            ReferrerStore.uploadOnlineLog(context);
        }
        // This runs on every call, even when the upload was skipped, and it always passes a null
        // referrer.
        ReferrerStore.reportReferrer(context, null);
    }
}
