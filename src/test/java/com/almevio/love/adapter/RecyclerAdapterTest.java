/*
 * Tests RecyclerAdapter's saving of pictures under the files dir, the tap that opens
 * PreviewDialog, and how binding behaves on bad, failed and late downloads. Several tests bind one
 * ViewHolder by hand at several positions to play out recycling. They use waitUntil to run the
 * main looper while background work finishes. The server's request log counts picture downloads,
 * which lets a second start be checked for reading only the saved copies.
 */
package com.almevio.love.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.almevio.love.MainActivity;
import com.almevio.love.R;
import com.almevio.love.StandInTest;
import com.almevio.love.dialog.PreviewDialog;
import com.almevio.love.util.Util;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest extends StandInTest {

    @Test
    public void aPictureIsSavedAtItsPathAndShownFromThatCopyAfterwards() throws Exception {
        MainActivity activity = startApp();
        // The saved file repeats the URL's path after the host, inside getFilesDir.
        File saved = new File(activity.getFilesDir(), "category/love/heart.png");
        assertTrue(saved.length() > 0);
        // getLocalFile maps Util.SERVER plus a path to this same file, and PreviewDialog also
        // reads that file.
        assertEquals(saved, Util.getLocalFile(activity, Util.SERVER + "category/love/heart.png"));

        // Counted after the first start. The second startApp must show every picture from its
        // saved copy, so the count must not grow.
        int downloads = pictureRequests();
        startApp();
        assertEquals(downloads, pictureRequests());
    }

    private int pictureRequests() {
        int count = 0;
        for (String request : new ArrayList<>(server.requests())) {
            count += request.startsWith("www.images.example/category/") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aTapOpensThePreviewThereWhoseOptionsShareThePicture() throws Exception {
        MainActivity activity = startApp();
        RecyclerView pictures = activity.findViewById(R.id.pictures);
        // Child 2 is the third picture, so the preview should open at index 2.
        pictures.getChildAt(2).findViewById(R.id.image).performClick();
        PreviewDialog preview = (PreviewDialog) ShadowDialog.getLatestDialog();
        final ViewPager pager = preview.findViewById(R.id.pager);
        // Ends only once the pager holds pages and each page has a drawable, whether it came from
        // a saved copy or a download.
        waitUntil("the preview's pictures", () -> {
            boolean shown = pager.getChildCount() > 0;
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown &= ((ImageView) pager.getChildAt(i)).getDrawable() != null;
            }
            return shown;
        });
        // The start index that the tap passed to PreviewDialog.
        assertEquals(2, pager.getCurrentItem());

        preview.findViewById(R.id.options).performClick();
        // show() only queues the fragment transaction. Running it lets findFragmentByTag find the
        // fragment.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment options = (DialogFragment) activity.getFragmentManager().findFragmentByTag("options");
        // Taken from the third picture's URL, which ends in category/quotes/note.png.
        assertEquals("quotes", options.getArguments().getString("category"));
        assertEquals("note.png", options.getArguments().getString("item"));

        shadowOf((AlertDialog) options.getDialog()).clickOnItem(2);
        Intent chooser = waitForStarted(Intent.ACTION_CHOOSER);
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void aPathOutsideTheFilesDirIsNeverWrittenAndUrlsStayUnique() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerAdapter adapter = new RecyclerAdapter(activity, R.layout.item_image);
        // A URL whose path climbs out with ../ segments, then a bare name.
        adapter.updateData(new ArrayList<>(Arrays.asList("http://www.images.example/../../escape.png", "b")));
        adapter.updateData(new ArrayList<>(Arrays.asList("c", "b", "d")));
        // The second update keeps both earlier entries and adds only c and d, since b is already
        // there. Entries keep the order in which they were first seen.
        assertEquals(Arrays.asList("http://www.images.example/../../escape.png", "b", "c", "d"), adapter.data);

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        activity.setContentView(holder.itemView);
        adapter.onBindViewHolder(holder, 0);
        // Nothing may be written two levels above the files dir.
        assertFalse(new File(activity.getFilesDir(), "../../escape.png").exists());
        // The server has no such picture: the spinner goes, so that the cell takes taps again.
        final View loading = holder.itemView.findViewById(R.id.loading);
        waitUntil("the failed download", () -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void aFailedDownloadHidesTheSpinnerAndALateSaveLeavesARecycledCellAlone() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerAdapter adapter = new RecyclerAdapter(activity, R.layout.item_image);
        // The first URL's download fails. heart.png gets a saved copy below before it is bound.
        adapter.updateData(new ArrayList<>(Arrays.asList(Util.SERVER + "category/love/missing.png",
                Util.SERVER + "category/quotes/spark.gif", Util.SERVER + "category/love/heart.png")));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        activity.setContentView(holder.itemView);
        final View loading = holder.itemView.findViewById(R.id.loading);
        // Position 0, whose download fails.
        adapter.onBindViewHolder(holder, 0);
        waitUntil("the failed download", () -> loading.getVisibility() == View.GONE);

        // The cell moves on from the GIF to a saved picture before the GIF's copy is written.
        FileUtils.copyFile(new File("stubs/data/www.images.example/category/love/heart.png"),
                new File(activity.getFilesDir(), "category/love/heart.png"));
        // The cell is bound to the GIF, then straight away to heart.png, which its saved copy
        // serves, so the GIF's save finishes after the cell has moved on.
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 2);
        final File gif = new File(activity.getFilesDir(), "category/quotes/spark.gif");
        waitUntil("the GIF's copy", () -> gif.length() > 0);
        // Runs after the save on the same serial executor.
        final boolean[] saved = {false};
        // execute() uses AsyncTask's default serial executor, so this task cannot run before the
        // earlier save task ends. saved[0] then shows that the save's own follow-up on the main
        // looper had its turn.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                saved[0] = true;
            }
        }.execute();
        final ImageView image = holder.itemView.findViewById(R.id.image);
        // After the late save, the cell must show heart.png with no spinner.
        waitUntil("the cell", () -> saved[0] && loading.getVisibility() == View.GONE && image.getDrawable() != null);
        // The late GIF save must not turn the GIF icon back on for a cell that now shows a PNG.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.gificon).getVisibility());
    }
}
