/*
 * Carries the arguments of one snap-image send so that a later asynchronous step can complete it.
 * The constructor stores the service, the recipient, the countdown seconds, the send context and
 * the logging objects. accept passes them, in constructor order without the service, to
 * sessionMessageService.sendSnapImageFile, and appends the received value cast to String.
 */
package com.brimetia.aloapp.api.chat;

import com.brimetia.aloapp.model.bean.InboxMessageSnapImage;
import com.brimetia.live.liveshow.ui.feed.publish.UploadFileSensorModel;

import io.reactivex.functions.Consumer;

import quavarix.android.framework.logger.LoggerModuleInfo;
import quavarix.android.framework.sensorslog.SensorContext;

/**
 * Consumer for sendSnapImageMessage. It holds thirteen values fixed when it is built and passes
 * them, with the received value last, to sendSnapImageFile.
 */
public final class SendSnapImageConsumer implements Consumer {
    private final SessionMessageService sessionMessageService;
    private final String toUserId;
    /**
     * An int, so the countdown is always present, unlike popupMillis, which is a Long and may be
     * null.
     */
    private final int seconds;
    private final String state;
    private final String greetMessageId;
    private final String relatedPostId;
    private final Long popupMillis;
    private final InboxMessageSnapImage message;
    private final SessionMessageService.SendMessageCallback callback;
    private final LoggerModuleInfo loggerModuleInfo;
    private final UploadFileSensorModel sensorModel;
    private final String chatSource;
    private final String relationship;
    private final SensorContext sensorContext;

    /**
     * Only stores references, without checking for null or copying anything.
     */
    public SendSnapImageConsumer(SessionMessageService sessionMessageService, String toUserId, int seconds, String state, String greetMessageId, String relatedPostId, Long popupMillis, InboxMessageSnapImage inboxMessageSnapImage, SessionMessageService.SendMessageCallback sendMessageCallback, LoggerModuleInfo loggerModuleInfo, UploadFileSensorModel uploadFileSensorModel, String chatSource, String relationship, SensorContext sensorContext) {
        this.sessionMessageService = sessionMessageService;
        this.toUserId = toUserId;
        this.seconds = seconds;
        this.state = state;
        this.greetMessageId = greetMessageId;
        this.relatedPostId = relatedPostId;
        this.popupMillis = popupMillis;
        this.message = inboxMessageSnapImage;
        this.callback = sendMessageCallback;
        this.loggerModuleInfo = loggerModuleInfo;
        this.sensorModel = uploadFileSensorModel;
        this.chatSource = chatSource;
        this.relationship = relationship;
        this.sensorContext = sensorContext;
    }

    @Override
    public final void accept(Object obj) {
        this.sessionMessageService.sendSnapImageFile(this.toUserId, this.seconds, this.state, this.greetMessageId, this.relatedPostId, this.popupMillis, this.message, this.callback, this.loggerModuleInfo, this.sensorModel, this.chatSource, this.relationship, this.sensorContext, (String) obj);
    }
}
