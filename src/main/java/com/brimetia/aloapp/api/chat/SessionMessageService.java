/*
 * Holds one in-memory list of a chat's rows and keeps it in step with the server through
 * SessionAPI. Page loads fill it from the newest page backward, steered by loading, loaded and
 * olderCursor, while getNewMessage appends later messages; each of these, and
 * insertTheMessageAfterSendSuccessfully, reruns addTimestamps so time rows stay in place. A send
 * first appends a local row in state Sending, numbered from localMessageKey. SendCallback then
 * removes it and posts the server's copies on success, or marks it Failure. user must be set by
 * getDataList or initByGreetMessage before any call that uses sessionId.
 */
package com.brimetia.aloapp.api.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.brimetia.aloapp.api.common.service.BaseService;
import com.brimetia.aloapp.beans.Result;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageImage;
import com.brimetia.aloapp.model.bean.InboxMessageNotice;
import com.brimetia.aloapp.model.bean.InboxMessagePostReferer;
import com.brimetia.aloapp.model.bean.InboxMessageRich;
import com.brimetia.aloapp.model.bean.InboxMessageSnapImage;
import com.brimetia.aloapp.model.bean.InboxMessageSnapText;
import com.brimetia.aloapp.model.bean.InboxMessageText;
import com.brimetia.aloapp.model.bean.InboxMessageTimestamp;
import com.brimetia.aloapp.model.dto.InboxMessageDTO;
import com.brimetia.aloapp.model.dto.InboxMessageImageDTO;
import com.brimetia.aloapp.model.dto.InboxMessageNoticeDTO;
import com.brimetia.aloapp.model.dto.InboxMessagePostRefererDTO;
import com.brimetia.aloapp.model.dto.InboxMessageRichDTO;
import com.brimetia.aloapp.model.dto.InboxMessageSnapImageDTO;
import com.brimetia.aloapp.model.dto.InboxMessageSnapTextDTO;
import com.brimetia.aloapp.model.dto.InboxMessageTextDTO;
import com.brimetia.aloapp.model.dto.InboxMessageTimestampDTO;
import com.brimetia.aloapp.model.resultdata.InboxMessageResult;
import com.brimetia.aloapp.model.resultdata.MessagePostModel;
import com.brimetia.aloapp.model.type.MessageType;
import com.brimetia.aloapp.ui.chat.activity.ChatActivity;
import com.brimetia.aloapp.ui.chat.event.SendMessageSuccessEvent;
import com.brimetia.live.liveshow.sensorslog.SensorsChatLog;
import com.brimetia.live.liveshow.ui.feed.publish.UploadFileSensorModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import quavarix.android.framework.data.feed.model.FeedModel;
import quavarix.android.framework.data.user.model.GreetMessageModel;
import quavarix.android.framework.data.user.model.UserModel;
import quavarix.android.framework.logger.LoggerModuleInfo;
import quavarix.android.framework.logger.actions.ChatLogAction;
import quavarix.android.framework.network.result.ResultData;
import quavarix.android.framework.sensorslog.SensorContext;
import quavarix.android.framework.storage.LocalStoreSettings;

/**
 * The messages of one chat: loads them a page at a time (older pages go in front), sends, unpacks,
 * recalls and deletes them, and keeps them in one list that the chat screen shows as it is. The
 * chat is with the user given to the first load (or the greet's sender); its session id is that
 * user's id.
 */
public class SessionMessageService extends BaseService {

    /**
     * Rows asked for per request, both for older pages and for the newer-than fetch in
     * getNewMessage.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * A timestamp row goes before a message sent more than this long after the one before it.
     */
    private static final long TIMESTAMP_GAP_MILLIS = 5 * 60 * 1000;

    /**
     * A single client shared by all snap image downloads; each download runs on its own thread.
     */
    private static final OkHttpClient downloadClient = new OkHttpClient();

    @Inject
    SessionAPI sessionAPI;

    /**
     * getList hands out this very list, not a copy, so each add and remove here changes what the
     * chat screen holds.
     */
    private final List<InboxMessage> list = new ArrayList<>();

