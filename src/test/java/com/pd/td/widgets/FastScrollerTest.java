/*
 * Builds MainActivity over a song folder and checks the Songs tab's fastscroller visibility
 * against rowsOnScreen, the number of rows its LinearLayoutManager has laid out. A short folder
 * from TestHost.writeLibrary must leave the scroller GONE. Thirty copies of one song must make it
 * VISIBLE, with thirty more than twice the rows on screen.
 */
package com.pd.td.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.io.File;
import java.nio.file.Files;

/** The Songs tab's fast scroller: shown only when the list is longer than twice the rows on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FastScrollerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private View songsTab(File music) throws Exception {
        TestHost.start(music);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(500);
        return TestHost.libraryTab(main, SongListFragment.class).getView();
    }

    private static int rowsOnScreen(View tab) {
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) tab.findViewById(R.id.recyclerview)).getLayoutManager();
        // Both ends count, so first 0 and last 9 give 10. When nothing is laid out, both positions
        // are -1 (RecyclerView.NO_POSITION) and the result is 1.
        return layout.findLastVisibleItemPosition() - layout.findFirstVisibleItemPosition() + 1;
    }

    @Test
    public void shortListHidesTheScroller() throws Exception {
        View tab = songsTab(TestHost.writeLibrary(tmp.getRoot()));
        // Three or more rows show the list has been laid out before the scroller's visibility is
        // read.
        assertTrue(TestHost.await(() -> rowsOnScreen(tab) >= 3, 5000));
        assertEquals(View.GONE, tab.findViewById(R.id.fastscroller).getVisibility());
    }

    @Test
    public void longListShowsTheScroller() throws Exception {
        File song = new File(tmp.getRoot(), "0.wav");
        TestHost.writeSong(song, "Song", "Amy", "Stones", 1, 1000000000L);
        // Copying makes 1.wav to 29.wav, so there are 30 songs in all, each with the same tags.
        for (int i = 1; i < 30; i++) {
            Files.copy(song.toPath(), new File(tmp.getRoot(), i + ".wav").toPath());
        }
        View tab = songsTab(tmp.getRoot());
        TestHost.await(() -> tab.findViewById(R.id.fastscroller).getVisibility() == View.VISIBLE, 5000);
        // With 30 songs the scroller shows only if at most 14 rows fit, since 15 × 2 is not under
        // 30.
        assertTrue(rowsOnScreen(tab) * 2 < 30);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fastscroller).getVisibility());
    }
}
