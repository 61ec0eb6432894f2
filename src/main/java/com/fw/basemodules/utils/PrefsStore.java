/*
 * Wraps one private SharedPreferences file, and getInstance builds a new wrapper on every call.
 * Plain getters return an empty string or zero when a key is absent. getTimestamp and getStoredId
 * instead create their value on the first read and store it, so every later call returns that same
 * value.
 */
package com.fw.basemodules.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The base module's stored values. It shares the file in which AdPreferences keeps the server's
 * source, so getSourceReturnFromServer reads what saveSourceReturnFromServer wrote.
 */
public final class PrefsStore {
    public final SharedPreferences prefs;

    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context);
    }

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("SHARED_PREFERENCES_HELPER", Context.MODE_PRIVATE);
    }

    public String getSourceReturnFromServer() {
        return prefs.getString("SOURCE_RETURN_FROM_SERVER", "");
    }

    public String getReferrer() {
        return prefs.getString("REFERRER", "");
    }

    /** The time of the first request, kept from then on. */
    public long getTimestamp() {
        // The class-wide lock makes the read, check and write one step across all instances, so
        // two threads can't store different first times; apply updates the in-memory values at
        // once, so the next read sees the stored time.
        synchronized (PrefsStore.class) {
            long time = prefs.getLong("INSTALL_TIME", 0L);
            // Zero marks a time never stored, because it is the default passed to getLong.
            if (time == 0L) {
                time = System.currentTimeMillis();
                putLong("INSTALL_TIME", time);
            }
            return time;
        }
    }

    public int getLiValue() {
        return prefs.getInt("LI", 0);
    }

    /** A random id made once and kept, sent when no advertising id is available. */
    public String getStoredId() {
        synchronized (PrefsStore.class) {
            String id = prefs.getString("STORED_ID", "");
            // An empty string means no id yet, so a random UUID is made and stored once and then
            // returned on every later call.
            if (id.length() == 0) {
                id = UUID.randomUUID().toString();
                putString("STORED_ID", id);
            }
            return id;
        }
    }

    public String getInstallPath() {
        return prefs.getString("NEW_VERSION_INSTALL_PATH", "");
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
