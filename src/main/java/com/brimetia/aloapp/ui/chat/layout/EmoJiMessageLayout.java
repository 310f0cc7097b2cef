/*
 * Shows a chat text message either as a custom emoji drawable or as plain text. The four-argument
 * constructor passes the base class two layout resources and keeps the message. setData replaces
 * the message when the view is reused. bindView asks CustomEmojiCodeKt.toEmoJi for a drawable
 * resource and shows either the image or the text. A long press on the container reports the
 * message and the showMenu flag to the ChatView.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageText;
import com.brimetia.aloapp.ui.chat.view.ChatView;
import com.brimetia.live.liveshow.ui.match.viewmodel.CustomEmojiCodeKt;

import quavarix.android.framework.view.AHImageView;

public class EmoJiMessageLayout extends BaseMessageLayout {

  /**
   * Sent to ChatView on long press; it stays false when the view is built through the other
   * constructors.
   */
  private boolean showMenu;

  @BindView(R.id.messageContainerLayout)
  LinearLayout messageContainerLayout;

  @BindView(R.id.userAvatarAHImageView)
  AHImageView userAvatarAHImageView;

  @BindView(R.id.emoJiTextView)
  TextView emoJiTextView;

  @BindView(R.id.emoJiImageView)
  ImageView emoJiImageView;

  @BindView(R.id.messageStateTextView)
  TextView messageStateTextView;

  @BindView(R.id.errorNoticeView)
  TextView errorNoticeView;

  private InboxMessageText emojiMessage;

  public EmoJiMessageLayout(Context context, InboxMessageText message, ChatView chatView, boolean showMenu) {
    super(context, message, chatView, R.layout.layout_emoji_message_right, R.layout.layout_emoji_message_left);
    this.emojiMessage = message;
    this.showMenu = showMenu;
  }

  public EmoJiMessageLayout(Context context) {
    super(context);
  }

  public EmoJiMessageLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EmoJiMessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected AHImageView getAvatarView() {
    return userAvatarAHImageView;
  }

  @Override
  protected View getBubbleView() {
    return null;
  }

  @Override
  protected TextView getStateView() {
    return messageStateTextView;
  }

  @Override
  protected TextView getErrorView() {
    return errorNoticeView;
  }

  @Override
  public void setData(InboxMessage message) {
    // The base class gets the message first, then the typed copy read by bindView is replaced; a
    // message that is not an InboxMessageText throws ClassCastException here.
    super.setData(message);
    this.emojiMessage = (InboxMessageText) message;
  }

  @Override
  public void bindView() {
    super.bindView();
    // With null text neither view's visibility changes, so both keep whatever state an earlier
    // bind left on a reused view.
    if (emojiMessage.getText() != null) {
      // A result of -1 selects the plain-text branch; any other value is used as a drawable
      // resource id.
      int res = CustomEmojiCodeKt.toEmoJi(emojiMessage.getText());
      if (res != -1) {
        // After either branch exactly one of the two views is VISIBLE and the other is GONE.
        emoJiImageView.setVisibility(VISIBLE);
        emoJiImageView.setImageResource(res);
        emoJiTextView.setVisibility(GONE);
      } else {
        emoJiTextView.setVisibility(VISIBLE);
        emoJiTextView.setText(emojiMessage.getText());
        emoJiImageView.setVisibility(GONE);
      }
    }
    // The handler reads emojiMessage when it fires, so it reports whatever setData stored last.
    messageContainerLayout.setOnLongClickListener(this::onResendClick);
  }

  private boolean onResendClick(View view) {
    chatView.updateMessageState(emojiMessage, showMenu);
    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }

}
