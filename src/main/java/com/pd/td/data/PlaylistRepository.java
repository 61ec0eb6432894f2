/*
 * Lists all MediaStore playlists by name, each with a song count from MusicUtils, and reads one
 * playlist's members through SongQuery in play order.
 */
package com.pd.td.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pd.td.models.Playlist;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All playlists by name, each with its count of songs that pass MUSIC_SELECTION, and the songs of
 * one playlist.
 */
public final class PlaylistRepository {

    public static List<Playlist> getAllPlaylists(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A failed query leaves the cursor null, which gives an empty list instead of an
            // error.
            cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                    MediaStore.Audio.Playlists.NAME);
        } catch (Exception ignored) {
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // One MusicUtils count call per playlist, made on the calling thread.
                playlists.add(new Playlist(id, cursor.getString(1), MusicUtils.getPlaylistSongCount(context, id)));
            }
            cursor.close();
        }
        return playlists;
    }

    /** Songs of one playlist in play order; Song.id is the member's audio_id. */
    public static List<Song> getPlaylistSongs(Context context, long playlistId) {
        // Uses the members URI of the external volume for this playlist; audio_id is read as the
        // id column, so each Song id refers to the audio row, not the member row.
        return SongQuery.query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }
}
