package com.brimetia.aloapp.ui.base;

/**
 * Reports whether the view is visible. BaseListFragment answers with Fragment.isVisible.
 */
public interface BaseView {

    boolean isViewVisible();
}
