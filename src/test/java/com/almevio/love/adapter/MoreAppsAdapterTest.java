/*
 * Checks MoreAppsAdapter's rows. The new-badge view shows for an entry whose is_new is true, and
 * it is hidden again when the same row view is reused for an entry without that flag.
 */
package com.almevio.love.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.almevio.love.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsAdapterTest {

    @Test
    public void theNewBadgeShowsForANewAppAndARecycledRowHidesIt() throws Exception {
        JSONArray apps = new JSONArray("[{\"app_name\": \"A\", \"is_new\": true}, {\"app_name\": \"B\"}]");
        MoreAppsAdapter adapter = new MoreAppsAdapter(RuntimeEnvironment.getApplication(), apps);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.newimage).getVisibility());
        // Passing the row as convertView must return that very view, so the badge check that
        // follows is on the recycled row.
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals(View.GONE, row.findViewById(R.id.newimage).getVisibility());
    }
}
