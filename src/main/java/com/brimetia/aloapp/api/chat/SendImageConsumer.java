/*
 * Carries the arguments of one image send so that a later asynchronous step can complete it. The
 * constructor stores the session service, the recipient, the send context and the logging objects.
 * accept then calls sessionMessageService.sendImageFile with all of them, in constructor order
 * without the service, and appends the received value cast to String as the final argument.
 */
package com.brimetia.aloapp.api.chat;

import com.brimetia.aloapp.model.bean.InboxMessageImage;
import com.brimetia.live.liveshow.ui.feed.publish.UploadFileSensorModel;

import io.reactivex.functions.Consumer;

import quavarix.android.framework.logger.LoggerModuleInfo;
import quavarix.android.framework.sensorslog.SensorContext;

/**
 * Consumer for sendImageMessage. It holds twelve values fixed when it is built and passes them,
 * with the received value last, to sendImageFile.
 */
public final class SendImageConsumer implements Consumer {
    private final SessionMessageService sessionMessageService;
    private final String toUserId;
    private final String state;
    private final String greetMessageId;
    private final String relatedPostId;
    private final Long popupMillis;
    private final InboxMessageImage message;
    private final SessionMessageService.SendMessageCallback callback;
    private final LoggerModuleInfo loggerModuleInfo;
    private final UploadFileSensorModel sensorModel;
    private final String chatSource;
    private final String relationship;
    private final SensorContext sensorContext;

    /**
     * Only stores references, without checking for null or copying anything.
     */
    public SendImageConsumer(SessionMessageService sessionMessageService, String toUserId, String state, String greetMessageId, String relatedPostId, Long popupMillis, InboxMessageImage inboxMessageImage, SessionMessageService.SendMessageCallback sendMessageCallback, LoggerModuleInfo loggerModuleInfo, UploadFileSensorModel uploadFileSensorModel, String chatSource, String relationship, SensorContext sensorContext) {
        this.sessionMessageService = sessionMessageService;
        this.toUserId = toUserId;
        this.state = state;
        this.greetMessageId = greetMessageId;
        this.relatedPostId = relatedPostId;
        this.popupMillis = popupMillis;
        this.message = inboxMessageImage;
        this.callback = sendMessageCallback;
        this.loggerModuleInfo = loggerModuleInfo;
        this.sensorModel = uploadFileSensorModel;
        this.chatSource = chatSource;
        this.relationship = relationship;
        this.sensorContext = sensorContext;
    }

    @Override
    public final void accept(Object obj) {
        this.sessionMessageService.sendImageFile(this.toUserId, this.state, this.greetMessageId, this.relatedPostId, this.popupMillis, this.message, this.callback, this.loggerModuleInfo, this.sensorModel, this.chatSource, this.relationship, this.sensorContext, (String) obj);
    }
}
