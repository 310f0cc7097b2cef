package com.brimetia.aloapp.api.chat;

import com.brimetia.aloapp.model.bean.InboxMessageSnapImage;
import com.brimetia.live.liveshow.ui.feed.publish.UploadFileSensorModel;

import io.reactivex.functions.Consumer;

import quavarix.android.framework.logger.LoggerModuleInfo;
import quavarix.android.framework.sensorslog.SensorContext;

/**
 * Consumer for sendSnapImageMessage. It holds thirteen values fixed when it is built and passes
 * them, with the received value last, to _lambda$sendSnapImageMessage$4$SessionMessageService.
 */
public final class _$$Lambda$SessionMessageService$qBxeDVHdMHQxoq11BPRTZ0jhQOM implements Consumer {
    private final SessionMessageService f$0;
    private final String f$1;
    private final int f$2;
    private final String f$3;
    private final String f$4;
    private final String f$5;
    private final Long f$6;
    private final InboxMessageSnapImage f$7;
    private final SessionMessageService.SendMessageCallback f$8;
    private final LoggerModuleInfo f$9;
    private final UploadFileSensorModel f$10;
    private final String f$11;
    private final String f$12;
    private final SensorContext f$13;

    /**
     * seconds is a primitive int, so unlike the Integer countdownSeconds in SessionAPI it can
     * never be null here. A null Integer would fail while unboxing before this constructor runs.
     */
    public _$$Lambda$SessionMessageService$qBxeDVHdMHQxoq11BPRTZ0jhQOM(SessionMessageService sessionMessageService, String toUserId, int seconds, String state, String greetMessageId, String relatedPostId, Long popupMillis, InboxMessageSnapImage inboxMessageSnapImage, SessionMessageService.SendMessageCallback sendMessageCallback, LoggerModuleInfo loggerModuleInfo, UploadFileSensorModel uploadFileSensorModel, String trackingName, String trackingValue, SensorContext sensorContext) {
        this.f$0 = sessionMessageService;
        this.f$1 = toUserId;
        this.f$2 = seconds;
        this.f$3 = state;
        this.f$4 = greetMessageId;
        this.f$5 = relatedPostId;
        this.f$6 = popupMillis;
        this.f$7 = inboxMessageSnapImage;
        this.f$8 = sendMessageCallback;
        this.f$9 = loggerModuleInfo;
        this.f$10 = uploadFileSensorModel;
        this.f$11 = trackingName;
        this.f$12 = trackingValue;
        this.f$13 = sensorContext;
    }

    @Override
    public final void accept(Object obj) {
        // A non-String emission fails here with a ClassCastException.
        this.f$0._lambda$sendSnapImageMessage$4$SessionMessageService(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, (String) obj);
    }
}