    /**
     * Lets the download thread pass progress and completion back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by getDataList or initByGreetMessage; sessionId dereferences it, so sending or reading
     * before either has run throws NullPointerException.
     */
    private UserModel user;

    /**
     * Where the next older page starts; null once the oldest message is in.
     */
    private String olderCursor;

    /**
     * False until the first page arrives; from then on a null cursor means the next older page
     * instead of the newest page.
     */
    private boolean loaded;

    /**
     * True while a page request is pending, so a second getDataList call returns without a request
     * and without calling its callback.
     */
    private boolean loading;

    /**
     * Pre-incremented in newLocalMessage, so the first local row gets 1; nothing here resets it.
     */
    private long localMessageKey;

    public interface SendMessageCallback {
        void sending();

        void success();

        void failure();
    }

    public interface RemoveItemCallback {
        void failure();

        /**
         * position is where the message stood in the list.
         */
        void success(int position);
    }

    public interface DownloadImageMessageCallback {
        /**
         * itemId in both methods is the snap image's URL, not a message id; see
         * downloadSnapImageMessage.
         */
        void updateProgress(int progress, String itemId);

        void downloadSuccess(String itemId);
    }

    public interface RefreshCallback {
        void refresh();
    }

    public interface ImageCallback {
        void onImage(Bitmap bitmap, String itemId);
    }

    public List<InboxMessage> getList() {
        return list;
    }

    private String sessionId() {
        return user.userId();
    }

    /**
     * params: the user of the chat, and the cursor to read from (null: the newest page first, then
     * the page before the oldest message held).
     */
    public void getDataList(final ServiceListResultCallback<InboxMessage> callback, Object... params) {
        // params[0] is required and replaces user on every call, even one that then returns early
        // because a load is pending.
        user = (UserModel) params[0];
        // A second argument that is not a String fails this cast with ClassCastException.
        String cursor = params.length > 1 ? (String) params[1] : null;
        if (loading) {
            return;
        }
        // Once a page is in, a null cursor continues from olderCursor; when that is null, the
        // callback gets nomore and no request is made. An explicit cursor skips this and reads
        // from the given point.
        if (cursor == null && loaded) {
            if (olderCursor == null) {
                callback.nomore();
                return;
            }
            cursor = olderCursor;
        }
        loading = true;
        callback.loading();
        // getNewMessage passes the newest held id in the third place; here it is null, so only the
        // cursor picks the page.
        sessionAPI.getSessionMessageList(sessionId(), cursor, null, PAGE_SIZE).enqueue(new ResultCallback<InboxMessageResult>() {
            @Override
            public void onData(InboxMessageResult data) {
                loading = false;
                loaded = true;
                olderCursor = data.nextCursorId;
                // The page is older than everything held, so it goes in at index 0. For example,
                // 20 held rows plus a page of 20 give 40, with the new ones first. Unlike
                // getNewMessage, this step does not check for duplicates.
                list.addAll(0, toMessages(data.list));
                // Run over the whole list, so the joint between the new page and the old first row
                // also gets a timestamp if the gap calls for one.
                addTimestamps();
                callback.success(list);
            }

            @Override
            public void onError(Result<InboxMessageResult> result) {
                // Only the flag is reset; loaded and olderCursor stay as they were, so the same
                // call can be tried again.
                loading = false;
                callback.failer();
            }
        });
    }

    /**
     * Reads the messages newer than the newest one held, after the connector told of a new one.
     */
    public void getNewMessage(final String messageId, final RefreshCallback callback) {
        // Nothing happens if no chat is open yet or the announced message is already in the list.
        if (user == null || findMessage(messageId) != null) {
            return;
        }
        // With a null cursor and the newest server id, the request asks for messages after that
        // id; if no server message is held yet, the id is null.
        sessionAPI.getSessionMessageList(sessionId(), null, newestServerMessageId(), PAGE_SIZE).enqueue(new ResultCallback<InboxMessageResult>() {
            @Override
            public void onData(InboxMessageResult data) {
                for (InboxMessage message : toMessages(data.list)) {
                    // Rows already held with the same item id are dropped, so an overlap with
                    // earlier pages or with sent copies adds nothing twice.
                    if (findMessage(message.getItemId()) == null) {
                        list.add(message);
                    }
                }
                addTimestamps();
                callback.refresh();
            }

            // A failure is ignored, and refresh is not called.
            @Override
            public void onError(Result<InboxMessageResult> result) {
            }
        });
    }

