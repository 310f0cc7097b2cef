/*
 * Binds the search screen's views from a source hierarchy into a FindYouAct's fields and routes
 * their events to the target, then undoes both in unbind. The constructor looks up each required
 * view by id, casts it to the field's type and assigns it. Editor actions on the search field go
 * to onEditorAction, and clicks on the cancel and delete-edit views go to onClick. Those three
 * views are also kept here so unbind can detach their listeners after the target's fields are
 * cleared. unbind may run only once per binding.
 */
package com.brimetia.aloapp.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

public class FindYouAct_ViewBinding implements Unbinder {
  private FindYouAct target;

  /**
   * Kept, like the next two fields, only so unbind can still reach the view and remove its
   * listener after the target's field is nulled.
   */
  private View searchView;

  private View canceledView;

  private View deleteEditView;

  @UiThread
  public FindYouAct_ViewBinding(FindYouAct target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the handler method, so a missing id fails
    // with a message pointing at what needed it.
    searchView = Utils.findRequiredView(source, R.id.find_you_search_view, "field 'mSearchView' and method 'onEditorAction'");
    target.mSearchView = Utils.castView(searchView, R.id.find_you_search_view, "field 'mSearchView'", EditText.class);
    ((TextView) searchView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The target's return value is passed straight back, so it alone decides whether the
        // editor action counts as consumed.
        return target.onEditorAction(p0, p1, p2);
      }
    });
    target.mSearchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'mSearchBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.find_you_canceled, "field 'mCanceled' and method 'onClick'");
    target.mCanceled = Utils.castView(view, R.id.find_you_canceled, "field 'mCanceled'", TextView.class);
    canceledView = view;
    // Cancel and delete-edit both call the same onClick, so the handler gets the clicked view to
    // tell them apart; the debouncing base class filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mList = Utils.findRequiredViewAsType(source, R.id.find_you_list, "field 'mList'", ListView.class);
    target.parentContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'parentContainer'", LinearLayout.class);
    target.statusBarLayout = Utils.findRequiredView(source, R.id.status_bar_layout, "field 'statusBarLayout'");
    view = Utils.findRequiredView(source, R.id.find_you_delete_edit, "field 'mDeleteEdit' and method 'onClick'");
    target.mDeleteEdit = Utils.castView(view, R.id.find_you_delete_edit, "field 'mDeleteEdit'", ImageView.class);
    deleteEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEditProgress = Utils.findRequiredViewAsType(source, R.id.find_you_edit_progress, "field 'mEditProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindYouAct target = this.target;
    // A second unbind fails here, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mSearchBar = null;
    target.mCanceled = null;
    target.mList = null;
    target.parentContainer = null;
    target.statusBarLayout = null;
    target.mDeleteEdit = null;
    target.mEditProgress = null;

    ((TextView) searchView).setOnEditorActionListener(null);
    searchView = null;
    canceledView.setOnClickListener(null);
    canceledView = null;
    deleteEditView.setOnClickListener(null);
    deleteEditView = null;
  }
}
