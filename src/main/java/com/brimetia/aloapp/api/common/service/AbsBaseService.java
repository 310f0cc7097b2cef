package com.brimetia.aloapp.api.common.service;

import java.util.ArrayList;
import java.util.List;

/**
 * A service that loads a list a page at a time and keeps every row loaded in one list, which the
 * screens show as it is. refreshAllData starts again from the first page.
 */
public abstract class AbsBaseService<T> extends BaseService {

    protected final List<T> list = new ArrayList<>();

    /**
     * Where the next page starts; null before the first page.
     */
    protected String nextCursor;

    protected boolean noMore;

    protected boolean loading;

    private int generation;

    /**
     * Loads the next page into the list. A call while a page is loading does nothing.
     */
    public void getDataList(final ServiceListResultCallback<T> callback, Object... params) {
        if (loading) {
            return;
        }
        if (noMore) {
            callback.nomore();
            return;
        }
        loading = true;
        callback.loading();
        final int requestGeneration = generation;
        requestPage(nextCursor, new PageCallback<T>() {
            @Override
            public void onPage(List<T> page, String cursor) {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                if (page != null) {
                    list.addAll(page);
                }
                nextCursor = cursor;
                noMore = cursor == null;
                callback.success(list);
                if (noMore) {
                    callback.nomore();
                }
            }

            @Override
            public void onFailure() {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                callback.failer();
            }
        }, params);
    }

    /**
     * Asks for the page that starts at cursor and hands it on with the cursor of the next page,
     * null after the last page.
     */
    protected abstract void requestPage(String cursor, PageCallback<T> callback, Object... params);

    public void refreshAllData() {
        generation++;
        list.clear();
        nextCursor = null;
        noMore = false;
        loading = false;
    }

    /**
     * Takes the row out of the list; services whose rows live on the server remove it there first.
     */
    public void removeItem(T item, ServiceCallback callback) {
        list.remove(item);
        callback.success();
    }

    public List<T> getList() {
        return list;
    }

    public interface PageCallback<T> {
        void onPage(List<T> page, String cursor);

        void onFailure();
    }
}
