/*
 * Runs the app once under Robolectric against the local server. It prints the grid, the drawer,
 * any showing dialog, the latest toast and the kept push token, then saves two screenshots. The
 * steps run in order: StandInTest's setup starts the server, startApp waits for every grid
 * picture, the registration service's intent is taken from the activity and handled by hand, and
 * the drawer list and the token are awaited before anything is read. Each screenshot draws the
 * window's decor view into a bitmap with native graphics.
 */
package com.almevio.love;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import com.almevio.love.gcm.RegistrationIntentService;
import com.almevio.love.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts the app as its host does, against the stand-in server, and prints what the screen shows.
 * Only the README's start command runs it (mvn test -Dtest=LaunchApp), the test command does not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends StandInTest {

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in server on 127.0.0.1:" + server.port() + " as the HTTP proxy");
        final MainActivity activity = startApp();
        // Robolectric only records the service start from onCreate. Here the service is built and
        // handled with that intent so that the push token actually gets saved.
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, service).handleIntent();
        RecyclerView pictures = activity.findViewById(R.id.pictures);
        final GridView apps = activity.findViewById(R.id.moreAppsLayout).findViewById(R.id.grid);
        // The drawer grid gets an adapter only once its app list has arrived, so a non-null
        // adapter means the list is loaded.
        waitUntil("the drawer's apps", () -> apps.getAdapter() != null);
        // Waiting here keeps the printed token from being null while the service's work is still
        // running.
        waitUntil("the push token", () -> PreferenceManager.getDefaultSharedPreferences(activity).getString("token", null) != null);

        System.out.println("Grid:");
        // Rebuilt the same way MainActivity's onSuccess builds it, so index i here matches grid
        // child i.
        List<String> urls = Util.getDataAsArrayList(Util.SERVER, Util.data.optJSONArray("images"));
        for (int i = 0; i < urls.size(); i++) {
            // The cell's gificon visibility decides whether the line is marked [GIF].
            boolean gif = pictures.getChildAt(i).findViewById(R.id.gificon).getVisibility() == View.VISIBLE;
            System.out.println("  " + urls.get(i) + (gif ? "  [GIF]" : "") + "  saved as " + Util.getLocalFile(activity, urls.get(i)));
        }
        System.out.println("Drawer:");
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            JSONObject app = (JSONObject) apps.getAdapter().getItem(i);
            System.out.println("  " + app.optString("app_name") + (app.optBoolean("is_new") ? "  [NEW]" : ""));
        }
        // Null when no dialog was ever shown. A dialog that was dismissed prints as none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + (dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "none"));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Push token kept: " + PreferenceManager.getDefaultSharedPreferences(activity).getString("token", null));

        // Taken first, with the drawer as the start leaves it; MainActivityTest expects it open on
        // the first run.
        screenshot(activity, "target/screen-drawer.png");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
        // Even without animation, the looper must run so that layout and drawing take on the
        // closed drawer before the next screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity, "target/screen-grid.png");
    }

    private static void screenshot(MainActivity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out size. createBitmap rejects a width or height of
        // zero, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}
