// Stand-in for the Umeng push SDK: no push server. enable() makes this install's device token once, keeps it and
// hands it to the app's push service class as a registration.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;

    private final Context context;
    private boolean enabled;
    private boolean delivered;
    private Class<?> serviceClass;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (sInstance == null || sInstance.context != app) sInstance = new PushAgent(app);
        return sInstance;
    }

    /**
     * onAppStart and setDebugMode do nothing in this stub, whereas in the Umeng SDK setDebugMode
     * turns on the SDK's debug logging.
     */
    public void onAppStart() {
    }

    public void setDebugMode(boolean debug) {
    }

    public void enable() {
        SharedPreferences sp = context.getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE);
        if (sp.getString(UmengRegistrar.KEY_TOKEN, null) == null) {
            String token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(UmengRegistrar.KEY_TOKEN, token).commit();
        }
        enabled = true;
        deliver();
    }

    public void setPushIntentServiceClass(Class<?> cls) {
        serviceClass = cls;
        deliver();
    }

    private void deliver() {
        if (!enabled || serviceClass == null || delivered) return;
        delivered = true;
        context.startService(new Intent(context, serviceClass)
                .putExtra(UmengBaseIntentService.EXTRA_REGISTRATION_ID, UmengRegistrar.getRegistrationId(context)));
    }
}
