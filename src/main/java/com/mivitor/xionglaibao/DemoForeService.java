/*
 * Runs as a foreground service with an ongoing notification. Each onStartCommand builds a
 * notification and, on Android O and later, first creates a high-importance channel for it. It
 * then promotes the service with startForeground. onDestroy removes the notification, and onBind
 * returns null, so the service can only be started and not bound.
 */
package com.mivitor.xionglaibao;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class DemoForeService extends Service {

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "demo")
                .setAutoCancel(true);
        builder.setContentText("测试");
        builder.setContentTitle("测试");
        builder.setSmallIcon(R.mipmap.icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setOngoing(true);
        // Turns on default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The current time is appended to the channel id, so each start command on O+
            // registers a separate channel.
            String channelId = "channelId" + System.currentTimeMillis();
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH
            );

            notificationManager.createNotificationChannel(channel);
            // On O+ this channel id replaces the "demo" id given to the builder above.
            builder.setChannelId(channelId);
        }
        builder.setContentIntent(null);

        // The notification id stays at 1024, so repeated start commands reuse one notification id.
        startForeground(1024, builder.build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind request.
        return null;
    }
}
