/*
 * Binds three view fields of GreetListActivity and routes clicks on its settings and back buttons
 * to the activity's onClick. The clickable views are kept in private fields so that unbind can
 * detach their listeners. After unbind runs, this binding cannot be reused, and a further call
 * throws.
 */
package com.brimetia.aloapp.ui.greet.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;
import com.brimetia.live.liveshow.view.widget.ViewPagerTitleLayout;

public class GreetListActivity_ViewBinding implements Unbinder {
    private GreetListActivity target;

    /**
     * Held only so unbind can remove the listeners set in the constructor.
     */
    private View greetSettingView;
    private View backView;

    @UiThread
    public GreetListActivity_ViewBinding(GreetListActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.mMenuBar = Utils.findRequiredViewAsType(source, R.id.menu_bar, "field 'mMenuBar'", RelativeLayout.class);
        target.greetViewPagerTitleLayout = Utils.findRequiredViewAsType(source, R.id.greetViewPagerTitleLayout, "field 'greetViewPagerTitleLayout'", ViewPagerTitleLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.greet_setting_view, "method 'onClick'");
        greetSettingView = view;
        // ButterKnife's debouncing listener drops clicks that arrive in quick succession before
        // forwarding them, so a double tap does not open settings twice or finish twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.back_view, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        GreetListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.viewPager = null;
        target.mMenuBar = null;
        target.greetViewPagerTitleLayout = null;

        // Removing the listeners breaks the link that runs from these views back to the activity
        // through the anonymous listeners.
        greetSettingView.setOnClickListener(null);
        greetSettingView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
