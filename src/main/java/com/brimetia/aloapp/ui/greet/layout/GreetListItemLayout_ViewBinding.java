/*
 * Connects GreetListItemLayout's annotated fields and click handler to the views of an inflated
 * layout. The constructor looks up each id in source, casts it into the matching target field, and
 * attaches a debouncing listener that forwards to target.onClick. That listener goes on five
 * clickable ids: the photo, name, timestamp, delete and help views, plus content_layout. Those
 * views are kept in their own fields so that unbind can detach the listeners after clearing the
 * target's fields. unbind works once; a second call throws.
 */
package com.brimetia.aloapp.ui.greet.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;
import com.brimetia.live.liveshow.view.widget.VipImageView;

import quavarix.android.framework.view.AHImageView;

public class GreetListItemLayout_ViewBinding implements Unbinder {
  private GreetListItemLayout target;

  /**
   * Kept only so unbind can remove the listeners; the target's fields are nulled before this
   * happens.
   */
  private View userPhotoClickView;
  private View userNameClickView;
  private View timeStampClickView;
  private View deleteClickView;
  private View helpClickView;
  private View contentClickView;

  @UiThread
  public GreetListItemLayout_ViewBinding(GreetListItemLayout target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source; the text names the field and method for the error
    // message.
    view = Utils.findRequiredView(source, R.id.user_photo, "field 'userPhotoView' and method 'onClick'");
    target.userPhotoView = Utils.castView(view, R.id.user_photo, "field 'userPhotoView'", AHImageView.class);
    userPhotoClickView = view;
    // Filters rapid repeat taps before forwarding the view to target.onClick, where the switch on
    // its id picks the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are found and cast in one step and get no listener.
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message_view, "field 'messageView'", TextView.class);
    target.vipImageView = Utils.findRequiredViewAsType(source, R.id.vipIconImageView, "field 'vipImageView'", VipImageView.class);
    view = Utils.findRequiredView(source, R.id.user_name_view, "field 'userNameView' and method 'onClick'");
    target.userNameView = Utils.castView(view, R.id.user_name_view, "field 'userNameView'", TextView.class);
    userNameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.messageImageView = Utils.findRequiredViewAsType(source, R.id.message_image_view, "field 'messageImageView'", AHImageView.class);
    view = Utils.findRequiredView(source, R.id.time_stamp_view, "field 'timeStampView' and method 'onClick'");
    target.timeStampView = Utils.castView(view, R.id.time_stamp_view, "field 'timeStampView'", TextView.class);
    timeStampClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_greet_view, "field 'deleteView' and method 'onClick'");
    target.deleteView = Utils.castView(view, R.id.delete_greet_view, "field 'deleteView'", TextView.class);
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_layout, "field 'helpLayout' and method 'onClick'");
    target.helpLayout = Utils.castView(view, R.id.help_layout, "field 'helpLayout'", ViewGroup.class);
    helpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // content_layout has no field on the target; it exists here only to receive clicks.
    view = Utils.findRequiredView(source, R.id.content_layout, "method 'onClick'");
    contentClickView = view;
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
    // Copying to a local and then nulling the field makes any second call fail at the check above.
    GreetListItemLayout target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Drops the target's references to the views.
    target.userPhotoView = null;
    target.messageView = null;
    target.vipImageView = null;
    target.userNameView = null;
    target.messageImageView = null;
    target.timeStampView = null;
    target.deleteView = null;
    target.helpLayout = null;

    // Detaches each listener, since each anonymous listener holds the target, then drops the
    // stored view.
    userPhotoClickView.setOnClickListener(null);
    userPhotoClickView = null;
    userNameClickView.setOnClickListener(null);
    userNameClickView = null;
    timeStampClickView.setOnClickListener(null);
    timeStampClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
    helpClickView.setOnClickListener(null);
    helpClickView = null;
    contentClickView.setOnClickListener(null);
    contentClickView = null;
  }
}
