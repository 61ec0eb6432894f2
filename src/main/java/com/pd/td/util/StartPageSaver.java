package com.pd.td.util;

import android.content.SharedPreferences;

import com.fw.basemodules.utils.BackgroundTask;

/**
 * Saves the start page index under "start_page_index" in the default preferences used by
 * DefaultPreferences.
 */
public final class StartPageSaver extends BackgroundTask {
    final int pageIndex;
    final DefaultPreferences prefs;

    public StartPageSaver(DefaultPreferences prefs, int pageIndex) {
        this.prefs = prefs;
        this.pageIndex = pageIndex;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        SharedPreferences.Editor editor = this.prefs.preferences.edit();
        editor.putInt("start_page_index", this.pageIndex);
        editor.apply();
        return null;
    }
}
