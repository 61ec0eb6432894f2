/*
 * Holds the service URL formats and the default region as static fields. init() overwrites them
 * from the "settings" preferences and keeps the current value for any key that is absent. Until
 * init runs with a non-null context, or when nothing was stored, each field keeps its earlier
 * value, which is null at first.
 */
package com.pd.td.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The online services' URL formats and default region. A value set in the "settings" preferences is taken
 * first; the callers decode their own value only while a format is still null.
 */
public final class ApiConfig {
    public static String pageCountUrl;
    public static String playlistItemsUrl;
    public static String searchUrlFormat;
    public static String regionFormat;
    public static String homeUrlFormat;
    private static String videoUrlFormat;
    private static String videoDetailsFormat;
    private static String defaultRegionName;

    private ApiConfig() {
    }

    public static void init(Context context) {
        // A null context leaves every field unchanged.
        if (context == null) {
            return;
        }
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Each read passes the current field as its default, so calling init again never clears a
        // value that is already set.
        pageCountUrl = settings.getString("page_count_url", pageCountUrl);
        playlistItemsUrl = settings.getString("playlist_items_url", playlistItemsUrl);
        searchUrlFormat = settings.getString("search_api_url", searchUrlFormat);
        regionFormat = settings.getString("region_url", regionFormat);
        videoUrlFormat = settings.getString("watch_url", videoUrlFormat);
        videoDetailsFormat = settings.getString("video_details_url", videoDetailsFormat);
        defaultRegionName = settings.getString("default_region", defaultRegionName);
    }

    public static String getVideoUrlFormat() {
        return videoUrlFormat;
    }

    public static String getVideoDetailsFormat() {
        return videoDetailsFormat;
    }

    public static String getDefaultRegionName() {
        return defaultRegionName;
    }
}
