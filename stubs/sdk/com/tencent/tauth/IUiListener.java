// Stand-in for QQ's Tencent open SDK (IUiListener): the callback of a QQ share or sign-in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
