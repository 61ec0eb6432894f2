/*
 * Central song query used by the other data classes. It adds MUSIC_SELECTION to any caller
 * selection, swallows resolver exceptions and hands the cursor to MusicStore.readSongs.
 * getSongsByArtist is its one public query, sorted by the song sort preference.
 */
package com.pd.td.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pd.td.models.Song;
import com.pd.td.util.DefaultPreferences;
import com.pd.td.util.MusicUtils;

import java.util.ArrayList;

/** Songs of one artist, in the song sort order. */
public final class SongQuery {

    /** Column order read by MusicStore.readSongs; idColumn is _id, or audio_id for playlist members. */
    static String[] projection(String idColumn) {
        // The order of this array is the column order readSongs reads, so adding or moving a
        // column means changing both.
        return new String[]{idColumn, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA};
    }

    /** Songs passing MUSIC_SELECTION and selection; never null. */
    static ArrayList<Song> query(Context context, Uri uri, String idColumn, String selection, String[] args, String sortOrder) {
        Cursor cursor = null;
        try {
            // The caller's selection and MUSIC_SELECTION are joined with AND without extra
            // parentheses, so a selection containing OR must bracket itself.
            cursor = context.getContentResolver().query(uri, projection(idColumn),
                    selection == null ? MusicUtils.MUSIC_SELECTION : selection + " AND " + MusicUtils.MUSIC_SELECTION,
                    args, sortOrder);
        } catch (Exception ignored) {
        }
        return MusicStore.readSongs(cursor);
    }

    public static ArrayList<Song> getSongsByArtist(Context context, long artistId) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST_ID + "=?", new String[]{String.valueOf(artistId)},
                DefaultPreferences.getInstance(context).getSongSortOrder());
    }
}
