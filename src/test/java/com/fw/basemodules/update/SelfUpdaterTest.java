/*
 * Checks when the main screen shows the update dialog, driven by a kept CONFIG string whose
 * version block names the offered versionCode. setUp starts the test host on a written library,
 * creates an empty APK file and stores its path and a current CONFIG_TIME in prefs. config then
 * writes the version to offer. updateDialogs waits for queued background work and counts the
 * UpdateDialog instances still showing.
 */
package com.fw.basemodules.update;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.fw.basemodules.utils.BackgroundTask;
import com.fw.basemodules.utils.PrefsStore;
import com.pd.td.TestHost;
import com.pd.td.activities.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The update dialog that the main screen offers from the kept config's version (versionCode 1 installed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfUpdaterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PrefsStore prefs;

    @Before
    public void setUp() throws Exception {
        Application app = TestHost.start(TestHost.writeLibrary(tmp.getRoot()));
        prefs = PrefsStore.getInstance(app);
        // mkdirs makes sure the files directory exists before the empty APK file is created at the
        // path stored below.
        File apk = new File(app.getFilesDir(), "2__app.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        prefs.putString("NEW_VERSION_INSTALL_PATH", apk.getAbsolutePath());
        prefs.putLong("CONFIG_TIME", System.currentTimeMillis());
    }

    private void config(int versionCode) {
        // Only versionCode varies between tests; the rest of the version block is fixed.
        prefs.putString("CONFIG", "{\"version\":{\"versionCode\":" + versionCode
                + ",\"downloadUrl\":\"http://127.0.0.1:1/app.apk\",\"versionName\":\"2.0\",\"size\":\"3 MB\"}}");
    }

    /** The update dialogs shown since the last call, once the update checks queued so far are done. */
    private static int updateDialogs() {
        // A one-element array, so the anonymous task can set the flag that the lambda below reads.
        final boolean[] done = new boolean[1];
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        // Waits up to 10000 ms for the task's onPostExecute to set the flag.
        TestHost.await(() -> done[0], 10000);
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts only UpdateDialog instances that are still showing, ignoring other dialogs
            // and dismissed ones.
            n += dialog instanceof UpdateDialog && dialog.isShowing() ? 1 : 0;
        }
        // Clearing the shown list makes the next call count only dialogs shown after this one.
        ShadowDialog.reset();
        return n;
    }

    @Test
    public void newerVersionIsOfferedOnceADayUnlessForced() {
        config(2);
        // Clears dialogs left from setUp, so the first count sees only this launch.
        ShadowDialog.reset();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A fresh launch with versionCode 2, above the installed 1, offers the update once.
        assertEquals(1, updateDialogs());
        main.newIntent(new Intent());
        // A new intent without the extra shows no dialog.
        assertEquals(0, updateDialogs());
        main.newIntent(new Intent().putExtra("SHOW_UPDATE_DIALOG", true));
        // The SHOW_UPDATE_DIALOG extra brings the dialog back despite the earlier showing.
        assertEquals(1, updateDialogs());
    }

    @Test
    public void sameVersionIsNotOfferedEvenWhenForced() {
        config(1);
        // Even the forcing extra at launch shows no dialog when the config's versionCode equals
        // the installed one.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("SHOW_UPDATE_DIALOG", true)).setup();
        assertEquals(0, updateDialogs());
    }
}
