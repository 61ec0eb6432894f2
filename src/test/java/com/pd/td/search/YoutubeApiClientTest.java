/*
 * Drives YoutubeApiClient and PlaylistItemsRequest against VideoApiServer. Before fetching
 * anything, each test writes the server's settings into the Robolectric application. Searches go
 * through search(), which URL-encodes the query. The nextPageToken of one result is passed back in
 * to get the following page. tearDown empties the server's hidden set after every test, so a video
 * hidden in one test is seen again in the next.
 */
package com.pd.td.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pd.td.model.PlaylistModels.PlaylistResult;
import com.pd.td.model.PlaylistModels.PlaylistResult.PlaylistItem;
import com.pd.td.models.VideoListResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.List;

import servers.stub.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YoutubeApiClientTest {
    /**
     * Set by each test before search is called, because search hands it to YoutubeApiClient.
     */
    private Application app;

    /**
     * The query is encoded before fetch, so "velvet tides" goes out as "velvet+tides". The tests
     * pass an empty token to get the first page.
     */
    private VideoListResult search(String query, String token) throws Exception {
        // as the video tab's loader asks
        return (VideoListResult) new YoutubeApiClient(app).fetch(URLEncoder.encode(query, "UTF-8"), token);
    }

    @Test
    public void searchGivesMatchingVideosPageByPageFollowingTheToken() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String base = VideoApiServer.start();
        VideoApiServer.writeSettings(app);
        VideoApiServer.instance.delayMs = 0;

        VideoListResult first = search("music", "");
        // This is 2 while the pages hold 20 and 4 videos, so totalCount follows the number of
        // pages here. Likewise, the single page for "velvet tides" gives 1.
        assertEquals(2, first.totalCount);
        assertEquals(20, first.result.items.size());
        PlaylistItem video = first.result.items.get(0);
        assertEquals("vid01", video.videoId);
        assertEquals(base + "/watch?v=vid01", video.url);
        assertEquals("Blue Lanterns - Harbor Lights (Official Video)", video.title);
        assertEquals("BlueLanternsMusic", video.channelTitle);
        assertEquals("PT2M00S", video.duration);
        assertEquals("1000", video.viewCount);
        assertEquals(base + "/img/vid01.png", video.thumbnailUrl);
        assertEquals("Echo Park Choir - Little Atlas (Official Video)", first.result.items.get(19).title);

        VideoListResult second = search("music", first.result.nextPageToken);
        // The server's request log shows the token passed on as pageToken, after q, hl and an
        // empty gl.
        assertTrue(VideoApiServer.instance.requests.toString().contains("q=music&hl=en&gl=&pageToken=" + first.result.nextPageToken));
        assertEquals(4, second.result.items.size());
        assertEquals("vid21", second.result.items.get(0).videoId);
        assertEquals("Echo Park Choir - Gold Thread (Official Video)", second.result.items.get(0).title);
        assertEquals("Sunday Arcade - Long Way Home (Official Video)", second.result.items.get(3).title);
        // The last page carries an empty token.
        assertEquals("", second.result.nextPageToken);

        VideoListResult some = search("velvet tides", "");
        assertEquals(1, some.totalCount);
        assertEquals("The Velvet Tides - Static Bloom (Live Session)", some.result.items.get(2).title);
        VideoListResult none = search("zither", "");
        assertEquals(0, none.totalCount);
        // A query with no match gives an empty item list, not a null one.
        assertEquals(0, none.result.items.size());
    }

    @After
    public void tearDown() {
        VideoApiServer.instance.hidden.clear();
    }

    @Test
    public void aVideoLeftOutOfTheDetailsLendsNoneOfItsNeighbours() throws Exception {
        app = RuntimeEnvironment.getApplication();
        VideoApiServer.writeSettings(app);
        VideoApiServer.instance.delayMs = 0;
        // vid13 is put in the server's hidden set before the search. tearDown clears it again.
        VideoApiServer.instance.hidden.add("vid13");

        List<PlaylistItem> found = search("kites over lima", "").result.items;
        assertEquals("vid13", found.get(0).videoId);
        // Its title stays null rather than being taken from a neighbour, and the next assert
        // checks that the following video keeps its own title.
        assertNull(found.get(0).title);
        assertEquals("Kites Over Lima - Slow Comet (Official Video)", found.get(1).title);
        // a page of the popular playlist that no other test asks for
        List<PlaylistItem> page = ((PlaylistResult) new PlaylistItemsRequest(app).fetch("PLTOP", "p2")).items;
        // The same hidden video is second on page p2 of PLTOP. It again has a null title while the
        // third item keeps its own.
        assertEquals("vid13", page.get(1).videoId);
        assertNull(page.get(1).title);
        assertEquals("June Calloway - Amber Road (Official Video)", page.get(2).title);
    }
}
