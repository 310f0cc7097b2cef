/*
 * Base payload for inbox messages, holding the type string, item id, sender and user, creation
 * time, and the unread and cancel flags that every message subtype inherits.
 */
package com.brimetia.aloapp.model.dto;

import com.brimetia.aloapp.model.bean.InboxMessage;

import quavarix.android.framework.data.user.model.UserModel;

public class InboxMessageDTO {
    public String type;
    public String reportData;
    public String itemId;
    public UserModel sender;
    public UserModel user;
    // 创建消息的时间
    public Long createTimeMillis;
    public boolean unread;
    public boolean receiverUnread;
    public boolean cancel;
    // 是否是自己发出的消息
    public Boolean mine;

    /**
     * 目前只返回一个空的InboxMessageDTO, 不读取传入的消息内容
     */
    public static InboxMessageDTO modelToDTO(InboxMessage messageModel) {
        return new InboxMessageDTO();
    }

    public Long getCreateTimeMillis() {
        return createTimeMillis;
    }
}
