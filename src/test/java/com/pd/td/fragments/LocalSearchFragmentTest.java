/*
 * Finds LocalSearchFragment among SearchActivity's fragments by type and calls onQueryChanged on
 * it directly, then reads the results RecyclerView as text. Matches appear under Songs, Albums and
 * Artists header rows. A query matching nothing hides the list and shows the no-result hint.
 */
package com.pd.td.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.activities.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The local search tab of the search screen, given a query as SearchActivity gives its listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalSearchFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queryListsMatchingSongsAlbumsAndArtists() throws Exception {
        TestHost.start(TestHost.writeLibrary(tmp.getRoot()));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TestHost.idle(500);
        LocalSearchFragment local = null;
        // Keeps the last LocalSearchFragment found; if none exists, local stays null and the call
        // below fails.
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocalSearchFragment) {
                local = (LocalSearchFragment) f;
            }
        }
        local.onQueryChanged("e");
        TestHost.idle(300);
        RecyclerView results = (RecyclerView) local.getView().findViewById(R.id.recyclerview);
        // Measuring and laying out with a 1000 by 3000 box makes the RecyclerView create and bind
        // its rows, so their text can be read.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 3000);
        // "e" matches the song Beta, by Zed, and the albums Blue and Stones and the artist Zed,
        // each listed under its header.
        assertEquals("Songs | Beta | Zed | Albums | Blue | Amy | Stones | Zed | Artists | Zed | 1 song",
                TestHost.texts(results));

        local.onQueryChanged("xyz");
        TestHost.idle(300);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(search.getString(R.string.no_result_hint),
                ((TextView) local.getView().findViewById(R.id.music_empty_title)).getText().toString());
    }
}
