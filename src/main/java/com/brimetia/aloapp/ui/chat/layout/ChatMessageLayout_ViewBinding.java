/*
 * Binds the views of a ChatMessageLayout to its fields through ButterKnife and releases them
 * again. The constructor looks up each view by resource id under the source view and casts it to
 * the field's type. unbind() sets the same fields back to null so the layout stops holding its
 * views. The constructor must run before unbind(), and unbind() can succeed only once per binding.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

import quavarix.android.framework.view.AHImageView;

public class ChatMessageLayout_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(); a null value marks this binding as already
   * released.
   */
  private ChatMessageLayout target;

  @UiThread
  public ChatMessageLayout_ViewBinding(ChatMessageLayout target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another type, so
    // the layout must contain all seven ids.
    target.userPhotoView = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userPhotoView'", AHImageView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", TextView.class);
    target.messageStateView = Utils.findRequiredViewAsType(source, R.id.message_state_view, "field 'messageStateView'", TextView.class);
    target.countDownTimerView = Utils.findRequiredViewAsType(source, R.id.count_down_timer_view, "field 'countDownTimerView'", TextView.class);
    target.contentViewLayout = Utils.findRequiredViewAsType(source, R.id.content_view_layout, "field 'contentViewLayout'", LinearLayout.class);
    target.textContentLayout = Utils.findRequiredViewAsType(source, R.id.text_content_layout, "field 'textContentLayout'", ViewGroup.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_notice_view, "field 'errorTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatMessageLayout target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields are nulled, so a second unbind() fails the check above instead of
    // running again.
    this.target = null;

    target.userPhotoView = null;
    target.contentView = null;
    target.messageStateView = null;
    target.countDownTimerView = null;
    target.contentViewLayout = null;
    target.textContentLayout = null;
    target.errorTextView = null;
  }
}
