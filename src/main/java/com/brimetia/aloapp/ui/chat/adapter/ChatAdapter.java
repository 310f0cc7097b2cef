/*
 * Adapts a list of inbox messages to a ListView-style widget, with one message-layout view per row
 * chosen by the message's concrete class. getView picks the layout for a new row, or gives a
 * recycled row the new message through setData, and in every case then calls bindView so the
 * layout shows its current data. Text messages have their own path: snap texts and ordinary texts
 * get ChatMessageLayout, while a text that is a known face emoji or a custom emoji code gets
 * EmoJiMessageLayout.
 */
package com.brimetia.aloapp.ui.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageImage;
import com.brimetia.aloapp.model.bean.InboxMessageNotice;
import com.brimetia.aloapp.model.bean.InboxMessagePostReferer;
import com.brimetia.aloapp.model.bean.InboxMessageRich;
import com.brimetia.aloapp.model.bean.InboxMessageSnapText;
import com.brimetia.aloapp.model.bean.InboxMessageText;
import com.brimetia.aloapp.model.bean.InboxMessageTimestamp;
import com.brimetia.aloapp.model.type.MessageType;
import com.brimetia.aloapp.ui.chat.layout.AbsMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.ChatMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.EmoJiMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.ImageMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.NoticeMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.PostRefererMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.RichMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.TimeStampMessageLayout;
import com.brimetia.aloapp.ui.chat.view.ChatView;
import com.brimetia.live.liveshow.ui.match.viewmodel.CustomEmojiCodeKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quavarix.android.framework.extension.StringExtensionKt;

public class ChatAdapter extends BaseAdapter {

    private List<InboxMessage> messages;
    private Context context;
    private ChatView chatView;
    /**
     * Passed to the text, emoji, image and fallback layouts; the notice, timestamp, rich and
     * referer layouts do not take it.
     */
    private boolean showSender;

    public ChatAdapter(Context context, ChatView chatView, List<InboxMessage> messages, boolean showSender) {
        this.messages = messages;
        this.context = context;
        this.chatView = chatView;
        this.showSender = showSender;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? "" : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // The widget keeps one recycle pool per view type, so every value returned by
        // getItemViewType must lie between 0 and this count minus one.
        return MessageType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        InboxMessage inboxMessage = messages.get(position);
        // Rows with the same type value share recycled views, so a convertView handed to getView
        // was built for a message of the same type.
        return inboxMessage.getType().getValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InboxMessage item = (InboxMessage) getItem(position);
        if (convertView == null) {
            if (item instanceof InboxMessageText) {
                convertView = createTextLayout((InboxMessageText) item);
            } else if (item instanceof InboxMessageImage) {
                convertView = new ImageMessageLayout(context, (InboxMessageImage) item, chatView, showSender);
            } else if (item instanceof InboxMessageNotice) {
                convertView = new NoticeMessageLayout(context, (InboxMessageNotice) item);
            } else if (item instanceof InboxMessageTimestamp) {
                convertView = new TimeStampMessageLayout(context, (InboxMessageTimestamp) item);
            } else if (item instanceof InboxMessageRich) {
                convertView = new RichMessageLayout(context, (InboxMessageRich) item, chatView);
            } else if (item instanceof InboxMessagePostReferer) {
                convertView = new PostRefererMessageLayout(context, (InboxMessagePostReferer) item, chatView);
            } else {
                // Any other message class falls through to the chat layout.
                convertView = new ChatMessageLayout(context, (InboxMessageText) item, chatView, showSender);
            }
        } else {
            // Text rows always get a fresh layout instead of the recycled one, because
            // createTextLayout may pick a different layout class for the new text than the
            // recycled view has.
            if (item instanceof InboxMessageText) {
                convertView = createTextLayout((InboxMessageText) item);
            } else {
                ((AbsMessageLayout) convertView).setData(item);
            }
        }
        ((AbsMessageLayout) convertView).bindView();
        return convertView;
    }

    private View createTextLayout(InboxMessageText item) {
        View convertView;
        // Snap status is checked before emoji detection, so a snap text made of a single emoji
        // still uses ChatMessageLayout.
        if (item instanceof InboxMessageSnapText || item.isSnap()) {
            convertView = new ChatMessageLayout(context, item, chatView, showSender);
        } else if (isFaceEmoji(item.getText()) || CustomEmojiCodeKt.toEmoJi(item.getText()) != -1) {
            convertView = new EmoJiMessageLayout(context, item, chatView, showSender);
        } else {
            convertView = new ChatMessageLayout(context, item, chatView, showSender);
        }
        return convertView;
    }


    private boolean isFaceEmoji(String s) {
        // The cheap checks come first: null, more than two characters, or no emoji returns false
        // without loading the resource array, so "Hi" fails on the emoji check.
        if (s != null && s.length() <= 2 && StringExtensionKt.containsEmoJi(s)) {
            // The face_emoji string array is read from resources on every call and matched by
            // exact string equality.
            ArrayList<String> list = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.face_emoji)));
            return list.contains(s);
        }
        return false;
    }
}
