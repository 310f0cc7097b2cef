/*
 * Wires three views from a contact list layout into fields of a ContactListFragment, and later
 * clears them. The constructor looks up each view by id in the given source view and casts it to
 * the field's type, so the layout must contain all three ids. unbind releases the fragment and
 * nulls the fields.
 */
package com.brimetia.aloapp.ui.contact.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.widget.commom.ScrollToLoadMoreListView;

public class ContactListFragment_ViewBinding implements Unbinder {
    private ContactListFragment target;

    @UiThread
    public ContactListFragment_ViewBinding(ContactListFragment target, View source) {
        this.target = target;

        target.loadMoreListView = Utils.findRequiredViewAsType(source, R.id.contect_list_view, "field 'loadMoreListView'", ScrollToLoadMoreListView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.feed_title, "field 'titleView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactListFragment target = this.target;
        // A second unbind call finds the target already cleared and fails loudly instead of
        // silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.loadMoreListView = null;
        target.refreshLayout = null;
        target.titleView = null;
    }
}
