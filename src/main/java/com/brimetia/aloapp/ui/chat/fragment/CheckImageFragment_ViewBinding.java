/*
 * Points CheckImageFragment's imageView field at the view with id image_view and clears it again
 * on unbind. unbind works once only: it clears target first, so a second call throws
 * IllegalStateException.
 */
package com.brimetia.aloapp.ui.chat.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

import quavarix.android.framework.view.AHImageView;

public class CheckImageFragment_ViewBinding implements Unbinder {
  private CheckImageFragment target;

  @UiThread
  public CheckImageFragment_ViewBinding(CheckImageFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout has no such id or the view found is not an
    // AHImageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field \'imageView\'", AHImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
