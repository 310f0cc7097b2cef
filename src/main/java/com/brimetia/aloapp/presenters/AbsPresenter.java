/*
 * Base for presenters: its constructor passes each new instance to Injector.inject.
 */
package com.brimetia.aloapp.presenters;

import com.brimetia.aloapp.inject.Injector;

/**
 * 表示层基类
 */
public abstract class AbsPresenter {
    public AbsPresenter() {
        Injector.inject(this);
    }
}
