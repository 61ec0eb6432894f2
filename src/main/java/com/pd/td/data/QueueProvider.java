/*
 * Turns the player's queue of audio ids into Song objects. They are fetched in batches of IN
 * queries, then the list is rebuilt in queue order. Ids with no matching song, or filtered out by
 * MUSIC_SELECTION, are dropped.
 */
package com.pd.td.data;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pd.td.MusicPlayer;
import com.pd.td.models.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The player's queue as songs, in queue order. */
public final class QueueProvider {

    public static List<Song> getQueue(Context context) {
        long[] ids = MusicPlayer.getQueue();
        List<Song> queue = new ArrayList<>();
        if (ids == null || ids.length == 0) {
            return queue;
        }
        Map<Long, Song> byId = new HashMap<>();
        // Bound in chunks, under SQLite's limit on arguments.
        for (int start = 0; start < ids.length; start += 500) {
            // Example: 1200 ids give the batches 0-499, 500-999 and 1000-1199.
            int end = Math.min(ids.length, start + 500);
            String[] args = new String[end - start];
            for (int i = start; i < end; i++) {
                args[i - start] = String.valueOf(ids[i]);
            }
            String marks = TextUtils.join(",", Collections.nCopies(args.length, "?"));
            for (Song song : SongQuery.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media._ID + " IN (" + marks + ")", args, null)) {
                byId.put(song.id, song);
            }
        }
        // Rebuilt in queue order because the IN query has no sort order; an id queued twice
        // appears twice.
        for (long id : ids) {
            Song song = byId.get(id);
            if (song != null) {
                queue.add(song);
            }
        }
        return queue;
    }
}
