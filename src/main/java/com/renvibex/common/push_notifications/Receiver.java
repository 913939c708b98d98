package com.renvibex.common.push_notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/*
 * Receives the GCM broadcasts and hands them on to the PushNotificationConsumer,
 * holding a wake lock until the consumer calls completeWakefulIntent.
 */
public class Receiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName consumer = new ComponentName(context, PushNotificationConsumer.class);
        startWakefulService(context, intent.setComponent(consumer));
        setResultCode(Activity.RESULT_OK);
    }
}
