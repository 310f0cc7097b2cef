/*
 * Supplies rows for the received-greeting list. BaseListAdapter keeps the list data, and this
 * subclass only decides which row layout to build: a GreetListItemLayout wired to the list view
 * and to the list callbacks.
 */
package com.brimetia.aloapp.ui.greet.adapter;

import android.content.Context;

import com.brimetia.aloapp.ui.base.BaseListAdapter;
import com.brimetia.aloapp.ui.base.IBaseListView;
import com.brimetia.aloapp.ui.greet.layout.GreetListItemLayout;
import com.brimetia.aloapp.ui.greet.view.GreetListView;
import com.brimetia.aloapp.widget.commom.BaseListLayout;

import quavarix.android.framework.data.user.model.GreetMessageModel;

public class GreetAdapter extends BaseListAdapter<GreetMessageModel, GreetListView> {
    public GreetAdapter(Context context, GreetListView listView, IBaseListView<GreetMessageModel> baseListView) {
        super(context, listView, baseListView);
    }

    /**
     * The position is not used, so every row gets the same layout class.
     */
    @Override
    protected BaseListLayout<GreetMessageModel> createItemLayout(int position, GreetListView listView, IBaseListView<GreetMessageModel> baseListView) {
        return new GreetListItemLayout(context, listView, baseListView);
    }
}
