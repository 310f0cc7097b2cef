/*
 * Connects SendGreetListItemLayout's four annotated fields to views found by id in an inflated
 * layout and attaches no listeners. unbind clears the target reference and the four fields, and a
 * second call throws.
 */
package com.brimetia.aloapp.ui.greet.layout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

import quavarix.android.framework.view.AHImageView;

public class SendGreetListItemLayout_ViewBinding implements Unbinder {
  private SendGreetListItemLayout target;

  @UiThread
  public SendGreetListItemLayout_ViewBinding(SendGreetListItemLayout target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or its view has the wrong type.
    target.userPhotoView = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userPhotoView'", AHImageView.class);
    target.userNameView = Utils.findRequiredViewAsType(source, R.id.user_name_view, "field 'userNameView'", TextView.class);
    target.timeStampView = Utils.findRequiredViewAsType(source, R.id.time_stamp_view, "field 'timeStampView'", TextView.class);
    target.stateView = Utils.findRequiredViewAsType(source, R.id.message_state, "field 'stateView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling the stored target after this check makes repeated unbind calls fail.
    SendGreetListItemLayout target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.userPhotoView = null;
    target.userNameView = null;
    target.timeStampView = null;
    target.stateView = null;
  }
}
