/*
 * Reads songs from the Android MediaStore audio table and deletes them from both the store and the
 * disk. queryAudio builds one filtered, sorted cursor with nine columns in a fixed order, and
 * readSongs and readSongsInFolder read those columns back by position, so the projection and the
 * reader indices must change together. Each reader closes the cursor it is given. The delete
 * methods also stop playback when the removed id matches MusicPlayer's current track.
 */
package com.pd.td.data;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pd.td.MusicPlayer;
import com.pd.td.models.Song;
import com.pd.td.util.DefaultPreferences;
import com.pd.td.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;

public final class MusicStore {

    /**
     * A shared zero-length array returned for a null cursor, so callers always get an array and
     * never null.
     */
    private static final long[] EMPTY_IDS = new long[0];

    /**
     * Turns every row into a Song using column positions 0 to 8, which match the projection order
     * in queryAudio. A null or empty cursor yields an empty list, and the cursor is closed in both
     * cases.
     */
    static ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> results = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final long id = cursor.getLong(0);
                final String title = cursor.getString(1);
                final String artist = cursor.getString(2);
                final String album = cursor.getString(3);
                final int duration = cursor.getInt(4);
                final int trackNumber = cursor.getInt(5);
                final long artist_id = cursor.getInt(6);
                final long albumid = cursor.getLong(7);
                final String path = cursor.getString(8);
                results.add(new Song(id, albumid, artist_id, title, artist, album, duration, trackNumber, path));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return results;
    }

    /**
     * Reads rows the same way as readSongs but keeps only songs whose file sits directly in
     * folder, because the SQL LIKE used by getSongsInFolder also matches subfolders.
     */
    private static ArrayList<Song> readSongsInFolder(Cursor cursor, String folder) {
        ArrayList<Song> results = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final long id = cursor.getLong(0);
                final String title = cursor.getString(1);
                final String artist = cursor.getString(2);
                final String album = cursor.getString(3);
                final int duration = cursor.getInt(4);
                final int trackNumber = cursor.getInt(5);
                final long artist_id = cursor.getInt(6);
                final long albumid = cursor.getLong(7);
                final String path = cursor.getString(8);
                // Exact parent match: for folder "/sdcard/Music", the file "/sdcard/Music/a.mp3"
                // is kept, but "/sdcard/Music/Rock/b.mp3" has the parent "/sdcard/Music/Rock" and
                // is dropped, although the LIKE matched it.
                if (new File(path).getParent().equals(folder)) {
                    results.add(new Song(id, albumid, artist_id, title, artist, album, duration, trackNumber, path));
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return results;
    }

    /**
     * 将cursor中包含的音频信息转为所包含的音频的id的数组（从音频中取）
     * 可以是取album id，也可以是取 audio id
     */
    public static final long[] toIdArray(Cursor cursor) {
        long[] ret;
        // A null cursor gives the shared empty array instead of null.
        if (cursor == null) {
            ret = EMPTY_IDS;
        } else {
            // 返回音频的个数
            int len = cursor.getCount();
            ret = new long[len];
            // 将cursor的位置设为首行
            cursor.moveToFirst();
            int columnIndex;
            try {
                // 从cursor中获取名为MediaStore.Audio.Playlists.Members.AUDIO_ID的列明的index
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            } catch (IllegalArgumentException ex) {
                // Fallback for cursors that have no playlist-member audio id column, such as a
                // plain audio query, which exposes the ids under _ID instead.
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            // Walks exactly getCount() rows from the first one, reading one id per row, then
            // closes the cursor.
            for (int i = 0; i < len; i++) {
                // 逐个添加到long数组ret中
                ret[i] = cursor.getLong(columnIndex);
                // 让cursor的位置指向下一行(列)
                cursor.moveToNext();
            }
            // 记得释放cursor的资源
            cursor.close();
        }
        return ret;
    }

    /**
     * 查询所有音乐
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        return readSongs(queryAudio(context, null, null));
    }

    /**
     * 查询指定文件夹下的所有音乐
     */
    public static ArrayList<Song> getSongsInFolder(Context context, String folder) {
        // Single quotes are doubled because folder is pasted into a SQL string literal;
        // "/sdcard/Bob's" becomes "/sdcard/Bob''s". The surrounding % lets the path contain folder
        // anywhere, and readSongsInFolder then narrows the result.
        return readSongsInFolder(queryAudio(context, " _data like '%" + folder.replace("'", "''") + "%'", null), folder);
    }

    /**
     * 根据关键字查询歌曲标题
     */
    public static ArrayList<Song> searchSongsByTitle(Context context, String keyword) {
        // The keyword is passed as a bound argument and wrapped in %, so a title matches when it
        // contains the keyword anywhere; "love" matches "Lovely Day".
        return readSongs(queryAudio(context, MediaStore.Audio.Media.TITLE + " LIKE ?",
                new String[]
                        {
                                '%' + keyword + '%'
                        }));
    }

    /**
     * 按条件查询音乐
     */
    private static Cursor queryAudio(Context context, String selection,
                                     String[] selectionArgs) {
        // The cursor stays null when context is null or the query throws, and the readers treat
        // null as no songs.
        Cursor cursor = null;
        if (context != null) {
            try {
                // The base filter keeps only music rows with a non-empty title. It is appended
                // straight after the string returned by MusicUtils.getMediaFilter(), with no
                // separator added here.
                String SELECTION = MusicUtils.getMediaFilter() + "is_music=1 AND title != ''";
                final String sortOrder = DefaultPreferences.getInstance(context).getSongSortOrder();
                // A caller's condition is ANDed on only when it is non-empty, so getAllSongs,
                // which passes null, adds nothing.
                if (!TextUtils.isEmpty(selection)) {
                    SELECTION += " AND " + selection;
                }
                // The projection order is the contract with the reader methods: _ID is index 0 and
                // DATA is index 8.
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.TRACK,
                                MediaStore.Audio.Media.ARTIST_ID,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.DATA
                        },
                        SELECTION,
                        selectionArgs, sortOrder);
            } catch (Exception e) {
            }
        }
        return cursor;
    }

    /**
     * Removes the MediaStore row by id, then the file at song.path, then stops playback if this
     * song is the current track. Any exception silently skips the steps that remain.
     */
    public static void deleteSong(Context context, Song song) {
        if (context == null || song == null) {
            return;
        }
        try {
            String where = MediaStore.Audio.Media._ID + " = " + song.id;
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null);
            String path = song.path;
            if (!TextUtils.isEmpty(path)) {
                new File(path).delete();
            }
            if (MusicPlayer.getCurrentTrackId() == song.id) {
                MusicPlayer.stopPlayback();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds one delete operation per id and applies them all in a single batch. Null or empty
     * input returns at once.
     */
    public static void deleteSongs(Context context, long[] audioIds) {
        if (context == null || audioIds == null || audioIds.length == 0) {
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        int offset = 0;
        for (long audioId : audioIds) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri).withSelection(
                    MediaStore.Audio.Media._ID + " = ?", new String[]
                            {
                                    String.valueOf(audioId)
                            });
            // Allows a yield on every 100th operation (offsets 99, 199, ...), so a long batch can
            // give way to other work partway through.
            if (((offset + 1) % 100) == 0) {
                builder.withYieldAllowed(true);
            }
            ops.add(builder.build());
            offset += 1;
            // Playback is stopped while the batch is being built, before it runs, so it stays
            // stopped even if applyBatch later fails.
            if (MusicPlayer.getCurrentTrackId() == audioId) {
                MusicPlayer.stopPlayback();
            }
        }
        // Failures from the batch are swallowed and the caller gets no signal.
        try {
            context.getContentResolver().applyBatch(MediaStore.AUTHORITY, ops);
        } catch (RemoteException ignored) {
        } catch (OperationApplicationException ignored) {
        } catch (Exception ex) {
        }
    }
}
