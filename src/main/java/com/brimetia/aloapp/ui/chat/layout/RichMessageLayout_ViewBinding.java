/*
 * Connects a RichMessageLayout's title, subtitle, icon, avatar and background fields to child
 * views found by id in a source view, and later clears them. The constructor must run first.
 * unbind then drops the target, so a second unbind fails.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

import quavarix.android.framework.view.AHImageView;

public class RichMessageLayout_ViewBinding implements Unbinder {
  private RichMessageLayout target;

  @UiThread
  public RichMessageLayout_ViewBinding(RichMessageLayout target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted field
    // name appears in that error. The source view must therefore contain all five ids.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    target.subTitleView = Utils.findRequiredViewAsType(source, R.id.subTitle_view, "field 'subTitleView'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.url_icon, "field 'icon'", AHImageView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userAvatar'", AHImageView.class);
    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.url_content_layout, "field 'backgroundView'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RichMessageLayout target = this.target;
    // A null target means unbind already ran. The target is cleared before the fields, so a
    // repeated call stops at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.subTitleView = null;
    target.icon = null;
    target.userAvatar = null;
    target.backgroundView = null;
  }
}
