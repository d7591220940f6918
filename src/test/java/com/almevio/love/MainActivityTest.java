package com.almevio.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.almevio.love.gcm.RegistrationIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {

    @Test
    public void startFillsTheGridAndTheDrawerWithoutTheOwnApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        final RecyclerView pictures = activity.findViewById(R.id.pictures);
        waitUntil("the pictures", () -> pictures.getAdapter().getItemCount() == 4);

        final GridView apps = activity.findViewById(R.id.moreAppsLayout).findViewById(R.id.grid);
        waitUntil("the apps", () -> apps.getAdapter() != null);
        ListAdapter adapter = apps.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((JSONObject) adapter.getItem(i)).optString("app_name"));
        }
        assertEquals(Arrays.asList("Daily Quotes", "Wishes", "Photo Frames"), names);
        // Opened once, on the first run.
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }
}
