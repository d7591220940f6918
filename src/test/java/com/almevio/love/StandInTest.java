package com.almevio.love;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs each test against the stand-in server of stubs/, on a free port, reached through the proxy
 * setting as the app is when it runs.
 */
public abstract class StandInTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Robolectric keeps static state across tests, but each test has its own data dirs: Glide's
        // singletons and FileProvider's roots would point this test at an earlier test's dirs.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new StandInServer(new File("stubs/data"), 0).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts MainActivity and waits until each picture of its grid shows. */
    public static MainActivity startApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView pictures = activity.findViewById(R.id.pictures);
        waitUntil("the grid to load", () -> {
            int shown = 0;
            for (int i = 0; i < pictures.getChildCount(); i++) {
                View cell = pictures.getChildAt(i);
                boolean loading = cell.findViewById(R.id.loading).getVisibility() == View.VISIBLE;
                shown += !loading && ((ImageView) cell.findViewById(R.id.image)).getDrawable() != null ? 1 : 0;
            }
            return shown > 0 && shown == pictures.getAdapter().getItemCount();
        });
        return activity;
    }

    /** Installs an app with this package name. */
    public static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Waits for the app to start an activity with this action, and gives its intent. */
    public static Intent waitForStarted(final String action) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(action, () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            found[0] = next != null && action.equals(next.getAction()) ? next : found[0];
            return found[0] != null;
        });
        return found[0];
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
