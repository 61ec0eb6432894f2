/*
 * Checks BackgroundTask's callback order and threads. onPreExecute runs on the main thread during
 * execute, doInBackground runs on a worker, and onPostExecute runs back on main. cancel(true)
 * interrupts the worker and skips onPostExecute. Three latches sequence the worker against the
 * test.
 */
package com.fw.basemodules.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundTaskTest {
    /**
     * Synchronized because both the main thread and the worker append to it.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * started means the worker is inside doInBackground, gate holds the worker until the test
     * releases it or 5 s pass, and done means doInBackground is about to return.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch gate = new CountDownLatch(1);
    private final CountDownLatch done = new CountDownLatch(1);

    private static String thread() {
        // Tells threads apart by whether the caller is on the main looper.
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
    }

    private final BackgroundTask<String, Void, String> task = new BackgroundTask<String, Void, String>() {
        @Override
        protected void onPreExecute() {
            log.add("pre:" + thread());
        }

        @Override
        protected String doInBackground(String... params) {
            log.add("bg:" + thread());
            started.countDown();
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                log.add("interrupted");
            }
            done.countDown();
            return params[0] + "!";
        }

        @Override
        protected void onPostExecute(String result) {
            log.add("post:" + result + ":" + thread());
        }
    };

    private void finish() throws Exception {
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // done counts down just before doInBackground returns, so this pause gives the result time
        // to be posted to the main looper before it is idled.
        Thread.sleep(100);
        // Runs onPostExecute, which waits on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsInOrderOnTheRightThreads() throws Exception {
        task.execute("a");
        // Only the first entry is checked, since the worker may already have logged.
        assertEquals("[pre:main]", log.subList(0, 1).toString());
        // Releasing the gate lets doInBackground return "a!".
        gate.countDown();
        finish();
        assertEquals("[pre:main, bg:worker, post:a!:main]", log.toString());
    }

    @Test
    public void cancelInterruptsAndSkipsPostExecute() throws Exception {
        task.execute("a");
        // Cancelling only once the worker is blocked on the gate makes the interrupt land inside
        // await.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        task.cancel(true);
        finish();
        // There is no post entry: a cancelled task skips onPostExecute even though doInBackground
        // returned.
        assertEquals("[pre:main, bg:worker, interrupted]", log.toString());
    }
}
