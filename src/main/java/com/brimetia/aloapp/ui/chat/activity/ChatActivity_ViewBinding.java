/*
 * Fills ChatActivity's view fields from a layout root and routes clicks on six views to
 * ChatActivity.onClick, following the ButterKnife Unbinder contract. The constructor looks up each
 * view by resource id, and the lookup throws if a required view is missing or has the wrong type.
 * Every view that gets a click listener is also stored in a private field so unbind can detach it.
 * unbind sets all bound activity fields to null and clears the listeners. It works once; a second
 * call throws.
 */
package com.brimetia.aloapp.ui.chat.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.view.custom.XListView;
import com.brimetia.live.liveshow.ui.chat.view.AntiFraudTipsLayout;
import com.brimetia.live.liveshow.ui.chat.view.CountDownTimerView;
import com.brimetia.live.liveshow.ui.feed.layout.QuickExpressionLayout;

import quavarix.android.framework.view.AHImageView;
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout;

public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It becomes null in unbind, which is how a repeated unbind is detected.
   */
  private ChatActivity target;

  /**
   * The six fields from here down hold the views given click listeners, so unbind can remove those
   * listeners. These references stay valid after the activity fields are cleared.
   */
  private View viewBack;

  private View viewFeedBack;

  private View viewOpenSendPhoto;

  private View viewChatSendImage;

  private View viewChatAvatarTitle;

  private View viewSnapMessageContainer;

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds the view by id and casts it in one step. The quoted text names
    // the field in the exception thrown when the view is missing or of another type.
    target.contentListView = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'contentListView'", XListView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.message_edit_view, "field 'editText'", EditText.class);
    // Views that also take a click listener are fetched as plain Views first. The same instance is
    // then cast into the activity field, kept for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.back_view, "field 'backView' and method 'onClick'");
    target.backView = Utils.castView(view, R.id.back_view, "field 'backView'", TextView.class);
    viewBack = view;
    // DebouncingOnClickListener suppresses repeat clicks in quick succession and hands the clicked
    // view to doClick. Since all six listeners call the same target.onClick with that view, one
    // method serves every clickable view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.feed_back_Button, "field 'feedBackButton' and method 'onClick'");
    target.feedBackButton = Utils.castView(view, R.id.feed_back_Button, "field 'feedBackButton'", TextView.class);
    viewFeedBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no listener are only looked up, cast and stored, and unbind just nulls them.
    target.chatCountDownTimerView = Utils.findRequiredViewAsType(source, R.id.chatCountDownTimerView, "field 'chatCountDownTimerView'", CountDownTimerView.class);
    target.snapMessageTimerView = Utils.findRequiredViewAsType(source, R.id.snap_message_view, "field 'snapMessageTimerView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.open_send_photo_view, "field 'openPhotoSelectorView' and method 'onClick'");
    target.openPhotoSelectorView = Utils.castView(view, R.id.open_send_photo_view, "field 'openPhotoSelectorView'", ImageView.class);
    viewOpenSendPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chatSendImage, "field 'chatSendImage' and method 'onClick'");
    target.chatSendImage = Utils.castView(view, R.id.chatSendImage, "field 'chatSendImage'", ImageView.class);
    viewChatSendImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.sendMessageImageView = Utils.findRequiredViewAsType(source, R.id.snap_message_image_view, "field 'sendMessageImageView'", ImageView.class);
    target.tempSessionTimerCountDownLayout = Utils.findRequiredViewAsType(source, R.id.temp_session_timer_count_down_layout, "field 'tempSessionTimerCountDownLayout'", RelativeLayout.class);
    target.tempSessionTimerCountDownView = Utils.findRequiredViewAsType(source, R.id.temp_session_timer_count_down_view, "field 'tempSessionTimerCountDownView'", TextView.class);
    target.charForSomeoneView = Utils.findRequiredViewAsType(source, R.id.chat_for_view, "field 'charForSomeoneView'", TextView.class);
    target.sendView = Utils.findRequiredViewAsType(source, R.id.send_view, "field 'sendView'", LinearLayout.class);
    target.tempSessionTimerTitleView = Utils.findRequiredViewAsType(source, R.id.temp_session_timer_title_view, "field 'tempSessionTimerTitleView'", TextView.class);
    target.chatParentLayout = Utils.findRequiredViewAsType(source, R.id.chatParentLayout, "field 'chatParentLayout'", FrameLayout.class);
    target.chatUserAvatarView = Utils.findRequiredViewAsType(source, R.id.chatUserAvatarView, "field 'chatUserAvatarView'", AHImageView.class);
    target.addToBlackListTextView = Utils.findRequiredViewAsType(source, R.id.addToBlackListTextView, "field 'addToBlackListTextView'", TextView.class);
    target.privateMessageTipTextView = Utils.findRequiredViewAsType(source, R.id.privateMessageTipTextView, "field 'privateMessageTipTextView'", TextView.class);
    target.chatInputEditLayout = Utils.findRequiredViewAsType(source, R.id.chatInputEditLayout, "field 'chatInputEditLayout'", RelativeLayout.class);
    target.chatUserLabel = Utils.findRequiredViewAsType(source, R.id.chatUserLabel, "field 'chatUserLabel'", TextView.class);
    target.cardStyleChatLayout = Utils.findRequiredViewAsType(source, R.id.cardStyleChatLayout, "field 'cardStyleChatLayout'", RelativeLayout.class);
    // A LinearLayout here, so the whole title area, not only its child views, is made clickable by
    // this listener.
    view = Utils.findRequiredView(source, R.id.chatAvatarTitleLayout, "field 'chatAvatarTitleLayout' and method 'onClick'");
    target.chatAvatarTitleLayout = Utils.castView(view, R.id.chatAvatarTitleLayout, "field 'chatAvatarTitleLayout'", LinearLayout.class);
    viewChatAvatarTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cardStyleContainerLayout = Utils.findRequiredViewAsType(source, R.id.cardStyleContainerLayout, "field 'cardStyleContainerLayout'", RoundedFrameLayout.class);
    target.antiFraudTipsLayout = Utils.findRequiredViewAsType(source, R.id.antiFraudTipsLayout, "field 'antiFraudTipsLayout'", AntiFraudTipsLayout.class);
    target.chatExpressionLayout = Utils.findRequiredViewAsType(source, R.id.chatExpressionLayout, "field 'chatExpressionLayout'", QuickExpressionLayout.class);
    target.feedMessageTipLayout = Utils.findRequiredViewAsType(source, R.id.feedMessageTipLayout, "field 'feedMessageTipLayout'", LinearLayout.class);
    target.feedAHImageView = Utils.findRequiredViewAsType(source, R.id.feedAHImageView, "field 'feedAHImageView'", AHImageView.class);
    // This container gets a listener but no activity field. viewSnapMessageContainer is its only
    // reference for unbind.
    view = Utils.findRequiredView(source, R.id.snap_message_container, "method 'onClick'");
    viewSnapMessageContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local before this.target is cleared, so the activity's fields can still be
    // nulled afterwards.
    ChatActivity target = this.target;
    // Thrown when unbind runs a second time, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the layout's views, so they can be
    // freed even if the activity object stays alive.
    target.contentListView = null;
    target.editText = null;
    target.backView = null;
    target.feedBackButton = null;
    target.chatCountDownTimerView = null;
    target.snapMessageTimerView = null;
    target.openPhotoSelectorView = null;
    target.chatSendImage = null;
    target.sendMessageImageView = null;
    target.tempSessionTimerCountDownLayout = null;
    target.tempSessionTimerCountDownView = null;
    target.charForSomeoneView = null;
    target.sendView = null;
    target.tempSessionTimerTitleView = null;
    target.chatParentLayout = null;
    target.chatUserAvatarView = null;
    target.addToBlackListTextView = null;
    target.privateMessageTipTextView = null;
    target.chatInputEditLayout = null;
    target.chatUserLabel = null;
    target.cardStyleChatLayout = null;
    target.chatAvatarTitleLayout = null;
    target.cardStyleContainerLayout = null;
    target.antiFraudTipsLayout = null;
    target.chatExpressionLayout = null;
    target.feedMessageTipLayout = null;
    target.feedAHImageView = null;

    // Each listener captures target, so it is removed before the stored view reference is dropped.
    // All six view fields were set in the constructor, so none is null on the first unbind.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewFeedBack.setOnClickListener(null);
    viewFeedBack = null;
    viewOpenSendPhoto.setOnClickListener(null);
    viewOpenSendPhoto = null;
    viewChatSendImage.setOnClickListener(null);
    viewChatSendImage = null;
    viewChatAvatarTitle.setOnClickListener(null);
    viewChatAvatarTitle = null;
    viewSnapMessageContainer.setOnClickListener(null);
    viewSnapMessageContainer = null;
  }
}
