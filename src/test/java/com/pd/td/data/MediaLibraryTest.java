/*
 * Checks the queries that read songs, albums, artists, folders and playlists against a stub media
 * provider serving the three-song library from TestHost.writeLibrary. setUp writes the files into
 * a "music" subfolder and points the provider at it through a system property. It then registers
 * the provider under the "media" authority before any query runs. Sort orders live in
 * DefaultPreferences under one key per list, so each assertion stores its order before querying.
 */
package com.pd.td.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.pd.td.TestHost;
import com.pd.td.models.Album;
import com.pd.td.models.Artist;
import com.pd.td.models.Folder;
import com.pd.td.models.Playlist;
import com.pd.td.models.Song;
import com.pd.td.util.DefaultPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.stub.MediaLibraryProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaLibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.writeLibrary(tmp.newFolder("music"));
        // Set ahead of registration, since the provider locates the library through this property.
        System.setProperty(MediaLibraryProvider.MUSIC_DIR_PROPERTY, new File(tmp.getRoot(), "music").getPath());
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
    }

    /**
     * Keeps the query's order, so comparing the list's toString checks both the contents and the
     * order.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    /**
     * Stores the order and then queries again, so every call reflects the order just set.
     */
    private List<String> sortedBy(String order) {
        DefaultPreferences.getInstance(app).putPreference("song_sort_order", order);
        return titles(MusicStore.getAllSongs(app));
    }

    @Test
    public void songsComeBackInEachSortOrder() {
        // Newest first gives Beta, Gamma, Alpha; title order is alphabetical. For album and artist
        // order only the first and the last position are asserted.
        assertEquals("[Beta, Gamma, Alpha]", sortedBy("date_added DESC").toString());
        assertEquals("[Alpha, Beta, Gamma]", sortedBy("title").toString());
        assertEquals("Gamma", sortedBy(MediaStore.Audio.Media.ALBUM).get(0));
        assertEquals("Beta", sortedBy(MediaStore.Audio.Media.ARTIST).get(2));
    }

    @Test
    public void albumsArtistsAndFoldersGroupTheSongs() {
        // Most songs first puts Stones, holding Alpha and Beta, ahead of the one-song album.
        DefaultPreferences.getInstance(app).putPreference("album_sort_order", "numsongs DESC");
        List<Album> albums = AlbumQuery.getAlbums(app);
        assertEquals(2, albums.size());
        assertEquals("Stones", albums.get(0).title);
        assertEquals(2, albums.get(0).songCount);
        assertEquals("[Alpha, Beta]", titles(AlbumSongProvider.getAlbumSongs(app, albums.get(0).id)).toString());
        // The raw artist cursor from queryArtists, with null selection and arguments, is turned
        // into Artist objects. Amy comes first with two songs, and the by-artist song query must
        // agree on that count.
        List<Artist> artists = ArtistRepository.readArtists(app, ArtistRepository.queryArtists(app, null, null));
        assertEquals("Amy", artists.get(0).name);
        assertEquals(2, artists.get(0).songCount);
        assertEquals(2, SongQuery.getSongsByArtist(app, artists.get(0).id).size());
        // Ordering by song count puts rock, with two songs, before jazz.
        DefaultPreferences.getInstance(app).putPreference("folder_sort_order", "folder_song_number");
        ArrayList<Folder> folders = FolderLoader.loadFolders(app);
        assertEquals("rock", folders.get(0).name);
        assertEquals(2, folders.get(0).songs.size());
        assertEquals("jazz", folders.get(1).name);
        // A folder's path must equal the parent directory of its songs' files.
        assertTrue(new File(folders.get(1).songs.get(0).path).getParent().equals(folders.get(1).path));
    }

    @Test
    public void playlistKeepsOrderAndDeletedSongIsGone() {
        // Title order makes songs equal to [Alpha, Beta, Gamma] for the indexing below.
        DefaultPreferences.getInstance(app).putPreference("song_sort_order", "title");
        List<Song> songs = MusicStore.getAllSongs(app);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Mix");
        Uri playlist = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The new playlist's id is the last segment of the Uri the insert returns.
        long playlistId = Long.parseLong(playlist.getLastPathSegment());
        // Members are added in reverse: i=0 adds songs.get(2), Gamma, at play_order 0, then Beta
        // at 1 and Alpha at 2. The playlist must therefore come back Gamma, Beta, Alpha, unlike
        // title order.
        for (int i = 0; i < 3; i++) {
            ContentValues member = new ContentValues();
            member.put("audio_id", songs.get(2 - i).id);
            member.put("play_order", i);
            app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), member);
        }
        List<Playlist> playlists = PlaylistRepository.getAllPlaylists(app);
        assertEquals("Mix", playlists.get(0).name);
        assertEquals(3, playlists.get(0).songCount);
        assertEquals("[Gamma, Beta, Alpha]", titles(PlaylistRepository.getPlaylistSongs(app, playlistId)).toString());

        // Deleting Beta must drop it from the library and from the playlist, while the remaining
        // members keep their relative play order.
        MusicStore.deleteSong(app, songs.get(1));
        assertEquals("[Alpha, Gamma]", titles(MusicStore.getAllSongs(app)).toString());
        assertEquals("[Gamma, Alpha]", titles(PlaylistRepository.getPlaylistSongs(app, playlistId)).toString());
    }
}
