/*
 * Abstract fragment base that injects a Context through the app Injector in onCreate. It binds
 * views with ButterKnife once the view exists, then calls initViews, and unbinds them in
 * onDestroyView. It also tracks whether the fragment sits between onResume and onPause.
 */
package com.brimetia.aloapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brimetia.aloapp.inject.Injector;

import javax.inject.Inject;

public abstract class BaseFragment extends Fragment {

    protected String className = this.getClass().getSimpleName();
    @Inject
    protected Context context;

    private Unbinder unbinder;

    /**
     * Starts false and is true only between onResume and onPause.
     */
    protected boolean resumed = false;

    /**
     * Called from onViewCreated once the views have been bound.
     */
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection happens here, so context stays null in any code that runs before onCreate.
        Injector.inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding comes before initViews so that subclasses can use the bound views there.
        unbinder = ButterKnife.bind(this, view);
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder was set in onViewCreated, and unbinding here drops the view references once the
        // view is gone.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

}
