/*
 * Shows a list of image URLs in a RecyclerView and caches each image as a file under the app's
 * private files directory. Binding maps the URL to a relative path by removing Util.SERVER. A
 * non-empty file at that path is shown through loadImageFromLocal; otherwise Glide downloads the
 * image, saveAndUpdate writes it in the background, and the row then reloads from disk. A path
 * resolving outside the files directory, a failed save or a failed local decode falls back to
 * loading straight from the network. Each holder records its last bound URL, and the save
 * callbacks check it so a recycled row is not changed by another row's load.
 */
package com.almevio.love.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.almevio.love.MainActivity;
import com.almevio.love.R;
import com.almevio.love.activity.HomeActivity;
import com.almevio.love.dialog.PreviewDialog;
import com.almevio.love.util.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Host activity, used for inflation, Glide requests, the files directory and the ad calls on
     * item clicks.
     */
    public FragmentActivity activity;
    /**
     * Layout inflated for every row; it must contain the image, gificon and loading views that
     * Item looks up.
     */
    public int resLayout;
    /**
     * Image URLs in display order, kept free of duplicates by updateData and handed to
     * PreviewDialog as the full list.
     */
    ArrayList<String> data = new ArrayList<>();

    public RecyclerAdapter(FragmentActivity activity, int resLayout) {
        this.activity = activity;
        this.resLayout = resLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the root's layout_ attributes, so RecyclerView supplies
        // default layout params.
        return new Item(LayoutInflater.from(activity).inflate(resLayout, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = (Item) holder;

        // Clears state a recycled holder may carry from its previous row before loading the new
        // one.
        item.image.setVisibility(View.VISIBLE);
        String url = data.get(position);
        // Recording the URL lets later asynchronous callbacks tell whether this holder still shows
        // the same row.
        item.url = url;

        item.gifIcon.setVisibility(View.GONE);
        loadImage(activity, url, item);
    }

    private void loadImage(final FragmentActivity activity, final String url, final Item holder) {
        String path;
        // Server URLs become a path relative to the files directory by removing Util.SERVER; for
        // example SERVER + "category/love/a.jpg" maps to category/love/a.jpg under getFilesDir().
        // Any other string is used as the path unchanged.
        if (url.contains(Util.SERVER)) {
            path = url.replace(Util.SERVER, "");
        } else {
            path = url;
        }

        final File file = new File(activity.getFilesDir(), path);
        // A path whose canonical form escapes the files directory, for instance through "..", is
        // never written; that image comes from the network instead.
        if (!isInsideFilesDir(activity.getFilesDir(), file)) {
            loadImageFromServer(activity, url, holder);
            return;
        }
        // Parent folders must exist before createNewFile, which does not create them.
        validateFolders(activity, path);

        // A missing file is created empty as a placeholder before the download; an existing
        // non-empty file counts as a cached copy and is shown at once, while an existing empty
        // file from an earlier failed attempt is downloaded again. If creation throws, the trace
        // is printed and the download still goes ahead.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (file.length() > 0) {
            loadImageFromLocal(activity, url, holder);
            return;
        }
        holder.loading.setVisibility(View.VISIBLE);

        // SIZE_ORIGINAL asks for the full-size resource, so the saved file is not scaled to the
        // view; this target never touches the ImageView, which is filled later from the saved
        // file.
        Glide.with(activity).load(url).into(new SimpleTarget(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                saveAndUpdate(activity, url, holder, resource, file);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The empty file stays, so the next bind fetches the image again.
                if (url.equals(holder.url)) {
                    holder.loading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Writes the downloaded resource to the file off the main thread. On success the row reloads
     * from the file; on any exception it falls back to the network. A holder rebound to another
     * URL meanwhile is left to that URL's load.
     */
    private void saveAndUpdate(final FragmentActivity activity, final String url, final Item holder, final Object resource, final File file) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                OutputStream outputStream = null;
                Boolean isSucess = false;
                try {
                    outputStream = new FileOutputStream(file);
                    // Bitmaps are re-encoded at quality 100, as PNG only when the URL ends in .png
                    // and as JPEG for every other URL.
                    if (resource instanceof GlideBitmapDrawable || resource instanceof Bitmap) {
                        Bitmap bmp = null;
                        if (resource instanceof GlideBitmapDrawable) {
                            bmp = ((GlideBitmapDrawable) resource).getBitmap();
                        } else {
                            bmp = (Bitmap) resource;
                        }
                        if (url.endsWith(".png")) {
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        } else {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        }
                    } else if (resource instanceof GifDrawable) {
                        // GIFs are written as their original bytes, so the animation is kept in
                        // the file.
                        outputStream.write(((GifDrawable) resource).getData());
                    }
                    isSucess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSucess = false;
                } finally {
                    if (outputStream != null) {
                        IOUtils.closeQuietly(outputStream);
                    }
                }
                return isSucess;
            }

            @Override
            protected void onPostExecute(Boolean isSaved) {
                super.onPostExecute(isSaved);
                // If the holder now shows another URL, neither its spinner nor its image is
                // touched.
                if (!url.equals(holder.url)) {
                    return;
                }
                holder.loading.setVisibility(View.GONE);
                if (isSaved) {
                    loadImageFromLocal(activity, url, holder);
                } else {
                    loadImageFromServer(activity, url, holder);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (url.equals(holder.url)) {
                    holder.loading.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Shows the image straight from the URL; as the last fallback it just hides the spinner on
     * failure.
     */
    private void loadImageFromServer(FragmentActivity activity, String url, final Item holder) {
        holder.loading.setVisibility(View.VISIBLE);
        // asBitmap decodes only a still frame, so GIFs are marked through gifIcon instead;
        // thumbnail(0.2f) shows a 20%-size preview first, and SOURCE caching keeps the downloaded
        // bytes on disk.
        Glide.with(activity).load(url).asBitmap().thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                holder.loading.setVisibility(View.GONE);
                // Returning false lets Glide go on with its normal error or resource handling on
                // the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The GIF badge depends on the URL ending in .gif, not on the decoded data.
                if (model.endsWith(".gif")) {
                    holder.gifIcon.setVisibility(View.VISIBLE);
                }

                holder.loading.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.image);
    }

    /**
     * Shows the cached file that Util.getLocalFile returns for the URL, and falls back to the
     * network if that file cannot be decoded.
     */
    private void loadImageFromLocal(final FragmentActivity activity, final String url, final Item holder) {
        final File file = Util.getLocalFile(activity, url);
        holder.loading.setVisibility(View.VISIBLE);

        Glide.with(activity).load(file.getAbsolutePath()).asBitmap().thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                loadImageFromServer(activity, url, holder);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Here the model is the file path, so the .gif check applies to the local file
                // name.
                if (model.endsWith(".gif")) {
                    holder.gifIcon.setVisibility(View.VISIBLE);
                }

                holder.loading.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.image);
    }

    /**
     * Creates each missing parent directory of the relative path one level at a time, because
     * mkdir makes only the last level. For "category/love/a.jpg" the loop visits "category", then
     * "category/love", and skips the final file name.
     */
    private void validateFolders(FragmentActivity activity, String path) {

        String[] files = path.split("/");
        String text = "";
        for (int i = 0; i < files.length - 1; i++) {
            if (text.length() == 0) {
                text = files[i];
            } else {
                text += "/" + files[i];
            }

            File file = new File(activity.getFilesDir(), text);

            // Stops at the first prefix that resolves outside the files directory, leaving any
            // deeper levels uncreated.
            if (!isInsideFilesDir(activity.getFilesDir(), file)) {
                return;
            }

            if (!file.exists()) {
                file.mkdir();
            }

        }

    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links before the check.
     */
    private static boolean isInsideFilesDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Requiring a separator after the base rejects the base itself and siblings such as
            // files2 beside files; an IOException while resolving counts as outside.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends only URLs not already present, in their incoming order; contains is a linear scan,
     * so a merge costs about old size times new size.
     */
    public void updateData(ArrayList<String> array) {
        for (String p : array) {
            if (!data.contains(p)) {
                data.add(p);
            }
        }
        // The whole list is redrawn, not just the appended range.
        notifyDataSetChanged();
    }

    /**
     * Row holder that also remembers its last bound URL for the asynchronous image callbacks.
     */
    class Item extends RecyclerView.ViewHolder {

        private final ImageView image, gifIcon;
        private final AVLoadingIndicatorView loading;
        // The URL this holder was last bound to.
        private String url;

        public Item(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.gifIcon = (ImageView) itemView.findViewById(R.id.gificon);
            this.loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loading);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored while the spinner shows, that is while the image is still
                    // loading or saving.
                    if (loading.getVisibility() != View.VISIBLE) {
                        // getLayoutPosition gives the row's current position in the laid-out list,
                        // used as the starting index for PreviewDialog.
                        int i = getLayoutPosition();
                        if (activity instanceof MainActivity) {
                            ((MainActivity)activity).showInterstitialAd();
                        }else if(activity instanceof HomeActivity)
                        {
                            ((HomeActivity) activity).showInterstitialAds();
                        }


                        // Opens the preview at the clicked position with the adapter's URL list,
                        // after the host-specific interstitial call.
                        new PreviewDialog(activity, i, data).show();
                    }
                }
            });
        }
    }

    /**
     * Shares the image for the URL to the given package when a local copy exists or a connection
     * is available; otherwise it only shows a toast.
     */
    private void shareOn(final String packageName, final String uriPath) {
        final File file = Util.getLocalFile(activity, uriPath);
        if (!file.exists() && !Util.isInternetConnected(activity)) {
            Toast.makeText(activity, "Please enable your data connection to proceed.", Toast.LENGTH_SHORT).show();
        } else {
            ((MainActivity) activity).showInterstitialAd();
            Util.shareImage(activity, packageName, uriPath);
        }

    }


}
