/*
 * Queries the MediaStore artist table and builds Artist models, keeping only artists with at least
 * one song counted by MusicUtils. Querying and reading are split so a caller can pass its own
 * selection; readArtists takes over the cursor and closes it.
 */
package com.pd.td.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pd.td.models.Artist;
import com.pd.td.util.DefaultPreferences;
import com.pd.td.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/** MediaStore artists, in the artist sort order. */
public final class ArtistRepository {

    /** Columns: 0 _id, 1 artist, 2 number_of_albums, 3 number_of_tracks. The caller closes it. */
    public static Cursor queryArtists(Context context, String selection, String[] args) {
        try {
            // Any resolver exception gives null, which readArtists turns into an empty list.
            return context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                    selection, args, DefaultPreferences.getInstance(context).getArtistSortOrder());
        } catch (Exception e) {
            return null;
        }
    }

    /** Artists with at least one song passing MUSIC_SELECTION; closes the cursor. */
    public static List<Artist> readArtists(Context context, Cursor cursor) {
        List<Artist> artists = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int count = MusicUtils.getArtistSongCount(context, cursor.getLong(0));
                if (count > 0) {
                    // The track count passed is the filtered count, not column 3; column 2
                    // supplies the album count.
                    artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), count));
                }
            }
            cursor.close();
        }
        return artists;
    }
}
