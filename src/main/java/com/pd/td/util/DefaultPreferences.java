/*
 * Wraps the app's default SharedPreferences in one lazily made instance, reading settings by fixed
 * keys with fallbacks and writing string values. Sort orders and the theme are plain strings. The
 * start page is kept as a numeric string and is combined with a separately saved last-opened
 * index, which setLastOpenedPageIndex hands to StartPageSaver.
 */
package com.pd.td.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class DefaultPreferences {
    private static DefaultPreferences instance;
    /**
     * Public so StartPageSaver can write other keys through the same default preferences.
     */
    public SharedPreferences preferences;

    private DefaultPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Falls back to "light" when no theme has been chosen.
     */
    public final String getTheme() {
        return preferences.getString("theme_preference", "light");
    }

    /**
     * Lazily creates one shared instance built from the application context, so it never keeps an
     * Activity alive. Later context arguments are ignored.
     */
    public static final DefaultPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public final String getArtistSortOrder() {
        return this.preferences.getString("artist_sort_order", "artist");
    }

    public final String getAlbumSortOrder() {
        return this.preferences.getString("album_sort_order", "album");
    }

    public final String getFolderSortOrder() {
        return this.preferences.getString("folder_sort_order", "folder");
    }

    public final String getSongSortOrder() {
        // The default lists songs newest first by date added.
        return this.preferences.getString("song_sort_order", "date_added DESC");
    }

    /**
     * Stores strings only, so it must not be used for keys read with getInt or getBoolean, such as
     * start_page_index; those reads would then throw a ClassCastException.
     */
    public final void putPreference(String key, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, value);
        // apply() updates memory at once and writes to disk asynchronously.
        editor.apply();
    }

    public final void setLastOpenedPageIndex(int index) {
        new StartPageSaver(this, index).execute();
    }

    /** The last page opened when "Open the last page" is on (the default), else the page chosen as start page. */
    public final int getStartPageIndex() {
        // The chosen start page is stored as a string, and a non-numeric value makes parseInt
        // throw; with nothing saved it reads "1" and gives 1.
        int startPage = Integer.parseInt(preferences.getString("start_page_preference", "1"));
        if (preferences.getBoolean("start_page_preference_latopened", true)) {
            // While no last-opened index has been saved, the chosen start page is the fallback.
            return preferences.getInt("start_page_index", startPage);
        }
        return startPage;
    }

    /**
     * Zero until some count has been stored.
     */
    public final int getHistorySongPlaySum() {
        return this.preferences.getInt("historySongWasPlaySum", 0);
    }
}
