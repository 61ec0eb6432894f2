/*
 * Shows SettingsFragment in R.id.fragment_container under a black theme, with an up button that
 * finishes the activity. The theme is set before super.onCreate so it applies to the views built
 * during creation. The fragment goes through the platform fragment manager, not the support one.
 */
package com.pd.td.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pd.td.R;
import com.pd.td.fragments.SettingsFragment;

public class SettingsActivity extends BaseThemedActivity {
	/**
	 * The launching intent's action, read in onCreate.
	 */
	String action;

	@Override public void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.AppThemeNormalBlack);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings);
		this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.action = this.getIntent().getAction();

		this.getSupportActionBar().setTitle(R.string.settings);

		SettingsFragment mFragment = new SettingsFragment();
		this.getFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch(item.getItemId()) {
			case android.R.id.home:
				this.finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
