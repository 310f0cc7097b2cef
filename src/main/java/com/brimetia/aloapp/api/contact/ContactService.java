package com.brimetia.aloapp.api.contact;

import com.brimetia.aloapp.api.common.service.AbsBaseService;
import com.brimetia.aloapp.beans.Result;
import com.brimetia.aloapp.model.bean.MessageSession;
import com.brimetia.aloapp.model.dto.MessageSessionDTO;
import com.brimetia.aloapp.model.resultdata.ContactResultData;
import com.brimetia.aloapp.model.resultdata.ContactSessionResultData;
import com.brimetia.aloapp.ui.base.BaseView;
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType;
import com.brimetia.live.liveshow.store.LocalStore;
import com.brimetia.live.liveshow.ui.main.event.RefreshBottomTabUnreadCountEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import quavarix.android.framework.network.result.ResultData;

/**
 * The inbox's sessions, shared by every screen: newInstance hands out the one instance, and a
 * session's id is the id of the user it is with. The unread greet count goes to LocalStore, where
 * the inbox's greet row reads it, and the unread message count, which the badges and the push-off
 * prompt read; a loaded page refreshes the badges.
 */
public class ContactService extends AbsBaseService<MessageSession> {

    private static final int PAGE_SIZE = 21;

    private static ContactService instance;

    @Inject
    ContactAPI contactAPI;

    private int greetMessageCount;

    /**
     * The shared instance; a non-null view becomes the one it serves, and its list starts again
     * from the first page.
     */
    public static synchronized ContactService newInstance(BaseView view) {
        if (instance == null) {
            instance = new ContactService();
        }
        if (view != null) {
            instance.setBaseView(view);
            instance.refreshAllData();
        }
        return instance;
    }

    @Override
    protected void requestPage(String cursor, final PageCallback<MessageSession> callback, Object... params) {
        contactAPI.getSessionList(cursor, PAGE_SIZE).enqueue(new ResultCallback<ContactResultData>() {
            @Override
            public void onData(ContactResultData data) {
                if (data.greetMessageCount != null) {
                    greetMessageCount = data.greetMessageCount;
                    LocalStore.Companion.setGreetMessageCount(greetMessageCount);
                }
                if (data.messageCount != null) {
                    LocalStore.Companion.setChatUnreadCount(data.messageCount);
                }
                callback.onPage(toSessions(data.list), data.nextCursorId);
                EventBus.getDefault().post(new RefreshBottomTabUnreadCountEvent());
            }

            @Override
            public void onError(Result<ContactResultData> result) {
                callback.onFailure();
            }
        });
    }

    private static List<MessageSession> toSessions(List<MessageSessionDTO> list) {
        List<MessageSession> sessions = new ArrayList<>();
        if (list != null) {
            for (MessageSessionDTO dto : list) {
                sessions.add(new MessageSession(dto));
            }
        }
        return sessions;
    }

    public MessageSession getSessionFromList(String sessionId) {
        for (MessageSession session : list) {
            if (sessionId != null && sessionId.equals(session.getItemId())) {
                return session;
            }
        }
        return null;
    }

    /**
     * Reads the session from the server and puts it in place of the one held, or first in the list.
     */
    public void getSession(String sessionId, ServiceCallback callback) {
        contactAPI.getSession(sessionId).enqueue(new SimpleCallback<ContactSessionResultData>(callback) {
            @Override
            protected void onSuccess(ContactSessionResultData data) {
                for (MessageSession session : toSessions(data.list)) {
                    MessageSession held = getSessionFromList(session.getItemId());
                    if (held != null) {
                        list.set(list.indexOf(held), session);
                    } else {
                        list.add(0, session);
                    }
                }
            }
        });
    }

    /**
     * Deletes the session on the server, then takes it out of the list.
     */
    @Override
    public void removeItem(final MessageSession session, ServiceCallback callback) {
        contactAPI.deleteSession(session.getItemId()).enqueue(new SimpleCallback<ResultData>(callback) {
            @Override
            protected void onSuccess(ResultData data) {
                list.remove(session);
            }
        });
    }

    /**
     * Clears the session's unread count on the server and in the list.
     */
    public void clearUnread(final String sessionId, ServiceCallback callback) {
        contactAPI.clearUnread(sessionId).enqueue(new SimpleCallback<ResultData>(callback) {
            @Override
            protected void onSuccess(ResultData data) {
                MessageSession session = getSessionFromList(sessionId);
                if (session != null) {
                    session.setUnread(0);
                }
            }
        });
    }

    /**
     * The unread messages of every session but this one.
     */
    public int getOtherUnreadMessageCount(String sessionId) {
        int count = 0;
        for (MessageSession session : list) {
            if (session.getUnread() != null && !session.getItemId().equals(sessionId)) {
                count += session.getUnread();
            }
        }
        return count;
    }

    public int getGreetMessageCount() {
        return greetMessageCount;
    }

    /**
     * Received greets were read: the count and the greet row's unread go to 0.
     */
    public void clearGeetMessageCount() {
        greetMessageCount = 0;
        LocalStore.Companion.setGreetMessageCount(0);
        for (MessageSession session : list) {
            if (session.getType() == InboxSessionType.GreetPlaceholderSession) {
                session.setUnread(0);
            }
        }
    }

    /**
     * Keeps the snap countdown chosen in a chat, so the next chat with that user starts with it.
     */
    public void saveSnapCountDownTime(String sessionId, int countDown) {
        MessageSession session = getSessionFromList(sessionId);
        if (session != null) {
            session.setSnapCountdownSeconds(countDown);
        }
    }
}
