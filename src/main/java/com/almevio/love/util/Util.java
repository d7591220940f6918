/*
 * Static helpers for an Android app that load a JSON configuration from the server, share or apply
 * remote and local images, and open store pages or other apps. Most image methods follow one
 * pattern: show a non-cancelable progress dialog, load the image on a new thread with Glide's
 * blocking get(), then use runOnUiThread to dismiss the dialog and start an activity.
 * getShareIntent and getUri write the image to a freshly emptied directory and wrap it in a
 * FileProvider URI. getShareIntent takes its share text from the static data object that fetchData
 * fills. The storage-gated methods store a PermissionListener in the static listener field, and
 * its onGranted repeats the original call.
 */
package com.almevio.love.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.almevio.love.R;
import com.almevio.love.activity.interfaces.FetchListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.GET_ACTIVITIES;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Every member is static, so data and listener are state shared by the whole process. They are not
 * synchronized and are read and written from UI-thread callbacks.
 */
public class Util {


    /**
     * Both permissions are requested together whenever WRITE_EXTERNAL_STORAGE is missing; the
     * checks in shareOn and shareFile look only at the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
    };

    /**
     * Request code for external storage permission
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;


    /**
     * Check network connection
     *
     * @param mContext mcontext
     * @return boolean
     */
    public static boolean isInternetConnected(Context mContext) {
        // The cast is valid because CONNECTIVITY_SERVICE returns a ConnectivityManager.
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, for example in airplane mode, so
        // that case falls through to false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checking App installed or not?
     *
     * @param packagename packageName
     * @param context     context
     * @return boolean
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        // Whether a package is installed is judged only by whether getPackageInfo throws
        // NameNotFoundException. The GET_ACTIVITIES flag only changes the contents of the returned
        // PackageInfo, which is thrown away.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * server url
     */
    public static final String SERVER = "http://www.images.example/";

    /**
     * Json Object
     */
    public static JSONObject data;


    /**
     * Fetch data
     *
     * @param activity      activity
     * @param fetchListener listener
     */
    public static void fetchData(final Activity activity, final FetchListener fetchListener) {
        // The package name is appended as a bare query string, not as key=value; for package
        // com.almevio.love the request goes to SERVER + "getdata.php?com.almevio.love".
        final String url = SERVER + "getdata.php?" + activity.getPackageName();
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Initializing...");
        // The dialog cannot be cancelled, so the user waits until one of the two callbacks below
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
        AndroidNetworking.get(url).setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                // Each successful response replaces data. Until the first success, data stays null
                // and getShareIntent falls back to a string resource for its text.
                data = response;
                if (fetchListener != null)
                    fetchListener.onSuccess();
            }

            @Override
            public void onError(ANError anError) {
                pDialog.dismiss();
                // A toast is shown only for the "time out" message or HTTP status 504; every other
                // error reaches the listener's onFail with no message to the user.
                if ("time out".equals(anError.getMessage()) || anError.getErrorCode() == 504)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Server is unreachable right now. Try again later!", Toast.LENGTH_SHORT).show();
                        }
                    });
                if (fetchListener != null)
                    fetchListener.onFail();
            }
        });
    }


    /**
     * Share bitmap image to the Application
     *
     * @param activity
     * @param packageName
     * @param bitmap
     */
    public static void shareOn(final Activity activity, final String packageName, final Object bitmap, final boolean isMultiSharing) {
        // When write permission is missing, the request below is asynchronous and this call
        // returns without sharing. The parked listener's onGranted calls this same overload again
        // with the same arguments, onPermissionDenied does nothing, and onPermissionDeniedForever
        // opens the settings rationale dialog.
        int permission = ActivityCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
        if (permission != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            listener = new PermissionListener() {
                @Override
                public void onPermissionDenied() {

                }

                @Override
                public void onPermissionDeniedForever() {
                    showStoragePermissionRationale(activity);
                }

                @Override
                public void onGranted() {
                    shareOn(activity, packageName, bitmap, isMultiSharing);
                }
            };
        } else {
            final ProgressDialog dialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_DARK);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setMessage("Processing...");
            dialog.show();
            // The worker thread posts straight back to the UI thread, so getShareIntent and its
            // file writing run on the UI thread here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) dialog.dismiss();
                                if (bitmap == null) {
                                    Toast.makeText(activity, "bitmap is null", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = getShareIntent(activity, bitmap, isMultiSharing);
                                    // The target app is forced only when a package is given and
                                    // installed. Otherwise the chooser lists every app that
                                    // handles the intent.
                                    if (intent != null && packageName != null && isPackageInstalled(packageName, activity)) {
                                        intent.setPackage(packageName);
                                    }

                                    if (intent != null) {
                                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_image)));
                                    } else {
                                        Toast.makeText(activity, "Unable to launch share", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        dialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Share share to social site or app
     *
     * @param activity
     * @param packageName
     * @param imageUrl
     */
    public static void shareOn(final Activity activity, final String packageName, final String imageUrl, final boolean isMultiSharing) {
        final ProgressDialog dialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_DARK);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage("Processing...");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The runtime type of the result is chosen by the URL's ending. A URL ending
                    // in ".gif" loads a GifDrawable and anything else loads a Bitmap, both at
                    // 512x512, so "a.gif?v=1" takes the Bitmap path. get() blocks until loading
                    // finishes, which is why this runs off the UI thread; the type later decides
                    // the file extension and MIME type in getShareIntent.
                    final Object bitmap = imageUrl.endsWith(".gif") ? Glide.with(activity).load(imageUrl).asGif().into(512, 512).get() : Glide.with(activity).load(imageUrl).asBitmap().into(512, 512).get();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //getting proper intent
                            dialog.dismiss();
                            if (bitmap == null) {
                                Toast.makeText(activity, "file is null", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = getShareIntent(activity, bitmap, isMultiSharing);
                                if (intent != null) {
                                    //setting application package if app is installed
                                    if (isPackageInstalled(packageName, activity)) {
                                        intent.setPackage(packageName);
                                    }
                                    activity.startActivity(Intent.createChooser(intent, "Share Via"));
                                } else {
                                    Toast.makeText(activity, "Unbale to share. Something went wrong.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // If loading fails, the dialog is closed and the user sees no message.
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Setting WhatsApp Profile Picture
     *
     * @param activity
     * @param imageUrl
     */
    public static void setWhatsAppProfilePic(final Activity activity, final String imageUrl) {

        // Delegates to setWhatsAppStatus, so a profile picture and a status produce the same pick
        // intent.
        setWhatsAppStatus(activity, imageUrl);
    }


    /**
     * set whatsApp status
     *
     * @param activity
     * @param imageUrl
     */
    public static void setWhatsAppStatus(final Activity activity, final String imageUrl) {
        final ProgressDialog dialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_DARK);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage("Processing...");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always loads a Bitmap at 512x512, so this path always writes a PNG through
                    // getUri.
                    final Bitmap bitmap = Glide.with(activity).load(imageUrl).asBitmap().into(512, 512).get();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (bitmap == null) {
                                Toast.makeText(activity, "bitmap is null", Toast.LENGTH_SHORT).show();
                            } else {

                                // getUri writes under external storage, whereas getShareIntent
                                // writes under the app's internal files directory.
                                Uri uri = getUri(activity, bitmap);
                                if (uri != null) {
                                    Intent intent = new Intent();
                                    // ACTION_PICK with an image URI and a fixed target package
                                    // hands the image to that one app. The read grant lets it open
                                    // the FileProvider URI.
                                    intent.setAction(Intent.ACTION_PICK);
                                    intent.setDataAndType(uri, "image/*");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setPackage("com.whatsapp");
                                    activity.startActivity(Intent.createChooser(intent, "Update Status"));
                                } else {
                                    Toast.makeText(activity, "Sorry!, Unable to process", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Creating Share Intent
     *
     * @param activity
     * @param imageObj
     * @return
     */
    private static Intent getShareIntent(Activity activity, Object imageObj, boolean isMultiSharing) {
        // Deletes and recreates the "love" directory under getFilesDir on every call, so after a
        // call the directory holds only the file just written.
        File file = null;
        FileOutputStream outputStream = null;
        File filePath = activity.getFilesDir();
        File dir = new File(filePath.getAbsolutePath() + "/love/");
        if (dir.exists()) {
            deleteRecursive(dir);
        }
        dir.mkdirs();
        try {
            // The extension follows the runtime type: Bitmap gives a .png, GifDrawable a .gif, and
            // any other object a .mp4. Each name is the current time in milliseconds, such as
            // <millis>.png.
            if (imageObj instanceof Bitmap) {
                file = new File(dir, System.currentTimeMillis() + ".png");
            } else if (imageObj instanceof GifDrawable) {
                file = new File(dir, System.currentTimeMillis() + ".gif");
            } else {
                file = new File(dir, System.currentTimeMillis() + ".mp4");
            }
            if (file.exists()) {
                file.delete();
            }
            Intent shareIntent = new Intent();
            // The action and the EXTRA_STREAM form set further down must match.
            // ACTION_SEND_MULTIPLE gets a one-element ArrayList of URIs, and ACTION_SEND gets the
            // single URI.
            if (!isMultiSharing)
                shareIntent.setAction(Intent.ACTION_SEND);
            else
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);


            // shareMsg from the fetched JSON is used only when it is present and non-blank after
            // trimming. A value of "  " falls back to R.string.bitly, as does a null data object.
            if (data != null && data.has("shareMsg") && data.optString("shareMsg").trim().length() > 0) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, data.optString("shareMsg"));
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.bitly));
            }

            if (imageObj instanceof Bitmap || imageObj instanceof GifDrawable) {
                shareIntent.setType("image/*");
            } else {
                shareIntent.setType("video/mp4");
            }
            outputStream = new FileOutputStream(file);
            // Only Bitmap, GifDrawable and File inputs write bytes. Any other type leaves an empty
            // .mp4 file that is still shared.
            if (imageObj instanceof Bitmap) {
                ((Bitmap) imageObj).compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } else if (imageObj instanceof GifDrawable) {
                // getData returns the GIF's source bytes, so the animation is written as-is
                // instead of being re-encoded from a single frame.
                outputStream.write(((GifDrawable) imageObj).getData());
            } else if (imageObj instanceof File) {
                byte[] bytes = getBytes((File) imageObj);
                outputStream.write(bytes);
            }


            outputStream.flush();
            // The stream is closed before the URI is built so the file is complete. The later
            // closeQuietly in finally then has no effect.
            outputStream.close();
            // The authority string must equal the FileProvider authority registered for the app,
            // and the files directory must be covered by its paths. Otherwise getUriForFile throws
            // IllegalArgumentException, which is caught below and turned into a toast and a null
            // return.
            Uri uri = FileProvider.getUriForFile(activity, "com.almevio.love.provider", file);
            if (isMultiSharing) {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            return shareIntent;
        } catch (Exception e) {
            // Any failure while creating or writing the file shows the exception message in a
            // toast and yields null; every caller checks for null before starting an activity.
            e.printStackTrace();
            Toast.makeText(activity, "unable to share due to " + e.getMessage() + "", Toast.LENGTH_SHORT).show();
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
        return null;
    }

    /**
     * Reads the whole file into memory in one array sized from file.length(). IOUtils.readFully
     * throws EOFException if fewer bytes than that are available, and the stream is closed either
     * way.
     */
    private static byte[] getBytes(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            IOUtils.readFully(in, bytes);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return bytes;
    }

    /**
     * Creating Image Uri
     *
     * @param bitmap
     * @return
     */
    private static Uri getUri(Context context, Bitmap bitmap) {
        // Writes the bitmap as a PNG into a hidden ".love" directory on external storage, which is
        // wiped first so only the newest file remains. It returns null if any step throws, which
        // setWhatsAppStatus reports with a toast.
        Uri uri = null;
        File file = null;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/.love/");
        if (dir.exists()) {
            deleteRecursive(dir);
        }
        dir.mkdirs();
        FileOutputStream outputStream = null;
        try {
            file = new File(dir, System.currentTimeMillis() + ".png");
            if (file.exists()) {
                file.delete();
            }
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // deleteOnExit only schedules deletion for a normal JVM exit; the wipe at the start of
            // the next call is what normally clears old files.
            file.deleteOnExit();
            uri = FileProvider.getUriForFile(context, "com.almevio.love.provider", file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
        return uri;
    }

    /**
     * Deletes depth-first, removing children before their parent, because File.delete fails on a
     * non-empty directory.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null on an I/O error, so the children are skipped and only the
            // delete of this entry is tried. The results of delete are ignored.
            if (fileOrDirectory.listFiles() != null) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Shares a remote image as a PNG with no target package and no permission check. A null intent
     * is ignored here because getShareIntent has already shown its own toast.
     */
    public static void shareImage(final Activity activity, final String imgUrl) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage("Processing...");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = Glide.with(activity).load(imgUrl).asBitmap().into(512, 512).get();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (bitmap == null) {
                                Toast.makeText(activity, "bitmap is null", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = getShareIntent(activity, bitmap, false);
                                if (intent != null) {
                                    activity.startActivity(Intent.createChooser(intent, "Share Picture"));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        }).start();
    }


    public static void shareImage(final Activity activity, final String packageName, final String uriPath) {
        // A null path is only logged, and nothing is shown to the user.
        if (uriPath == null) {
            System.out.println("null uri is given");
            return;
        }
        // A URL on SERVER maps to the same relative path under getFilesDir. For example, SERVER +
        // "img/a.png" becomes files/img/a.png. That file is shared directly only if it exists and
        // lies inside the files directory; otherwise the image is downloaded.
        File localFile = getLocalFile(activity, uriPath);
        if (localFile.exists() && isWithinDir(activity.getFilesDir(), localFile)) {
            shareFile(activity, packageName, localFile);
        } else {
            System.out.println(uriPath);
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
            dialog.setMessage(activity.getString(R.string.processing));
            dialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DrawableTypeRequest<String> rb = Glide.with(activity).load(uriPath);
                        // Unlike the two-argument shareOn, this test looks for ".gif" anywhere in
                        // the path. SIZE_ORIGINAL keeps full resolution, and
                        // DiskCacheStrategy.SOURCE caches the original download instead of a
                        // resized copy.
                        final Object bitmap = uriPath.contains(".gif") ? rb.asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get() : rb.asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        if (bitmap != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // The loaded image goes to the Object overload of shareOn,
                                    // which performs the storage-permission check before sharing.
                                    shareOn(activity, packageName, bitmap, false);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // On failure the dialog is closed on the UI thread. A toast appears only
                        // when the exception message contains "404".
                        if (e != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (e != null && e.getMessage() != null && e.getMessage().contains("404")) {
                                        Toast.makeText(activity, activity.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    }
                }
            }).start();
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test, so "files/../x"
     * is not counted as inside files. Adding the separator stops a sibling such as "/data/files2"
     * from matching base "/data/files". An IOException counts as outside.
     */
    private static boolean isWithinDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes every occurrence of SERVER from the URL and treats the rest as a path relative to
     * getFilesDir. A URL on another host keeps its whole string, so the resulting path normally
     * does not exist.
     */
    public static File getLocalFile(Context activity, String url) {
        if (url.contains(SERVER)) {
            url = url.replace(SERVER, "");
        }
        return new File(activity.getFilesDir(), url);
    }

    /**
     * Uses the same permission pattern as the Object overload of shareOn: request, park a listener
     * whose onGranted retries this call, or share if already granted. The file is shared as-is,
     * and the text comes from R.string.share_msg instead of the fetched data.
     */
    private static void shareFile(final Activity activity, final String packageName, final File file) {
        int permission = ActivityCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
        if (permission != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            listener = new PermissionListener() {
                @Override
                public void onPermissionDenied() {

                }

                @Override
                public void onPermissionDeniedForever() {
                    showStoragePermissionRationale(activity);
                }

                @Override
                public void onGranted() {
                    shareFile(activity, packageName, file);
                }
            };
        } else {
            final ProgressDialog dialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_DARK);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setMessage("Processing...");
            dialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) dialog.dismiss();
                                if (file == null) {
                                    Toast.makeText(activity, "File is null", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Uses the same authority as getShareIntent and getUri, so the
                                    // file must sit under a path the provider exposes.
                                    Uri uri = FileProvider.getUriForFile(activity, "com.almevio.love.provider", file);
                                    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity)
                                            .setType("image/*")
                                            .setStream(uri)
                                            .setText(activity.getString(R.string.share_msg))
                                            .setChooserTitle(R.string.share_image);

                                    // The package is set on the builder's own intent before
                                    // createChooserIntent, so the chooser wraps the restricted
                                    // intent.
                                    if (packageName != null && isPackageInstalled(packageName, activity)) {
                                        builder.getIntent().setPackage(packageName);
                                    }

                                    Intent intent = builder.createChooserIntent();
                                    // The read grant is added to the chooser intent so the chosen
                                    // app can open the content URI passed through setStream.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    if (intent != null) {
                                        activity.startActivity(intent);
                                    } else {
                                        Toast.makeText(activity, "Unable to launch share", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        dialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Callback for the storage-permission request: onGranted repeats the stored share,
     * onPermissionDenied does nothing in both listeners here, and onPermissionDeniedForever shows
     * showStoragePermissionRationale.
     */
    public interface PermissionListener {
        /**
         * callback method for granted permissions
         */
        void onGranted();

        /**
         * callback method when permissions are denied
         */
        void onPermissionDenied();

        /**
         * callback method when permissions are denied permanently
         */
        void onPermissionDeniedForever();
    }

    //permission listener will be called when user grants any of the permissions
    public static PermissionListener listener;

    /**
     * Shows a non-cancelable dialog for the case where storage permission was denied permanently.
     * Settings opens this app's details page, and Cancel only closes the dialog.
     */
    public static void showStoragePermissionRationale(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Permissions Required")
                .setMessage("You have forcefully denied some of the required permissions " +
                        "for this action. Please open settings, go to permissions and allow them.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package" scheme with the app's own package name points the details
                        // screen at this app.
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // NEW_TASK makes the settings screen open as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .create().show();

    }


    /**
     * Loads the image at 720x1280 on a worker thread, then on the UI thread scales it to the exact
     * display size and sets it as the wallpaper.
     */
    public static void setAsWallpaper(final Activity activity, final String imgUrl) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage("please wait...");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = Glide.with(activity).load(imgUrl).asBitmap().into(720, 1280).get();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap == null) {
                                Toast.makeText(activity, "Sorry! Unable to set wallpaper.", Toast.LENGTH_SHORT).show();
                            } else {
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                int displayWidth = displayMetrics.widthPixels;
                                int displayHeight = displayMetrics.heightPixels;
                                WallpaperManager wallpaperManager = WallpaperManager
                                        .getInstance(activity);
                                // createScaledBitmap stretches to the exact width and height
                                // without keeping the aspect ratio. On a 1080x2340 display, the
                                // loaded image is stretched to 1080x2340.
                                Bitmap setThis = Bitmap.createScaledBitmap(bitmap, displayWidth,
                                        displayHeight, true);
                                // The desired dimensions are set before setBitmap so the launcher
                                // gets a wallpaper sized to the screen.
                                wallpaperManager.suggestDesiredDimensions(displayWidth,
                                        displayHeight);
                                try {
                                    wallpaperManager.setBitmap(setThis);
                                    Toast.makeText(activity, "Setted as wallpaper", Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(activity, "Sorry! Unable to set wallpaper.", Toast.LENGTH_SHORT).show();
                                }
                                // Reached after setBitmap whether it succeeded or threw
                                // IOException.
                                dialog.dismiss();
                            }
                        }


                    });
                } catch (Exception e) {
                    // A failed load closes the dialog, and the toast is posted to the UI thread.
                    e.printStackTrace();
                    dialog.dismiss();
                    // toasts must be shown from the UI thread
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Sorry! Unable to set wallpaper.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Present on UI Thread.
     */
    public static boolean isUiThread() {
        // True only when the calling thread is the thread of the main Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }


    public static void launchRateUs(Activity activity) {
        try {
            // The market: scheme opens the store app. When no activity handles it,
            // ActivityNotFoundException triggers the web page for the same package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /**
     * Prefixes each array element with server, and a null array gives an empty list. With server
     * "s/" and ["a.png","b.png"] the result is ["s/a.png","s/b.png"]; optString turns a JSON null
     * into an empty string, giving just "s/".
     */
    public static ArrayList<String> getDataAsArrayList(String server, JSONArray arr) {

        ArrayList<String> arrayList = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                arrayList.add(server + arr.optString(i));
            }
        }
        return arrayList;

    }


    /**
     * Shares plain text through a chooser with no title.
     */
    public static void shareApp(Activity activity, String msg) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
        activity.startActivity(Intent.createChooser(sharingIntent, null));
    }

    /**
     * Opens the publisher's store search page, falling back to the web page when no app handles
     * the market: scheme.
     */
    public static void launchMoreApps(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExamplePublisher")));
        }
    }

    /**
     * Without an active connection the user gets a toast and no page opens. With one, the store
     * app is tried first and the web page is the fallback.
     */
    public static void openAppOnPlayStore(final Context activity, final String packageName) {
        if (!isInternetConnected(activity)) {
            Toast.makeText(activity, "Please enable your data connection.", Toast.LENGTH_SHORT).show();
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }


    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity, and that gives false. Any exception while starting the activity also gives false,
     * so true means startActivity returned normally.
     */
    public static boolean openApp(Context context, String packagename) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packagename);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


}
