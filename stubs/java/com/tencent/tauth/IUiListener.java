// Stand-in for the QQ SDK: the answer of a sign-in or a user-info call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
