/*
 * Binds GreetListFragment's four view fields to views looked up by id under the given root, and
 * clears them again on unbind. findRequiredViewAsType throws, naming the field, when a view is
 * missing or has the wrong type.
 */
package com.brimetia.aloapp.ui.greet.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.widget.commom.ScrollToLoadMoreListView;

public class GreetListFragment_ViewBinding implements Unbinder {
  private GreetListFragment target;

  @UiThread
  public GreetListFragment_ViewBinding(GreetListFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.greet_message_list, "field 'listView'", ScrollToLoadMoreListView.class);
    target.greetMessageSignView = Utils.findRequiredViewAsType(source, R.id.greet_message_List_sign_view, "field 'greetMessageSignView'", TextView.class);
    target.greetSettingView = Utils.findRequiredViewAsType(source, R.id.greet_setting_view, "field 'greetSettingView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GreetListFragment target = this.target;
    // unbind may run only once. The target reference is cleared first, so a second call throws
    // here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the fragment's checks on listView and greetSettingView skip any later
    // view updates.
    target.refreshLayout = null;
    target.listView = null;
    target.greetMessageSignView = null;
    target.greetSettingView = null;
  }
}
