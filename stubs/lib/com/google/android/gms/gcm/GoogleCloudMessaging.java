/*
 * Stand-in for Google Play Services' com.google.android.gms.gcm.GoogleCloudMessaging: register()
 * hands out a registration id for the app and sender (the same one until the app data is cleared)
 * when Play Services is installed, and deliver() hands a push message to the app's receiver the way
 * the device does (broadcast com.google.android.c2dm.intent.RECEIVE to the app's package).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_MESSAGE_TYPE = "message_type";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        // Makes a new object on each call, unlike the real method, which returns one shared
        // instance.
        return new GoogleCloudMessaging(context);
    }

    /** Blocking, as on a device: call it off the main thread. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
        }
        String senders = String.join(",", senderIds);
        SharedPreferences store = context.getSharedPreferences("gcm.registrations", Context.MODE_PRIVATE);
        String regId = store.getString(senders, null);
        if (regId == null) {
            regId = "APA91b" + UUID.nameUUIDFromBytes((context.getPackageName() + "/" + senders).getBytes("UTF-8"))
                    + "-" + UUID.randomUUID();
            store.edit().putString(senders, regId).commit();
        }
        return regId;
    }

    /** A push without a message_type extra is a data message ("gcm"). */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Hands a data message to the app's GCM receiver. Its manifest entry asks for
     * com.google.android.c2dm.permission.SEND, which Play Services holds on a device; here the
     * process must have been granted it.
     */
    public void deliver(Bundle data) {
        // The real class has no deliver(); there, pushes arrive from the GCM service itself.
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtras(data);
        context.sendBroadcast(intent);
    }
}