    /**
     * Walks from the end so the latest server message is found first; rows without an item id, or
     * not in state FromServer, are passed over.
     */
    private String newestServerMessageId() {
        for (int i = list.size() - 1; i >= 0; i--) {
            InboxMessage message = list.get(i);
            if (message.getItemId() != null && message.getMessageState() == InboxMessage.MessageState.FromServer) {
                return message.getItemId();
            }
        }
        return null;
    }

    /**
     * The rows of the server's messages; kinds this screen does not show, and recalled messages,
     * are left out.
     */
    private static List<InboxMessage> toMessages(List<InboxMessageDTO> dtos) {
        List<InboxMessage> messages = new ArrayList<>();
        // A null list from the server gives an empty result rather than an exception.
        if (dtos == null) {
            return messages;
        }
        for (InboxMessageDTO dto : dtos) {
            InboxMessage message = toMessage(dto);
            // toMessage returns null for kinds it does not map, and those rows are skipped here.
            if (message != null && !message.isCancel()) {
                messages.add(message);
            }
        }
        return messages;
    }

    private static InboxMessage toMessage(InboxMessageDTO dto) {
        // The snap checks come before the plain text and image checks; if a snap DTO also matched
        // a plain type, this order still keeps it a snap.
        if (dto instanceof InboxMessageSnapTextDTO) {
            return new InboxMessageSnapText((InboxMessageSnapTextDTO) dto);
        } else if (dto instanceof InboxMessageTextDTO) {
            return new InboxMessageText((InboxMessageTextDTO) dto);
        } else if (dto instanceof InboxMessageSnapImageDTO) {
            return new InboxMessageSnapImage((InboxMessageSnapImageDTO) dto);
        } else if (dto instanceof InboxMessageImageDTO) {
            return new InboxMessageImage((InboxMessageImageDTO) dto);
        } else if (dto instanceof InboxMessageNoticeDTO) {
            return new InboxMessageNotice((InboxMessageNoticeDTO) dto);
        } else if (dto instanceof InboxMessageRichDTO) {
            return new InboxMessageRich((InboxMessageRichDTO) dto);
        } else if (dto instanceof InboxMessagePostRefererDTO) {
            return new InboxMessagePostReferer((InboxMessagePostRefererDTO) dto);
        } else if (dto instanceof InboxMessageTimestampDTO && dto.createTimeMillis != null) {
            // The row's time is the DTO's time plus 2000 ms, so 1,000,000 becomes 1,002,000; a
            // timestamp DTO without a time gives no row.
            return new InboxMessageTimestamp(dto.createTimeMillis + 2000);
        }
        return null;
    }

    /**
     * Puts a timestamp row before the first message and before each message sent long after the
     * one before it, where there is none yet.
     */
    private void addTimestamps() {
        // previous is the time of the last message seen. null means none yet, and Long.MIN_VALUE
        // marks that a timestamp row came just before, so the next message needs none.
        Long previous = null;
        for (int i = 0; i < list.size(); i++) {
            InboxMessage message = list.get(i);
            Long time = message.getCreateTimeMillis();
            if (message instanceof InboxMessageTimestamp || time == null) {
                // A row with no time leaves previous unchanged, while a timestamp row sets the
                // marker.
                previous = message instanceof InboxMessageTimestamp ? Long.MIN_VALUE : previous;
                continue;
            }
            // previous is unboxed for the comparison. Trace with no time rows yet and messages at
            // 0, 2 and 10 minutes: a row goes before 0 (first message), none before 2 (2-minute
            // gap), and one before 10 (8 minutes is over 5).
            if (previous == null || (previous != Long.MIN_VALUE && time - previous > TIMESTAMP_GAP_MILLIS)) {
                // The insert shifts the message to i + 1, and the increment moves the loop onto it
                // so it is not visited twice.
                list.add(i, new InboxMessageTimestamp(time));
                i++;
            }
            previous = time;
        }
    }

