/*
 * A region picker list. Names ending in a space are grey section headers that cannot be clicked,
 * and every other row is white and clickable. Tapping a region sends its code and name back to the
 * hosting activity as RESULT_OK, then finishes the activity with a slide-out animation. A region
 * row hides its divider when the next entry is a header.
 */
package com.brimetia.aloapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.beans.region.Regions;

import java.util.List;

public class LocationListAdapter extends BaseAdapter {

    private List<Regions> regions;
    private LayoutInflater inflater;
    private Activity activity;

    public LocationListAdapter(Activity activity, List<Regions> regions) {
        this.activity = activity;
        this.regions = regions;
        // The inflater is created once from the activity and reused for every row.
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public Object getItem(int i) {
        return getRegion(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    /**
     * Relies on List.get, so an index outside the list throws.
     */
    public Regions getRegion(int index) {
        return regions.get(index);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_location_list, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.location_item_name);
            holder.lineView = view.findViewById(R.id.location_item_line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Names ending with a space are non-clickable section headers
        if (!regions.get(i).name.endsWith(" ")) {
            // Set to visible first because a recycled view may have had its divider hidden.
            holder.lineView.setVisibility(View.VISIBLE);

            // For ["A ", "Paris", "B "], the row for "Paris" hides its line because index 2 is a
            // header. The last row keeps its line because i < size-1 is false there.
            if ((i < regions.size() - 1 && regions.get(i + 1).name.endsWith(" "))) {
                holder.lineView.setVisibility(View.GONE);
            }

            view.setBackgroundColor(Color.WHITE);
            holder.nameView.setTextColor(0xff404040);
            // The listener reads clickedHolder.region when the click happens, so it sees the
            // region most recently bound to this recycled view.
            holder.region = regions.get(i);
            view.setClickable(true);
            view.setBackgroundColor(Color.WHITE);
            final ViewHolder clickedHolder = holder;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The code goes under "region" and the display name under "lastRegionName".
                    intent.putExtra("region", clickedHolder.region.code);
                    intent.putExtra("lastRegionName", clickedHolder.region.name);
                    activity.setResult(Activity.RESULT_OK, intent);
                    // The transition is set before finish so it applies to this activity's exit.
                    activity.overridePendingTransition(R.anim.right_out, R.anim.stop);
                    activity.finish();
                }
            });
        } else {
            view.setBackgroundColor(0xfff7f7f7);
            holder.lineView.setVisibility(View.GONE);
            holder.nameView.setTextColor(0xffa9a9a9);
            view.setClickable(false);
        }
        // The name is shown unchanged, including a header's trailing space.
        holder.nameView.setText(regions.get(i).name);
        return view;
    }

    public static class ViewHolder {
        public TextView nameView;
        public View lineView;
        public Regions region;
    }
}
