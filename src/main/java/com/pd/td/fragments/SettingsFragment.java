/*
 * Shows the preference screen loaded from XML and logs an analytics event when the headphone pause
 * toggle changes. The fragment listens to the app's shared preferences through the
 * DefaultPreferences instance from onCreate until onDestroy, so changes made elsewhere during that
 * span are reported too.
 */
package com.pd.td.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.View;

import com.pd.analytics.Analytics;
import com.pd.td.R;
import com.pd.td.util.DefaultPreferences;

public final class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener{

    DefaultPreferences preferenceHelper;
    ListPreference startPagePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        preferenceHelper = DefaultPreferences.getInstance(getActivity());
        startPagePreference = (ListPreference)findPreference("start_page_preference");
        DefaultPreferences.getInstance(getActivity()).preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a non-empty key with non-null preferences is handled, and the key is matched
        // ignoring case. Switching the toggle on logs "podOn"; switching it off logs "podOff".
        if (!TextUtils.isEmpty(key)) {
            if (sharedPreferences != null) {
                if (key.equalsIgnoreCase("toggle_headphone_pause")) {
                    boolean isToggled = sharedPreferences.getBoolean("toggle_headphone_pause", false);
                    // isAdded guards getActivity, which has no activity to return once the
                    // fragment is detached.
                    if (isAdded())
                        Analytics.logEvent(getActivity(), "settings", isToggled ? "podOn" : "podOff");
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DefaultPreferences.getInstance(getActivity()).preferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
