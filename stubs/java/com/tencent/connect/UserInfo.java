// Stand-in for the QQ SDK: answers the user's profile from the token it is given, with no network.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getAccessToken() == null) {
            listener.onError(new UiError(-1, "no access token", null));
            return;
        }
        String openId = token.getOpenId() == null ? "" : token.getOpenId();
        JSONObject info = new JSONObject();
        try {
            info.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
            info.put("sex", "男");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(info);
    }
}
