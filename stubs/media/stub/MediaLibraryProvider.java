/*
 * Reads the music folder once, when the provider is created, into a database held only in memory.
 * Files added to the folder later never appear, and nothing outlasts the provider, unlike
 * MediaStore, whose media scanner keeps its persistent database up to date.
 */
package media.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stands in for Android's MediaStore provider (authority "media"), which the host has and
 * Robolectric lacks. On create it scans the folder named by the system property "music.dir" with
 * jaudiotagger and serves MediaStore's audio media, albums, artists, playlists and playlist
 * members tables, with MediaStore's column names, from an in-memory SQLite database.
 * Register it with Robolectric.setupContentProvider(MediaLibraryProvider.class, "media").
 */
public class MediaLibraryProvider extends ContentProvider {
    public static final String MUSIC_DIR_PROPERTY = "music.dir";

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            PLAYLISTS = 7, PLAYLIST_ID = 8, MEMBERS = 9, MEMBER_ID = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Logger TAG_LOG = Logger.getLogger("org.jaudiotagger");
    /**
     * Only these audio columns exist, so a projection naming another MediaStore column, such as
     * title_key or is_podcast, fails with an SQLite error.
     */
    private static final String[] AUDIO_COLUMNS = {"_data", "_display_name", "_size", "mime_type", "title",
            "artist", "artist_id", "album", "album_id", "track", "year", "duration", "date_added",
            "date_modified", "is_music"};

    static {
        // Any volume name, internal or external, reaches the same tables, whereas MediaStore keeps
        // the two volumes apart.
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", MEMBER_ID);
        TAG_LOG.setLevel(Level.OFF);
    }

