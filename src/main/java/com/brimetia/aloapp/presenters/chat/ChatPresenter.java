/*
 * Chat screen presenter: it forwards user actions (loading, sending text, image, snap and
 * screen-capture messages, resending, cancelling, deleting, unpacking and downloading) to one
 * SessionMessageService and turns the service callbacks into ChatView calls. The service's
 * in-memory message list is shared by loadMessages, selectMessageById and initByGreetMessage. The
 * constructor registers the presenter on the default EventBus, and unregister() must be called to
 * detach it. Connector push events are parsed from JSON, dropped unless their session matches the
 * sessionId set by loadMessages, and then either fetch the new message or are posted again as
 * cancel or read events.
 */
package com.brimetia.aloapp.presenters.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.brimetia.aloapp.api.chat.SessionMessageService;
import com.brimetia.aloapp.api.common.service.BaseService;
import com.brimetia.aloapp.api.contact.ContactService;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageSnapImage;
import com.brimetia.aloapp.model.bean.InboxMessageSnapText;
import com.brimetia.aloapp.presenters.AbsPresenter;
import com.brimetia.aloapp.ui.chat.event.SendMessageSuccessEvent;
import com.brimetia.aloapp.ui.chat.view.ChatView;
import com.brimetia.live.connector.grpc.CuConnectorOuterClass;
import com.brimetia.live.liveshow.data.connector.ChatConnectorMessage;
import com.brimetia.live.liveshow.data.connector.ChatReadConnectorMessage;
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent;
import com.brimetia.live.liveshow.event.push.InboxMessageCancelEvent;
import com.brimetia.live.liveshow.event.push.InboxMessageReadEvent;
import com.google.gson.Gson;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import quavarix.android.framework.data.feed.model.FeedModel;
import quavarix.android.framework.data.user.model.GreetMessageModel;
import quavarix.android.framework.data.user.model.UserModel;
import quavarix.android.framework.logger.LoggerModuleInfo;
import quavarix.android.framework.sensorslog.SensorContext;

/**
 * 聊天页面控制层
 */
public class ChatPresenter extends AbsPresenter {

    /**
     * AbsPresenter's constructor injects this field before this class's field initializers run;
     * because it has no initializer, the injected value is not overwritten afterwards.
     */
    @Inject
    Context context;

    /**
     * Set only by loadMessages. Until then it is null, so connector messages for any non-null
     * session fail the filter in onEventMainThread.
     */
    String sessionId;
    ChatView chatView;
    /**
     * One service per presenter; its getList() is the message list read when computing scroll
     * positions and looking up messages by id.
     */
    SessionMessageService sessionMessageService = new SessionMessageService();
    ContactService contactService = ContactService.newInstance(null);

