package com.brimetia.aloapp.ui.base;

/**
 * A single callback for a scroll event.
 */
public interface OnScrollView {
    void onScrolled();
}
