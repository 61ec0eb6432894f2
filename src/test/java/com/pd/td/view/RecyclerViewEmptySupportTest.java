/*
 * Opens MainActivity on the Songs tab over a temporary folder and checks whether
 * music_empty_layout or the recyclerview shows. Each test hands its folder to TestHost.start
 * before songsTab builds the activity. An empty folder must show the empty view with no list text.
 * A folder from TestHost.writeLibrary must hide the empty view and list Alpha, Beta and Gamma.
 */
package com.pd.td.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.activities.MainActivity;
import com.pd.td.fragments.SongListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Songs tab's empty view, as the library screen opens on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerViewEmptySupportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private View songsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(500);
        return TestHost.libraryTab(main, SongListFragment.class).getView();
    }

    @Test
    public void noSongsShowTheEmptyView() throws Exception {
        TestHost.start(tmp.getRoot());
        View tab = songsTab();
        // The result of await is not checked here, so the assert that follows is what fails if the
        // wait ran out first.
        TestHost.await(() -> tab.findViewById(R.id.music_empty_layout).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.music_empty_layout).getVisibility());
        assertEquals("", TestHost.texts(tab.findViewById(R.id.recyclerview)));
    }

    @Test
    public void songsHideTheEmptyView() throws Exception {
        TestHost.start(TestHost.writeLibrary(tmp.getRoot()));
        View tab = songsTab();
        // This waits on "Gamma" alone. The loop below then checks all three titles against one
        // snapshot of the texts.
        TestHost.await(() -> TestHost.texts(tab.findViewById(R.id.recyclerview)).contains("Gamma"), 5000);
        assertEquals(View.GONE, tab.findViewById(R.id.music_empty_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.recyclerview).getVisibility());
        String texts = TestHost.texts(tab.findViewById(R.id.recyclerview));
        for (String title : new String[]{"Alpha", "Beta", "Gamma"}) {
            // The texts are the failure message, so a missing title shows what the list held
            // instead.
            assertTrue(texts, texts.contains(title));
        }
    }
}
