// Stand-in for Tray's TrayPreferences (net.grandcentrix.tray.TrayPreferences): the preferences of
// one module, with the int and long reads and writes the app makes.
package net.grandcentrix.tray;

import android.content.Context;

import net.grandcentrix.tray.core.Preferences;

public class TrayPreferences extends Preferences {

    public TrayPreferences(Context context, String module, int version) {
        super(context, module, version);
    }

    public void writeInt(String key, int value) {
        storage.put(key, value);
    }

    /** The stored int, 0 when there is none. */
    public int readInt(String key) {
        return (int) readLong(key);
    }

    /** The stored long, 0 when there is none. */
    public long readLong(String key) {
        String value = storage.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }
}
