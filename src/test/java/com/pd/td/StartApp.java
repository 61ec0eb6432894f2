/*
 * Runs the whole app under Robolectric with native graphics, from its first screen to
 * MainActivity, as one test meant to be run by hand. It picks a music folder and prepares the host
 * through TestHost.start. The three server classes write their settings and the channel is set
 * before any screen exists, since the first activity reads them when it is created. It then walks
 * the chain of started activities, building each from the intent the one before it queued and
 * printing the visible texts of each. Finally it draws MainActivity's window into a PNG.
 */
package com.pd.td;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pd.td.activities.GuideActivity;
import com.pd.td.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import servers.stub.ApiServer;
import servers.stub.ArtistInfoServer;
import servers.stub.VideoApiServer;

/**
 * The start: runs the app under Robolectric, its host here. mvn -B test -Dtest=StartApp [-Dmusic=FOLDER]
 * serves FOLDER's audio files (three written ones without it), starts the stand-in servers, launches
 * GuideActivity with the permissions granted, follows the screens it starts to MainActivity, prints
 * each screen's texts and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String music = System.getProperty("music");
        // An unset or empty property falls back to the three songs that writeLibrary puts under
        // target/start-music.
        File folder = music != null && !music.isEmpty() ? new File(music) : TestHost.writeLibrary(new File("target/start-music"));
        Application app = TestHost.start(folder);
        ApiServer.writeSettings(app);
        VideoApiServer.writeSettings(app);
        ArtistInfoServer.writeSettings(app);
        app.getSharedPreferences("settings", 0).edit().putString("channel", "1").commit();

        Activity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        TestHost.idle(300);
        while (!(activity instanceof MainActivity)) {
            System.out.println("screen " + activity.getClass().getSimpleName() + ": " + TestHost.texts(activity.getWindow().getDecorView()));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Polls every 500 ms of looper time, up to 12 more times (6000 ms), since a screen may
            // start the next one only after a delay.
            for (int waited = 0; next == null && waited < 6000; waited += 500) {
                TestHost.idle(500);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
            }
            // The class is read from the intent's component and checked with asSubclass, so a
            // started class that is not an Activity fails here; the intent is passed on so the new
            // screen sees its extras.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            TestHost.idle(1000);
        }
        TestHost.idle(5000);
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + TestHost.texts(decor));
        // createBitmap rejects a zero width or height, so a window that was never measured still
        // yields a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/start.png");
    }
}
