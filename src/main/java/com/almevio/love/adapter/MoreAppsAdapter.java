/*
 * Turns a JSON array of app entries into list rows, each showing the entry's app_name, its
 * icon_url image loaded by Glide, and a badge when is_new is true.
 */
package com.almevio.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.almevio.love.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppsAdapter extends BaseAdapter {


    private Context context;
    private JSONArray appList;

    public MoreAppsAdapter(Context context, JSONArray appList) {
        this.context = context;
        this.appList = appList;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows instead of failing.
        return appList == null ? 0 : appList.length();
    }

    @Override
    public Object getItem(int i) {
        return appList.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its ID.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A row is inflated only when no recycled view is passed in; reused views are fully
            // rewritten below.
            view = LayoutInflater.from(context).inflate(R.layout.mapp_layout, null);
        }

        JSONObject app = (JSONObject) getItem(i);
        ImageView image = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.appName);
        View newBadge = view.findViewById(R.id.newimage);
        // The badge view is optional in the layout; when present it is set on every bind, since a
        // recycled row may carry the previous entry's state.
        if (newBadge != null && app.optBoolean("is_new", false)) {
            newBadge.setVisibility(View.VISIBLE);
        } else if (newBadge != null) {
            newBadge.setVisibility(View.GONE);
        }
        name.setText(app.optString("app_name"));
        // SOURCE disk caching keeps the originally downloaded icon data, so later binds can decode
        // it without fetching again.
        Glide.with(context).load(app.optString("icon_url")).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);

        return view;
    }
}
