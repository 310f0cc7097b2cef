/*
 * Connects PreviewImageFragment's four view fields and its onClick handler to the views of its
 * layout. The constructor looks up each required id and assigns the timer picker, the preview
 * image, and the timer icon and text fields. For the timer setting, send and back views it sets a
 * DebouncingOnClickListener that forwards to target.onClick. The three clickable views are kept in
 * fields so unbind can remove their listeners. unbind works once only: it clears target first, so
 * a second call throws IllegalStateException.
 */
package com.brimetia.aloapp.ui.chat.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;
import com.brimetia.live.liveshow.ui.chat.view.CountDownTimerView;

public class PreviewImageFragment_ViewBinding implements Unbinder {
  private PreviewImageFragment target;

  private View timerSettingView;

  private View sendMessageView;

  private View backView;

  @UiThread
  public PreviewImageFragment_ViewBinding(final PreviewImageFragment target, View source) {
    this.target = target;

    View view;
    target.previewImageCountDownTimerView = Utils.findRequiredViewAsType(source, R.id.previewImageCountDownTimerView, "field 'previewImageCountDownTimerView'", CountDownTimerView.class);
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_image_view, "field 'previewImageView'", ImageView.class);
    target.timerSettingIconView = Utils.findRequiredViewAsType(source, R.id.snap_message_image_view, "field 'timerSettingIconView'", ImageView.class);
    target.timerSettingTextView = Utils.findRequiredViewAsType(source, R.id.snap_message_view, "field 'timerSettingTextView'", TextView.class);
    // Each required lookup throws if the id is missing from the layout, naming the field or method
    // in its message.
    view = Utils.findRequiredView(source, R.id.timer_setting_view, "method 'onClick'");
    timerSettingView = view;
    // The debouncing listener drops rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_message_view, "method 'onClick'");
    sendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_view, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewImageCountDownTimerView = null;
    target.previewImageView = null;
    target.timerSettingIconView = null;
    target.timerSettingTextView = null;

    // Removing the listeners stops clicks on views that outlive the binding from calling into the
    // fragment.
    timerSettingView.setOnClickListener(null);
    timerSettingView = null;
    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
