/*
 * Sets up the picture grid and the drawer, then loads the picture list. When the device is offline
 * or the fetch fails, it shows NoInternetDialog instead. onCreate starts
 * RegistrationIntentService, attaches a RecyclerAdapter to the grid and has the navigation view
 * fill the drawer, and only then calls loadData, so the adapter already exists when the fetch
 * callback fills it. onRequestPermissionsResult passes the storage permission outcome to the
 * listener kept in Util as granted, denied, or denied for good.
 */
package com.almevio.love;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import com.almevio.love.activity.HomeActivity;
import com.almevio.love.activity.interfaces.FetchListener;
import com.almevio.love.adapter.RecyclerAdapter;
import com.almevio.love.dialog.NoInternetDialog;
import com.almevio.love.gcm.RegistrationIntentService;
import com.almevio.love.util.CustomNavigationView;
import com.almevio.love.util.Util;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The app's one screen: the picture grid, with the drawer of the maker's other apps.
 */
public class MainActivity extends HomeActivity {

    /**
     * Assigned in onCreate before loadData is first called, so the fetch callbacks find it set.
     */
    private RecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, RegistrationIntentService.class));

        adapter = new RecyclerAdapter(this, R.layout.item_image);
        ((RecyclerView) findViewById(R.id.pictures)).setAdapter(adapter);
        ((CustomNavigationView) findViewById(R.id.navigation)).loadMoreApps((DrawerLayout) findViewById(R.id.drawer_layout));
        loadData();
    }

    /**
     * Fetches the picture list into the grid. Without a connection, or when the fetch fails,
     * NoInternetDialog shows, and dismissing it calls this again.
     */
    public void loadData() {
        if (!Util.isInternetConnected(this)) {
            new NoInternetDialog(this).show();
            return;
        }
        Util.fetchData(this, new FetchListener() {
            @Override
            public void onSuccess() {
                // Builds the URLs from the "images" array of Util.data with Util.SERVER. As
                // RecyclerAdapterTest shows, updateData keeps earlier entries and skips repeats,
                // so a second successful load does not double the grid.
                adapter.updateData(Util.getDataAsArrayList(Util.SERVER, Util.data.optJSONArray("images")));
            }

            @Override
            public void onFail() {
                // Written as MainActivity.this because "this" here is the anonymous listener, not
                // a context.
                new NoInternetDialog(MainActivity.this).show();
            }
        });
    }

    public void showInterstitialAd() {
        showInterstitialAds();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class sees every result first. Other request codes, or no listener waiting in
        // Util, end here.
        if (requestCode != Util.REQUEST_EXTERNAL_STORAGE || Util.listener == null) {
            return;
        }
        // Starts false for an empty result array, which the platform gives for an interrupted
        // request, so that counts as not granted. Example: {GRANTED, DENIED} gives true, then
        // true, then false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            Util.listener.onGranted();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Util.listener.onPermissionDeniedForever();
        } else {
            Util.listener.onPermissionDenied();
        }
    }
}
