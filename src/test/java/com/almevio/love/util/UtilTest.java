/*
 * Exercises two Util entry points under Robolectric. setAsWallpaper is given a picture path under
 * Util.SERVER, and the test waits until the shadow WallpaperManager holds a system bitmap before
 * checking the toast. fetchData is sent to a local HTTP server that answers every request with
 * 504, and the test waits for the listener's onFail before checking the unreachable-server toast.
 */
package com.almevio.love.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.support.v4.app.FragmentActivity;

import com.almevio.love.StandInTest;
import com.almevio.love.activity.interfaces.FetchListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends StandInTest {

    @Test
    public void setAsWallpaperSetsThePicture() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Util.setAsWallpaper(activity, Util.SERVER + "category/love/rose.jpg");
        final WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
        waitUntil("the wallpaper", () -> shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertEquals("Setted as wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGatewayTimeoutSaysTheServerIsUnreachableAndFails() throws Exception {
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            exchange.sendResponseHeaders(504, -1);
            exchange.close();
        });
        gateway.start();
        // Only http.proxyPort is set here, so the 504 server gets the app's requests only if
        // http.proxyHost already names the loopback address.
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals yet must still flip the flag.
        final boolean[] failed = {false};
        try {
            Util.fetchData(Robolectric.buildActivity(FragmentActivity.class).setup().get(), new FetchListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail() {
                    failed[0] = true;
                }
            });
            waitUntil("the failure", () -> failed[0]);
        } finally {
            gateway.stop(0);
        }
        assertEquals("Server is unreachable right now. Try again later!", ShadowToast.getTextOfLatestToast());
    }
}
