package com.brimetia.aloapp.ui.base;

/**
 * Registered on ScrollToLoadMoreListView through setScrollToLoadView. BaseListFragment implements
 * both paging and refresh through it.
 */
public interface ScrollToLoadView {

    void onLoadMore();

    void startRefresh();
}
