/*
 * Adapts MessageSession rows for the contact list and renders every row as a ContactItemLayout.
 * Each row's view type comes from its session's InboxSessionType, and the type count equals the
 * number of enum values, so every type code must fall below that count for ListView to accept it.
 * getView reuses a convert view only when it already is a ContactItemLayout, then binds the
 * session before initialising the views.
 */
package com.brimetia.aloapp.ui.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brimetia.aloapp.model.bean.MessageSession;
import com.brimetia.aloapp.ui.base.BaseListAdapter;
import com.brimetia.aloapp.ui.base.IBaseListView;
import com.brimetia.aloapp.ui.contact.ContactListView;
import com.brimetia.aloapp.ui.contact.layout.ContactItemLayout;
import com.brimetia.aloapp.widget.commom.BaseListLayout;
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType;
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionTypeKt;

public class ContactListAdapter extends BaseListAdapter<MessageSession, ContactListView> {

    public ContactListAdapter(Context context, ContactListView baseView, IBaseListView<MessageSession> baseListView) {
        super(context, baseView, baseListView);
    }

    @Override
    public int getItemViewType(int position) {
        // The session at this position must be non-null, because its type is read directly.
        MessageSession data = getItem(position);
        return InboxSessionTypeKt.getViewTypeCode(data.getType());
    }

    @Override
    public int getViewTypeCount() {
        return InboxSessionType.values().length;
    }

    @Override
    protected BaseListLayout<MessageSession> createItemLayout(int position, ContactListView baseView, IBaseListView<MessageSession> baseListView) {
        return new ContactItemLayout(context, baseView, baseListView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseListLayout<MessageSession> baseListLayout;
        if (convertView == null) {
            baseListLayout = new ContactItemLayout(context, baseView, listView);
        } else if (convertView instanceof ContactItemLayout) {
            baseListLayout = (BaseListLayout<MessageSession>) convertView;
        } else {
            baseListLayout = new ContactItemLayout(context, baseView, listView);
        }
        // Binding comes first, so initViews runs with this position's session already in place,
        // not a recycled row's.
        baseListLayout.bindData(getItem(position));
        baseListLayout.initViews();
        return baseListLayout;
    }
}