    /**
     * A linear search by item id; rows with a null id never match, and a null argument matches
     * nothing.
     */
    public InboxMessage findMessage(String itemId) {
        if (itemId == null) {
            return null;
        }
        for (InboxMessage message : list) {
            if (itemId.equals(message.getItemId())) {
                return message;
            }
        }
        return null;
    }

    /**
     * The chat opened from a greet starts with the greet itself, from its sender.
     */
    public void initByGreetMessage(GreetMessageModel greetMessage) {
        // Sets the chat partner without loading anything. The greet's image and text become two
        // received rows after one timestamp row, all with the greet's time.
        user = greetMessage.getSender();
        InboxMessageImage image = new InboxMessageImage();
        image.setImage(greetMessage.getImage());
        InboxMessageText text = new InboxMessageText();
        text.setText(greetMessage.getText());
        list.add(new InboxMessageTimestamp(greetMessage.getCreateTimeMillis()));
        for (InboxMessage message : new InboxMessage[]{image, text}) {
            message.setMine(false);
            message.setSender(greetMessage.getSender());
            message.setCreateTimeMillis(greetMessage.getCreateTimeMillis());
            message.setMessageState(InboxMessage.MessageState.FromServer);
            list.add(message);
        }
        // The row types differ, so they are set after the loop; both are left-side rows.
        image.setType(MessageType.InboxMessageImageLeft);
        text.setType(MessageType.InboxMessageTextLeft);
    }

    /*************** sending ***************/

    private <T extends InboxMessage> T newLocalMessage(T message, MessageType type) {
        // Each local row is this user's, from the stored local user, timed now and in state
        // Sending, and it is appended before any request goes out.
        message.setMine(true);
        message.setSender(LocalStoreSettings.INSTANCE.getLocalUser().get());
        message.setType(type);
        message.setCreateTimeMillis(System.currentTimeMillis());
        message.setMessageState(InboxMessage.MessageState.Sending);
        // Keys follow send order within this service: 1, 2, 3 and so on.
        message.setLocalMessageKey(++localMessageKey);
        list.add(message);
        return message;
    }

    public void sendTextMessage(String text, String state, String greetMessageId, String relatedPostId, String chatSource,
                                SensorContext sensorContext, Long popupMillis, LoggerModuleInfo loggerModuleInfo, String relationship,
                                SendMessageCallback callback) {
        // The row is in the list before the request, so the screen can show it as sending at once.
        InboxMessageText message = newLocalMessage(new InboxMessageText(), MessageType.InboxMessageTextRight);
        message.setText(text);
        callback.sending();
        // The last argument is the type label the send log records for this kind.
        sessionAPI.sendTextMessage(text, sessionId(), state, greetMessageId, relatedPostId, popupMillis)
                .enqueue(new SendCallback(message, callback, loggerModuleInfo, sensorContext, chatSource, relationship, relatedPostId, "文本"));
    }

    public void sendSnapTextMessage(String text, String state, int seconds, String greetMessageId, String relatedPostId, String chatSource,
                                    SensorContext sensorContext, Long popupMillis, LoggerModuleInfo loggerModuleInfo, String relationship,
                                    SendMessageCallback callback) {
        // A snap text uses the same right-side text row type as a plain text.
        InboxMessageSnapText message = newLocalMessage(new InboxMessageSnapText(), MessageType.InboxMessageTextRight);
        message.setText(text);
        message.setDecode(true);
        message.setCountdownSeconds(seconds);
        callback.sending();
        sessionAPI.sendSnapTextMessage(text, sessionId(), seconds, state, greetMessageId, relatedPostId, popupMillis)
                .enqueue(new SendCallback(message, callback, loggerModuleInfo, sensorContext, chatSource, relationship, relatedPostId, "阅后即焚文本"));
    }

