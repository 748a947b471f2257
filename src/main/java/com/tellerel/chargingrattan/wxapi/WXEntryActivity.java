/*
 * Receives WeChat SDK callbacks through its launch intent. A successful login authorisation is
 * rebroadcast locally with its code, and the activity always finishes after any response.
 */
package com.tellerel.chargingrattan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：登录授权成功后广播code
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APPID = "YOUR_WX_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is created per instance, and the intent is handled right away so the
        // callback arrives during creation.
        api = WXAPIFactory.createWXAPI(this, WX_APPID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later `getIntent` calls see the new callback, not the
        // first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful `SendAuth` response is broadcast; failures, cancels and other response
        // types finish silently.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("com.tellerel.chargingrattan.wx.auth_success");
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            // A local broadcast reaches only receivers in this app registered for the action
            // string.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Finishes in every case so this transparent callback screen never stays on the stack.
        finish();
    }
}
