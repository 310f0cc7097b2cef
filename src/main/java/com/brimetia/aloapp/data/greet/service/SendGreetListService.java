/*
 * Pages through the greets this user sent, in the same way as for received greets but over
 * GreetService's sent list. requestPage hands each page's rows and next cursor to the
 * PageCallback, or calls onFailure on an error result. removeItem drops an item from the inherited
 * list only in the onSuccess hook of its delete request. Only the constructor that takes a view
 * exists, and greetService must be injected before requestPage or removeItem run.
 */
package com.brimetia.aloapp.data.greet.service;

import com.brimetia.aloapp.api.common.service.AbsBaseService;
import com.brimetia.aloapp.beans.Result;
import com.brimetia.aloapp.ui.base.BaseView;

import javax.inject.Inject;

import quavarix.android.framework.data.user.model.GreetMessageModel;
import quavarix.android.framework.network.result.ListResult;
import quavarix.android.framework.network.result.ResultData;

/**
 * The greets this user sent, a page at a time.
 */
public class SendGreetListService extends AbsBaseService<GreetMessageModel> {

    @Inject
    GreetService greetService;

    public SendGreetListService(BaseView view) {
        setBaseView(view);
    }

    @Override
    protected void requestPage(String cursor, final PageCallback<GreetMessageModel> callback, Object... params) {
        greetService.getSendGreetList(cursor).enqueue(new ResultCallback<ListResult<GreetMessageModel>>() {
            @Override
            public void onData(ListResult<GreetMessageModel> data) {
                callback.onPage(data.getList(), data.getNextCursorId());
            }

            @Override
            public void onError(Result<ListResult<GreetMessageModel>> result) {
                // The error result is dropped, so the PageCallback learns only that the page
                // failed.
                callback.onFailure();
            }
        });
    }

    /**
     * Deletes the sent greet on the server, then takes it out of the list.
     */
    @Override
    public void removeItem(final GreetMessageModel item, final ServiceCallback callback) {
        greetService.deleteGreet(item.getItemId()).enqueue(new SimpleCallback<ResultData>(callback) {
            @Override
            protected void onSuccess(ResultData data) {
                list.remove(item);
            }
        });
    }
}
