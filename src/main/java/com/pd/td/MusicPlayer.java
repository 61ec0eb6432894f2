/*
 * Forwards UI requests to the ITimberService kept in the static playerService field, and edits
 * playlists in MediaStore directly. Binding both starts and binds the service, and the returned
 * ServiceBinding is what unbindFromService needs later. Queue calls such as playSongs, playNext
 * and enqueueSongs turn songs into audio-id arrays through toIds and leave the play order to the
 * service. Playlist create, rename, delete and add broadcast PLAYLIST_CHANGED and REFRESH after a
 * change so lists reload.
 */
package com.pd.td;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pd.td.data.AlbumSongProvider;
import com.pd.td.data.SongQuery;
import com.pd.td.listeners.Callback;

import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Static facade over the bound music service. Every member is safe while no service is bound:
 * getters give -1, 0, null or false and commands do nothing.
 */
public final class MusicPlayer {
    /** Shared by every caller; set and cleared by the ServiceConnections that bind. */
    public static ITimberService playerService;
    private static final Random random = new Random();

    /** A binding: the context it was made on and its connection, for the unbind. */
    public static final class ServiceBinding {
        final Context context;
        final ServiceConnection connection;

        ServiceBinding(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /** Starts and binds the music service on the application context; null when it can't bind. */
    public static ServiceBinding bindToService(Context context, ServiceConnection connection) {
        // The binding is made and stored on this context, so the unbind must go through the same
        // one; the given context is used only when there is no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(app, MusicService.class);
        // Started before it is bound, so the service keeps running after every client unbinds,
        // which BIND_AUTO_CREATE alone would not do.
        app.startService(intent);
        return app.bindService(intent, connection, Context.BIND_AUTO_CREATE) ? new ServiceBinding(app, connection) : null;
    }

    public static void unbindFromService(ServiceBinding handle) {
        if (handle != null) {
            // Unbinds on the context the binding was made on; the null handle from a failed bind
            // is ignored.
            handle.context.unbindService(handle.connection);
        }
    }

    public static boolean shouldStartLockScreen() {
        return isCurrentlyPlaying();
    }

    public static void stopLockScreen(Context context) {
    }

    /**
     * Pauses when the service reports playing, otherwise plays, and the service's play also loads
     * the current track when it is not yet prepared.
     */
    public static void togglePlayback() {
        if (playerService != null) {
            if (playerService.isPlaying()) {
                playerService.pause();
            } else {
                playerService.play();
            }
        }
    }

    public static void play() {
        if (playerService != null) {
            playerService.play();
        }
    }

    public static void skipNext() {
        if (playerService != null) {
            playerService.next();
        }
    }

    public static void skipPrevious() {
        if (playerService != null) {
            playerService.prev();
        }
    }

    /**
     * The service clamps the position to the track's length and ignores the seek while nothing is
     * prepared.
     */
    public static void seekTo(long ms) {
        if (playerService != null) {
            playerService.seek(ms);
        }
    }

    public static void stopPlayback() {
        if (playerService != null) {
            playerService.stop();
        }
    }

    public static void openFile(String path) {
        if (playerService != null) {
            playerService.openFile(path);
        }
    }

    public static void clearQueue() {
        if (playerService != null) {
            playerService.clearQueue();
        }
    }

    /** Takes the song at the queue index out of the queue; a removed current song moves on as when skipped. */
    public static void removeFromQueue(int index) {
        if (playerService != null) {
            playerService.removeFromQueue(index);
        }
    }

    public static void setRepeatMode(int mode) {
        if (playerService != null) {
            playerService.setRepeatMode(mode);
        }
    }

    public static void setShuffleMode(int mode) {
        if (playerService != null) {
            playerService.setShuffleMode(mode);
        }
    }

    /**
     * Gives 0 when unbound, the same value the service uses for repeat off.
     */
    public static int getRepeatMode() {
        return playerService != null ? playerService.getRepeatMode() : 0;
    }

    public static int getShuffleMode() {
        return playerService != null ? playerService.getShuffleMode() : 0;
    }

    /** The one mode button: repeat all, then repeat the track, then shuffle, then repeat all. */
    public static void cycleRepeatMode() {
        if (playerService == null) {
            return;
        }
        int repeat = playerService.getRepeatMode();
        // Traced: repeat 2 becomes 1 with shuffle 0, 1 becomes 0 with shuffle 1, and 0 becomes 2
        // with shuffle 0, so the shuffle step runs with repeat off and stops at the end of the
        // shuffled order. Any repeat value outside 0 to 2 goes to 2.
        playerService.setRepeatMode(repeat == 2 ? 1 : repeat == 1 ? 0 : 2);
        playerService.setShuffleMode(repeat == 1 ? 1 : 0);
    }

    public static boolean isCurrentlyPlaying() {
        return playerService != null && playerService.isPlaying();
    }

    /**
     * True whenever the service holds a path, including a file opened from outside the media
     * library; false while unbound.
     */
    public static boolean hasCurrentTrack() {
        return getCurrentTrackPath() != null;
    }

    public static long getCurrentTrackId() {
        return playerService != null ? playerService.getAudioId() : -1;
    }

    public static long getCurrentAlbumId() {
        return playerService != null ? playerService.getAlbumId() : -1;
    }

    public static long getCurrentArtistId() {
        return playerService != null ? playerService.getArtistId() : -1;
    }

    public static long getAlbumIdForTrack(long trackId) {
        return playerService != null ? playerService.getAlbumIdForTrack(trackId) : -1;
    }

    public static long getNextTrackId() {
        return playerService != null ? playerService.getNextAudioId() : -1;
    }

    public static long getPreviousTrackId() {
        return playerService != null ? playerService.getPreviousAudioId() : -1;
    }

    public static String getCurrentTrackName() {
        return playerService != null ? playerService.getTrackName() : null;
    }

    public static String getCurrentArtistName() {
        return playerService != null ? playerService.getArtistName() : null;
    }

    public static String getCurrentTrackPath() {
        return playerService != null ? playerService.getPath() : null;
    }

    public static long getDurationMs() {
        return playerService != null ? playerService.duration() : 0;
    }

    public static long getPositionMillis() {
        return playerService != null ? playerService.position() : 0;
    }

    /**
     * Gives -1 both while unbound and while the service has no current queue entry.
     */
    public static int getQueuePosition() {
        return playerService != null ? playerService.getQueuePosition() : -1;
    }

    public static int getQueueSize() {
        return playerService != null ? playerService.getQueueSize() : 0;
    }

    public static long[] getQueue() {
        // An empty array, not null, when unbound, so callers can loop over it directly.
        return playerService != null ? playerService.getQueue() : new long[0];
    }

    public static int getAudioSessionId() {
        return playerService != null ? playerService.getAudioSessionId() : 0;
    }

    /** Replaces the queue and plays from position; forceShuffle turns shuffle on from a random track. */
    public static void playSongs(Context context, long[] ids, int position, long sourceId, MusicUtils.ListType type, boolean forceShuffle) {
        // A null or empty id list leaves the current queue and playback untouched.
        if (playerService == null || ids == null || ids.length == 0) {
            return;
        }
        if (forceShuffle) {
            // Shuffle is switched on before open, so the service builds a shuffled order that
            // starts at the random index and the caller's position is ignored; without shuffle,
            // the service clamps an out-of-range position into the queue.
            playerService.setShuffleMode(1);
            position = random.nextInt(ids.length);
        }
        playerService.open(ids, position);
    }

    public static void playAlbum(Context context, long albumId, boolean forceShuffle) {
        // Starts at the album's first song, or at a random one when forceShuffle is set.
        playSongs(context, toIds(AlbumSongProvider.getAlbumSongs(context, albumId)), 0, albumId, MusicUtils.ListType.Album, forceShuffle);
    }

    public static void playArtistSongs(Context context, long artistId, boolean forceShuffle) {
        playSongs(context, toIds(SongQuery.getSongsByArtist(context, artistId)), 0, artistId, MusicUtils.ListType.Artist, forceShuffle);
    }

    /** The songs' audio ids, in list order. */
    public static long[] toIds(List<Song> songs) {
        // A null list throws, while an empty list gives an empty array, which playSongs then
        // ignores.
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    public static void playNext(Context context, long[] ids, MusicUtils.ListType type) {
        if (playerService != null) {
            // Inserts the ids right after the current song in both the queue and the play order;
            // on an empty queue the service opens them and starts playing instead.
            playerService.enqueue(ids, ITimberService.NEXT);
        }
    }

    public static void enqueueSongs(Context context, long[] ids, MusicUtils.ListType type) {
        if (playerService != null) {
            // Appends to the end of both the queue and the play order, so appended songs are not
            // shuffled in among the rest.
            playerService.enqueue(ids, ITimberService.LAST);
        }
    }

    /**
     * Sends the same two actions MusicService broadcasts for queue and library changes, so the
     * same receivers react to playlist edits.
     */
    private static void playlistsChanged(Context context) {
        context.sendBroadcast(new Intent(MusicService.PLAYLIST_CHANGED));
        context.sendBroadcast(new Intent(MusicService.REFRESH));
    }

    /** The new playlist's id, -1 when it can't be made. */
    public static long createPlaylist(Context context, String name) {
        // Blank or whitespace-only names are refused before the provider is touched.
        if (name == null || name.trim().length() == 0) {
            return -1;
        }
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = null;
        try {
            // Any provider exception is swallowed and ends as -1 through the null uri.
            uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignored) {
        }
        if (uri == null) {
            return -1;
        }
        playlistsChanged(context);
        // The id is the last path segment of the new row's uri, so a uri ending in /42 gives 42.
        return ContentUris.parseId(uri);
    }

    /** Rows renamed. */
    public static long renamePlaylist(Context context, String newName, long playlistId) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, newName);
        long rows = 0;
        try {
            // Matches the one row by _ID; a missing playlist or a failing provider gives 0 rows,
            // no broadcast and a return of 0.
            rows = context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
        } catch (Exception ignored) {
        }
        if (rows > 0) {
            playlistsChanged(context);
        }
        return rows;
    }

