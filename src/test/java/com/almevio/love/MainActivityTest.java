/*
 * Robolectric checks of MainActivity against the local server. The tests cover three things:
 * starting the activity fills the grid and the drawer; going offline shows NoInternetDialog, whose
 * dismissal retries the load and whose back press ends the activity; and the storage permission
 * result drives sharing through the file provider. Each test builds a fresh activity after
 * StandInTest has reset Glide and FileProvider state and started the server. waitUntil runs the
 * main looper so that background loads can finish.
 */
package com.almevio.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.almevio.love.dialog.NoInternetDialog;
import com.almevio.love.gcm.RegistrationIntentService;
import com.almevio.love.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {

    @Test
    public void startFillsTheGridAndTheDrawerWithoutTheOwnApp() throws Exception {
        // setup() drives the activity through create, start, resume and visible, so onCreate's
        // service start and first load have already begun.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started services without running them, and the first one must be
        // RegistrationIntentService.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        final RecyclerView pictures = activity.findViewById(R.id.pictures);
        // The server's image list holds four entries, so four items means the fetch has completed.
        waitUntil("the pictures", () -> pictures.getAdapter().getItemCount() == 4);

        final GridView apps = activity.findViewById(R.id.moreAppsLayout).findViewById(R.id.grid);
        waitUntil("the apps", () -> apps.getAdapter() != null);
        ListAdapter adapter = apps.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((JSONObject) adapter.getItem(i)).optString("app_name"));
        }
        // Compared as an ordered list, so an extra entry or a change of order fails the test.
        assertEquals(Arrays.asList("Daily Quotes", "Wishes", "Photo Frames"), names);
        // Opened once, on the first run.
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void withoutConnectionTheDialogShowsAndDismissingItLoadsAgain() throws Exception {
        // The real network info is kept so that it can be restored before the retry.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, loadData takes its offline path and shows the dialog instead of
        // fetching.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoInternetDialog && dialog.isShowing());

        // Restored before dismissing, because the dismissal calls loadData at once and the
        // connection is checked then.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.dismiss();
        final RecyclerView pictures = activity.findViewById(R.id.pictures);
        // Four again, not eight, because the retry is the first load that succeeds.
        waitUntil("the pictures", () -> pictures.getAdapter().getItemCount() == 4);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.loadData();
        // Back on the dialog is expected to finish the activity rather than retry.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSavedPictureIsSharedThroughTheProviderOnceStorageIsGranted() throws Exception {
        // startApp also waits until every grid picture shows, which leaves heart.png saved under
        // the files dir for the share.
        MainActivity activity = startApp();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        install("com.whatsapp");
        Util.shareImage(activity, "com.whatsapp", Util.SERVER + "category/love/heart.png");
        // Storage is not granted yet, so shareImage asks for it under
        // Util.REQUEST_EXTERNAL_STORAGE and the share waits for the result.
        assertEquals(Util.REQUEST_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Denied with no rationale left to show: the dialog that leads to the settings.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Called directly, as the platform would call it, so that Util.listener receives the
        // denial.
        activity.onRequestPermissionsResult(Util.REQUEST_EXTERNAL_STORAGE, storage, denied);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Makes sure the latest dialog is not the connection dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof NoInternetDialog);

        // Granted on the shadow application as well, so that any permission check made after the
        // callback finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(Util.REQUEST_EXTERNAL_STORAGE, storage, granted);
        // waitForStarted runs the looper until a chooser intent starts, skipping any other
        // activity starts.
        Intent chooser = waitForStarted(Intent.ACTION_CHOOSER);
        // The chooser is the system's; only the picture's intent is for the app asked.
        assertNull(chooser.getPackage());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider URI repeats the file's path under the files dir: category/love/heart.png
        // under the files root of the authority com.almevio.love.provider.
        assertEquals("content://com.almevio.love.provider/files/category/love/heart.png", stream.toString());

        // Several at once: the stream is a list, as ACTION_SEND_MULTIPLE asks.
        Util.shareOn(activity, null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), true);
        share = waitForStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One bitmap gives exactly one stream entry.
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
