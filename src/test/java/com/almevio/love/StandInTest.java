package com.almevio.love;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs each test against the stand-in server of stubs/, on a free port, reached through the proxy
 * setting as the app is when it runs.
 */
public abstract class StandInTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(new File("stubs/data"), 0).start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Glide is a singleton that would keep this test's application and caches for the next.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** Runs the main looper, with the background threads in real time, until done or 20 s. */
    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
    }
}
