/*
 * Callbacks the contact list screen takes for refreshes, unread clearing and failures.
 */
package com.brimetia.aloapp.ui.contact;

import com.brimetia.aloapp.ui.base.BaseView;

public interface ContactListView extends BaseView {
    void refreshSessionList();

    void clearUnreadCount();

    void getSessionFailure();

    void refreshGreetMessages();
}
