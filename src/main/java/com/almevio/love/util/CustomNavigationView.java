/*
 * Implements a navigation drawer panel that shows social links and a grid of other apps fetched
 * from a promo server. init inflates the layout and wires the three social buttons. Their handlers
 * close the drawer through the field that loadMoreApps sets, so loadMoreApps has to run before any
 * of them is clicked. loadMoreApps fetches a JSON array on a background task, removes this app's
 * own package, shows the grid and caches the list under the "more" preference. When the fetch
 * fails it falls back to that cached list. A grid click launches the chosen app if it opens, and
 * otherwise sends the user to its store page.
 */
package com.almevio.love.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.almevio.love.R;
import com.almevio.love.adapter.MoreAppsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomNavigationView extends NavigationView implements AdapterView.OnItemClickListener
{

    /**
     * Set by loadMoreApps and null until then.
     */
    private DrawerLayout drawerLayout;
    /**
     * Built in onPostExecute; onItemClick ignores clicks while it is still null.
     */
    private MoreAppsAdapter moreAppsAdapter;

    public CustomNavigationView(Context context)
    {
        super(context);
        init();
    }

    public CustomNavigationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CustomNavigationView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this; the layout is inflated with this view as its parent, so the
     * buttons found below belong to it.
     */
    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.moreapps, this);
        findViewById(R.id.facebook).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                facebook(v);
            }
        });
        findViewById(R.id.twitter).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                twitter(v);
            }
        });
        findViewById(R.id.gplus).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gplus(v);
            }
        });
    }

    private void facebook(View v)
    {
        drawerLayout.closeDrawer(Gravity.START);
        try
        {
            // setPackage limits the intent to the Facebook app, so when that app is absent
            // startActivity throws ActivityNotFoundException and the browser fallback runs.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(getContext(), "ExampleStudio.apps"))); //Trys to make intent with FB's URI
            intent.setPackage("com.facebook.katana");  //Works if the FB is installed
            getContext().startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplequotes/"))); //Opens the page in a browser
        }
        // The boolean argument logs this as a timed Flurry event; it is logged whether or not an
        // activity opened.
        FlurryAgent.logEvent("NAV_FACEBOOK_CLICKED", true);
    }

    public String getFacebookPageURL(Context context, String fbPageId)
    {
        PackageManager packageManager = context.getPackageManager();
        String FACEBOOK_URL;

        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // selects the https URL.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            boolean isEnabled = packageManager.getApplicationInfo("com.facebook.katana", 0).enabled;
            if (isEnabled)
            {
                if (versionCode >= 3002850)
                {
                    //newer versions of fb app
                    FACEBOOK_URL = "fb://facewebmodal/f?href=https://www.facebook.com/"+fbPageId+"/";
                }
                else
                {
                    //older versions of fb app
                    FACEBOOK_URL = "fb://page/"+fbPageId;
                }
            }
            else
            {
                //fb app is disabled
                FACEBOOK_URL = "https://www.facebook.com/"+fbPageId+"/";
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            //facebook is not installed
            FACEBOOK_URL = "https://www.facebook.com/"+fbPageId+"/";
        }
        return FACEBOOK_URL;
    }

    private void twitter(View v)
    {
        drawerLayout.closeDrawer(Gravity.START);
        try
        {
            // With no app able to open the link, the exception is swallowed and the event is still
            // logged.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStudio")));
        }
        catch (ActivityNotFoundException e)
        {
        }
        FlurryAgent.logEvent("NAV_TWITTER_CLICKED", true);
    }

    private void gplus(View v)
    {
        drawerLayout.closeDrawer(Gravity.START);
        try
        {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/u/0/000000000000000000000")));
        }
        catch (ActivityNotFoundException e)
        {
        }
        FlurryAgent.logEvent("NAV_GPLUS_CLICKED", true);
    }

    /**
     * The drawer is stored first because both the click handlers and the first-run open in
     * onPostExecute use it.
     */
    public void loadMoreApps(final DrawerLayout drawerLayout)
    {
        this.drawerLayout = drawerLayout;
        final Context context = getContext();
        AsyncTask<Void, Void, JSONArray> asyncTask = new AsyncTask<Void, Void, JSONArray>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // The section stays hidden until onPostExecute has a list to show.
                findViewById(R.id.moreAppsLayout).setVisibility(GONE);
            }

            @Override
            protected JSONArray doInBackground(Void... params)
            {
                JSONArray jsonArray = null;
                try
                {
                    // Appending the current time in milliseconds makes each request URL distinct.
                    HttpConnector connector = new HttpConnector("http://apps.promo-host.example/adlist.php?time="+System.currentTimeMillis());
                    // On failure fetchData returns the text "time out", which the JSONArray
                    // constructor rejects, so jsonArray stays null and onPostExecute takes the
                    // cached branch.
                    String res = connector.fetchData(context);
                    jsonArray = new JSONArray(res);
                }
                catch (Exception e)
                {
                }
                return jsonArray;
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray)
            {
                super.onPostExecute(jsonArray);
                if(jsonArray != null)
                {
                    JSONArray otherApps = new JSONArray();
                    try
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            // A non-object entry makes optJSONObject return null and throws here;
                            // the catch then skips the assignment below, so the unfiltered list is
                            // shown and cached.
                            if (!jsonArray.optJSONObject(i).optString("pkg").equals(getContext().getPackageName()))
                            {
                                otherApps.put(jsonArray.optJSONObject(i));
                            }
                        }
                        jsonArray = otherApps;
                    }catch (Exception e){}
                    View moreAppsLayout = findViewById(R.id.moreAppsLayout);
                    moreAppsLayout.setVisibility(VISIBLE);
                    GridView grid = (GridView) moreAppsLayout.findViewById(R.id.grid);
                    moreAppsAdapter = new MoreAppsAdapter(getContext(), jsonArray);
                    grid.setAdapter(moreAppsAdapter);
                    grid.setOnItemClickListener(CustomNavigationView.this);

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // The cache written here is what the failure branch reads on a later run.
                    pref.edit().putString("more", jsonArray.toString()).apply();

                    // isFirstTime defaults to true, so the drawer opens by itself only after the
                    // first successful load, and the flag is cleared before opening it.
                    if(pref.getBoolean("isFirstTime", true))
                    {
                        pref.edit().putBoolean("isFirstTime", false).apply();
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
                else
                {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // Without an earlier successful load nothing is cached, and the section stays
                    // hidden.
                    if(pref.contains("more"))
                    {
                        try
                        {
                            jsonArray = new JSONArray(pref.getString("more", "[]"));
                            View moreAppsLayout = findViewById(R.id.moreAppsLayout);
                            moreAppsLayout.setVisibility(VISIBLE);
                            GridView grid = (GridView) moreAppsLayout.findViewById(R.id.grid);
                            moreAppsAdapter = new MoreAppsAdapter(getContext(), jsonArray);
                            grid.setAdapter(moreAppsAdapter);
                            grid.setOnItemClickListener(CustomNavigationView.this);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        };
        // From API 11 on, the thread-pool executor lets this task run alongside other AsyncTasks
        // instead of waiting in the serial queue; older versions only have execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            asyncTask.execute((Void) null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(moreAppsAdapter != null)
        {
            JSONObject jsonObject = (JSONObject) moreAppsAdapter.getItem(position);
            String pkg = jsonObject.optString("pkg");
            // Evaluation short-circuits: if the package is not installed, the store page opens
            // directly; if it is installed but openApp returns false, the store page opens as
            // well.
            if(!Util.isPackageInstalled(pkg, getContext()) || !openApp(getContext(), pkg))
            {
                openAppOnPlayStore(getContext(), jsonObject.optString("pkg", pkg));
            }
        }
    }

    /**
     * Shows a toast instead when there is no connection. It tries the market: scheme first and
     * falls back to the web store URL when no app handles that scheme.
     */
    public static void openAppOnPlayStore(Context activity, String app_package_name)
    {
        if (!isInternetConnected(activity))
        {
            Toast.makeText(activity, "Please enable your data connection.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            try
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + app_package_name)));
            }
            catch (android.content.ActivityNotFoundException anfe)
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + app_package_name)));
            }
        }
    }

    /**
     * Returns false when the package has no launcher intent or when starting it throws, and true
     * once the activity is started.
     */
    public static boolean openApp(Context context, String packageName)
    {
        PackageManager manager = context.getPackageManager();
        try
        {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null)
            {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns true only when the active network is connected; no network or a network that is
     * still connecting gives false.
     */
    public static boolean isInternetConnected(Context activity)
    {

        NetworkInfo info = ((ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (info == null)
            return false;

        if (info.isConnected())
            return true;

        if (info.isConnectedOrConnecting())
        {
        }
        return false;
    }

    /**
     * Returns the view with id bottomp from the inflated layout, or null if it is not there.
     */
    public View getBottomPanel()
    {
        return findViewById(R.id.bottomp);
    }

}
