/*
 * Supplies rows for the sent-greeting list by building a SendGreetListItemLayout for each row,
 * while BaseListAdapter keeps handling the list data.
 */
package com.brimetia.aloapp.ui.greet.adapter;

import android.content.Context;

import com.brimetia.aloapp.ui.base.BaseListAdapter;
import com.brimetia.aloapp.ui.base.IBaseListView;
import com.brimetia.aloapp.ui.greet.layout.SendGreetListItemLayout;
import com.brimetia.aloapp.ui.greet.view.GreetListView;
import com.brimetia.aloapp.widget.commom.BaseListLayout;

import quavarix.android.framework.data.user.model.GreetMessageModel;

public class SendGreetAdapter extends BaseListAdapter<GreetMessageModel, GreetListView> {

    public SendGreetAdapter(Context context, GreetListView listView, IBaseListView<GreetMessageModel> baseListView) {
        super(context, listView, baseListView);
    }

    /**
     * Unlike GreetAdapter, the row layout gets only the context and the list callbacks, not the
     * GreetListView, and the position is ignored.
     */
    @Override
    protected BaseListLayout<GreetMessageModel> createItemLayout(int position, GreetListView listView, IBaseListView<GreetMessageModel> baseListView) {
        return new SendGreetListItemLayout(context, baseListView);
    }
}
