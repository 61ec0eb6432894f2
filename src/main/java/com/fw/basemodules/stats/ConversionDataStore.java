/*
 * Saves the given JSON string under "CONVERSION_DATA" in PrefsStore, replacing any earlier value.
 */
package com.fw.basemodules.stats;

import android.content.Context;

import com.fw.basemodules.utils.PrefsStore;

/** Keeps the attribution service's conversion data (a JSON string). */
public final class ConversionDataStore {

    public static void save(Context context, String json) {
        PrefsStore.getInstance(context).putString("CONVERSION_DATA", json);
    }
}
