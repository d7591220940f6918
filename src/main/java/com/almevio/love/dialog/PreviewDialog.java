/*
 * A full-screen dialog that pages through the picture URLs from a start index and opens
 * OptionFragment for the picture on screen. The ViewPager's adapter builds one ImageView per page
 * on demand and loads it through Glide, from the saved file when that file holds bytes and from
 * the URL otherwise. It removes the view when the pager drops the page. The options button takes
 * the category and item from the current URL's path and passes them to the fragment as arguments.
 */
package com.almevio.love.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.almevio.love.R;
import com.almevio.love.util.Util;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures one at a time, paging over the whole list from the given position. Its button
 * opens OptionFragment for the picture shown.
 */
public class PreviewDialog extends Dialog {

    /**
     * Serves as Glide's context, as the context for the page views, and as the source of the
     * FragmentManager that shows OptionFragment.
     */
    private final FragmentActivity activity;
    private final int position;
    /**
     * Held as given. getCount and each page lookup read it at the time they run.
     */
    private final ArrayList<String> urls;

    public PreviewDialog(FragmentActivity activity, int position, ArrayList<String> urls) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.position = position;
        this.urls = urls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key object for each page is its ImageView, because instantiateItem returns
                // that view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                ImageView image = new ImageView(activity);
                // The grid's saved copy when there is one, else the network.
                File local = Util.getLocalFile(activity, urls.get(i));
                // File.length() is 0 for a file that does not exist, so a missing or empty copy
                // falls back to loading the URL.
                Glide.with(activity).load(local.length() > 0 ? local.getAbsolutePath() : urls.get(i)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                // Removes views for pages the pager no longer keeps, so only pages near the
                // current one stay in the container.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so that there are pages to move to. A position of 2 opens on the
        // third picture.
        pager.setCurrentItem(position);

        findViewById(R.id.options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picture URLs end in category/<category>/<item>.
                List<String> segments = Uri.parse(urls.get(pager.getCurrentItem())).getPathSegments();
                Bundle arguments = new Bundle();
                // Expects at least two path segments. Example: a URL ending in
                // category/quotes/note.png gives the segments [category, quotes, note.png], so
                // category is quotes and item is note.png.
                arguments.putString("category", segments.get(segments.size() - 2));
                arguments.putString("item", segments.get(segments.size() - 1));
                OptionFragment options = new OptionFragment();
                options.setArguments(arguments);
                // Uses the framework FragmentManager. The tag "options" is how findFragmentByTag
                // finds the fragment again.
                options.show(activity.getFragmentManager(), "options");
            }
        });
    }
}