    /**
     * Registration happens here, so subscriber methods can receive events as soon as the object is
     * built. The default bus keeps the presenter reachable until unregister() is called.
     */
    public ChatPresenter(ChatView chatView) {
        this.chatView = chatView;
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取聊天数据
     *
     * @param user     UserModel
     * @param cursorId 游标
     * @param isReload 加载状态
     */
    public void loadMessages(final UserModel user, String cursorId, final boolean isReload) {
        // Set before the request, so pushes for this user pass the session filter even before the
        // first page arrives.
        sessionId = user.userId();
        // List size before this request; the non-reload branch of success uses it to compute the
        // scroll position.
        final int count = sessionMessageService.getList().size();
        sessionMessageService.getDataList(new BaseService.ServiceListResultCallback<InboxMessage>() {

            @Override
            public void nomore() {
                // Neither nomore nor failer adds messages; both only hide the keyboard.
                chatView.hideKeyboard();
            }

            @Override
            public void failer() {
                chatView.hideKeyboard();
            }

            @Override
            public void loading() {
            }

            @Override
            public void success(List<InboxMessage> result) {
                //显示隐藏的空消息View
                chatView.setupEmpty();
                chatView.addMessages(result);

                // A reload clears the input box instead of moving the list. Otherwise the
                // selection is result.size() minus the earlier size: for example, 35 and 20 give
                // position 15.
                if (isReload) {
                    chatView.clearInput();
                } else {
                    chatView.setListViewSelection(result.size() - count);
                }
            }

        }, user, cursorId);
    }


    public void sendPostReferer(FeedModel feedModel) {
        // sending and failure do nothing, so the view changes only when the send succeeds.
        sessionMessageService.sendPostRefererMessage(feedModel, new SessionMessageService.SendMessageCallback() {

            @Override
            public void sending() {
            }

            @Override
            public void success() {
                chatView.showEmptyView();
                chatView.showSnapCountDown();
                chatView.showMoreMenu();
            }

            @Override
            public void failure() {
            }
        });
    }

    /**
     * 发送文本消息
     *
     * @param text         文本内容
     * @param expiredTime  过期时间
     * @param refererExtra Payload
     */
    public void sendTextMessage(String sessionId, String text, String msearchId, String locateId, SensorContext contextSensorss,
                                Long expiredTime, LoggerModuleInfo loggerModuleInfo, String refererExtra) {
        // The second service argument is passed as null. sending shows the countdown and the more
        // menu, success shows the empty view, and failure hides it and shows the menu again.
        // sendScreenCapture, sendSnapText and sendImage follow the same callback pattern.
        sessionMessageService.sendTextMessage(sessionId, null, text, msearchId, locateId, contextSensorss, expiredTime, loggerModuleInfo, refererExtra, new SessionMessageService.SendMessageCallback() {

            @Override
            public void sending() {
                chatView.showSnapCountDown();
                chatView.showMoreMenu();
            }

            @Override
            public void success() {
                chatView.showEmptyView();
                chatView.showSnapCountDown();
            }

            @Override
            public void failure() {
                chatView.hideEmptyView();
                chatView.showSnapCountDown();
                chatView.showMoreMenu();
            }
        });
    }

    /**
     * 发送截屏消息
     */
    public void sendScreenCapture() {
        sessionMessageService.sendScreenCapture(new SessionMessageService.SendMessageCallback() {

            @Override
            public void sending() {
                chatView.showSnapCountDown();
                chatView.showMoreMenu();
            }

            @Override
            public void success() {
                chatView.showEmptyView();
                chatView.showSnapCountDown();
            }

            @Override
            public void failure() {
                chatView.hideEmptyView();
                chatView.showSnapCountDown();
                chatView.showMoreMenu();
            }
        });
    }

    /**
     * 发送阅后即焚文字
     */
    public void sendSnapText(String sessionId, String messageIdempotent, int text, String isVisible, String contextSensorss,
                             String expiredTime, SensorContext loggerModuleInfo, Long sensorssInfo, LoggerModuleInfo refererExtra, String stickerImage) {
        // Arguments are passed through in the same order, ending with the shared send callback.
        sessionMessageService.sendSnapTextMessage(sessionId, messageIdempotent, text, isVisible, contextSensorss, expiredTime, loggerModuleInfo, sensorssInfo, refererExtra, stickerImage, new SessionMessageService.SendMessageCallback() {

            @Override
            public void sending() {
                chatView.showSnapCountDown();
                chatView.showMoreMenu();
            }

            @Override
            public void success() {
                chatView.showEmptyView();
                chatView.showSnapCountDown();
            }

            @Override
            public void failure() {
                chatView.hideEmptyView();
                chatView.showSnapCountDown();
                chatView.showMoreMenu();
            }
        });

    }

    /**
     * 发送图片消息
     */
    public void sendImage(String sessionId, int smallImageUrl, String packedImageUrl, String largeImageUrl, String locateId, SensorContext moduleInfo,
                          Long expiredTime, LoggerModuleInfo loggerModuleInfo, String stickerImage) {
        // As in sendTextMessage, null is passed as the second service argument.
        sessionMessageService.sendImage(sessionId, null, smallImageUrl, packedImageUrl, largeImageUrl, locateId, moduleInfo, expiredTime, loggerModuleInfo, stickerImage, new SessionMessageService.SendMessageCallback() {

            @Override
            public void sending() {
                chatView.showSnapCountDown();
                chatView.showMoreMenu();
            }

            @Override
            public void success() {
                chatView.showEmptyView();
                chatView.showSnapCountDown();
            }

            @Override
            public void failure() {
                chatView.hideEmptyView();
                chatView.showSnapCountDown();
                chatView.showMoreMenu();
            }
        });
    }

    /**
     * 有新的消息来了
     *
     * @param messageId 消息id
     */
    public void onNewMessage(String messageId) {
        // A null or empty id is ignored. Otherwise the service fetches that message, and the
        // callback then refreshes the countdown and the menu.
        if (!TextUtils.isEmpty(messageId)) {
            sessionMessageService.getNewMessage(messageId, () -> {
                refreshChatView();
            });
        }
    }

    /**
     * 刷新画面
     */
    private void refreshChatView() {
        chatView.showSnapCountDown();
        chatView.showMoreMenu();
    }

    /**
     * 点击阅后即焚消息解压
     *
     * @param message 消息件
     */
    public void unpackText(InboxMessageSnapText message) {
        // The service unpacks the snap text; its completion callback only refreshes the countdown.
        sessionMessageService.unpackTextMessage(message, () -> {
            refreshMessages();
        });
    }

    /**
     * 解压阅后即焚消息后刷新
     */
    private void refreshMessages() {
        chatView.showSnapCountDown();
    }

    /**
     * 点击阅后即焚消息解压
     *
     * @param message 消息件
     */
    public void unpackImage(InboxMessageSnapImage message) {
        // The callback delivers the decoded bitmap together with its URL, and both are handed to
        // the view.
        sessionMessageService.unpackImageMessage(message, (bitmap, imageUrl) -> {
            showImage(bitmap, imageUrl);
        });
    }

    /**
     * 显示图片
     *
     * @param bitmap   位图
     * @param imageUrl 图片网络链接
     */
    private void showImage(Bitmap bitmap, String imageUrl) {
        chatView.showLoadedImage(bitmap, imageUrl);
    }

    /**
     * 保存阅后即焚图片消息
     * @param message 消息件
     */
    public void downloadSnapImage(InboxMessageSnapImage message) {
        // Progress is reported for each itemId as it happens; success shows a tip for that item.
        sessionMessageService.downloadSnapImageMessage(message, new SessionMessageService.DownloadImageMessageCallback() {

            @Override
            public void updateProgress(int progress, String itemId) {
                chatView.updateMessageStatus(progress, itemId);
            }

            @Override
            public void downloadSuccess(String itemId) {
                chatView.showTip(itemId);
            }
        });
    }

    public void cancelMessage(InboxMessage message) {
        // On success the view updates the message at the position the service reports; failure is
        // ignored.
        sessionMessageService.cancelMessage(message, new SessionMessageService.RemoveItemCallback() {

            @Override
            public void failure() {
            }

            @Override
            public void success(int position) {
                chatView.updateMessageProgress(message, position);
            }
        });
    }

    /**
     * 通过id查找消息并更新
     *
     * @param messageId
     */
    public void selectMessageById(String messageId) {
        // Linear scan that stops at the first item whose id matches. StringUtils.equals treats two
        // nulls as equal, so a null messageId matches the first item with a null id. If nothing
        // matches, the view is not touched.
        for (int i = 0; i < sessionMessageService.getList().size(); i++) {
            String itemId = sessionMessageService.getList().get(i).getItemId();
            if (StringUtils.equals(messageId, itemId)) {
                chatView.updateMessageProgress(sessionMessageService.getList().get(i), i);
                return;
            }
        }
    }

    /**
     * 消息阅后即焚
     *
     * @param messageId
     */
    public void destroyMessage(String messageId) {
        sessionMessageService.destroyMessage(messageId);
        chatView.showSnapCountDown();
    }

    /**
     * 从列表中移除消息
     * @param message
     */
    public void removeMessage(InboxMessage message) {
        // The snap check comes first, so a snap message that is also marked for deletion is
        // destroyed, not removed. On that path destroyMessage already shows the countdown, so it
        // is shown twice.
        if (message.isSnap()) {
            destroyMessage(message.getItemId());
        } else if (message.isDeleteMessage()) {
            sessionMessageService.removeMessageFromList(message);
        } else {
            sessionMessageService.cancelMessageFromList(message);
        }
        chatView.showSnapCountDown();
    }

    /**
     * 打开对话框 标记为读
     *
     * @param message
     */
    public void markRead(InboxMessage message) {
        sessionMessageService.markRead(message);
    }

    /**
     * 标记已接收
     *
     * @param messageId
     */
    public void markReceiver(List<String> messageId) {
        sessionMessageService.markReceiver(messageId);
        chatView.showSnapCountDown();
    }

    /**
     * 初始化进入聊天界面时的欢迎消息
     * @param greetMessageModel
     */
    public void initByGreetMessage(GreetMessageModel greetMessageModel) {
        // Seeds the service list from the greeting, then passes the whole list, not just the new
        // entries, to the view.
        sessionMessageService.initByGreetMessage(greetMessageModel);
        chatView.addMessages(sessionMessageService.getList());
    }

    /**
     * 重发消息
     *
     * @param message InboxMessage
     */
    public void resendMessage(final InboxMessage message, String msearchId, String locateId, String reportInfo, SensorContext context,
                              Long reportId, LoggerModuleInfo contextProvCityArea, String venueId) {
        // Unlike the send methods, failure here does not call showMoreMenu.
        sessionMessageService.resendMessage(message, msearchId, locateId, reportInfo, context, reportId, contextProvCityArea, venueId, new SessionMessageService.SendMessageCallback() {

            @Override
            public void sending() {
                chatView.showSnapCountDown();
                chatView.showMoreMenu();
            }

            @Override
            public void failure() {
                chatView.hideEmptyView();
                chatView.showSnapCountDown();
            }

            @Override
            public void success() {
                chatView.showEmptyView();
                chatView.showSnapCountDown();
            }
        });
    }

    /**
     * 获取session
     *
     * @param sessionId uid
     */
    public void loadSession(String sessionId) {
        // Both callbacks are empty, so this call never updates the view.
        contactService.getSession(sessionId, new BaseService.ServiceCallback() {
            @Override
            public void failer() {
            }

            @Override
            public void success() {
            }
        });
    }

    /**
     * 删除对话消息
     * @param message InboxMessage
     * @param publicMessageUniqueIdempotentKey messageId
     */
    public void deleteMessage(final InboxMessage message, String publicMessageUniqueIdempotentKey) {
        sessionMessageService.deleteMessage(message, publicMessageUniqueIdempotentKey, new SessionMessageService.RemoveItemCallback() {

            @Override
            public void failure() {
            }

            @Override
            public void success(int position) {
                chatView.updateMessageProgress(message, position);
            }
        });
    }

    /**
     * EventBus delivers this on the main thread. Empty bodies and any types other than the four
     * listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectorMessageEvent event) {
        String bodyStr = event.getMessage().getBody();
        Log.i("============== > body", bodyStr);
        if (TextUtils.isEmpty(bodyStr)) {
            return;
        }
        switch (event.getMessage().getType()) {
            case MessageNew:
            case MessageCancel:
            case MessageDestroy:
            case MessageRead:
                // The body is parsed here only to read the session id; dispatchConnectorMessage
                // parses it again for the type-specific fields.
                ChatConnectorMessage connectorMessage = new Gson().fromJson(bodyStr, ChatConnectorMessage.class);
                // TextUtils.equals is null-safe; a message whose session id differs from sessionId
                // is dropped.
                if (!TextUtils.equals(connectorMessage.getSessionId(), sessionId)) {
                    return;
                }
                dispatchConnectorMessage(event.getMessage());
                break;
        }
    }


    /**
     * New messages are fetched through onNewMessage. Cancel and destroy both become an
     * InboxMessageCancelEvent. Read notices carry a list of ids and become an
     * InboxMessageReadEvent. This class has no subscriber for the two posted events.
     */
    private void dispatchConnectorMessage(CuConnectorOuterClass.ConnectorMessage message) {
        String body = message.getBody();
        switch (message.getType()) {
            case MessageNew:
                ChatConnectorMessage connectorMessage = new Gson().fromJson(body, ChatConnectorMessage.class);
                onNewMessage(connectorMessage.getMessageId());
                break;
            case MessageCancel:
            case MessageDestroy:
                connectorMessage = new Gson().fromJson(body, ChatConnectorMessage.class);
                EventBus.getDefault().post(new InboxMessageCancelEvent(connectorMessage.getSessionId(), connectorMessage.getMessageId()));
                break;
            case MessageRead:
                ChatReadConnectorMessage connectorReadMessage = new Gson().fromJson(body, ChatReadConnectorMessage.class);
                EventBus.getDefault().post(new InboxMessageReadEvent(connectorReadMessage.getSessionId(), connectorReadMessage.getMessageIds()));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendMessageSuccessEvent event) {
        // Only the service list is updated here; the view is not refreshed from this handler.
        sessionMessageService.insertTheMessageAfterSendSuccessfully(event.getMessageList());
    }
}
