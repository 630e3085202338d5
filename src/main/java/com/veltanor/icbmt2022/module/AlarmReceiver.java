/*
 * Shows a reminder when an alarm set through Alarm fires, using the intent's "content" extra as
 * the text under a fixed title. The notification goes away when tapped.
 */
package com.veltanor.icbmt2022.module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.veltanor.icbmt2022.R;

/**
 * Posts the session reminder that Alarm scheduled.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from API 26, and a builder there needs a channel id, so the
        // "alarm" channel is created before the builder names it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("alarm", "Session alarm", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, "alarm");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.side_myschedule)
                .setContentTitle("ICBMT 2022")
                .setContentText(intent.getStringExtra("content"))
                .setAutoCancel(true);
        // The "seq" extra is the notification id, so a later reminder for the same session
        // replaces an earlier one still showing; a missing extra gives id 0.
        manager.notify(intent.getIntExtra("seq", 0), builder.build());
    }
}