    /**
     * Sends the image at path; a positive snapSeconds sends it as a snap that lasts that long.
     */
    public void sendImage(String path, String state, int snapSeconds, String greetMessageId, String relatedPostId, String chatSource,
                          SensorContext sensorContext, Long popupMillis, LoggerModuleInfo loggerModuleInfo, String relationship,
                          SendMessageCallback callback) {
        // Reads only the image bounds (inJustDecodeBounds) for the upload log, before any row is
        // added.
        UploadFileSensorModel sensorModel = uploadSensorModel(path);
        callback.sending();
        // Zero or a negative value sends a plain image.
        if (snapSeconds > 0) {
            InboxMessageSnapImage message = newLocalMessage(new InboxMessageSnapImage(), MessageType.InboxMessageImageRight);
            message.setImagePath(path);
            message.setCountdownSeconds(snapSeconds);
            // The countdown's total and remaining time both start at the chosen seconds.
            message.setCountdownLeftSeconds(snapSeconds);
            // The path reaches the consumer on the main thread, and the consumer calls
            // sendSnapImageFile with the path last, so the upload is not started inside this call.
            Observable.just(path).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new SendSnapImageConsumer(this, sessionId(), snapSeconds, state, greetMessageId,
                            relatedPostId, popupMillis, message, callback, loggerModuleInfo, sensorModel, chatSource, relationship, sensorContext));
        } else {
            InboxMessageImage message = newLocalMessage(new InboxMessageImage(), MessageType.InboxMessageImageRight);
            message.setImagePath(path);
            Observable.just(path).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new SendImageConsumer(this, sessionId(), state, greetMessageId,
                            relatedPostId, popupMillis, message, callback, loggerModuleInfo, sensorModel, chatSource, relationship, sensorContext));
        }
    }

    private static UploadFileSensorModel uploadSensorModel(String path) {
        // If the file cannot be decoded, outWidth and outHeight come back as -1. The format label
        // is jpg whatever the file is.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new UploadFileSensorModel("jpg", options.outWidth, options.outHeight, null);
    }

    private static MultipartBody.Part imagePart(String path) {
        File file = new File(path);
        // Uploaded as form field image, under the file's own name and with an image/jpeg type
        // whatever the real format.
        return MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")));
    }

    public void sendImageFile(String toUserId, String state, String greetMessageId, String relatedPostId,
                              Long popupMillis, InboxMessageImage message, SendMessageCallback callback,
                              LoggerModuleInfo loggerModuleInfo, UploadFileSensorModel sensorModel,
                              String chatSource, String relationship, SensorContext sensorContext, String path) {
        // toUserId is the session id captured when sendImage ran, not read again here.
        sessionAPI.sendImageMessage(imagePart(path), toUserId, state, greetMessageId, relatedPostId, popupMillis)
                .enqueue(new SendCallback(message, callback, loggerModuleInfo, sensorContext, chatSource, relationship, relatedPostId, "图片"));
    }

    public void sendSnapImageFile(String toUserId, int seconds, String state, String greetMessageId,
                                  String relatedPostId, Long popupMillis, InboxMessageSnapImage message,
                                  SendMessageCallback callback, LoggerModuleInfo loggerModuleInfo,
                                  UploadFileSensorModel sensorModel, String chatSource, String relationship,
                                  SensorContext sensorContext, String path) {
        sessionAPI.sendSnapImageMessage(imagePart(path), toUserId, seconds, state, greetMessageId, relatedPostId, popupMillis)
                .enqueue(new SendCallback(message, callback, loggerModuleInfo, sensorContext, chatSource, relationship, relatedPostId, "阅后即焚图片"));
    }

    /**
     * Shows the post card at once; the server adds it to the chat with the next message sent with
     * the post's id.
     */
    public void sendPostRefererMessage(FeedModel feedModel, SendMessageCallback callback) {
        // Only a local row is made: no request goes out, and the callback hears success at once.
        InboxMessagePostReferer message = newLocalMessage(new InboxMessagePostReferer(), MessageType.InboxMessagePostRefererRight);
        // A null post type becomes an empty string.
        message.setPost(new MessagePostModel(feedModel.getPostId(), feedModel.getType() == null ? "" : feedModel.getType(),
                feedModel.getImageListFirst(), feedModel.getVideo()));
        callback.success();
    }

    /**
     * Tells the other user that this user took a screenshot of the chat.
     */
    public void sendScreenCapture(SendMessageCallback callback) {
        callback.sending();
        // No local row is made, so SendCallback gets a null message and skips its logging and
        // failure marking.
        sessionAPI.sendScreenCapture(sessionId()).enqueue(new SendCallback(null, callback, null, null, null, null, null, "截屏通知"));
    }

    /**
     * Sends a failed message again, as it was.
     */
    public void resendMessage(InboxMessage message, String greetMessageId, String relatedPostId, String chatSource, SensorContext sensorContext,
                              Long popupMillis, LoggerModuleInfo loggerModuleInfo, String relationship, SendMessageCallback callback) {
        // The failed row leaves first, and the send method appends a new row with a new key at the
        // end; state is always null on a resend. Snap text is tested before plain text, so a snap
        // is resent as a snap.
        list.remove(message);
        if (message instanceof InboxMessageSnapText) {
            InboxMessageSnapText snap = (InboxMessageSnapText) message;
            sendSnapTextMessage(snap.getText(), null, snap.getCountdownSeconds(), greetMessageId, relatedPostId, chatSource,
                    sensorContext, popupMillis, loggerModuleInfo, relationship, callback);
        } else if (message instanceof InboxMessageText) {
            sendTextMessage(((InboxMessageText) message).getText(), null, greetMessageId, relatedPostId, chatSource,
                    sensorContext, popupMillis, loggerModuleInfo, relationship, callback);
        } else if (message instanceof InboxMessageImage) {
            // A plain image resends with 0 seconds, which sendImage treats as a plain image.
            int seconds = message instanceof InboxMessageSnapImage ? ((InboxMessageSnapImage) message).getCountdownSeconds() : 0;
            sendImage(((InboxMessageImage) message).getImagePath(), null, seconds, greetMessageId, relatedPostId, chatSource,
                    sensorContext, popupMillis, loggerModuleInfo, relationship, callback);
        }
    }

    /**
     * The server's copies of the sent messages take the place of the local ones.
     */
    public void insertTheMessageAfterSendSuccessfully(List<InboxMessage> messages) {
        for (InboxMessage message : messages) {
            // When a post card comes back from the server, every local post card (one with no item
            // id) is removed. The loop walks backward so removals do not shift rows it has yet to
            // visit.
            if (message instanceof InboxMessagePostReferer) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i) instanceof InboxMessagePostReferer && list.get(i).getItemId() == null) {
                        list.remove(i);
                    }
                }
            }
            // Copies that getNewMessage already added are not added twice.
            if (findMessage(message.getItemId()) == null) {
                list.add(message);
            }
        }
        addTimestamps();
    }

    /**
     * On success the local message goes and the server's copies come in through
     * SendMessageSuccessEvent; on failure it stays, marked failed, and SendMessageErrorEvent tells
     * the chat screen the server's reason.
     */
    private class SendCallback extends ResultCallback<InboxMessageResult> {
        /**
         * Null for a send that has no local row, such as the screenshot notice.
         */
        private final InboxMessage message;
        private final SendMessageCallback callback;
        private final LoggerModuleInfo loggerModuleInfo;
        private final SensorContext sensorContext;
        private final String chatSource;
        private final String relationship;
        private final String relatedPostId;
        /**
         * The label the send log records for this message kind.
         */
        private final String messageType;

        SendCallback(InboxMessage message, SendMessageCallback callback, LoggerModuleInfo loggerModuleInfo, SensorContext sensorContext,
                     String chatSource, String relationship, String relatedPostId, String messageType) {
            this.message = message;
            this.callback = callback;
            this.loggerModuleInfo = loggerModuleInfo;
            this.sensorContext = sensorContext;
            this.chatSource = chatSource;
            this.relationship = relationship;
            this.relatedPostId = relatedPostId;
            this.messageType = messageType;
        }

        @Override
        public void onData(InboxMessageResult data) {
            // Removing a null or already-removed message leaves the list as it was.
            list.remove(message);
            List<InboxMessage> sent = toMessages(data.list);
            // The server's copies are posted in the event, not added to the list here.
            EventBus.getDefault().post(new SendMessageSuccessEvent(sent));
            if (message != null) {
                ChatLogAction.INSTANCE.logMessageSendSuccess(sessionId(), relatedPostId, loggerModuleInfo, message instanceof InboxMessageImage);
                // Logs the id of the last server copy, or an empty id when the server returned
                // none.
                log(sent.isEmpty() ? "" : sent.get(sent.size() - 1).getItemId(), true, null);
            }
            callback.success();
        }

        @Override
        public void onError(Result<InboxMessageResult> result) {
            if (message != null) {
                // The row stays in the list as Failure, so resendMessage can send it again.
                message.setMessageState(InboxMessage.MessageState.Failure);
                log("", false, result == null ? null : result.errorMessage);
            }
            // The error event goes out only when the server gave an error code; a null result, or
            // one without a code, still reaches callback.failure.
            if (result != null && result.errorCode != null) {
                ChatActivity.SendMessageErrorEvent event = new ChatActivity.SendMessageErrorEvent();
                event.errorCode = result.errorCode;
                event.errorMessage = result.errorMessage;
                EventBus.getDefault().post(event);
            }
            callback.failure();
        }

        private void log(String messageId, boolean success, String failReason) {
            // Without a sensor context, the source is logged as empty and the scene as null.
            SensorsChatLog.INSTANCE.sendMessage(messageId, relationship, messageType, chatSource,
                    sensorContext == null ? "" : sensorContext.getSource().getValue(), success, failReason, null,
                    sensorContext == null ? null : sensorContext.getScene(), null);
        }
    }

    /*************** reading ***************/

    /**
     * The message was seen: it is marked read here and on the server.
     */
    public void markRead(InboxMessage message) {
        // Marked read locally before the request, and a failed request does not undo it.
        message.setUnread(false);
        sessionAPI.markRead(sessionId(), new String[]{message.getItemId()}, true).enqueue(new ResultCallback<ResultData>() {
            @Override
            public void onData(ResultData data) {
            }

            @Override
            public void onError(Result<ResultData> result) {
            }
        });
    }

    /**
     * The other user read these messages of this user.
     */
    public void markReceiver(List<String> messageIds) {
        // A null list marks nothing. Each row's id is checked with contains, so the work is the
        // row count times the id count.
        if (messageIds == null) {
            return;
        }
        for (InboxMessage message : list) {
            if (messageIds.contains(message.getItemId())) {
                message.setReceiverUnread(false);
            }
        }
    }

    /**
     * Opens a received snap text: once the server has it unpacked, its text (which the server
     * gives only then) is kept and its countdown starts.
     */
    public void unpackTextMessage(final InboxMessageSnapText message, final RefreshCallback callback) {
        // Nothing changes locally until the server answers; on failure the snap stays unopened and
        // no callback runs.
        sessionAPI.unpackMessage(message.getItemId()).enqueue(new ResultCallback<InboxMessageResult>() {
            @Override
            public void onData(InboxMessageResult data) {
                message.setUnread(false);
                for (InboxMessageDTO dto : data.list) {
                    // Only a snap text entry with a remaining countdown updates the row, and its
                    // text replaces the local one. If no entry matches, the countdown still starts
                    // with the old values.
                    if (dto instanceof InboxMessageSnapTextDTO && ((InboxMessageSnapTextDTO) dto).countdownLeftSeconds != null) {
                        message.setCountdownLeftSeconds(((InboxMessageSnapTextDTO) dto).countdownLeftSeconds);
                        message.setText(((InboxMessageSnapTextDTO) dto).text);
                    }
                }
                message.startCountdownSeconds();
                callback.refresh();
            }

            @Override
            public void onError(Result<InboxMessageResult> result) {
            }
        });
    }

    private File snapFile(InboxMessageSnapImage message) {
        // Snap images go in a snap folder under the cache dir, one file per item id; context is
        // inherited from BaseService.
        File dir = new File(context.getCacheDir(), "snap");
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        return new File(dir, message.getItemId());
    }

    /**
     * Fetches a received snap image's file, reporting the percent done by the image's URL.
     */
    public void downloadSnapImageMessage(final InboxMessageSnapImage message, final DownloadImageMessageCallback callback) {
        // Each call starts a new thread. The same item id always maps to the same file, so a
        // second download overwrites the first.
        final String url = message.getImageLarge().getSnapUrl();
        final File file = snapFile(message);
        new Thread(() -> {
            try (Response response = downloadClient.newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-success status returns without calling the callback and without creating
                // the file.
                if (!response.isSuccessful()) {
                    return;
                }
                // contentLength is -1 when the size is unknown, so the percent stays 0 until
                // success.
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // For example, 4096 of 16384 bytes gives 25. The product is computed in
                        // long, so large files do not overflow int.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Each posted runnable carries its own final percent, so progress reports
                        // arrive in order on the main thread.
                        mainHandler.post(() -> callback.updateProgress(percent, url));
                    }
                }
                // Success is posted only after the inner try has closed both streams, so the file
                // is complete.
                mainHandler.post(() -> callback.downloadSuccess(url));
            } catch (Exception e) {
                // Any failure deletes the partial file, and the callback hears nothing.
                file.delete();
            }
        }).start();
    }

    /**
     * Opens a received snap image: once the server has it unpacked, the fetched image is shown and
     * its countdown starts.
     */
    public void unpackImageMessage(final InboxMessageSnapImage message, final ImageCallback callback) {
        sessionAPI.unpackMessage(message.getItemId()).enqueue(new ResultCallback<InboxMessageResult>() {
            @Override
            public void onData(InboxMessageResult data) {
                message.setUnread(false);
                for (InboxMessageDTO dto : data.list) {
                    if (dto instanceof InboxMessageSnapImageDTO && ((InboxMessageSnapImageDTO) dto).countdownLeftSeconds != null) {
                        message.setCountdownLeftSeconds(((InboxMessageSnapImageDTO) dto).countdownLeftSeconds);
                    }
                }
                message.startCountdownSeconds();
                // The bitmap is read from the file downloadSnapImageMessage wrote; if that file is
                // missing or unreadable, decodeFile returns null and the callback gets null.
                callback.onImage(BitmapFactory.decodeFile(snapFile(message).getPath()), message.getItemId());
            }

            @Override
            public void onError(Result<InboxMessageResult> result) {
            }
        });
    }

    /*************** removing ***************/

    /**
     * Recalls (or, for a snap, destroys) a message this user sent.
     */
    public void cancelMessage(final InboxMessage message, final RemoveItemCallback callback) {
        sessionAPI.cancelMessage(message.getItemId()).enqueue(new ResultCallback<ResultData>() {
            @Override
            public void onData(ResultData data) {
                // indexOf gives -1 if the message is no longer in the list. The row is not removed
                // here; cancelMessageFromList does that.
                callback.success(list.indexOf(message));
            }

            @Override
            public void onError(Result<ResultData> result) {
                callback.failure();
            }
        });
    }

    /**
     * Deletes a message from this user's side of the chat with sessionId.
     */
    public void deleteMessage(final InboxMessage message, String sessionId, final RemoveItemCallback callback) {
        sessionAPI.deleteMessage(message.getItemId(), sessionId).enqueue(new ResultCallback<ResultData>() {
            @Override
            public void onData(ResultData data) {
                // The row is only flagged, not removed; removeMessageFromList takes it out when
                // the caller asks.
                message.setDeleteMessage(true);
                callback.success(list.indexOf(message));
            }

            @Override
            public void onError(Result<ResultData> result) {
                callback.failure();
            }
        });
    }

    /**
     * A snap whose time ran out, or that its sender destroyed, leaves the chat.
     */
    public void destroyMessage(String messageId) {
        // An unknown or null id changes nothing.
        InboxMessage message = findMessage(messageId);
        if (message != null) {
            list.remove(message);
        }
    }

    public void removeMessageFromList(InboxMessage message) {
        // Removal uses equals, and a message not in the list is ignored; cancelMessageFromList
        // does the same.
        list.remove(message);
    }

    public void cancelMessageFromList(InboxMessage message) {
        list.remove(message);
    }
}
