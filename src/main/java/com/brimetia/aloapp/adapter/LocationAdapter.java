/*
 * Lists location names, one row each with a text view and a sign icon. A name ending in "*" shows
 * the icon, and the star is stripped before the name is displayed. The list passed to the
 * constructor is kept by reference, so later edits to it appear after the view is notified.
 */
package com.brimetia.aloapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.inject.Injector;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> locations;

    public LocationAdapter(Context context, ArrayList<String> locationName, ArrayList<String> isLocate) {
        Injector.inject(this);
        locations = locationName;
        this.context = context;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int i) {
        return locations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.act_loaction_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The name is read again from the list rather than from getItem, which returns the same
        // element.
        String name = locations.get(i);
        // A trailing "*" marks the entry that shows the sign icon
        if (name.endsWith("*")) {
            holder.signView.setVisibility(View.VISIBLE);
            // Only one trailing star is removed: "Home*" shows as "Home", and "Home**" shows as
            // "Home*".
            name = name.substring(0, name.length() - 1);
        } else {
            // Reset explicitly because a recycled row may still have the icon visible from an
            // earlier entry.
            holder.signView.setVisibility(View.GONE);
        }
        holder.nameView.setText(name);
        return view;
    }

    class ViewHolder {
        TextView nameView;
        ImageView signView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.location_item_name);
            signView = (ImageView) view.findViewById(R.id.location_item_sign);
        }
    }
}
