/*
 * Checks the cached playlist request against the stub video API server. A second fetch returns the
 * same object without a new server request. After expire() backdates the entry, a fetch goes to
 * the server again. Once that entry is expired again while the server delays 8 seconds, the stale
 * object is served.
 */
package com.fw.basemodules.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.pd.td.model.PlaylistModels.PlaylistResult;
import com.pd.td.search.PlaylistItemsRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.onemobile.cache.CacheKeys;
import me.onemobile.cache.CacheManager;
import servers.stub.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CachedRequestTest {
    private Application app;

    private PlaylistResult page() {
        // as the popular-music loader asks, for a page that no other test asks for
        return (PlaylistResult) new PlaylistItemsRequest(app).fetch("PLTOP", "p4");
    }

    private static void expire() {
        // Backdates the live entry by 1 ms under the key that fetch("PLTOP", "p4") caches, so the
        // next fetch treats it as expired.
        CacheManager.getInstance().get(CacheKeys.build("MY/TLYM", "PLTOP", "p4")).expireTime = System.currentTimeMillis() - 1;
    }

    @After
    public void tearDown() {
        // The server is a shared static stub, so its delay is reset for the tests that follow.
        VideoApiServer.instance.delayMs = 0;
    }

    @Test
    public void answerIsCachedUntilItExpiresAndTheExpiredOneServesWhenTheServerIsSilent() throws Exception {
        app = RuntimeEnvironment.getApplication();
        VideoApiServer.writeSettings(app);
        VideoApiServer.instance.delayMs = 0;

        PlaylistResult first = page();
        assertEquals(8, first.items.size());
        assertEquals("June Calloway - Amber Road (Official Video)", first.items.get(0).title);
        // The request count so far, so requests.get(asked) is the first request made after expiry.
        int asked = VideoApiServer.instance.requests.size();
        assertSame(first, page());
        assertEquals(asked, VideoApiServer.instance.requests.size());

        expire();
        PlaylistResult again = page();
        assertNotSame(first, again);
        assertEquals("GET /playlistItems?maxResults=10&playlistId=PLTOP&pageToken=p4", VideoApiServer.instance.requests.get(asked));
        assertEquals("Oskar Brandt - Winter Radio (Official Video)", again.items.get(7).title);

        expire();
        // With the entry expired and the server this slow, the same stale object must come back.
        VideoApiServer.instance.delayMs = 8000;
        assertSame(again, page());
    }
}
