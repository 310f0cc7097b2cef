/*
 * Holds one inbox message, built either from a server DTO or field by field through setters.
 * fromDTO turns the raw server type string and the mine flag into a display MessageType. It picks
 * a Right variant when mine is true and a Left variant otherwise, then copies the remaining
 * fields. Snap text and snap image map to the plain text and image variants, with isSnap set.
 * Subclasses add content for each kind and work on the protected fields directly.
 */
package com.brimetia.aloapp.model.bean;

import com.brimetia.aloapp.model.dto.InboxMessageDTO;
import com.brimetia.aloapp.model.type.MessageType;

import java.io.Serializable;

import quavarix.android.framework.data.user.model.UserModel;

public class InboxMessage implements Serializable {

    /**
     * The display kind, derived from messageType. It stays unchanged (null on a fresh object) when
     * fromDTO meets a type string it does not map.
     */
    protected MessageType type;
    /**
     * Boxed, so it is null until fromDTO or setMine sets it.
     */
    protected Boolean mine;
    protected UserModel sender;
    protected UserModel user;

    protected Long createTimeMillis;

    protected String itemId;

    /**
     * fromDTO always sets FromServer; the other states are only set through setMessageState.
     */
    protected MessageState messageState;

    /**
     * fromDTO never sets this field, so it stays zero until setLocalMessageKey is called.
     */
    protected long localMessageKey;

    protected boolean isSnap;

    /**
     * raw message type string as sent by the server
     */
    protected String messageType;

    protected boolean unread;

    protected boolean cancel;

    protected boolean receiverUnread;

    protected String reportData;

    protected String errorNotice;

    protected boolean isDeleteMessage;

    /**
     * A null dto leaves every field at its default.
     */
    public InboxMessage(InboxMessageDTO dto) {
        fromDTO(dto);
    }

    public InboxMessage() {

    }

    public void fromDTO(InboxMessageDTO dto) {
        if (null != dto) {
            // Timestamp and notice strings are matched first, so they ignore mine; the
            // screen-capture notice shares the plain notice type.
            if ("inboxMessageTimestamp".equals(dto.type)) {
                type = MessageType.InboxMessageTimestamp;
            } else if ("inboxMessageNotice".equals(dto.type) ||
                    "inboxMessageScreenCaptureNotice".equals(dto.type)) {
                type = MessageType.InboxMessageNotice;
            } else {
                // Only image, text, rich and post-referer strings get a side. Any other string
                // leaves type unchanged.
                if (dto.mine) {
                    if ("inboxMessageImage".equals(dto.type) ||
                            "inboxMessageSnapImage".equals(dto.type)) {
                        // For example, "inboxMessageSnapImage" with mine true lands here as
                        // InboxMessageImageRight, and isSnap below becomes true.
                        type = MessageType.InboxMessageImageRight;
                    } else if ("inboxMessageText".equals(dto.type) || "inboxMessageSnapText"
                            .equals(dto.type)) {
                        type = MessageType.InboxMessageTextRight;
                    } else if ("inboxMessageRich".equals(dto.type)) {
                        type = MessageType.InboxMessageRichRight;
                    } else if ("inboxMessagePostReferer".equals(dto.type)) {
                        type = MessageType.InboxMessagePostRefererRight;
                    }
                } else {
                    if ("inboxMessageImage".equals(dto.type) ||
                            "inboxMessageSnapImage".equals(dto.type)) {
                        type = MessageType.InboxMessageImageLeft;
                    } else if ("inboxMessageText".equals(dto.type) || "inboxMessageSnapText"
                            .equals(dto.type)) {
                        type = MessageType.InboxMessageTextLeft;
                    } else if ("inboxMessageRich".equals(dto.type)) {
                        type = MessageType.InboxMessageRichLeft;
                    } else if ("inboxMessagePostReferer".equals(dto.type)) {
                        type = MessageType.InboxMessagePostRefererLeft;
                    }
                }
            }
            // Computed from the raw string apart from the mapping above, so the snap flag survives
            // even though type merges snaps into the plain variants.
            isSnap = "inboxMessageSnapText".equals(dto.type) ||
                    "inboxMessageSnapImage".equals(dto.type);
            mine = dto.mine;
            sender = dto.sender;
            user = dto.user;
            createTimeMillis = dto.createTimeMillis;
            itemId = dto.itemId;
            // Marked as coming from the server whatever the earlier state was. localMessageKey,
            // errorNotice and isDeleteMessage are not touched.
            messageState = MessageState.FromServer;
            unread = dto.unread;
            cancel = dto.cancel;
            // The raw string keeps the distinctions that type merges, such as snap versus plain
            // and the two notice kinds.
            messageType = dto.type;
            receiverUnread = dto.receiverUnread;
            reportData = dto.reportData;
        }
    }

    public MessageType getType() {
        return type;
    }

    public Boolean isMine() {
        return mine;
    }

    public UserModel getSender() {
        return sender;
    }

    public UserModel getUser() {
        return user;
    }

    public Long getCreateTimeMillis() {
        return createTimeMillis;
    }

    public String getItemId() {
        return itemId;
    }

    public MessageState getMessageState() {
        return messageState;
    }

    public long getLocalMessageKey() {
        return localMessageKey;
    }

    /**
     * Serializable so the state travels with the message when it is serialized.
     */
    public enum MessageState implements Serializable {
        Sending, Failure, FromServer
    }

    public boolean isSnap() {
        return isSnap;
    }

    public String getMessageType() {
        return messageType;
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean isCancel() {
        return cancel;
    }

    public boolean isReceiverUnread() {
        return receiverUnread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setReceiverUnread(boolean receiverUnread) {
        this.receiverUnread = receiverUnread;
    }

    public void setMessageState(final MessageState messageState) {
        this.messageState = messageState;
    }

    public void setLocalMessageKey(final long localMessageKey) {
        this.localMessageKey = localMessageKey;
    }

    public void setSender(final UserModel sender) {
        this.sender = sender;
    }

    public void setType(final MessageType type) {
        this.type = type;
    }

    public void setMine(final Boolean mine) {
        this.mine = mine;
    }

    public void setCreateTimeMillis(final Long createTimeMillis) {
        this.createTimeMillis = createTimeMillis;
    }

    public String getErrorNotice() {
        return errorNotice;
    }

    public void setErrorNotice(final String errorNotice) {
        this.errorNotice = errorNotice;
    }

    public boolean isDeleteMessage() {
        return isDeleteMessage;
    }

    public void setDeleteMessage(final boolean deleteMessage) {
        isDeleteMessage = deleteMessage;
    }

    public String getReportData() {
        return reportData;
    }

}
