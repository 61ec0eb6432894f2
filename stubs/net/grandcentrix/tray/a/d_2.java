// Stand-in for Tray's Preferences (net.grandcentrix.tray.core.Preferences, asked for under its
// shrunk name a.d_2): versioned key-value preferences of one module. Tray is not served on Maven
// Central; this one keeps each module in SharedPreferences, values as strings like Tray does.
package net.grandcentrix.tray.a;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class d_2 {
    private static final String VERSION_KEY = "__tray_version__";

    /** The module's storage (Tray's TrayStorage). */
    public final Storage e;
    private boolean versionChecked;

    protected d_2(Context context, String module, int version) {
        e = new Storage(context.getSharedPreferences("tray_" + module, Context.MODE_PRIVATE));
        int old = e.prefs.getInt(VERSION_KEY, 0);
        if (old != 0 && old < version) {
            a(old, version);
        } else if (old > version) {
            b(old, version);
        }
        e.prefs.edit().putInt(VERSION_KEY, version).apply();
        versionChecked = true;
    }

    /** Tray's onUpgrade: the stored data stays as it is. */
    protected void a(int oldVersion, int newVersion) {
    }

    /** Tray's onDowngrade: the stored data stays as it is. */
    protected void b(int oldVersion, int newVersion) {
    }

    /** Tray's isVersionChangeChecked(): writes are allowed once the version check has run. */
    public boolean a() {
        return versionChecked;
    }

    public static final class Storage {
        final SharedPreferences prefs;

        Storage(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /** Tray's put(key, value). */
        public void a(String key, Object value) {
            prefs.edit().putString(key, value == null ? null : String.valueOf(value)).apply();
        }

        public String get(String key) {
            return prefs.getString(key, null);
        }
    }
}
