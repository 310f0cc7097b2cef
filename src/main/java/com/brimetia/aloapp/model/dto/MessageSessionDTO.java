/*
 * Raw session data that MessageSession's constructor copies; type must name an InboxSessionType
 * once capitalized, and a non-zero tempCountdownMillis starts that session's countdown.
 */
package com.brimetia.aloapp.model.dto;

import quavarix.android.framework.data.user.model.UserModel;

public class MessageSessionDTO {
    public Long updateTimeMillis;
    public Integer unread;
    public String itemId;
    public String type;
    public UserModel sender;
    public String url;
    public InboxMessageDTO newestMessage;
    public Long lastMessageTimeMillis;
    public String lastMessage;
    public Long tempCountdownMillis;
    public Integer snapCountdownSeconds;
    public boolean temp;
}
