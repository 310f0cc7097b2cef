/*
 * Binds three views of a PostRefererMessageLayout to its fields through ButterKnife and nulls them
 * on unbind().
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

import quavarix.android.framework.view.AHImageView;

public class PostRefererMessageLayout_ViewBinding implements Unbinder {
  private PostRefererMessageLayout target;

  @UiThread
  public PostRefererMessageLayout_ViewBinding(PostRefererMessageLayout target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, so both post layouts
    // need post_image_view, user_photo and url_content_layout.
    target.postImageView = Utils.findRequiredViewAsType(source, R.id.post_image_view, "field 'postImageView'", AHImageView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userAvatar'", AHImageView.class);
    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.url_content_layout, "field 'backgroundView'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostRefererMessageLayout target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so unbind() can succeed only once.
    this.target = null;

    target.postImageView = null;
    target.userAvatar = null;
    target.backgroundView = null;
  }
}
