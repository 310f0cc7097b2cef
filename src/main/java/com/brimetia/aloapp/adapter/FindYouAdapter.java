/*
 * Backs a list of user search results. setData appends users from a FindYouResult and merges its
 * map from user id to highlight text. getView binds each row's avatar, name, match label and
 * live-show icon. The name is highlighted only when the map has entries. Injector.inject in the
 * constructor fills both Context fields, and rows are inflated from mContext. Data only grows
 * until clear is called, and neither method notifies the list view itself.
 */
package com.brimetia.aloapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.beans.search.FindYouResult;
import com.brimetia.aloapp.inject.Injector;
import com.brimetia.aloapp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import quavarix.android.framework.data.common.model.ImageModel;
import quavarix.android.framework.data.user.model.UserModel;
import quavarix.android.framework.view.AHImageView;

public class FindYouAdapter extends BaseAdapter {
    @Inject
    Context mContext;

    private List<UserModel> users;
    @Inject
    Context context;

    private Map<String, String> highlightMap;

    public FindYouAdapter() {
        // Injection runs first, so mContext is set before any row can be inflated.
        Injector.inject(this);
        users = new ArrayList<>();
        highlightMap = new HashMap<>();
    }

    /**
     * Empties users and highlights, but the view only refreshes after notifyDataSetChanged is
     * called.
     */
    public void clear() {
        if (users != null) {
            users.clear();
        }
        if (highlightMap != null) {
            highlightMap.clear();
        }
    }

    /**
     * Appends rather than replaces, so successive results add up and duplicates are kept. A
     * highlight key that repeats overwrites the earlier entry. A null result, list or map is
     * skipped.
     */
    public void setData(FindYouResult result) {
        if (result != null) {
            if (result.list != null) {
                users.addAll(result.list);
            }
            if (result.highlightMap != null) {
                highlightMap.putAll(result.highlightMap);
            }
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserModel user = (UserModel) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row to it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_findyou_userlist, parent, false);
            holder.avatarView = (AHImageView) convertView.findViewById(R.id.user_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.matchView = (TextView) convertView.findViewById(R.id.macht_or_not);
            holder.liveShowIconView = (TextView) convertView.findViewById(R.id.live_show_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageModel imageModel = user.getAvatarImage();
        holder.avatarView.appLoad(imageModel, null);
        // Once any highlight exists, each name is looked up by the user's userId().
        if (highlightMap != null && highlightMap.size() > 0) {
            holder.nameView.setText(StringUtil.highlightMatch(user.getName(), highlightMap.get(user.userId())));
        } else {
            holder.nameView.setText(user.getName());
        }
        if (user.getMatch()) {
            holder.matchView.setVisibility(View.VISIBLE);

        } else {
            holder.matchView.setVisibility(View.GONE);
        }

        // This runs after the match check, so for a user with the live show open the match label
        // ends up hidden even when getMatch() is true.
        if(user.getOnlineShowOpen()){
            holder.liveShowIconView.setVisibility(View.VISIBLE);
            holder.matchView.setVisibility(View.GONE);
        }else{
            holder.liveShowIconView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached on the row with setTag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        AHImageView avatarView;
        TextView nameView;
        TextView matchView;
        TextView liveShowIconView;
    }
}
