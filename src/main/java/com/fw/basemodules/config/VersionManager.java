/*
 * Caches the server config as a JSON string, together with its fetch time, and hands it out
 * without waiting. getConfig starts a background refresh when the fetch time is older than
 * MAX_AGE. The static refreshing flag, shared by all instances, allows only one such refresh at a
 * time. refresh() itself runs the request and the update check on the calling thread.
 */
package com.fw.basemodules.config;

import android.content.Context;

import com.fw.basemodules.model.VersionInfo;
import com.fw.basemodules.net.ApiRequest;
import com.fw.basemodules.update.UpdateCheckRunnable;
import com.fw.basemodules.utils.PrefsStore;

import java.util.concurrent.atomic.AtomicBoolean;

import me.onemobile.json.JsonData;
import me.onemobile.http.core.HttpResult;

import org.json.JSONObject;

/**
 * The app's config from its API server ("config/query": data.countryCode, data.ipinfo,
 * data.version), kept in PrefsStore. The getters never wait: they give the kept config and fetch
 * it again in the background when it is older than six hours.
 */
public final class VersionManager {
    /**
     * Six hours in milliseconds: 6 × 3600 × 1000 = 21,600,000.
     */
    private static final long MAX_AGE = 6 * 3600 * 1000L;
    private static final AtomicBoolean refreshing = new AtomicBoolean();
    private final Context context;

    public static VersionManager getInstance(Context context) {
        return new VersionManager(context.getApplicationContext());
    }

    private VersionManager(Context context) {
        this.context = context;
    }

    public JSONObject getConfig() {
        PrefsStore prefs = PrefsStore.getInstance(context);
        // With no fetch time kept, the default 0 makes the age the whole current time, so the
        // first call starts a refresh. Example: after a fetch at time T, a call at T plus seven
        // hours sees 25,200,000 > 21,600,000 and refreshes, unless a refresh is already running.
        if (System.currentTimeMillis() - prefs.getLong("CONFIG_TIME", 0L) > MAX_AGE && refreshing.compareAndSet(false, true)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        refresh();
                    } finally {
                        // The flag is cleared even when refresh throws, so a later call can start
                        // another refresh.
                        refreshing.set(false);
                    }
                }
            }.start();
        }
        try {
            String json = prefs.getString("CONFIG", "");
            // The kept config is returned even while a refresh runs; nothing kept, or text that is
            // not valid JSON, gives null.
            return json.length() == 0 ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject getIpInfo() {
        JSONObject config = getConfig();
        return config == null ? null : config.optJSONObject("ipinfo");
    }

    public VersionInfo getVersionInfo() {
        JSONObject config = getConfig();
        JSONObject version = config == null ? null : config.optJSONObject("version");
        return version == null ? null : VersionInfo.fromJson(version);
    }

    /**
     * Fetches the config on the calling thread; a failed fetch waits out the interval too. A newer
     * version that the config names is then downloaded.
     */
    public void refresh() {
        PrefsStore prefs = PrefsStore.getInstance(context);
        prefs.putLong("CONFIG_TIME", System.currentTimeMillis());
        try {
            HttpResult response = ApiRequest.create(context).setPath("config/query").get();
            // Only a 200 answer with a body replaces the kept config; anything else keeps the old
            // config until the next interval has passed.
            if (response != null && response.getStatusCode() == 200 && response.getBody() != null) {
                JsonData data = ((JsonData) response.getBody()).optJsonData("data");
                if (data != null) {
                    prefs.putString("CONFIG", data.toString());
                    new UpdateCheckRunnable(context).run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
