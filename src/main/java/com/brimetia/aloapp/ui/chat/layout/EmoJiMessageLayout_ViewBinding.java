/*
 * Binds the views of an EmoJiMessageLayout to its fields through ButterKnife and releases them
 * again. The constructor looks up six views by id under the source view and casts each one to its
 * field's type. unbind() nulls those fields and can succeed only once.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

import quavarix.android.framework.view.AHImageView;

public class EmoJiMessageLayout_ViewBinding implements Unbinder {
  /**
   * A null value means unbind() has already run for this binding.
   */
  private EmoJiMessageLayout target;

  @UiThread
  public EmoJiMessageLayout_ViewBinding(EmoJiMessageLayout target, View source) {
    this.target = target;

    // Every lookup throws if the id is missing from the inflated layout or the view has another
    // type, so both emoji layouts need all six ids.
    target.messageContainerLayout = Utils.findRequiredViewAsType(source, R.id.messageContainerLayout, "field 'messageContainerLayout'", LinearLayout.class);
    target.userAvatarAHImageView = Utils.findRequiredViewAsType(source, R.id.userAvatarAHImageView, "field 'userAvatarAHImageView'", AHImageView.class);
    target.emoJiTextView = Utils.findRequiredViewAsType(source, R.id.emoJiTextView, "field 'emoJiTextView'", TextView.class);
    target.emoJiImageView = Utils.findRequiredViewAsType(source, R.id.emoJiImageView, "field 'emoJiImageView'", ImageView.class);
    target.messageStateTextView = Utils.findRequiredViewAsType(source, R.id.messageStateTextView, "field 'messageStateTextView'", TextView.class);
    target.errorNoticeView = Utils.findRequiredViewAsType(source, R.id.errorNoticeView, "field 'errorNoticeView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmoJiMessageLayout target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulled first, so a repeated unbind() throws at the check above.
    this.target = null;

    target.messageContainerLayout = null;
    target.userAvatarAHImageView = null;
    target.emoJiTextView = null;
    target.emoJiImageView = null;
    target.messageStateTextView = null;
    target.errorNoticeView = null;
  }
}
