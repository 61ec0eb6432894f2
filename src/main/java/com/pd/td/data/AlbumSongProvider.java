/*
 * Returns one album's songs through SongQuery, selecting on the album id as a bound argument and
 * sorting by track number; the songs also pass MUSIC_SELECTION.
 */
package com.pd.td.data;

import android.content.Context;
import android.provider.MediaStore;

import com.pd.td.models.Song;

import java.util.List;

/** Songs of one album, in track order. */
public final class AlbumSongProvider {

    public static List<Song> getAlbumSongs(Context context, long albumId) {
        return SongQuery.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID + "=?", new String[]{String.valueOf(albumId)},
                MediaStore.Audio.Media.TRACK);
    }
}
