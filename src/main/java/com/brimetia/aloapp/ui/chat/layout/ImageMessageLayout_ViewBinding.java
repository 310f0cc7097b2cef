/*
 * Binds the views of an ImageMessageLayout to its fields through ButterKnife and releases them
 * again. The constructor finds nine views by id under the source view and casts each one to its
 * field's type. unbind() nulls the same nine fields and can succeed only once per binding.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

import quavarix.android.framework.view.AHImageView;

public class ImageMessageLayout_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); a null value marks the binding as released.
   */
  private ImageMessageLayout target;

  @UiThread
  public ImageMessageLayout_ViewBinding(ImageMessageLayout target, View source) {
    this.target = target;

    // Every lookup throws, naming the field, if its id is missing or the view has another type, so
    // both image layouts need all nine ids.
    target.userPhotoView = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userPhotoView'", AHImageView.class);
    // Here content_view_layout must be a FrameLayout, while ChatMessageLayout's binding expects a
    // LinearLayout under the same id.
    target.imageWapperLayout = Utils.findRequiredViewAsType(source, R.id.content_view_layout, "field 'imageWapperLayout'", FrameLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_message_view, "field 'imageView'", AHImageView.class);
    target.messageStateView = Utils.findRequiredViewAsType(source, R.id.message_state_view, "field 'messageStateView'", TextView.class);
    target.countDownTimerView = Utils.findRequiredViewAsType(source, R.id.count_down_timer_view, "field 'countDownTimerView'", TextView.class);
    target.snapMessageSignView = Utils.findRequiredViewAsType(source, R.id.snap_message_sign_view, "field 'snapMessageSignView'", TextView.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_notice_view, "field 'errorTextView'", TextView.class);
    target.snapMessageSignImageView = Utils.findRequiredViewAsType(source, R.id.snap_message_sign_image_view, "field 'snapMessageSignImageView'", ImageView.class);
    target.snapImageCoverView = Utils.findRequiredViewAsType(source, R.id.snap_image_cover_view, "field 'snapImageCoverView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageMessageLayout target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulled before the fields, so calling unbind() twice throws instead of clearing again.
    this.target = null;

    target.userPhotoView = null;
    target.imageWapperLayout = null;
    target.imageView = null;
    target.messageStateView = null;
    target.countDownTimerView = null;
    target.snapMessageSignView = null;
    target.errorTextView = null;
    target.snapMessageSignImageView = null;
    target.snapImageCoverView = null;
  }
}
