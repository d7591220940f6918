/*
 * Checks the more-apps grid in MainActivity: tapping an item starts an activity whose data is the
 * market details link of the tapped app, and once the inherited server is stopped, a newly built
 * MainActivity must still fill the grid with three apps. The apps helper waits until the grid has
 * an adapter, since the adapter may be set only after setup returns.
 */
package com.almevio.love.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.almevio.love.MainActivity;
import com.almevio.love.R;
import com.almevio.love.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomNavigationViewTest extends StandInTest {

    private static GridView apps(MainActivity activity) throws Exception {
        final GridView apps = activity.findViewById(R.id.moreAppsLayout).findViewById(R.id.grid);
        waitUntil("the apps", () -> apps.getAdapter() != null);
        return apps;
    }

    @Test
    public void aTapOpensTheStorePageAndTheKeptListShowsWithoutAnAnswer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView apps = apps(activity);
        // Position 1 is the second item of the grid, which the test expects to be
        // com.example.wishes.
        apps.performItemClick(null, 1, 1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.wishes", store.getDataString());

        // With the server stopped, the three items below cannot come from a fresh answer.
        server.stop();
        apps = apps(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(3, apps.getAdapter().getCount());
    }
}
