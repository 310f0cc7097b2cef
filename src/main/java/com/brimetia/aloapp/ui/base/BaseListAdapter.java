/*
 * ListView adapter over a caller-supplied list. The subclass builds each row as a BaseListLayout,
 * and every getView call binds the row to its item. The adapter keeps a reference to the list, not
 * a copy, so later changes to that list show after notifyDataSetChanged.
 */
package com.brimetia.aloapp.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brimetia.aloapp.widget.commom.BaseListLayout;

import java.util.List;

public abstract class BaseListAdapter<T,E extends BaseView> extends BaseAdapter {

    protected Context context;

    protected E baseView;

    /**
     * Null until setDataList is called. getCount, getItem and isDataListEmpty all treat null as an
     * empty list.
     */
    protected List<T> dataList;

    protected IBaseListView<T> listView;

    public BaseListAdapter(Context context, E baseView, IBaseListView<T> listView) {
        this.context = context;
        this.baseView = baseView;
        this.listView = listView;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    /**
     * Requires that a list has been set. It empties that shared list, so every holder of the same
     * reference sees it empty.
     */
    public void clearDataList() {
        this.dataList.clear();
    }

    public boolean isDataListEmpty() {
        return dataList == null || dataList.size() == 0;
    }

    @Override
    public int getCount() {
        return  dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null only when no list is set. A position past the end throws from List.get.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseListLayout listLayout;
        // A recycled view is reused as it is, so createItemLayout only sees the position of the
        // row the layout was first built for. The layout cannot depend on that position.
        if (convertView == null) {
             listLayout = createItemLayout(position, baseView, listView);
            convertView = listLayout;
        } else {
            listLayout= (BaseListLayout) convertView ;
        }
        // Binding and initViews both run on every call, recycled rows included, and initViews
        // always runs after the new item is bound.
        listLayout.bindData(getItem(position));
        listLayout.initViews();
        return convertView;
    }

    protected abstract  BaseListLayout<T> createItemLayout(int position, E baseViewView, IBaseListView<T> listView);
}
