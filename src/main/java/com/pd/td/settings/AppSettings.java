/*
 * Keeps app settings in one SharedPreferences file and gives static getters with defaults. The
 * static prefs field is assigned only by the private constructor, so getInstance must run once
 * before any static reader or disableFlag is called.
 */
package com.pd.td.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.fw.basemodules.utils.StringUtils;
import com.pd.td.config.ApiConfig;
import com.pd.td.util.DeviceUtils;

public final class AppSettings {
	
	/**
	 * Public and static, so every caller shares the one preferences object opened by the first
	 * getInstance call.
	 */
	public static SharedPreferences prefs;

	private static AppSettings instance;
	
	private Context context;
	
	/**
	 * The first call creates the instance and keeps its Context; later calls return that instance
	 * and ignore their argument.
	 */
	public static AppSettings getInstance(Context context) {
		if (instance == null) {
			instance = new AppSettings(context);
		}
		
		return instance;
	}
	
	private AppSettings(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("settings", 0);
	}
	
	public static boolean isAdBlockEnabled() {
		return prefs.getBoolean("AdBlock", false);
	}

	public static boolean isSuggestionsEnabled() {
		return prefs.getBoolean("GoogleSearchSuggestions", true);
	}

	public static boolean isStatusHidden() {
		return prefs.getBoolean("hidestatus", false);
	}

	public final String getHomePage() {
		// Fills the shared format once and caches it in ApiConfig for later calls.
		if (ApiConfig.homeUrlFormat == null) {
			ApiConfig.homeUrlFormat = StringUtils.decode("");
		}
		
		// A stored "home" value wins; otherwise the default is built by inserting the device's
		// home parameter into the format.
		return prefs.getString("home", String.format(ApiConfig.homeUrlFormat, DeviceUtils.getHomeParameter(context)));
	}
	public static int getSearchEngine() {
		return prefs.getInt("search", 1);
	}

	public static String getSearchUrl() {
		return prefs.getString("searchurl", "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=");
	}

	public static void disableFlag(String flag) {
		// apply() writes in the background, but the in-memory value reads false at once.
		prefs.edit().putBoolean(flag, false).apply();
	}
}
