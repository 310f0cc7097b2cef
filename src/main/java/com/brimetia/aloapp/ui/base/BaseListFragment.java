/*
 * Base fragment for a pull-to-refresh list with scroll-to-load paging. onViewCreated wires the
 * subclass's views to the adapter and registers this fragment as the refresh and load-more
 * listener. initData then starts loading through the presenter. The presenter answers through the
 * IBaseListView methods, which update the adapter and stop the spinner and the list footer. The
 * adapter and presenter survive view recreation, while the views are rebuilt each time.
 */
package com.brimetia.aloapp.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brimetia.aloapp.fragment.BaseFragment;
import com.brimetia.aloapp.presenters.commen.BaseListPresenter;
import com.brimetia.aloapp.utils.UiUtils;
import com.brimetia.aloapp.widget.commom.ScrollToLoadMoreListView;

import java.util.List;

public abstract class BaseListFragment<T,E extends BaseView> extends BaseFragment
                                                             implements SwipeRefreshLayout.OnRefreshListener,IBaseListView<T>, ScrollToLoadView {

    protected BaseListAdapter<T,E> adapter;

    protected BaseListPresenter<T> presenter;

    protected SwipeRefreshLayout refreshLayout;

    protected ScrollToLoadMoreListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeping the adapter across view recreation gives the rebuilt list view its existing rows
        // back.
        if(adapter == null) {
            adapter = createAdapter();
        }

        refreshLayout = createRefreshLayout();

        listView = createListView();
        listView.setScrollToLoadView(this);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // The spinner's end position is 70 dp, converted to pixels for the current screen.
        refreshLayout.setProgressViewOffset(false, 0, UiUtils.dip2px(context, 70.0F));
        refreshLayout.setColorSchemeColors(0xFFFFC746);

        initData();
    }

    protected abstract SwipeRefreshLayout createRefreshLayout();

    protected abstract ScrollToLoadMoreListView createListView();

    /**
     * The first call creates the presenter and loads. Later calls, after the view is rebuilt,
     * reload through refreshData only when the adapter has no rows, so existing data is not
     * fetched again.
     */
    public void initData() {
        if(presenter == null) {
            presenter = createPresenter();
            presenter.loadData(getRequestParams());
        } else {
            if(adapter.isDataListEmpty()) {
                presenter.refreshData(getRequestParams());
            }
        }
    }

    protected abstract Object[] getRequestParams();

    protected abstract BaseListAdapter<T,E> createAdapter();

    protected abstract BaseListPresenter<T> createPresenter();

    @Override
    public void onLoadMore() {
        if (presenter != null) {
            presenter.loadData(getRequestParams());
        }
    }

    @Override
    public void showLoading() {
        listView.showLoadingFooter();
    }

    @Override
    public void onDataLoaded(List<T> dataList) {
        // Ignores results that arrive before an adapter exists.
        if (adapter == null) return;

        // The delivered list is assigned only while the adapter has no rows. Later deliveries just
        // trigger a redraw, so new rows appear only if they are already in the list the adapter
        // holds.
        if (adapter.isDataListEmpty()) {
            adapter.setDataList(dataList);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        listView.onLoadFinished();
    }

    @Override
    public void onNoMore() {
        listView.onLoadFinished();
        refreshLayout.setRefreshing(false);
        // BaseAdapter.isEmpty is getCount() == 0, so only an empty adapter is redrawn when no more
        // data comes.
        if(adapter.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getDataFailer() {
        listView.showLoadFailed();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (presenter != null) {
            presenter.refreshData(getRequestParams());
        }
    }

    @Override
    public void startRefresh() {
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void removeItem(T item) {
        presenter.removeItem(item);
    }

    @Override
    public void onItemRemoved() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isViewVisible() {
        return isVisible();
    }
}
