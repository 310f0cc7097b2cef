/*
 * Lists Location entries, with a name and an address per row. The constructor keeps the caller's
 * list, or an empty one if given null. addLocations appends to the current list and setLocations
 * swaps it for a new one. Both ignore null and then notify the view. The list is held by
 * reference, so appending writes into the caller's own object.
 */
package com.brimetia.aloapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimetia.aloapp.R;

import java.util.ArrayList;
import java.util.List;

import quavarix.android.framework.data.location.Location;

public class LocationForFeedAdapter extends BaseAdapter {
    private List<Location> locations;
    private Context context;

    public LocationForFeedAdapter(Context context, List<Location> locations) {
        // Substituting an empty list means getCount never dereferences null.
        if (locations != null) {
            this.locations = locations;
        } else {
            this.locations = new ArrayList<>();
        }
        this.context = context;
    }

    public void addLocations(List<Location> locations) {
        if (locations != null) {
            // The view is notified only after the list has actually changed.
            this.locations.addAll(locations);
            super.notifyDataSetChanged();
        }
    }

    public void setLocations(List<Location> locations) {
        if (locations != null) {
            // Passing null leaves the old entries in place, so this cannot be used to clear the
            // list.
            this.locations = locations;
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_location_for_feed, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast holds because the list only ever contains Location objects.
        Location location = (Location) getItem(position);
        holder.addressView.setText(location.getAddress());
        holder.nameView.setText(location.getName());
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView addressView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.location_address_name);
            addressView = (TextView) view.findViewById(R.id.location_address);
        }
    }
}
