/*
 * Tests how ArtistAdapter fetches artist images from ArtistInfoServer, a local stub server, and
 * how the artist page treats a reply with few image sizes. The test starts the app on a temporary
 * library, starts the server, writes its settings and adds Amy to the server's data. It then opens
 * MainActivity and moves the library pager to the artist list to reach its RecyclerView and
 * adapter. Both the adapter's artistImages map and the server's request log are checked.
 */
package com.pd.td.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.activities.MainActivity;
import com.pd.td.fragments.ArtistListFragment;
import com.pd.td.fragments.LibraryFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import servers.stub.ArtistInfoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArtistAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search through the manager's fragments and the child managers of added ones,
     * returning the first instance of the type, or null.
     */
    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment inner = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        // read again from artists.json by the next start
        ArtistInfoServer.instance.data = null;
    }

    @Test
    public void artistRowGetsThatArtistsImageAndItsPageDoesWithFewImages() throws Exception {
        Application app = TestHost.start(TestHost.writeLibrary(tmp.newFolder("music")));
        // Returns the base URL that expected image addresses are built from.
        String base = ArtistInfoServer.start();
        ArtistInfoServer.writeSettings(app);
        // the service knows Amy, not Zed
        ArtistInfoServer.instance.data.getJSONObject("artists").put("Amy", "amy");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(1000);
        LibraryFragment library = (LibraryFragment) find(main.getSupportFragmentManager(), LibraryFragment.class);
        ((ViewPager) library.getView().findViewById(R.id.viewpager)).setCurrentItem(3);
        // Lets the pager create the artist page before it is searched.
        TestHost.idle(500);
        ArtistListFragment artists = (ArtistListFragment) find(library.getChildFragmentManager(), ArtistListFragment.class);
        RecyclerView list = (RecyclerView) artists.getView().findViewById(R.id.recyclerview);
        ArtistAdapter adapter = (ArtistAdapter) list.getAdapter();

        // Waits for the request for Amy's mega-size image, which is the size the adapter picks
        // here.
        assertTrue(TestHost.await(() -> ArtistInfoServer.instance.requests.toString().contains("/img/amy-mega.png"), 10000));
        assertEquals(base + "/img/amy-mega.png", adapter.artistImages.get("Amy"));
        assertTrue(ArtistInfoServer.instance.requests.contains("GET /artist?artist=Zed"));
        // Zed was asked for but, being unknown to the service, gets no entry in the map.
        assertFalse(adapter.artistImages.containsKey("Zed"));

        // Amy's row, rebound to Zed, whom the service doesn't know, shows the default icon
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ImageView art = (ImageView) row.itemView.findViewById(R.id.album_art);
        // Waits until Amy's image has replaced the default icon, so the later reset is a real
        // change.
        assertTrue(TestHost.await(() -> shadowOf(art.getDrawable()).getCreatedFromResId() != R.drawable.ic_artist_default, 10000));
        // Rebinding the same holder to position 1, Zed, must clear Amy's image instead of leaving
        // it in place.
        adapter.onBindViewHolder(row, 1);
        TestHost.idle(1000);
        assertEquals(R.drawable.ic_artist_default, shadowOf(art.getDrawable()).getCreatedFromResId());
        // a tap while the row's position is unknown, during a data change, is ignored
        adapter.notifyDataSetChanged();
        // No assertion follows; the test passes as long as this click throws nothing.
        row.itemView.performClick();

        // With a single picture size the artist's page keeps its default background.
        ArtistInfoServer.instance.data.put("sizes", new JSONArray("[\"small\"]"));
        // Clearing the log lets the next check count Amy's page request alone.
        ArtistInfoServer.instance.requests.clear();
        list.measure(0, 0);
        // After the data change the list needs a new measure and layout before getChildAt(0)
        // returns a row.
        list.layout(0, 0, 1000, 3000);
        list.getChildAt(0).performClick();
        // Opening the page must make exactly one request for Amy.
        assertTrue(TestHost.await(() -> ArtistInfoServer.instance.requests.stream().filter("GET /artist?artist=Amy"::equals).count() == 1, 10000));
        TestHost.idle(2000);
        ImageView background = (ImageView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.image_bg);
        assertEquals(R.drawable.img_cover_default_blur, shadowOf(background.getDrawable()).getCreatedFromResId());
    }
}
