/*
 * Drives the list of sent greetings. createService builds a SendGreetListService for the view and
 * hands it to BaseListPresenter while saving it in a field, so clearList can later empty the list
 * that service holds.
 */
package com.brimetia.aloapp.ui.greet.presenter;

import com.brimetia.aloapp.api.common.service.AbsBaseService;
import com.brimetia.aloapp.data.greet.service.SendGreetListService;
import com.brimetia.aloapp.presenters.commen.BaseListPresenter;
import com.brimetia.aloapp.ui.base.BaseView;
import com.brimetia.aloapp.ui.base.IBaseListView;

import quavarix.android.framework.data.user.model.GreetMessageModel;

public class SendGreetListPresenter extends BaseListPresenter<GreetMessageModel> {

    private SendGreetListService sendGreetListService;

    public SendGreetListPresenter(IBaseListView view) {
        super(view);
    }

    @Override
    protected AbsBaseService createService(BaseView view) {
        sendGreetListService = new SendGreetListService(view);
        return sendGreetListService;
    }

    /**
     * Calling this before createService has run dereferences a null field.
     */
    public void clearList() {
        sendGreetListService.getList().clear();
    }
}
