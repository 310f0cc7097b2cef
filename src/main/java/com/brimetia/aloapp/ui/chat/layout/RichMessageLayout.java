/*
 * Shows a link-preview message with a title, a description and an icon, and opens its URL through
 * ChatView on tap. The constructor passes the base class two layout resources and keeps the
 * message. bindView copies the message's fields into the views and installs the tap handler only
 * when a URL exists. The base class is given null for the bubble, state and error views.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageRich;
import com.brimetia.aloapp.ui.chat.view.ChatView;

import quavarix.android.framework.view.AHImageView;

public class RichMessageLayout extends BaseMessageLayout {

  @BindView(R.id.user_photo)
  AHImageView userAvatar;

  @BindView(R.id.title_view)
  TextView titleView;

  @BindView(R.id.subTitle_view)
  TextView subTitleView;

  @BindView(R.id.url_icon)
  AHImageView icon;

  @BindView(R.id.url_content_layout)
  ViewGroup backgroundView;

  private InboxMessageRich richMessage;

  public RichMessageLayout(Context context, InboxMessageRich message, ChatView chatView) {
    super(context, message, chatView, R.layout.url_message_layout_right, R.layout.url_message_layout_left);
    this.richMessage = message;
  }

  public RichMessageLayout(Context context) {
    super(context);
  }

  @Override
  protected AHImageView getAvatarView() {
    return userAvatar;
  }

  @Override
  protected View getBubbleView() {
    return null;
  }

  @Override
  protected TextView getStateView() {
    return null;
  }

  @Override
  protected TextView getErrorView() {
    return null;
  }

  @Override
  public void setData(InboxMessage message) {
    // Only the local field changes; the views show the new message after bindView runs.
    this.richMessage = (InboxMessageRich) message;
  }

  @Override
  public void bindView() {
    super.bindView();
    titleView.setText(richMessage.getTitle());
    subTitleView.setText(richMessage.getDescription());
    icon.setImageModel(richMessage.getImage());
    String url = richMessage.getUrl();
    // With a null URL any listener from an earlier bind on this view is cleared.
    if (url != null) {
      // The URL is captured when bindView runs, so a later setData changes the tapped URL only
      // after the next bind.
      backgroundView.setOnClickListener(v -> onUrlClick(url, v));
    } else {
      backgroundView.setOnClickListener(null);
    }
  }

  private void onUrlClick(String url, View view) {
    // Passes the captured URL to ChatView.showImageUrl; the view argument is not read.
    chatView.showImageUrl(url);
  }

}
