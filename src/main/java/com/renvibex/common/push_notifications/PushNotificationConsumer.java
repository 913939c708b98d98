/*
 * Turns incoming cloud-messaging intents into system notifications that open a web page, working
 * on an IntentService worker thread. Each intent passes down a chain of checks: non-empty extras,
 * then the action (registration or receive), then the message type, then the "method" extra. Only
 * "notify" produces a notification; every other branch just logs. After posting, the worker sleeps
 * five seconds before the intent is completed.
 */
package com.renvibex.common.push_notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renvibex.common.R;
import com.renvibex.common.webview.GenericWebViewActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PushNotificationConsumer extends IntentService {
    
    public PushNotificationConsumer() {   
        super("PushNotificationConsumer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {      
        Bundle extras = intent.getExtras();
        // An intent with null or empty extras is logged and skipped but still completed below.
        if (extras != null && !extras.isEmpty()) {  
            this.handle_non_empty_extras(intent);
        }
        else{
        	Log.v("PushNotifications", "The Device recieved nothing in the Extras bundle... This is odd... Probably not a push notification...");
        }

        // Sits after both branches, so completion happens once per intent, and only after any
        // notification and the five-second sleep are done.
        Receiver.completeWakefulIntent(intent);
    }
    
    private void handle_non_empty_extras(Intent intent){
        String action_from_received_intent = intent.getAction();
        
        if (action_from_received_intent.equals("com.google.android.c2dm.intent.REGISTRATION")){
        	Log.v("PushNOtifications", "got registration intent");
        	this.handle_registration_intent(intent);
        }
        else if (action_from_received_intent.equals("com.google.android.c2dm.intent.RECEIVE")){
        	this.handle_push_notification_intent(intent);
        }
        else{
        	Log.v("PushNotifications", "triggered from unrecognized intent '" + action_from_received_intent + "'. The manifest probably has something it shouldn't in it");
        }
    }
    
    /**
     * Nothing is stored here; the token is saved by GetDeviceTokenTask through DataStore.
     */
    private void handle_registration_intent(Intent intent){
    	Log.v("PushNotifications", "The Device is now Registered");
	}
    
    private void handle_push_notification_intent(Intent intent){
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String message_type = gcm.getMessageType(intent);

        // Putting the constant first lets a null message_type skip these comparisons and reach the
        // explicit null branch.
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(message_type)) {
            this.handle_push_notification_message_received(intent);
        }
        else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(message_type)) {
            Log.v("PushNotifications", "The Message was Deleted");
        }
        else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(message_type)) {
            Log.v("PushNotifications", "Message Send Error" );
        }
        else if (message_type == null){
        	Log.v("PushNotifications", "The intent was not a push notification... this is odd...");
        }
        else{
            Log.v("PushNotifications", "The device received an unrecognized type of push notification.");
        }
    }
    
    private void handle_push_notification_message_received(Intent intent){
    	String method = intent.getStringExtra("method");
    	
    	// With the literal first, a missing "method" extra (null) goes to the unsupported branch
    	// and is logged as "null".
    	if ("notify".equals(method)){
    		this.handle_notify_method(intent);
    	}
    	else{
    		Log.v("PushNotifications", "method \"" + method + "\" is not supported");
    	}
    	
    }
    
    private void handle_notify_method(Intent intent){
		Log.v("PushNotifications", "handling notify method");
    	Context context = this.getApplicationContext();
    	
        // Any of these extras may be absent; null values pass unchanged into the builder and the
        // page intent.
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        String click_url = intent.getStringExtra("click_url");
        
        this.send_notification(title, message, click_url, context);
        // Holds this worker for 5000 ms, which delays the completion call in onHandleIntent by the
        // same time.
        this.stay_awake_for_five_seconds();
    }
    
    
    private void send_notification(String title, String message, String click_url, Context context) {
    	Notification notification = this.produce_notification(title, message, click_url, context);
        
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always R.string.app_name, so each new notification replaces the one before it.
        mNotificationManager.notify(R.string.app_name, notification);
    }
    
    private Notification produce_notification(String title, String message, String click_url, Context context){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSmallIcon(R.drawable.push);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        // Tapping the notification opens click_url in GenericWebViewActivity.
        mBuilder.setContentIntent(this.get_pending_intent_to_load_page(context, click_url));
        mBuilder.setVibrate(vibration_pattern());
        // setAutoCancel and the FLAG_AUTO_CANCEL set below both make the notification dismiss
        // itself when tapped.
        mBuilder.setAutoCancel(true);
        
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }
    
    private PendingIntent get_pending_intent_to_load_page(Context context, String url){
        Intent intent = GenericWebViewActivity.create_intent_to_load_webpage(context, url);
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the new
        // extras, so an older notification still showing would open the newest URL.
        PendingIntent pendingIntent =   PendingIntent.getActivity(
				                            context, 
				                            0, 
				                            intent,
				                            PendingIntent.FLAG_UPDATE_CURRENT);
        
        Log.v("PushNotifications", "passing pending intent with url: " + intent.getStringExtra("url_to_load"));
        return pendingIntent;
    }
    
    private long[] vibration_pattern(){
        final int morse_code_dot_miliseconds = 200;
        final int mores_code_dash_miliseconds = 500;
        final int two_hundred_milisecond_delay = 200;
        final int zero_milisecond_delay = 0;

        // Alternating wait and vibrate times in milliseconds, starting with a 0 ms wait: dot 200,
        // pause 200, dot 200, pause 200, dash 500, pause 200, dash 500, lasting 2000 ms in total.
        long[] pattern = { zero_milisecond_delay,
                           morse_code_dot_miliseconds,
                           two_hundred_milisecond_delay,
                           morse_code_dot_miliseconds,
                           two_hundred_milisecond_delay,
                           mores_code_dash_miliseconds,
                           two_hundred_milisecond_delay,
                           mores_code_dash_miliseconds};
        return pattern;
    }
    
    private void stay_awake_for_five_seconds(){
    	try {
    	    // An interrupt just ends the wait early; the notification has already been posted.
    	    Thread.sleep(5000);
    	} 
    	catch (InterruptedException e) {
    		// sleep interruptions are okay
    		// nothing to do here
    	}
    }
}
