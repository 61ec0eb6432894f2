/*
 * Queries the MediaStore album table and turns its rows into Album models. Only albums that still
 * have a song counted by MusicUtils are kept. getAlbums chains the two steps for the full list.
 */
package com.pd.td.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pd.td.models.Album;
import com.pd.td.util.DefaultPreferences;
import com.pd.td.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/** MediaStore albums, in the album sort order. */
public final class AlbumQuery {

    /** Columns: 0 _id, 1 album, 2 artist, 3 artist_id, 4 numsongs, 5 minyear. The caller closes it. */
    public static Cursor queryAlbums(Context context, String selection, String[] args) {
        try {
            // The sort order comes from the user's preference; any exception from the resolver
            // yields null, which readAlbums treats as no albums.
            return context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                            MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ARTIST_ID,
                            MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR},
                    selection, args, DefaultPreferences.getInstance(context).getAlbumSortOrder());
        } catch (Exception e) {
            return null;
        }
    }

    /** Albums with at least one song passing MUSIC_SELECTION; closes the cursor. */
    public static List<Album> readAlbums(Context context, Cursor cursor) {
        List<Album> albums = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // One MusicUtils count per album row, run on the calling thread; albums whose
                // count is 0 are left out.
                int count = MusicUtils.getAlbumSongCount(context, cursor.getLong(0));
                if (count > 0) {
                    // The song count is the filtered count, not column 4; column 5 supplies the
                    // first year.
                    albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getLong(3), count, cursor.getInt(5)));
                }
            }
            // Closed here, so callers must not close or reuse the cursor afterwards.
            cursor.close();
        }
        return albums;
    }

    public static List<Album> getAlbums(Context context) {
        return readAlbums(context, queryAlbums(context, null, null));
    }
}
