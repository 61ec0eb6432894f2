/*
 * Sets up the app's surroundings for every Robolectric test. It writes tagged WAV songs, serves a
 * folder through MediaLibraryProvider, primes the shadow MediaPlayer, grants permissions and
 * routes bindService to one MusicService instance. Tests move time only through idle and await,
 * which sleep briefly so background threads can run and advance the main looper's clock in 100 ms
 * steps. texts flattens a view tree into one string that the tests compare exactly, and libraryTab
 * finds a tab fragment inside MainActivity's library screen. start must run before any activity is
 * built, and again whenever the folder's files change.
 */
package com.pd.td;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;

import media.stub.MediaLibraryProvider;

/** The host's part under Robolectric, shared by the start and the tests (see ../shared/BUILD.md). */
public final class TestHost {
    /**
     * The logger is held in a static field so the level set below stays in force, because
     * java.util.logging keeps loggers only through weak references.
     */
    private static final Logger TAG_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAG_LOG.setLevel(Level.OFF);
    }

    private TestHost() {
    }

    /** An 8 kHz 8-bit mono WAV of 65 s (520,044 bytes), tagged with jaudiotagger. */
    public static void writeSong(File file, String title, String artist, String album, int track, long modified) throws Exception {
        // One byte per sample at 8000 samples a second gives 8000 × 65 = 520,000 data bytes, which
        // with the 44-byte header makes 520,044.
        int samples = 8000 * 65;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("RIFF");
        // WAV fields are little-endian while DataOutputStream writes big-endian, hence
        // reverseBytes; the RIFF size counts everything after this field, which is 36 header bytes
        // plus the data.
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format 1 (PCM), one channel, 8000 Hz, a byte rate of 8000, a block align of 1 and 8 bits
        // per sample, matching the one-byte mono samples written below.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        out.write(new byte[samples]);
        out.close();
        // The file is reread and tagged only after the plain WAV is closed, so jaudiotagger reads
        // a complete file.
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.TRACK, String.valueOf(track));
        tag.setField(FieldKey.YEAR, "2001");
        audio.commit();
        // The time is set last, since the tag commit rewrites the file.
        file.setLastModified(modified);
    }

    /** Writes three songs in two folders: rock/{Beta by Zed, Alpha by Amy} of "Stones", jazz/Gamma by Amy of "Blue". */
    public static File writeLibrary(File root) throws Exception {
        File rock = new File(root, "rock");
        File jazz = new File(root, "jazz");
        rock.mkdirs();
        jazz.mkdirs();
        // These times make Beta newest, Gamma next and Alpha oldest, which is the order the song
        // lists show.
        writeSong(new File(rock, "a.wav"), "Beta", "Zed", "Stones", 2, 3000000000L);
        writeSong(new File(rock, "b.wav"), "Alpha", "Amy", "Stones", 1, 1000000000L);
        writeSong(new File(jazz, "c.wav"), "Gamma", "Amy", "Blue", 1, 2000000000L);
        return root;
    }

    /**
     * Serves the folder through the media-library stand-in, registers each song with the shadow
     * MediaPlayer, grants the runtime permissions and hands the music service's binder to bindService.
     */
    public static Application start(File musicDir) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test is a new process on a device: the singletons that keep a Context start empty again.
        String[][] statics = {{"com.pd.td.util.DefaultPreferences", "instance"}, {"com.pd.td.util.AdPreferences", "sInstance"},
                {"com.pd.td.settings.AppSettings", "instance"}, {"com.pd.td.provider.SearchHistoryManager", "instance"},
                {"com.pd.td.permission.PermissionHelper", "appContext"}, {"com.pd.td.artwork.ArtworkLoader", "instance"},
                {"com.pd.td.MusicPlayer", "playerService"}};
        // Each listed field must be static, or set(null, null) throws; a missing class or field
        // makes every test fail here.
        for (String[] field : statics) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The folder reaches the provider through a system property, which is set before the
        // provider is created.
        System.setProperty(MediaLibraryProvider.MUSIC_DIR_PROPERTY, musicDir.getPath());
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        // Every path and duration the provider reports is registered with ShadowMediaPlayer, so a
        // MediaPlayer given that path prepares with that duration and no delay.
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "duration"}, null, null, null);
        while (cursor.moveToNext()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
        }
        cursor.close();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // On a device an unbind tells the connection nothing; Robolectric calls onServiceDisconnected by default.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // A single service is created here, and its binder is returned to every bindService for
        // MusicService, so all bindings in a test share it.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        return app;
    }

    /** Lets background work finish and runs the main looper's due tasks, the clock moving by ms. */
    public static void idle(long ms) {
        // Runs ceil(ms / 100) steps of a 20 ms real sleep and 100 ms of looper time; for example,
        // idle(250) sleeps about 60 ms and advances the clock 300 ms.
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and leaves the rest of the time unadvanced.
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Idles as idle(100) does, for up to about realMs of real time, until the condition holds; gives its last value. */
    public static boolean await(java.util.function.BooleanSupplier condition, long realMs) {
        // Each step counts 20 ms against realMs while advancing the clock 100 ms, so await(c,
        // 3000) can move the clock by up to 15 s.
        for (long t = 0; t < realMs && !condition.getAsBoolean(); t += 20) {
            idle(100);
        }
        return condition.getAsBoolean();
    }

    /** The library tab of the given class on MainActivity's library screen. */
    public static android.support.v4.app.Fragment libraryTab(com.pd.td.activities.MainActivity main, Class<?> type) {
        // MainActivity must show the library screen in fragment_container; the tabs are that
        // fragment's child fragments.
        for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return tab;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The visible texts of a view tree, joined by " | ". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        // A hidden or gone view skips its whole subtree, and a TextView with empty text adds
        // nothing, so " | " appears only between real texts.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are walked in index order, depth first, so the string follows the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
