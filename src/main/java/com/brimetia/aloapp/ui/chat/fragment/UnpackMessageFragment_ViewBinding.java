/*
 * Connects UnpackMessageFragment's annotated fields to views found in a source view, and routes
 * back view clicks and root layout touches to the fragment's onClick and onTouch. The constructor
 * performs every lookup and listener registration. unbind reverses them once by clearing the
 * fields and detaching the listeners. A second unbind throws.
 */
package com.brimetia.aloapp.ui.chat.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

import quavarix.android.framework.view.AHImageView;
import quavarix.android.framework.view.BaseCircleProgressBar;

public class UnpackMessageFragment_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, which marks the bindings as already released.
     */
    private UnpackMessageFragment target;

    /**
     * Kept so unbind can detach the listeners from these views after the fragment's fields have
     * been cleared.
     */
    private View boundBackView;

    private View boundRootLayout;

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public UnpackMessageFragment_ViewBinding(final UnpackMessageFragment target, View source) {
        this.target = target;

        target.snapImageView = Utils.findRequiredViewAsType(source, R.id.snap_image_view, "field 'snapImageView'", ImageView.class);
        target.snapCoverImageView = Utils.findRequiredViewAsType(source, R.id.snap_cover_image_view, "field 'snapCoverImageView'", AHImageView.class);
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
        target.countDownTimerView = Utils.findRequiredViewAsType(source, R.id.snap_timer_view, "field 'countDownTimerView'", TextView.class);
        target.snapCoverImageLayout = Utils.findRequiredViewAsType(source, R.id.snap_cover_image_layout, "field 'snapCoverImageLayout'", RelativeLayout.class);
        target.holdToCheckView = Utils.findRequiredViewAsType(source, R.id.hold_to_check_view, "field 'holdToCheckView'", TextView.class);
        target.timeDownProgressView = Utils.findRequiredView(source, R.id.progress_bar_view, "field 'timeDownProgressView'");
        View view;
        view = Utils.findRequiredView(source, R.id.back_view, "field 'backView' and method 'onClick'");
        target.backView = Utils.castView(view, R.id.back_view, "field 'backView'", RelativeLayout.class);
        boundBackView = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a burst of taps on the
        // back view does not call onClick for each tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout' and method 'onTouch'");
        target.rootLayout = Utils.castView(view, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
        boundRootLayout = view;
        // The fragment's return value is passed through. Its false leaves the event to the view's
        // own handling, which is where the click and long click registered in onResume come from.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
        target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", BaseCircleProgressBar.class);
        target.unpackProgressView = Utils.findRequiredViewAsType(source, R.id.unpack_progress_view, "field 'unpackProgressView'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UnpackMessageFragment target = this.target;
        // A second unbind fails at this point instead of touching views that were already
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.snapImageView = null;
        target.snapCoverImageView = null;
        target.progressLayout = null;
        target.countDownTimerView = null;
        target.snapCoverImageLayout = null;
        target.holdToCheckView = null;
        target.timeDownProgressView = null;
        target.backView = null;
        target.rootLayout = null;
        target.progressView = null;
        target.unpackProgressView = null;

        // The listeners are removed through the saved views because the fragment's fields were
        // already set to null above.
        boundBackView.setOnClickListener(null);
        boundBackView = null;
        boundRootLayout.setOnTouchListener(null);
        boundRootLayout = null;
    }
}
