// Stand-in for the QQ SDK: login() starts an auth screen this machine lacks (Robolectric records it); its result,
// extra "key_response" = {access_token, expires_in, openid}, comes back through onActivityResultData.
// createInstance hands back one instance per application, so a session stays valid until it expires.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    private static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";

    private static Tencent instance;
    private final Context application;
    private final QQToken token = new QQToken();

    private Tencent(Context application) {
        this.application = application;
    }

    /**
     * appId is ignored here, and the instance is chosen only by the application context, whereas
     * the QQ SDK registers the instance under that app ID.
     */
    public static Tencent createInstance(String appId, Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new Tencent(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("scope", scope), REQUEST_LOGIN);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        token.setAccessToken(accessToken, expiresInSeconds);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) return false;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String answer = data == null ? null : data.getStringExtra("key_response");
        JSONObject json = null;
        try {
            if (answer != null) json = new JSONObject(answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            listener.onError(new UiError(-1, "unreadable answer", answer));
        } else {
            listener.onComplete(json);
        }
        return true;
    }
}
