/*
 * Turns each incoming push data message into a local notification that uses the "title" and
 * "content" keys and opens MainActivity when tapped. A message with an empty data map posts
 * nothing. From Android O on, the "mocbai" channel is created first, because a notification there
 * needs an existing channel.
 */
package com.calrenor.managerpackaged;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> messageBody = remoteMessage.getData();
            // A missing key gives a null title or text, and the notification is still posted.
            sendNotification(messageBody.get("title"), messageBody.get("content"));
        }
    }

    private void sendNotification(String title, String content) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the task by clearing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("mocbai", "mocbai", NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel again with the same id does not add a second channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        PendingIntent pendingIntent;
        // Android 12 and later require a pending intent to declare mutability, so FLAG_IMMUTABLE
        // is set in both branches; only older versions also get FLAG_ONE_SHOT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            //Android 11及以下版本
            pendingIntent = PendingIntent.getActivity(this, 123/* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            //Android 12及以上版本
            pendingIntent = PendingIntent.getActivity(this, 123/* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "mocbai")
                .setSmallIcon(R.mipmap.u888_logo)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (notificationManager != null) {
            // The fixed id 0 means each new push replaces the previous notification rather than
            // stacking beside it.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
