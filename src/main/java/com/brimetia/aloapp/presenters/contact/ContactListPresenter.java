/*
 * Presenter for the message-session contact list. It adds session actions on top of the base list
 * flow: clearing unread counts, clearing greet unread state, storing a snap countdown and reading
 * another user's unread count. It holds two views. The IBaseListView passed to the base class gets
 * the list-loading callbacks. The ContactListView is told to refresh after an action succeeds.
 * Actions go through the ContactService made in createService, and greet actions go through a
 * separate GreetListService.
 */
package com.brimetia.aloapp.presenters.contact;

import com.brimetia.aloapp.api.common.service.AbsBaseService;
import com.brimetia.aloapp.api.common.service.BaseService;
import com.brimetia.aloapp.api.contact.ContactService;
import com.brimetia.aloapp.data.greet.service.GreetListService;
import com.brimetia.aloapp.model.bean.MessageSession;
import com.brimetia.aloapp.presenters.commen.BaseListPresenter;
import com.brimetia.aloapp.ui.base.BaseView;
import com.brimetia.aloapp.ui.base.IBaseListView;
import com.brimetia.aloapp.ui.contact.ContactListView;

public class ContactListPresenter extends BaseListPresenter<MessageSession> {

    private ContactListView listView2;

    private GreetListService greetService;

    /**
     * Assigned inside createService, which the base constructor calls before this class's field
     * initializers run. It keeps that value only because the field has no initializer.
     */
    private ContactService contactService;

    /**
     * iBaseListView goes to the base class and to createService. listView is kept for the refresh
     * requests made after actions succeed.
     */
    public ContactListPresenter(ContactListView listView, IBaseListView iBaseListView) {
        super(iBaseListView);
        listView2 = listView;
        greetService = new GreetListService();
    }

    @Override
    protected AbsBaseService createService(BaseView listView) {
        contactService = ContactService.newInstance(listView);
        return contactService;
    }

    @Override
    public void removeItem(MessageSession session) {
        contactService.removeItem(session,new BaseService.ServiceCallback(){
            @Override
            public void success() {
                listView2.refreshSessionList();
            }
            @Override
            public void failer() {

            }
        });
    }

    /**
     * The greet count held by contactService is cleared only after greetService reports success.
     * The view then refreshes the greet messages.
     */
    public void clearGreetUnread() {
        greetService.clearUnread(new BaseService.ServiceCallback() {
            @Override
            public void success() {
                contactService.clearGeetMessageCount();
                listView2.refreshGreetMessages();
            }

            @Override
            public void failer() {

            }
        });
    }

    /**
     * Delegates straight to contactService with no callback, so the caller gets no success or
     * failure signal.
     */
    public void saveSnapCountDown(String userId, int countDown) {
        contactService.saveSnapCountDownTime(userId, countDown);
    }

    /**
     * On success the session list is refreshed first, then the view clears its unread count.
     */
    public void clearUnread(String userId) {
        contactService.clearUnread(userId, new BaseService.ServiceCallback() {
            @Override
            public void success() {
                listView2.refreshSessionList();
                listView2.clearUnreadCount();
            }
            @Override
            public void failer() {

            }
        });
    }

    /**
     * Delegates to contactService for the given userId.
     */
    public int getOtherUnreadCount(String userId) {
      return   contactService.getOtherUnreadMessageCount(userId);
    }
}
