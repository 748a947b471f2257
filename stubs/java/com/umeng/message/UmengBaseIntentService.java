// Stand-in for the Umeng push SDK: the service base that receives the registration and the pushed messages
// (a message is a JSON string {"title":..., "text":...}).
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_MESSAGE = "message";

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        if (registrationId != null) onRegistered(this, registrationId);
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        if (message != null) onMessage(this, message);
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, String message);
}