    /** Rows deleted. */
    public static long deletePlaylist(Context context, long playlistId) {
        long rows = 0;
        try {
            // Uses the same matching and the same 0-on-failure rule as renamePlaylist.
            rows = context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
        } catch (Exception ignored) {
        }
        if (rows > 0) {
            playlistsChanged(context);
        }
        return rows;
    }

    /** Appends the songs not yet in the playlist, then tells callback. */
    public static void addToPlaylist(Context context, long[] ids, long playlistId, Callback callback) {
        if (ids != null && ids.length > 0) {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            HashSet<Long> present = new HashSet<>();
            // Starts below zero so the first song added to an empty playlist gets play order 0.
            int order = -1;
            Cursor c = null;
            try {
                c = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
            } catch (Exception ignored) {
            }
            if (c != null) {
                // Collects the ids already present and the highest play order, so new songs go
                // after the last one even when the orders have gaps.
                while (c.moveToNext()) {
                    present.add(c.getLong(0));
                    order = Math.max(order, c.getInt(1));
                }
                c.close();
            }
            int added = 0;
            for (long id : ids) {
                // Set.add returns false both for songs already in the playlist and for repeats
                // within ids, so each audio id is inserted once. For example, with orders 0 and 1
                // present and ids {7, 7, 9} new to the playlist, 7 gets order 2, 9 gets 3, and the
                // count is 2.
                if (present.add(id)) {
                    ContentValues values = new ContentValues(2);
                    values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
                    values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
                    try {
                        if (context.getContentResolver().insert(uri, values) != null) {
                            added++;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // The toast counts only inserts that returned a uri, and the broadcasts go out even
            // when nothing was added.
            Toast.makeText(context, added + " songs added to playlist", Toast.LENGTH_SHORT).show();
            playlistsChanged(context);
        }
        // The callback runs even for a null or empty id list, so a caller is always told the call
        // has finished.
        if (callback != null) {
            callback.onComplete();
        }
    }
}
