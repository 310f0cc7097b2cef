/*
 * Connects a greeting list view to a GreetListService. The base list presenter gets its service
 * from createService, which also keeps it in a typed field so that clearList can empty that
 * service's list in place.
 */
package com.brimetia.aloapp.ui.greet.presenter;

import com.brimetia.aloapp.api.common.service.AbsBaseService;
import com.brimetia.aloapp.data.greet.service.GreetListService;
import com.brimetia.aloapp.presenters.commen.BaseListPresenter;
import com.brimetia.aloapp.ui.base.BaseView;
import com.brimetia.aloapp.ui.base.IBaseListView;

import quavarix.android.framework.data.user.model.GreetMessageModel;

public class GreetListPresenter extends BaseListPresenter<GreetMessageModel> {

    GreetListService greetListService;

    public GreetListPresenter(IBaseListView view) {
        super(view);
    }

    @Override
    protected AbsBaseService createService(BaseView view) {
        greetListService = new GreetListService(view);
        return greetListService;
    }

    /**
     * This needs createService to have run first, because until then the field is null.
     */
    public void clearList() {
        greetListService.getList().clear();
    }
}
