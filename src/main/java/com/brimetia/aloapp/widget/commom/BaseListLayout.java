/*
 * Base for views that fill themselves from one item of type T. The main constructor inflates a
 * layout into itself, binds its views and runs injection, and subclasses supply initViews and
 * bindData.
 */
package com.brimetia.aloapp.widget.commom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.brimetia.aloapp.inject.Injector;
import com.brimetia.aloapp.ui.base.IBaseListView;

public abstract class BaseListLayout<T> extends FrameLayout {

    protected Context context;
    protected IBaseListView<T> listView;

    public BaseListLayout(Context context, int layoutId, IBaseListView<T> listView) {
        super(context);
        this.context = getContext();
        this.listView = listView;
        // Inflation must come before ButterKnife.bind, because binding looks up views in the
        // hierarchy that inflate attaches to this layout.
        LayoutInflater.from(context).inflate(layoutId, this);
        ButterKnife.bind(this);
        Injector.inject(this);
    }

    /**
     * The constructors used for XML inflation leave listView null and do no inflating, binding or
     * injection.
     */
    public BaseListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void initViews();

    public abstract void bindData(T data);
}
