package com.brimetia.aloapp.api.chat;

import com.brimetia.aloapp.model.bean.InboxMessageImage;
import com.brimetia.live.liveshow.ui.feed.publish.UploadFileSensorModel;

import io.reactivex.functions.Consumer;

import quavarix.android.framework.logger.LoggerModuleInfo;
import quavarix.android.framework.sensorslog.SensorContext;

/**
 * Consumer for sendImageMessage. It holds twelve values fixed when it is built and passes them,
 * with the received value last, to _lambda$sendImageMessage$0$SessionMessageService.
 */
public final class _$$Lambda$SessionMessageService$jiS2IWasGz4BCXkQJYn8xT0ZtJc implements Consumer {
    private final SessionMessageService f$0;
    private final String f$1;
    private final String f$2;
    private final String f$3;
    private final String f$4;
    private final Long f$5;
    private final InboxMessageImage f$6;
    private final SessionMessageService.SendMessageCallback f$7;
    private final LoggerModuleInfo f$8;
    private final UploadFileSensorModel f$9;
    private final String f$10;
    private final String f$11;
    private final SensorContext f$12;

    /**
     * Argument order here matches the call order in accept. Objects are kept by reference, so
     * later changes to them are visible, but the reassigned caller variables are not.
     */
    public _$$Lambda$SessionMessageService$jiS2IWasGz4BCXkQJYn8xT0ZtJc(SessionMessageService sessionMessageService, String toUserId, String state, String greetMessageId, String relatedPostId, Long popupMillis, InboxMessageImage inboxMessageImage, SessionMessageService.SendMessageCallback sendMessageCallback, LoggerModuleInfo loggerModuleInfo, UploadFileSensorModel uploadFileSensorModel, String trackingName, String trackingValue, SensorContext sensorContext) {
        this.f$0 = sessionMessageService;
        this.f$1 = toUserId;
        this.f$2 = state;
        this.f$3 = greetMessageId;
        this.f$4 = relatedPostId;
        this.f$5 = popupMillis;
        this.f$6 = inboxMessageImage;
        this.f$7 = sendMessageCallback;
        this.f$8 = loggerModuleInfo;
        this.f$9 = uploadFileSensorModel;
        this.f$10 = trackingName;
        this.f$11 = trackingValue;
        this.f$12 = sensorContext;
    }

    @Override
    public final void accept(Object obj) {
        // A non-String emission fails here with a ClassCastException.
        this.f$0._lambda$sendImageMessage$0$SessionMessageService(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, (String) obj);
    }
}
