/*
 * Abstract base for a chat message row: subclasses receive a message through setData and render it
 * in bindView. Only the single-argument constructor runs Injector.inject; rows built with
 * attributes skip injection.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brimetia.aloapp.inject.Injector;
import com.brimetia.aloapp.model.bean.InboxMessage;

public abstract class AbsMessageLayout extends FrameLayout {

    public AbsMessageLayout(Context context) {
        super(context);
        Injector.inject(this);
    }

    public AbsMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsMessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void bindView();

    public abstract void setData(InboxMessage data);
}
