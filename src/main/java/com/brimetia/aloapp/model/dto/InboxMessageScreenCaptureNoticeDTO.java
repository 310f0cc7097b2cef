package com.brimetia.aloapp.model.dto;

/**
 * 即时消息中的截屏通知类消息.
 */
public class InboxMessageScreenCaptureNoticeDTO extends InboxMessageNoticeDTO{
}
