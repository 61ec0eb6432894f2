// Stand-in for Tray's Preferences (net.grandcentrix.tray.core.Preferences): versioned key-value
// preferences of one module. Tray is not served on Maven Central; this one keeps each module in
// SharedPreferences, values as strings like Tray does.
package net.grandcentrix.tray.core;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class Preferences {
    private static final String VERSION_KEY = "__tray_version__";

    /** The module's storage (Tray's TrayStorage). */
    public final Storage storage;
    private boolean versionChecked;

    protected Preferences(Context context, String module, int version) {
        storage = new Storage(context.getSharedPreferences("tray_" + module, Context.MODE_PRIVATE));
        int old = storage.prefs.getInt(VERSION_KEY, 0);
        if (old != 0 && old < version) {
            onUpgrade(old, version);
        } else if (old > version) {
            onDowngrade(old, version);
        }
        storage.prefs.edit().putInt(VERSION_KEY, version).apply();
        versionChecked = true;
    }

    /** The stored data stays as it is. */
    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    /** The stored data stays as it is. */
    protected void onDowngrade(int oldVersion, int newVersion) {
    }

    /** Writes are allowed once the version check has run. */
    public boolean isVersionChangeChecked() {
        return versionChecked;
    }

    public static final class Storage {
        final SharedPreferences prefs;

        Storage(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public void put(String key, Object value) {
            prefs.edit().putString(key, value == null ? null : String.valueOf(value)).apply();
        }

        public String get(String key) {
            return prefs.getString(key, null);
        }
    }
}
