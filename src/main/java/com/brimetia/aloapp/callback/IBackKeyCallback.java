package com.brimetia.aloapp.callback;

/**
 * A screen that handles the back key itself; true when it has consumed the key.
 */
public interface IBackKeyCallback {
    boolean handleBackKey();
}
