// Stand-in for Google Play Services' GCM client (a device service, not rebuilt): register() makes the token
// from the sender id and the app's package; a GCM broadcast's message type is its "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return context.getPackageName() + ":" + senderId;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        if (type == null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return MESSAGE_TYPE_MESSAGE;
        }
        return type;
    }
}
