/*
 * Handles the push SDK's callbacks. It stores the device registration id in shared preferences and
 * turns each incoming JSON message into a notification that opens the message centre when tapped.
 * A message that fails to parse or post is logged and dropped, so no notification appears.
 */
package com.tellerel.chargingrattan.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tellerel.chargingrattan.activity.MessageCenterActivity;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.umeng.message.UmengBaseIntentService;

import org.json.JSONObject;

/**
 * 推送消息处理：保存设备token，消息显示为通知，点击进入消息中心
 */
public class ChargingPushIntentService extends UmengBaseIntentService {

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Saves the token through the application context rather than the callback's context, so
        // the service context is not kept.
        SharedPreferencesUtil.setUMengPushDeviceToken(getApplicationContext(), registrationId);
    }

    @Override
    protected void onMessage(Context context, String message) {
        try {
            // Throws `JSONException` for non-JSON text; the catch below then drops the message.
            JSONObject msg = new JSONObject(message);
            Intent intent = new Intent(context, MessageCenterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with `FLAG_UPDATE_CURRENT` makes every notification share one
            // `PendingIntent`, whose extras are updated each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // `optString` gives an empty string for a missing title or text, so the notification
            // still posts.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(msg.optString("title"))
                    .setContentText(msg.optString("text"))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Using the time as the id gives each message its own notification instead of
            // replacing the last. The cast keeps only the low 32 bits of the millisecond count.
            manager.notify((int) System.currentTimeMillis(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
