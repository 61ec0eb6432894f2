/*
 * Checks MainActivity's library tabs, and the pages they open, against the songs of writeLibrary:
 * listing, playback from rows, shuffle, the start page, the queue sheet, adding to playlists and
 * deleting songs. Each test writes the library, starts the host, opens MainActivity and works
 * through the ViewPager, whose pages are 0 playlists, 1 songs, 2 albums, 3 artists and 4 folders.
 * Rows are found by their leading text and exist only once laid out, which laidOut does after
 * waiting for the list's load. Lists show songs newest first by file time: Beta, Gamma, Alpha.
 */
package com.pd.td.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.adapters.AlbumDetailAdapter;
import com.pd.td.data.MusicStore;
import com.pd.td.data.PlaylistRepository;
import com.pd.td.fragments.AlbumListFragment;
import com.pd.td.fragments.ArtistListFragment;
import com.pd.td.fragments.FoldersFragment;
import com.pd.td.fragments.LibraryFragment;
import com.pd.td.fragments.PlaylistsFragment;
import com.pd.td.fragments.QuickControlsFragment;
import com.pd.td.fragments.SongListFragment;

import org.junit.After;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File music;
    /**
     * The controller of the latest MainActivity, so tearDown and the tests that reopen the screen
     * can destroy it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        music = TestHost.writeLibrary(tmp.newFolder("music"));
        app = TestHost.start(music);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void openMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The 2000 ms let the library's first loads finish.
        TestHost.idle(2000);
    }

    /** The list of the library tab of the given class, laid out so that its rows exist. */
    private RecyclerView tab(int index, Class<? extends Fragment> type) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(index);
        // The idle lets the page's fragment be created and its list start loading.
        TestHost.idle(1000);
        return laidOut((RecyclerView) TestHost.libraryTab(main, type).getView().findViewById(R.id.recyclerview));
    }

    /** Waits for the list's adapter and its shown reload (loads share one background thread), then lays it out. */
    private static RecyclerView laidOut(RecyclerView list) {
        // The result of the wait is not checked: a list that never shows is laid out anyway, and
        // the caller's assertions report it.
        TestHost.await(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE, 5000);
        // An unspecified measure followed by a 1000×3000 px layout binds rows as children up to
        // that height.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching the text plus " | " means the row must start with exactly that text and
            // have more after it: "Alpha" matches "Alpha | Amy" but not "Alphabet | Amy".
            if (TestHost.texts(list.getChildAt(i)).startsWith(text + " |")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + TestHost.texts(list));
    }

    @Test
    public void tabsListTheWrittenLibrary() {
        // The playlist is created before the screen opens, so the playlists tab lists it with its
        // count.
        MusicPlayer.createPlaylist(app, "Mix");
        openMain();
        // Songs come newest first, while artists and folders are listed by name with their song
        // counts, 2 for Amy and 2 for rock.
        assertEquals("Beta | Zed | Gamma | Amy | Alpha | Amy", TestHost.texts(tab(1, SongListFragment.class)));
        String albums = TestHost.texts(tab(2, AlbumListFragment.class));
        assertTrue(albums, albums.contains("Blue") && albums.contains("Stones"));
        assertEquals("Amy | 2 songs | Zed | 1 song", TestHost.texts(tab(3, ArtistListFragment.class)));
        assertEquals("jazz | 1 song | rock | 2 songs", TestHost.texts(tab(4, FoldersFragment.class)));
        assertTrue(TestHost.texts(tab(0, PlaylistsFragment.class)).contains("Mix | 0 songs"));
    }

    @Test
    public void tappedRowPlaysAndQuickControlsShowIt() {
        openMain();
        View alpha = row(tab(1, SongListFragment.class), "Alpha");
        // the row keeps its layout's width
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, alpha.getLayoutParams().width);
        alpha.performClick();
        // The click starts playback through the service; the idle lets it prepare and the quick
        // controls update.
        TestHost.idle(1000);
        assertEquals("Alpha", MusicPlayer.getCurrentTrackName());
        assertTrue(MusicPlayer.isCurrentlyPlaying());
        assertTrue(TestHost.texts(main.findViewById(R.id.quickcontrols_container)).startsWith("Alpha | Amy"));
        // album rows bound while it plays mark the playing song's album
        RecyclerView albums = tab(2, AlbumListFragment.class);
        // The album rows were bound before playback; rebinding them shows the visualizer on the
        // playing song's album only.
        albums.getAdapter().notifyDataSetChanged();
        laidOut(albums);
        assertEquals(View.VISIBLE, row(albums, "Stones").findViewById(R.id.visualizer).getVisibility());
        assertEquals(View.GONE, row(albums, "Blue").findViewById(R.id.visualizer).getVisibility());
        main.findViewById(R.id.quick_controls_playpause).performClick();
        TestHost.idle(500);
        assertFalse(MusicPlayer.isCurrentlyPlaying());
        // topContainer is a static field of QuickControlsFragment; a tap on it starts
        // NowPlayingActivity.
        QuickControlsFragment.topContainer.performClick();
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void songListWithoutAHeaderShowsAndPlaysEachSong() {
        openMain();
        // A list built outside any screen, whose adapter gets all songs and no header, shows each
        // song as its own row.
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new AlbumDetailAdapter(main, MusicStore.getAllSongs(app), 0, null, null, 0, null));
        assertEquals("Beta | Zed | Gamma | Amy | Alpha | Amy", TestHost.texts(laidOut(list)));
        row(list, "Alpha").performClick();
        TestHost.idle(1000);
        assertEquals("Alpha", MusicPlayer.getCurrentTrackName());
    }

    private RecyclerView shownList() {
        // The page that replaced the library in fragment_container.
        View view = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        return laidOut((RecyclerView) view.findViewById(R.id.recyclerview));
    }

    /** Taps the screen's "Shuffle all"; the player is left on shuffle, plays each song once and stops. */
    private void shuffleAllPlaysEachSongOnce(View screen, int songs) {
        screen.findViewById(R.id.song_shuffle_play_btn).performClick();
        TestHost.idle(1000);
        // Shuffle mode 1 and repeat mode 0 are required, and the queue must hold exactly the
        // screen's songs.
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertEquals(0, MusicPlayer.getRepeatMode());
        assertEquals(songs, MusicPlayer.getQueueSize());
        java.util.Set<Long> played = new java.util.HashSet<>();
        for (int i = 0; i < songs; i++) {
            // Each skip must reach a song not yet played, since Set.add returns false on a repeat.
            assertTrue(played.add(MusicPlayer.getCurrentTrackId()));
            MusicPlayer.skipNext();
            TestHost.idle(200);
        }
        assertEquals(songs, played.size());
        // After n skips with repeat off no new song can come, so the current song is one already
        // played.
        assertTrue(played.contains(MusicPlayer.getCurrentTrackId()));
    }

    @Test
    public void shuffleAllInSongsAndArtistDetailShuffles() {
        openMain();
        tab(1, SongListFragment.class);
        // The Songs tab shuffles three songs, then Amy's page shuffles two (Gamma and Alpha).
        shuffleAllPlaysEachSongOnce(TestHost.libraryTab(main, SongListFragment.class).getView(), 3);
        row(tab(3, ArtistListFragment.class), "Amy").performClick();
        TestHost.idle(1000);
        shuffleAllPlaysEachSongOnce(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView(), 2);
    }

    @Test
    public void libraryOpensOnTheStartPageOrTheLastOne() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // Start page 2 with "last opened" off, so leaving from page 4 must still reopen on page 2.
        prefs.edit().putString("start_page_preference", "2").putBoolean("start_page_preference_latopened", false).commit();
        openMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(4);
        controller.pause().stop().destroy();
        TestHost.idle(500);
        openMain();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        // With "last opened" on, the screen reopens on the page it showed when destroyed, 4 here.
        prefs.edit().putBoolean("start_page_preference_latopened", true).commit();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        controller.pause().stop().destroy();
        TestHost.idle(500);
        openMain();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void libraryShowsItsMenuAgainOnResumeAndFindsItsShownPlaylistsTab() {
        openMain();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.action_search).setVisible(false);
        // Pause and resume alone must make the hidden search item visible again.
        controller.pause().resume();
        assertTrue(menu.findItem(R.id.action_search).isVisible());

        // The library's view is built again, as on a rotation; its tabs are the ones it had.
        LibraryFragment library = (LibraryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After detach and attach, the library's lookup must return the same tab instance its
        // child manager holds.
        main.getSupportFragmentManager().beginTransaction().detach(library).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(library).commitNow();
        assertSame(TestHost.libraryTab(main, PlaylistsFragment.class), library.getPlaylistsFragment());
    }

    /** Opens the row's page and removes the song from the library while it is shown; gives the page's songs before / after. */
    private String pageAsSongLeaves(View row, com.pd.td.models.Song song) {
        // The row opens its page; the song is then deleted from the store while the page is shown,
        // and the page must reload without it.
        row.performClick();
        TestHost.idle(1000);
        RecyclerView page = shownList();
        String before = TestHost.texts(page);
        MusicStore.deleteSong(app, song);
        TestHost.idle(1000);
        // For Stones the page goes from "Alpha | Amy | Beta | Zed" to "Beta | Zed" when Alpha
        // leaves, and the two are joined by " / ".
        String after = before + " / " + TestHost.texts(laidOut(page));
        // Back returns to the library so that the next row can be tapped.
        main.onBackPressed();
        TestHost.idle(1000);
        return after;
    }

    @Test
    public void detailPagesDropTheSongsTheLibraryLoses() {
        long playlist = MusicPlayer.createPlaylist(app, "Mix");
        java.util.List<com.pd.td.models.Song> songs = MusicStore.getAllSongs(app);
        // newest first: Beta, Gamma, Alpha
        MusicPlayer.addToPlaylist(app, new long[]{songs.get(0).id, songs.get(1).id}, playlist, null);
        openMain();
        // The calls run in order and each deletes a song for good: Alpha goes first, so Amy's page
        // later shows only Gamma, and deleting Gamma leaves that page empty.
        assertEquals("Alpha | Amy | Beta | Zed / Beta | Zed", pageAsSongLeaves(row(tab(2, AlbumListFragment.class), "Stones"), songs.get(2)));
        // The playlist page keeps the order the songs were added in, Beta then Gamma.
        assertEquals("Beta | Zed | Gamma | Amy / Gamma | Amy", pageAsSongLeaves(row(tab(0, PlaylistsFragment.class), "Mix"), songs.get(0)));
        assertEquals("Gamma | Blue / ", pageAsSongLeaves(row(tab(3, ArtistListFragment.class), "Amy"), songs.get(1)));
    }

    /** The playing-queue sheet's list, laid out so that its rows exist. */
    private RecyclerView queueRows() {
        TestHost.idle(1000);
        // queueContainer holds MainActivity's bottom-sheet content; the idle lets the queue load
        // first.
        return laidOut((RecyclerView) main.queueContainer.findViewById(R.id.queue_recyclerview));
    }

    @Test
    public void quickControlsOpenTheQueueSheetWhoseRowsCanBeRemoved() throws Exception {
        // The two added files are newer, so they list first; start runs again so the provider
        // serves them and the singletons start empty.
        TestHost.writeSong(new File(music, "rock/d.wav"), "Delta", "Zed", "Stones", 3, 4000000000L);
        TestHost.writeSong(new File(music, "rock/e.wav"), "Epsilon", "Zed", "Stones", 4, 5000000000L);
        app = TestHost.start(music);
        openMain();
        // Tapping Beta in the Songs tab queues the whole list of five and plays the third song.
        row(tab(1, SongListFragment.class), "Beta").performClick();
        TestHost.idle(1000);
        main.findViewById(R.id.quick_controls_queue).performClick();
        assertTrue(main.bottomSheet.isSheetShowing());
        RecyclerView queue = queueRows();
        assertEquals("Epsilon | Zed | Delta | Zed | Beta | Zed | Gamma | Amy | Alpha | Amy", TestHost.texts(queue));
        assertEquals(View.VISIBLE, row(queue, "Beta").findViewById(R.id.visualizer).getVisibility());
        main.queueContainer.findViewById(R.id.close_layout).performClick();
        assertFalse(main.bottomSheet.isSheetShowing());

        main.findViewById(R.id.quick_controls_queue).performClick();
        // In the queue sheet a row's menu button removes that row: first Epsilon, before the
        // playing song, then Beta itself.
        row(queueRows(), "Epsilon").findViewById(R.id.popup_menu).performClick();
        row(queueRows(), "Beta").findViewById(R.id.popup_menu).performClick();
        queue = queueRows();
        assertEquals("Delta | Zed | Gamma | Amy | Alpha | Amy", TestHost.texts(queue));
        // Removing the playing song moves on to the next, Gamma, now at index 1 of Delta, Gamma,
        // Alpha; the counter shows 3.
        assertEquals("Gamma", MusicPlayer.getCurrentTrackName());
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals("(3)", ((android.widget.TextView) main.queueContainer.findViewById(R.id.queue_counts)).getText().toString());

        // Declining the clear dialog keeps the queue as it is.
        main.queueContainer.findViewById(R.id.queue_clear).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(3, MusicPlayer.getQueueSize());
        for (String title : new String[]{"Delta", "Gamma", "Alpha"}) {
            row(queueRows(), title).findViewById(R.id.popup_menu).performClick();
        }
        // Emptying the queue row by row also closes the sheet.
        assertEquals(0, MusicPlayer.getQueueSize());
        assertFalse(main.bottomSheet.isSheetShowing());
    }

    @Test
    public void folderAndArtistRowsOpenTheirSongs() {
        openMain();
        row(tab(4, FoldersFragment.class), "rock").performClick();
        TestHost.idle(1000);
        RecyclerView rock = shownList();
        assertEquals("Beta | Zed | Alpha | Amy", TestHost.texts(rock));
        row(rock, "Alpha").performClick();
        TestHost.idle(1000);
        assertEquals("Alpha", MusicPlayer.getCurrentTrackName());
        // Tapping a song on a folder page queues only that folder's two songs.
        assertEquals(2, MusicPlayer.getQueueSize());
        main.onBackPressed();
        TestHost.idle(1000);
        row(tab(3, ArtistListFragment.class), "Amy").performClick();
        TestHost.idle(1000);
        String songs = TestHost.texts(shownList());
        // Amy's page holds her songs from both albums and none of Zed's.
        assertTrue(songs, songs.contains("Gamma") && songs.contains("Alpha") && !songs.contains("Beta"));
    }

    @Test
    public void addSongsAddsTheChosenSongsToThePlaylist() {
        long playlist = MusicPlayer.createPlaylist(app, "Mix");
        openMain();
        row(tab(0, PlaylistsFragment.class), "Mix").performClick();
        TestHost.idle(1000);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The menu item is clicked on MainActivity while the playlist page is shown, and it starts
        // AddSongsListActivity.
        shadowOf(main).clickMenuItem(R.id.action_add);
        Intent started = shadowOf(main).getNextStartedActivity();
        AddSongsListActivity add = Robolectric.buildActivity(AddSongsListActivity.class, started).setup().get();
        TestHost.idle(1000);
        RecyclerView choices = laidOut((RecyclerView) add.findViewById(R.id.add_songs_list));
        // Songs are chosen through their item_layout, not through the row view itself.
        row(choices, "Beta").findViewById(R.id.item_layout).performClick();
        row(choices, "Gamma").findViewById(R.id.item_layout).performClick();
        // clickMenuItem returns whether the item was handled; done finishes the picker, and the
        // idle lets the additions reach the store and the page reload.
        assertTrue(shadowOf(add).clickMenuItem(R.id.action_add_songs_done));
        assertTrue(add.isFinishing());
        TestHost.idle(2000);
        assertEquals(2, PlaylistRepository.getPlaylistSongs(app, playlist).size());
        assertTrue(TestHost.texts(screen.getView()).startsWith("Beta | Zed | Gamma | Amy"));

        // Songs already in the playlist are not offered again.
        shadowOf(main).clickMenuItem(R.id.action_add);
        add = Robolectric.buildActivity(AddSongsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestHost.idle(1000);
        RecyclerView rest = laidOut((RecyclerView) add.findViewById(R.id.add_songs_list));
        assertEquals("Alpha | Amy", TestHost.texts(rest));
        row(rest, "Alpha").findViewById(R.id.item_layout).performClick();
        assertTrue(shadowOf(add).clickMenuItem(R.id.action_add_songs_done));
        TestHost.idle(2000);
        // A later batch is numbered on after the songs already there.
        java.util.List<com.pd.td.models.Song> held = PlaylistRepository.getPlaylistSongs(app, playlist);
        // The second batch is numbered after the first, so the positions run Beta, Gamma, Alpha.
        assertEquals("Beta Gamma Alpha", held.get(0).title + " " + held.get(1).title + " " + held.get(2).title);
    }

    @Test
    public void rowMenuDeleteAsksFirstAndRemovesTheSong() {
        openMain();
        RecyclerView songs = tab(1, SongListFragment.class);
        File beta = new File(music, "rock/a.wav");
        // Beta plays first, so deleting it must also stop playback.
        row(songs, "Beta").performClick();
        TestHost.idle(1000);

        row(songs, "Beta").findViewById(R.id.popup_menu).performClick();
        // The row menu is a dialog with a Delete item, and tapping it opens a confirmation whose
        // text is delete_dialog_msg1.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_menu_delete).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(app.getString(R.string.delete_dialog_msg1), ask.getContentView().getText().toString());
        // Declining keeps the file and all three songs.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        TestHost.idle(500);
        assertTrue(beta.exists());
        assertEquals(3, MusicStore.getAllSongs(app).size());

        deleteRow(row(songs, "Beta"), DialogAction.POSITIVE);
        TestHost.idle(1000);
        assertFalse(beta.exists());
        assertFalse(MusicPlayer.isCurrentlyPlaying());
        assertEquals(2, MusicStore.getAllSongs(app).size());
        // The list reloads without Beta, and a remaining song still plays.
        assertEquals("Gamma | Amy | Alpha | Amy", TestHost.texts(laidOut(songs)));
        row(songs, "Alpha").performClick();
        TestHost.idle(1000);
        assertEquals("Alpha", MusicPlayer.getCurrentTrackName());
    }

    /** Opens the row's menu, taps Delete and answers the confirmation. */
    private static void deleteRow(View row, DialogAction answer) {
        // Each step reads the newest dialog, so the steps must run in this order with no other
        // dialog opening in between.
        row.findViewById(R.id.popup_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_menu_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(answer).performClick();
    }

    @Test
    public void deletingAFoldersLastSongLeavesItsScreen() {
        openMain();
        row(tab(4, FoldersFragment.class), "jazz").performClick();
        TestHost.idle(1000);
        // Gamma is jazz's only song; deleting it empties the folder page, and the screen returns
        // to the library.
        deleteRow(row(shownList(), "Gamma"), DialogAction.POSITIVE);
        TestHost.idle(1000);
        assertFalse(new File(music, "jazz/c.wav").exists());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LibraryFragment);
    }

    @Test
    public void deletingAFoldersSongsRemovesTheirFilesAndEveryTabReloads() {
        long playlist = MusicPlayer.createPlaylist(app, "Mix");
        for (com.pd.td.models.Song song : MusicStore.getAllSongs(app)) {
            if (song.title.equals("Alpha")) {
                MusicPlayer.addToPlaylist(app, new long[]{song.id}, playlist, null);
            }
        }
        openMain();
        File gamma = new File(music, "jazz/c.wav");
        // Deleting a folder row covers all of its songs; declining changes nothing.
        deleteRow(row(tab(4, FoldersFragment.class), "jazz"), DialogAction.NEGATIVE);
        TestHost.idle(1000);
        assertTrue(gamma.exists());
        assertEquals("jazz | 1 song | rock | 2 songs", TestHost.texts(tab(4, FoldersFragment.class)));

        deleteRow(row(tab(4, FoldersFragment.class), "jazz"), DialogAction.POSITIVE);
        // After jazz is deleted every tab reloads: the jazz folder, Gamma and the Blue album are
        // gone, and Amy is down to Alpha.
        TestHost.idle(2000);
        assertFalse(gamma.exists());
        assertEquals("rock | 2 songs", TestHost.texts(tab(4, FoldersFragment.class)));
        assertEquals("Beta | Zed | Alpha | Amy", TestHost.texts(tab(1, SongListFragment.class)));
        assertFalse(TestHost.texts(tab(2, AlbumListFragment.class)).contains("Blue"));
        assertTrue(TestHost.texts(tab(3, ArtistListFragment.class)).contains("Amy | 1 song"));

        // A song deleted from a playlist's detail leaves the Songs tab too.
        row(tab(0, PlaylistsFragment.class), "Mix").performClick();
        TestHost.idle(1000);
        // Deleting from the playlist page removes Alpha's file, rock/b.wav, and the Songs tab then
        // shows only Beta.
        deleteRow(row(shownList(), "Alpha"), DialogAction.POSITIVE);
        TestHost.idle(2000);
        assertFalse(new File(music, "rock/b.wav").exists());
        assertEquals("Beta | Zed", TestHost.texts(tab(1, SongListFragment.class)));
    }
}
