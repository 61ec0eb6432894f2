/*
 * Calls VersionManager.refresh() directly, so the config fetch and the update check run on the
 * caller's thread; call it off the main thread.
 */
package com.fw.basemodules.ptoes;

import android.content.Context;

import com.fw.basemodules.config.VersionManager;

/** Starts the base module's background work after an install: fetches the app's config. */
public final class MgBSS {

    public static void start(Context context) {
        VersionManager.getInstance(context).refresh();
    }
}
