// Stand-in for the Umeng push SDK: reads the device token that PushAgent.enable() made.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    static final String PREFS = "umeng_push_stand_in";
    static final String KEY_TOKEN = "device_token";

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
