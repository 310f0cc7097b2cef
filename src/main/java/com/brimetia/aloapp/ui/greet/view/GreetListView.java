/*
 * Contract for a greeting list screen: the generic list callbacks for GreetMessageModel items plus
 * hooks to show one greeting and a user.
 */
package com.brimetia.aloapp.ui.greet.view;

import com.brimetia.aloapp.ui.base.IBaseListView;

import quavarix.android.framework.data.user.model.GreetMessageModel;
import quavarix.android.framework.data.user.model.UserModel;

public interface GreetListView extends IBaseListView<GreetMessageModel>{
    void showGreetMessage(GreetMessageModel model);
    void showUser(UserModel userModel);
}
