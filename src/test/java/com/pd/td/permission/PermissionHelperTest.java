/*
 * Launches GuideActivity with storage and phone-state permissions denied. It must start nothing
 * until the allow entry is tapped, which raises a permission request. answer feeds results back in
 * the order storage, then phone. Any denial finishes the guide without a launch, while two grants
 * finish it and open MainActivity. The last test delays the stub server's answers to show that
 * MainActivity's grant handling sends the online log without blocking the caller.
 */
package com.pd.td.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.activities.GuideActivity;
import com.pd.td.activities.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import servers.stub.ApiServer;

/** The first screen without the permissions: tapping allow asks for them, and the answer decides the launch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GuideActivity guide;

    @Before
    public void setUp() throws Exception {
        Application app = TestHost.start(TestHost.writeLibrary(tmp.getRoot()));
        // With both denied, the guide must wait for the user instead of going straight on.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        TestHost.idle(300);
        assertNull(shadowOf(guide).getNextStartedActivity());
        guide.findViewById(R.id.permission_allow_entry).performClick();
        // The shadow records the permission request as a started activity carrying
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(guide).getNextStartedActivity().getAction());
    }

    private void answer(int storage, int phone) {
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        // Passes the results against the recorded request; the array assumes storage was requested
        // before phone state.
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{storage, phone});
        TestHost.idle(300);
    }

    @Test
    public void oneDenialEndsTheLaunch() {
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void grantOpensTheMainScreen() {
        // The open request alone must not finish the guide.
        assertFalse(guide.isFinishing());
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreensGrantUploadsTheOnlineLogOffTheUiThread() throws Exception {
        ApiServer.writeSettings(guide);
        // With each answer held back 4 s, a call that waited for the upload would take at least
        // that long, which the 3 s limit catches.
        ApiServer.instance.delayMs = 4000;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            // Counts the requests first, so only those made after the grant are searched.
            int before = ApiServer.instance.requests.size();
            long start = System.currentTimeMillis();
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertTrue("the upload blocked the UI thread", System.currentTimeMillis() - start < 3000);
            assertTrue(TestHost.await(() -> ApiServer.instance.requests.subList(before, ApiServer.instance.requests.size())
                    .stream().anyMatch(r -> r.startsWith("POST /stat/online")), 3000));
        } finally {
            // Reset in finally so a failed assertion does not leave the delay in place for later
            // tests.
            ApiServer.instance.delayMs = 0;
        }
    }
}
