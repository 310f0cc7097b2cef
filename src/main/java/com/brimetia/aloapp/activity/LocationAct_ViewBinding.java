/*
 * Binds three required views from a source hierarchy into a LocationAct's fields by id and type,
 * with no listeners, and clears those fields on unbind.
 */
package com.brimetia.aloapp.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

public class LocationAct_ViewBinding implements Unbinder {
  private LocationAct target;

  @UiThread
  public LocationAct_ViewBinding(LocationAct target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent or the view is not the expected type, so the layout
    // must contain all three.
    target.listView = Utils.findRequiredViewAsType(source, R.id.location_country_list, "field 'listView'", ListView.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.location_back, "field 'mBack'", ImageView.class);
    target.mMenuBar = Utils.findRequiredViewAsType(source, R.id.menu_bar, "field 'mMenuBar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationAct target = this.target;
    // Guards against a second unbind, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.mBack = null;
    target.mMenuBar = null;
  }
}
