/*
 * Shows a message that points to a post, with the post's image and the sender's avatar. The
 * constructor passes the base class two layout resources and keeps the message. bindView loads the
 * post image and makes the content area tappable, and a tap hands the post to
 * ChatView.onMessagePosted. The base class is given null for the bubble, state and error views.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessagePostReferer;
import com.brimetia.aloapp.ui.chat.view.ChatView;

import quavarix.android.framework.view.AHImageView;

public class PostRefererMessageLayout extends BaseMessageLayout {

  @BindView(R.id.user_photo)
  AHImageView userAvatar;

  @BindView(R.id.post_image_view)
  AHImageView postImageView;

  @BindView(R.id.url_content_layout)
  ViewGroup backgroundView;

  private InboxMessagePostReferer postReferer;

  public PostRefererMessageLayout(Context context, InboxMessagePostReferer message, ChatView chatView) {
    super(context, message, chatView, R.layout.post_referer_layout_right, R.layout.post_referer_layout_left);
    this.postReferer = message;
  }

  public PostRefererMessageLayout(Context context) {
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
    // Only the local field is replaced; the base class is not given the new message here.
    this.postReferer = (InboxMessagePostReferer) message;
  }

  @Override
  public void bindView() {
    super.bindView();
    // getPost() is read here and again on each tap; a message whose post is null throws at this
    // line.
    postImageView.appLoad(postReferer.getPost().getImage(), null);
    // The handler reads postReferer when tapped, so it reports the post from the last setData.
    backgroundView.setOnClickListener(this::onResendClick);
  }

  private void onResendClick(View view) {
    chatView.onMessagePosted(postReferer.getPost());
  }

}
