/*
 * Checks that alarm links opened from the glance page schedule and cancel AlarmManager alarms.
 * link passes an add_alarm or remove_alarm URL to the page's WebViewClient. alarms reads the
 * scheduled trigger times back, and at builds the expected times to compare against them. The
 * tests show that a reminder fires ten minutes before the session starts, that a start minute
 * under ten borrows from the hour before, and that the session value picks the day.
 */
package com.veltanor.icbmt2022.module;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.view.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTest {
    /**
     * Created on the first link call and reused, so every link in a test goes through the same
     * activity and client.
     */
    WebView web;

    void link(String query) {
        if (web == null) web = Robolectric.buildActivity(GlanceActivity.class, new Intent()
                .putExtra("page", Global.EZVURL + "php/session/glance.php")).setup().get().findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Global.EZVURL + "php/session/" + query);
    }

    /** Sorted trigger times. */
    static List<Long> alarms() {
        List<Long> times = new ArrayList<>();
        // Sorting the trigger times makes the comparison independent of the order in which alarms
        // were scheduled.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms().forEach(a -> times.add(a.getTriggerAtMs()));
        Collections.sort(times);
        return times;
    }

    static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() resets seconds and milliseconds, so the result matches a trigger built from the
        // hour and minute alone; Calendar counts months from zero.
        c.clear();
        c.set(2022, 8, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void addAlarmLinkRemindsTenMinutesBeforeAndRemoveCancels() throws Exception {
        // Start 09:30 minus ten minutes gives 9:20, and session 371 lands on day 2.
        link("add_alarm.php?schedule=77&session=371&start=09:30-10:30&content=Opening%20talk");
        assertEquals(List.of(at(2, 9, 20)), alarms());
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Sending the alarm's PendingIntent and then idling the looper should post a notification
        // whose text is the decoded content parameter.
        shadowOf(am).getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("Opening talk", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // seq is the schedule value given at add time, and it removes that alarm.
        link("remove_alarm.php?seq=77");
        assertEquals(List.of(), alarms());
    }

    @Test
    public void earlyMinutesBorrowAnHourAndDaysFollowSessions() {
        // 09:05 minus ten minutes borrows an hour and gives 8:55 on day 3 for session 372; 14:10
        // gives 14:00 on day 1 for session 370.
        link("add_alarm.php?schedule=5&session=372&start=09:05-10:00&content=a");
        link("add_alarm.php?schedule=6&session=370&start=14:10-15:00&content=b");
        assertEquals(List.of(at(1, 14, 0), at(3, 8, 55)), alarms());
        // Removing seq 5 leaves schedule 6 in place, so each schedule is cancelled on its own.
        link("remove_alarm.php?seq=5");
        assertEquals(List.of(at(1, 14, 0)), alarms());
    }
}
