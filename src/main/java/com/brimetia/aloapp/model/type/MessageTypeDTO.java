/*
 * String identifiers for the content kinds an inbox message can carry, such as text, images,
 * audio, location, rich and burn-after-reading variants, notices and timestamps. Only
 * inboxMessageNotice and inboxMessageTimestamp equal a MessageType key exactly, so only those two
 * resolve through MessageType.getType(String).
 */
package com.brimetia.aloapp.model.type;

public interface MessageTypeDTO {
    //心情
    public static final String inboxMessageEmotion = "inboxMessageEmotion";
    //语音
    public static final String inboxMessageAudio = "inboxMessageAudio";
    //图片
    public static final String inboxMessageImage = "inboxMessageImage";
    //LBS
    public static final String inboxMessageLbs = "inboxMessageLbs";
    //纯文本
    public static final String inboxMessageText = "inboxMessageText";
    //组合模式
    public static final String inboxMessageRich = "inboxMessageRich";
    //截屏提示
    public static final String inboxMessageScreenCaptureNotice = "inboxMessageScreenCaptureNotice";
    //阅后即焚图片
    public static final String inboxMessageSnapImage = "inboxMessageSnapImage";
    //阅后即焚文字
    public static final String inboxMessageSnapText = "inboxMessageSnapText";
    //提示消息
    public static final String inboxMessageNotice = "inboxMessageNotice";
    public static final String inboxMessagePostReferer = "inboxMessagePostReferer";

    //时间类型
    public static final String inboxMessageTimestamp = "inboxMessageTimestamp";
}
