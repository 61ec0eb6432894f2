// Stand-in for Tray's TrayPreferences (net.grandcentrix.tray.TrayPreferences, asked for under its
// shrunk name b_2): the preferences of one module, with the int and long reads and writes the app makes.
package net.grandcentrix.tray;

import android.content.Context;

import net.grandcentrix.tray.a.d_2;

public class b_2 extends d_2 {

    public b_2(Context context, String module, int version) {
        super(context, module, version);
    }

    public void writeInt(String key, int value) {
        e.a(key, value);
    }

    /** The stored int, 0 when there is none. */
    public int readInt(String key) {
        return (int) readLong(key);
    }

    /** The stored long, 0 when there is none. */
    public long readLong(String key) {
        String value = e.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }
}
