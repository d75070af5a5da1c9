/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed device token is saved to private shared
 * preferences before a local broadcast announces it. An incoming message is reduced to a title and
 * a body and rebroadcast locally. Receivers registered with LocalBroadcastManager for those
 * actions get them; with none registered the broadcast has no effect.
 */
package com.b2b.rajan.Firebase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's push service: a new token is kept as "regId" in "ah_firebase" and announced with
 * "registrationComplete"; a message is passed to the screen in front as "pushNotification".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // token when the broadcast below is received.
        pref.edit().putString("regId", token).apply();

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title;
        String message;
        // A notification payload wins over data. With only data, the "title" and "message" keys
        // are read, and an absent key gives a null extra.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        } else {
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
        }
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("title", title);
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }
}
