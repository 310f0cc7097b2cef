/*
 * Connects a list screen to a paged data service. The subclass supplies the service. loadData
 * forwards each service outcome to the matching IBaseListView callback, refreshData resets the
 * service before loading, and removeItem reports success through onItemRemoved. The service, not
 * the presenter, holds the list that getList exposes.
 */
package com.brimetia.aloapp.presenters.commen;

import com.brimetia.aloapp.api.common.service.AbsBaseService;
import com.brimetia.aloapp.api.common.service.BaseService;
import com.brimetia.aloapp.presenters.AbsPresenter;
import com.brimetia.aloapp.ui.base.BaseView;
import com.brimetia.aloapp.ui.base.IBaseListView;

import java.util.List;

public abstract class BaseListPresenter<T> extends AbsPresenter {

    protected AbsBaseService<T> service;

    protected IBaseListView<T> listView;

    /**
     * createService runs before this.listView is assigned, so an override must work from its
     * parameter. It cannot rely on this.listView or on fields its own constructor sets later.
     */
    public BaseListPresenter(IBaseListView listView) {
        service = createService(listView);
        this.listView = listView;
    }

    public void loadData(final Object... params) {
        service.getDataList(new BaseService.ServiceListResultCallback<T>() {
            @Override
            public void success(List<T> list) {
                listView.onDataLoaded(list);
            }

            @Override
            public void failer() {
                listView.getDataFailer();
            }

            @Override
            public void nomore() {
                listView.onNoMore();
            }

            @Override
            public void loading() {
                listView.showLoading();
            }
        }, params);
    }

    public void refreshData(Object... params) {
        // refreshAllData is called before loadData, so the new request is issued against the
        // service after its reset.
        service.refreshAllData();
        loadData(params);
    }

    protected abstract AbsBaseService createService(BaseView listView);

    public void removeItem(T item) {
        service.removeItem(item, new BaseService.ServiceCallback() {
            @Override
            public void success() {
                listView.onItemRemoved();
            }

            @Override
            public void failer() {

            }
        });
    }

    public List<T> getList() {
        // service is assigned in the constructor, so null is returned only when createService
        // returned null.
        return service == null ? null : service.getList();
    }
}
