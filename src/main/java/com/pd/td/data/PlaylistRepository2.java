package com.pd.td.data;

import android.content.Context;
import android.provider.MediaStore;

import com.pd.td.models.Song;

import java.util.List;

/** Songs of one playlist in play order; Song.id is the member's audio_id. */
public final class PlaylistRepository2 {

    public static List<Song> getPlaylistSongs(Context context, long playlistId) {
        return SongQuery.query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }
}
