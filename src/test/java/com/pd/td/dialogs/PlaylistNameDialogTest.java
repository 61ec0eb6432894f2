/*
 * Creates and then renames a playlist through the MaterialDialog text input on LibraryFragment's
 * Playlists tab, and reads the tab's list back as joined text. setUp starts the host with the
 * library, builds MainActivity, and takes the tab's view and RecyclerView. enter fills the latest
 * dialog, confirms it and waits until the first row shows the new name.
 */
package com.pd.td.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.activities.MainActivity;
import com.pd.td.fragments.LibraryFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Playlists created and renamed through their dialog, as the Playlists tab opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistNameDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private View tab;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestHost.start(TestHost.writeLibrary(tmp.getRoot()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(500);
        // LibraryFragment is the content of fragment_container once MainActivity is set up and
        // idled.
        LibraryFragment library = (LibraryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tab = library.getPlaylistsFragment().getView();
        list = (RecyclerView) tab.findViewById(R.id.recyclerview);
    }

    private void enter(String name) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The wait's result is not asserted; the caller's assertEquals on the row text reports a
        // timeout.
        TestHost.await(() -> TestHost.texts(list).startsWith(name), 5000);
    }

    @Test
    public void createdAndRenamedPlaylistShowInTheTab() {
        // The adapter is attached asynchronously; once it is, empty text means no playlists exist
        // yet.
        TestHost.await(() -> list.getAdapter() != null, 5000);
        assertEquals("", TestHost.texts(list));
        tab.findViewById(R.id.create_new_playlist).performClick();
        enter("Road trip");
        // Each row reads as the name, then " | ", then its song count.
        assertEquals("Road trip | 0 songs", TestHost.texts(list));

        list.getChildAt(0).findViewById(R.id.popup_menu).performClick();
        // Rename is reached through the row's popup menu, which opens as a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_menu_rename).performClick();
        enter("Night drive");
        assertEquals("Night drive | 0 songs", TestHost.texts(list));
    }
}
