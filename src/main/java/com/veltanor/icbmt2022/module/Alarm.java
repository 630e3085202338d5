package com.veltanor.icbmt2022.module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Session reminders. Each alarm is keyed by the session's seq, so DelAlarm cancels the one that
 * InsertAlarm set for that seq.
 */
public class Alarm {
    Context context;

    public Alarm(Context context) {
        this.context = context;
    }

    /**
     * month is Calendar's (8 = September); day is the conference day, September 1 to 3.
     */
    public void InsertAlarm(int year, int month, int day, int hour, int minute, int seq, String content) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent(seq, content));
    }

    public void DelAlarm(int seq) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent(seq, null));
    }

    private PendingIntent pendingIntent(int seq, String content) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("seq", seq);
        intent.putExtra("content", content);
        return PendingIntent.getBroadcast(context, seq, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
