/*
 * Callbacks a list screen gets from BaseListPresenter, one per service outcome, plus removeItem
 * for deletions.
 */
package com.brimetia.aloapp.ui.base;

import java.util.List;

/**
 *
 * 基础列表View，继承BaseView
 *
 */
public interface IBaseListView<T> extends BaseView {

    /**
     * 开始显示加载动画
     */
    void showLoading();

    /**
     * 数据加载完成
     */
    void onDataLoaded(List<T> dataList);

    /**
     * 数据加载完毕，没有更多数据了
     */
    void onNoMore();

    /**
     * 加载数据失败回调的接口
     */
    void getDataFailer();

    /**
     * 当列表项被删除的时候执行
     */
    void onItemRemoved();

    /**
     * BaseListFragment passes the item to its presenter, and the result comes back through
     * onItemRemoved.
     */
    void removeItem(T item);
}
