/*
 * Covers what follows the install-referrer broadcast. The receiver posts the referrer to the stub
 * server's stat/afcheck path and stores it. Only when the answer's result is 1 does it start
 * AppsFlyerLib tracking and later report the referrer. ApiServer keeps canned answers keyed by
 * path and records each request as a string, so tests swap the afcheck answer and restore it in
 * tearDown. The receiver flag and the AppsFlyerLib static fields are reset before each test, so
 * values from an earlier broadcast never reach this test's assertions.
 */
package com.pd.td.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.fw.basemodules.utils.PrefsStore;
import com.pd.td.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import servers.stub.ApiServer;

/** The install referrer broadcast: the server's active-user check decides whether attribution starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReferrerTrackingReceiverTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * The stub's own afcheck answer, saved so tearDown can put it back after a test replaces or
     * removes it.
     */
    private Object afcheck;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApiServer.writeSettings(app);
        afcheck = ApiServer.instance.answers.get("stat/afcheck");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ReferrerTrackingReceiver.referrerHandled = false;
        AppsFlyerLib.trackingContext = null;
        AppsFlyerLib.devKey = null;
        AppsFlyerLib.referrer = null;
    }

    @After
    public void tearDown() throws Exception {
        ApiServer.instance.answers.put("stat/afcheck", afcheck);
    }

    /** Sends the install broadcast and waits until the server's check is answered. */
    private void install(String referrer, int result) throws Exception {
        ApiServer.instance.answers.put("stat/afcheck", new JSONObject().put("result", result));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // ACTIVE_USER_CHECKED becomes true once the check is answered, and the extra idle lets the
        // rest of the handling finish. The request body must be exactly {"refer": referrer}. The
        // referrer lands in INST_SRC_BP and AppsFlyerLib.referrer whatever the result.
        assertTrue(TestHost.await(() -> prefs.getBoolean("ACTIVE_USER_CHECKED", false), 5000));
        TestHost.idle(300);
        assertTrue(ApiServer.instance.requests.contains("POST /stat/afcheck {\"refer\":\"" + referrer + "\"}"));
        assertEquals(referrer, prefs.getString("INST_SRC_BP", null));
        assertEquals(referrer, AppsFlyerLib.referrer);
    }

    @Test
    public void aReferrerTheServerPassesStartsAttributionAndIsReported() throws Exception {
        // A result of 1 is the passing answer, so it must mark the check passed and start tracking
        // with the application context and the configured dev key.
        install("utm_source=pass_t6", 1);
        assertTrue(prefs.getBoolean("ACTIVE_USER_CHECKED_PASSED", false));
        assertEquals(app, AppsFlyerLib.trackingContext);
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.devKey);
        PrefsStore store = PrefsStore.getInstance(app);
        // The report happens later and asynchronously, so the test polls for up to 6 s until
        // REFERRER_REPORTED holds a nonzero value.
        assertTrue(TestHost.await(() -> store.getLong("REFERRER_REPORTED", 0) != 0, 6000));
        assertEquals("utm_source=pass_t6", store.getReferrer());
    }

    @Test
    public void aReferrerTheServerRefusesStartsNoAttribution() throws Exception {
        install("utm_source=refused_t6", 0);
        // The default of true means this passes only if the key was written as false, not merely
        // left absent.
        assertFalse(prefs.getBoolean("ACTIVE_USER_CHECKED_PASSED", true));
        assertNull(AppsFlyerLib.trackingContext);
    }

    @Test
    public void aCheckWithoutAnswerStartsNoAttributionAndStaysOpen() throws Exception {
        // With no answer stored for the path, the request is still sent but gets nothing usable
        // back.
        ApiServer.instance.answers.remove("stat/afcheck");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=lost_t6"));
        // Waits on the recorded request itself, since no preference changes in this case.
        assertTrue(TestHost.await(() -> ApiServer.instance.requests.toString().contains("lost_t6"), 5000));
        TestHost.idle(500);
        // ACTIVE_USER_CHECKED stays unset, so the check is not recorded as done.
        assertFalse(prefs.getBoolean("ACTIVE_USER_CHECKED", false));
        assertNull(AppsFlyerLib.trackingContext);
    }
}