    private SQLiteOpenHelper helper;
    private final Map<String, Long> artistIds = new HashMap<>();
    private final Map<String, Long> albumIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder audio = new StringBuilder("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT");
                StringBuilder members = new StringBuilder("CREATE VIEW playlist_members AS SELECT m._id AS _id,"
                        + " m.playlist_id AS playlist_id, m.audio_id AS audio_id, m.play_order AS play_order");
                for (String column : AUDIO_COLUMNS) {
                    audio.append(", ").append(column).append(column.startsWith("_data") || column.equals("mime_type")
                            || column.equals("title") || column.equals("artist") || column.equals("album")
                            || column.equals("_display_name") ? " TEXT" : " INTEGER");
                    members.append(", a.").append(column).append(" AS ").append(column);
                }
                db.execSQL(audio.append(")").toString());
                db.execSQL(members.append(" FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id").toString());
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                // This view lacks MediaStore's album_art and album_key columns.
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, MAX(artist) AS artist,"
                        + " MAX(artist_id) AS artist_id, COUNT(*) AS numsongs, MIN(year) AS minyear,"
                        + " MAX(year) AS maxyear FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        String dir = System.getProperty(MUSIC_DIR_PROPERTY);
        if (!TextUtils.isEmpty(dir)) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                scan(db, new File(dir));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return true;
    }

    private void scan(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(db, file);
            } else {
                addFile(db, file);
            }
        }
    }

    private void addFile(SQLiteDatabase db, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null : mimeType(name.substring(dot + 1).toLowerCase(Locale.US));
        if (mime == null) {
            return;
        }
        AudioFile audioFile;
        try {
            audioFile = AudioFileIO.read(file);
        } catch (Exception e) {
            return;
        }
        Tag tag = audioFile.getTag();
        String title = tagValue(tag, FieldKey.TITLE, name.substring(0, dot));
        String artist = tagValue(tag, FieldKey.ARTIST, "<unknown>");
        String album = tagValue(tag, FieldKey.ALBUM, file.getParentFile().getName());
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", mime);
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", idOf(artistIds, artist));
        values.put("album", album);
        values.put("album_id", idOf(albumIds, album));
        // Only the track's own number is kept. MediaStore adds the disc number times 1000, so disc
        // 2, track 3 would be 2003 there but 3 here.
        values.put("track", leadingNumber(tagValue(tag, FieldKey.TRACK, "")));
        int year = leadingNumber(tagValue(tag, FieldKey.YEAR, ""));
        if (year > 0) {
            values.put("year", year);
        }
        values.put("duration", Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000));
        // Taken from the file's modification time, whereas MediaStore records the time the file
        // entered its database.
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        // Every file counts as music, whereas MediaStore clears is_music for files in folders such
        // as Ringtones, Alarms or Notifications.
        values.put("is_music", 1);
        db.insert("audio", null, values);
    }

    private static String mimeType(String extension) {
        switch (extension) {
            case "mp3": return "audio/mpeg";
            case "m4a": case "mp4": case "m4b": return "audio/mp4";
            case "ogg": case "oga": return "audio/ogg";
            case "flac": return "audio/flac";
            case "wav": return "audio/x-wav";
            case "aif": case "aiff": return "audio/x-aiff";
            case "wma": return "audio/x-ms-wma";
            default: return null;
        }
    }

    private static String tagValue(Tag tag, FieldKey key, String fallback) {
        try {
            String value = tag == null ? null : tag.getFirst(key);
            return TextUtils.isEmpty(value) ? fallback : value.trim();
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int leadingNumber(String text) {
        int n = 0;
        for (int i = 0; i < text.length() && i < 9 && Character.isDigit(text.charAt(i)); i++) {
            n = n * 10 + (text.charAt(i) - '0');
        }
        return n;
    }

    private static long idOf(Map<String, Long> ids, String key) {
        Long id = ids.get(key);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(key, id);
        }
        return id;
    }

    private static String table(int match, boolean forQuery) {
        switch (match) {
            case MEDIA: case MEDIA_ID: return "audio";
            case ALBUMS: case ALBUM_ID: if (forQuery) return "albums"; break;
            case ARTISTS: case ARTIST_ID: if (forQuery) return "artists"; break;
            case PLAYLISTS: case PLAYLIST_ID: return "playlists";
            case MEMBERS: case MEMBER_ID: return forQuery ? "playlist_members" : "audio_playlists_map";
        }
        throw new UnsupportedOperationException("Unsupported uri");
    }

    /** The uri's ids as "?" conditions, ANDed with the caller's selection; returns {selection, args...}. */
    private static String[] where(Uri uri, int match, String selection, String[] selectionArgs) {
        StringBuilder sel = new StringBuilder();
        String[] ids;
        switch (match) {
            case MEDIA_ID: case ALBUM_ID: case ARTIST_ID: case PLAYLIST_ID:
                sel.append("_id=?");
                ids = new String[]{uri.getLastPathSegment()};
                break;
            case MEMBERS:
                sel.append("playlist_id=?");
                ids = new String[]{uri.getPathSegments().get(3)};
                break;
            case MEMBER_ID:
                sel.append("playlist_id=? AND _id=?");
                ids = new String[]{uri.getPathSegments().get(3), uri.getLastPathSegment()};
                break;
            default:
                ids = new String[0];
        }
        if (!TextUtils.isEmpty(selection)) {
            sel.append(sel.length() > 0 ? " AND (" + selection + ")" : selection);
        }
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] result = new String[1 + ids.length + extra];
        result[0] = sel.length() > 0 ? sel.toString() : null;
        System.arraycopy(ids, 0, result, 1, ids.length);
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, result, 1 + ids.length, extra);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String[] where = where(uri, match, selection, selectionArgs);
        Cursor cursor = helper.getReadableDatabase().query(table(match, true), projection, where[0],
                Arrays.copyOfRange(where, 1, where.length), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        if (match == MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else if (match == PLAYLISTS && !row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        } else if (match != MEDIA) {
            throw new UnsupportedOperationException("Unsupported uri");
        }
        long id = helper.getWritableDatabase().insert(table(match, false), null, row);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String[] where = where(uri, match, selection, selectionArgs);
        int count = helper.getWritableDatabase().update(table(match, false), values, where[0],
                Arrays.copyOfRange(where, 1, where.length));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String[] where = where(uri, match, selection, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = Arrays.copyOfRange(where, 1, where.length);
        // As MediaStore does, the file of each audio row deleted goes too.
        ArrayList<String> files = new ArrayList<>();
        if (match == MEDIA || match == MEDIA_ID) {
            Cursor rows = db.query("audio", new String[]{"_data"}, where[0], args, null, null, null);
            while (rows.moveToNext()) {
                files.add(rows.getString(0));
            }
            rows.close();
        }
        int count = db.delete(table(match, false), where[0], args);
        for (String file : files) {
            new File(file).delete();
        }
        if (count > 0) {
            // As MediaStore does, members of deleted songs and of deleted playlists go too.
            db.execSQL("DELETE FROM audio_playlists_map WHERE audio_id NOT IN (SELECT _id FROM audio)"
                    + " OR playlist_id NOT IN (SELECT _id FROM playlists)");
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null, whereas MediaStore returns the uri's MIME type, such as
        // vnd.android.cursor.dir/audio for the audio media table.
        return null;
    }
}
