/*
 * Looks up views by id inside a given root view, stores them in fields of a LocationForFeedAct,
 * and wires their click, editor-action and focus events to that activity's handler methods. The
 * constructor does all of the binding at once and keeps the target plus the four views that got
 * listeners. unbind must follow exactly once: it nulls the activity's fields, removes those
 * listeners and clears its own references, and a second call throws.
 */
package com.brimetia.aloapp.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

public class LocationForFeedAct_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here marks the bindings as already cleared.
   */
  private LocationForFeedAct target;

  /**
   * Kept, like the three view fields below, only so unbind can detach the listeners attached in
   * the constructor.
   */
  private View viewBack;

  private View viewSearch;

  private View viewDeleteImg;

  private View viewCanceled;

  @UiThread
  public LocationForFeedAct_ViewBinding(final LocationForFeedAct target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is missing from source or the found
    // view has the wrong type.
    target.mList = Utils.findRequiredViewAsType(source, R.id.location_list, "field 'mList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.location_feed_back_tv, "field 'mBack' and method 'onClick'");
    target.mBack = Utils.castView(view, R.id.location_feed_back_tv, "field 'mBack'", ImageView.class);
    viewBack = view;
    // All four click listeners call the same target.onClick, so that handler has to tell the views
    // apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The search field gets three listeners, and the editor-action result is returned unchanged,
    // so the target alone decides whether the action was consumed.
    view = Utils.findRequiredView(source, R.id.location_search, "field 'mSearch', method 'onClick', method 'onEditorAction', and method 'onFocusChange'");
    target.mSearch = Utils.castView(view, R.id.location_search, "field 'mSearch'", EditText.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.onEditorAction(v, actionId, event);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.location_delete_edit, "field 'mDeleteImg' and method 'onClick'");
    target.mDeleteImg = Utils.castView(view, R.id.location_delete_edit, "field 'mDeleteImg'", ImageView.class);
    viewDeleteImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.location_canceled, "field 'mCanceled' and method 'onClick'");
    target.mCanceled = Utils.castView(view, R.id.location_canceled, "field 'mCanceled'", TextView.class);
    viewCanceled = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mListCover = Utils.findRequiredViewAsType(source, R.id.location_list_cover, "field 'mListCover'", FrameLayout.class);
    // Bound as a plain View because no specific type is requested for it.
    target.statusBarLayout = Utils.findRequiredView(source, R.id.status_bar_layout, "field 'statusBarLayout'");
    target.mMenuBar = Utils.findRequiredViewAsType(source, R.id.menu_bar, "field 'mMenuBar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationForFeedAct target = this.target;
    // A second unbind stops here instead of touching a target that was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mBack = null;
    target.mSearch = null;
    target.mDeleteImg = null;
    target.mCanceled = null;
    target.mListCover = null;
    target.statusBarLayout = null;
    target.mMenuBar = null;

    // The activity's fields were nulled above; this step removes only the listeners the
    // constructor set, in the same per-view order.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSearch.setOnClickListener(null);
    ((TextView) viewSearch).setOnEditorActionListener(null);
    viewSearch.setOnFocusChangeListener(null);
    viewSearch = null;
    viewDeleteImg.setOnClickListener(null);
    viewDeleteImg = null;
    viewCanceled.setOnClickListener(null);
    viewCanceled = null;
  }
}
