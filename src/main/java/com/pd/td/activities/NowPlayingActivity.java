/*
 * Hosts a NowPlayingFragment in R.id.container and hands it the launching intent's extras as its
 * arguments. Up and back close the screen with a slide-out-bottom animation. On resume it checks a
 * theme flag in the default preferences; if the flag is set, it clears it and recreates the
 * activity. Back presses first let a showing trafficTracker on a PlayerFragment close before the
 * activity finishes.
 */
package com.pd.td.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.pd.td.R;
import com.pd.td.player.NowPlayingFragment;
import com.pd.td.player.PlayerFragment;
import com.pd.td.util.DefaultPreferences;

public class NowPlayingActivity extends BaseActivity {

	/**
	 * The fragment created in onCreate; the key and back handlers inspect it to reach its
	 * trafficTracker.
	 */
	private Fragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nowplaying);
		SharedPreferences settings = getSharedPreferences("fragment_id", 0);

		settings.getString("nowplaying_fragment_id", "xmusicplayer5");

		fragment = new NowPlayingFragment();

		fragment.setArguments(getIntent().getExtras());

		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// An empty menu returned with true leaves the action bar without option items.
		menu.clear();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset before recreate(), so the recreated activity reads false and does not
		// recreate itself again.
		if (DefaultPreferences.getInstance(this).preferences.getBoolean(
				"now_playing_theme_value", false)) {
			SharedPreferences.Editor editor = DefaultPreferences
					.getInstance(this).preferences.edit();
			editor.putBoolean("now_playing_theme_value", false);
			editor.apply();
			recreate();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			// No enter animation and a slide-out for the leaving screen, the same pair the back
			// paths use.
			overridePendingTransition(0, R.anim.slide_out_bottom);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fragment instanceof PlayerFragment) {
			PlayerFragment playerFragment = (PlayerFragment) fragment;

			// for custom key event handling
			boolean handled = false;
			// Back only hides an open tracker here: the activity stays, and returning true stops
			// further key handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && playerFragment.trafficTracker != null
					&& playerFragment.trafficTracker.isShowing) {
				playerFragment.trafficTracker.hide();
				handled = true;
			}
			// if we handled, then return true
			if (handled)
				return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			overridePendingTransition(0, R.anim.slide_out_bottom);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (fragment instanceof PlayerFragment) {
			PlayerFragment playerFragment = (PlayerFragment) fragment;


			// Same check as onKeyDown: hiding a showing tracker returns early, so finish() is
			// skipped for that press.
			boolean isShowShopLayout = playerFragment.trafficTracker != null
					&& playerFragment.trafficTracker.isShowing;
			if (isShowShopLayout) {
				playerFragment.trafficTracker.hide();
				return;
			}
		}

		finish();

		overridePendingTransition(0, R.anim.slide_out_bottom);
		super.onBackPressed();
	}
}
