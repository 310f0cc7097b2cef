/*
 * Shared behaviour for chat message rows: the user's own messages inflate a right-hand layout and
 * other messages a left-hand one. The five-argument constructor inflates, binds the annotated
 * views and then asks the subclass for its avatar, state, bubble and error views. bindView fills
 * whichever of those are non-null from the current message. Avatar and resend taps go to the
 * ChatView with the message that setData stored last.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.ui.chat.view.ChatView;

import quavarix.android.framework.data.common.model.ImageModel;
import quavarix.android.framework.view.AHImageView;

public abstract class BaseMessageLayout extends AbsMessageLayout {

    /**
     * Only the five-argument constructor sets chatView, context and message; the other
     * constructors leave them null, so bindView needs that path.
     */
    protected ChatView chatView;
    protected Context context;
    private InboxMessage message;
    private AHImageView avatarView;
    private TextView stateView;
    private View bubbleView;
    private TextView errorView;

    public BaseMessageLayout(Context context) {
        super(context);
    }

    public BaseMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public BaseMessageLayout(Context context, InboxMessage message, ChatView chatView, int rightLayout, int leftLayout) {
        super(context);
        this.context = context;
        this.message = message;
        this.chatView = chatView;
        // The side is fixed at construction. A later setData with a message from the other side
        // keeps the layout inflated here.
        if (message.isMine()) {
            LayoutInflater.from(context).inflate(rightLayout, this);
        } else {
            LayoutInflater.from(context).inflate(leftLayout, this);
        }
        // Binding has to come before the getter calls below, because subclasses return their bound
        // fields from those getters.
        ButterKnife.bind(this);

        avatarView = getAvatarView();
        stateView = getStateView();
        bubbleView = getBubbleView();
        errorView = getErrorView();
    }

    @Override
    public void setData(InboxMessage message) {
        this.message = message;
    }

    @Override
    public void bindView() {
        // Each bind hands incoming, unread, non-snap messages to the ChatView; snap messages are
        // excluded here.
        if (!message.isMine() && message.isUnread() && !message.isSnap()) {
            chatView.addMessage(message);
        }

        if (avatarView != null) {
            ImageModel imageModel = message.getSender().getAvatarImage();
            avatarView.appLoad(imageModel, null);
            avatarView.setOnClickListener(this::onAvatarClick);
        }

        if (stateView != null && message.isMine()) {
            // Own messages show one of three states. Failure shows a tappable resend. FromServer
            // shows sent or read depending on isReceiverUnread. Any other state shows sending.
            // Each branch resets the listener because setData can rebind this row to another
            // message.
            if (message.getMessageState() == InboxMessage.MessageState.Failure) {
                stateView.setTextColor(0xFFFF2626);
                stateView.setText(R.string.resend);
                stateView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.chat_resend, 0, 0, 0);
                stateView.setOnClickListener(this::onResendClick);

            } else if (message.getMessageState() == InboxMessage.MessageState.FromServer) {
                stateView.setTextColor(0xFFC6C6C6);
                stateView.setText(message.isReceiverUnread() ? R.string.send_message_success : R.string.have_read);
                stateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                stateView.setOnClickListener(null);
            } else {
                stateView.setTextColor(0xFFC6C6C6);
                stateView.setText(R.string.sending_message);
                stateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                stateView.setOnClickListener(null);
            }
        }

        if (errorView != null) {
            // The error view is hidden when the notice is null or empty.
            if (TextUtils.isEmpty(message.getErrorNotice())) {
                errorView.setVisibility(GONE);
            } else {
                errorView.setVisibility(VISIBLE);
                errorView.setText(message.getErrorNotice());
            }
        }
    }

    private void onAvatarClick(View view) {
        chatView.showUserInfo(message.getSender());
    }

    private void onResendClick(View view) {
        chatView.resendMessage(message);
    }

    protected abstract AHImageView getAvatarView();

    protected abstract TextView getStateView();

    protected abstract View getBubbleView();

    protected abstract TextView getErrorView();
}
