/*
 * Taps each drawer item on MainActivity and checks its outcome: a fragment swap, a started
 * activity, a stored preference, a mail chooser or a dialog. tap drains pending started
 * activities, clicks the item, idles 500 ms and returns the next started intent, or null. Each
 * check therefore sees only the launch its own tap caused.
 */
package com.pd.td.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.activities.MainActivity;
import com.pd.td.activities.NowPlayingActivity;
import com.pd.td.activities.SettingsActivity;
import com.pd.td.util.Navigator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's items, tapped on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingMenuFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start(TestHost.writeLibrary(tmp.getRoot()));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(500);
    }

    private Intent tap(int item) {
        // The empty loop pulls queued intents until none remain.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(item).performClick();
        TestHost.idle(500);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void libraryReplacesTheOpenScreen() {
        // Index 1 puts AlbumDetailFragment in the container, so the library tap has a different
        // screen to replace.
        Navigator.showFragmentWithTransition(main, 1, null);
        TestHost.idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AlbumDetailFragment);
        tap(R.id.slide_menu_item_library);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LibraryFragment);
    }

    @Test
    public void nowPlayingOpensThePlayer() {
        assertEquals(NowPlayingActivity.class.getName(), tap(R.id.slide_menu_item_nowplaying).getComponent().getClassName());
    }

    @Test
    public void settingsKeepAChangedPreference() {
        Intent open = tap(R.id.slide_menu_item_setting);
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Finds the headphone-pause checkbox row by key and clicks it once. It starts unchecked,
        // so one click must leave it checked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof CheckBoxPreference && "toggle_headphone_pause".equals(((CheckBoxPreference) row).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // A second, fresh activity reads the value back, showing the change was stored and not
        // only held by the first instance's views.
        settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(((CheckBoxPreference) shown.findPreference("toggle_headphone_pause")).isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("toggle_headphone_pause", false));
    }

    @Test
    public void feedbackWritesAMail() {
        Intent chooser = tap(R.id.slide_menu_item_feedback);
        // The feedback tap starts a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The subject must name the device model and contain the brand after " (".
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(android.os.Build.MODEL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(" (" + android.os.Build.BRAND + " "));
    }

    @Test
    public void aboutShowsTheDialog() {
        tap(R.id.slide_menu_item_about);
        // Collects every text in the dialog's window so the slogan can be found wherever it sits.
        String shown = TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(app.getString(R.string.slogan)));
    }
}
