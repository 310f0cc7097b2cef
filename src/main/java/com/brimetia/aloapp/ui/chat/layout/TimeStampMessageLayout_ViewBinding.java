/*
 * Binds TimeStampMessageLayout's timeStampView to the time_stamp_view child of a source view, and
 * throws if that child is absent or is not a TextView. unbind clears the field and the target.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

public class TimeStampMessageLayout_ViewBinding implements Unbinder {
  private TimeStampMessageLayout target;

  @UiThread
  public TimeStampMessageLayout_ViewBinding(TimeStampMessageLayout target, View source) {
    this.target = target;

    target.timeStampView = Utils.findRequiredViewAsType(source, R.id.time_stamp_view, "field 'timeStampView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeStampMessageLayout target = this.target;
    // The target is nulled before the field, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeStampView = null;
  }
}
