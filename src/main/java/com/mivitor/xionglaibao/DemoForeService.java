package com.mivitor.xionglaibao;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import compat.ChannelFactory;
import compat.ChannelSetup;

/**
 * Foreground service that keeps an ongoing notification up for as long as it runs.
 */
public class DemoForeService extends Service {

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the notification.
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
        int notifyId = -1;
        // -1 equals Notification.DEFAULT_ALL, which turns on default sound, vibration and lights.
        builder.setDefaults(notifyId);

        // Notification channels exist only from API 26. Below that, the "demo" id given to the
        // builder has no effect.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The current time makes a new channel id on every start command, so settings changed
            // on an earlier channel do not carry over.
            String variableTime = "channelId" + System.currentTimeMillis();
            ChannelSetup.prepare();
            NotificationChannel channel = ChannelFactory.createChannel(
                    variableTime,
                    getResources().getString(R.string.app_name),
                    4
            );

            mNotificationManager.createNotificationChannel(channel);
            builder.setChannelId(variableTime);
        }
        PendingIntent pendingIntent = null;
        builder.setContentIntent(pendingIntent);

        // The fixed id 1024 means repeated starts replace the same notification rather than adding
        // new ones.
        startForeground(1024, builder.build());
        // The Service default is START_STICKY on current targets, so the system may restart the
        // service with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
