/*
 * Declares what a chat screen offers its presenter: adding, removing, refreshing and resending
 * messages; updating a message's status, progress or image bitmap; toggling the empty view,
 * keyboard, input and more-menu; scrolling; and reporting posts, tips and closing. Two getters let
 * the caller read back the snap message and the last loaded bitmap.
 */
package com.brimetia.aloapp.ui.chat.view;

import android.graphics.Bitmap;

import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageImage;
import com.brimetia.aloapp.model.resultdata.MessagePostModel;
import com.brimetia.aloapp.ui.base.BaseView;

import java.util.List;

import quavarix.android.framework.data.user.model.UserModel;

public interface ChatView extends BaseView {
    void showUserInfo(UserModel userModel);

    void addMessage(InboxMessage message);

    /**
     * Unlike the neighbouring updates, this one finds the message by its sequence string rather
     * than by the message object.
     */
    void updateMessageStatus(int status, String sequence);

    void updateMessageProgress(InboxMessage inboxMessage, int progress);

    void updateMessageState(InboxMessage inboxMessage, boolean b);

    void setImageMessageBitmap(InboxMessageImage inboxMessageImage, Bitmap bitmap);

    void addMessages(List<InboxMessage> list);

    void onMessagePosted(MessagePostModel result);

    void removeMessage(InboxMessage message);

    void setupEmpty();

    void showEmptyView();

    void hideKeyboard();

    void hideEmptyView();

    void showSnapCountDown();

    void clearInput();

    InboxMessage getSnapMessage();

    void showImageUrl(String url);

    void resendMessage(InboxMessage message);

    void showLoadedImage(Bitmap bm, String causeStr);

    Bitmap getLoadedBitmap();

    void showMoreMenu();

    void dismissMoreMenu();

    void refreshMessages();

    void setListViewSelection(int size);

    void scrollListToEnd();

    void finishChat();

    void showTip(String tipStr);
}
