/*
 * Clicks each home screen tile and footer button and checks the intent it starts. tap clicks a
 * view, runs the main looper for a second and takes the next started intent, or null if nothing
 * was started. The footer's second button toggles a popup in place instead of starting a screen.
 * The list buttons also post a log call whose info value the test reads from the server.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.voting.Voting;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTilesTest extends AppTest {
    private Activity home;

    @Before
    public void open() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission request is taken off the queue first, so the first tap reads the tile's
        // own intent and not that request.
        shadowOf(home).getNextStartedActivity(); // the permission request
    }

    private Intent tap(int id) {
        home.findViewById(id).performClick();
        // Idling for a full second lets any delayed start from a click be recorded before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreens() {
        String e = Global.EZVURL, u = Global.URL;
        // Each row holds the tile id, the expected activity class and the expected page extra, or
        // null where the intent carries none.
        Object[][] rows = {
                {R.id.menu1, WebActivity.class, u + "contents_dev/welcome.html"},
                {R.id.menu2, WebActivity.class, e + "php/session/list.php"},
                {R.id.menu3, WebActivity.class, e + "php/abstract/category.php"},
                {R.id.menu4, WebActivity.class, e + "php/faculty/list.php"},
                {R.id.menu7, WebActivity.class, u + "contents_dev/survey.html"},
                {R.id.menu9, WebActivity.class, e + "php/booth/list.php?code=icbmt2022"},
                {R.id.menu6, Voting.class, null},
                {R.id.barcode, StampPopupActivity.class, u + "contents_dev/event.html"},
                {R.id.main_popBt1, GlanceActivity.class, e + "php/session/glance.php"},
                {R.id.s22_menu, SideMenuActivity.class, null}};
        for (Object[] r : rows) {
            Intent i = tap((Integer) r[0]);
            assertEquals(((Class<?>) r[1]).getName(), i.getComponent().getClassName());
            assertEquals(r[2], i.getStringExtra("page"));
        }
        // These two tiles open external pages with ACTION_VIEW instead of starting an app screen.
        Intent venue = tap(R.id.menu5), news = tap(R.id.menu8);
        assertEquals(Intent.ACTION_VIEW, venue.getAction());
        assertEquals("https://virtual-venue.example/", venue.getDataString());
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals("https://association.example/mail_2022/news-letter-today.html", news.getDataString());
    }

    @Test
    public void footerTogglesPopupAndOpensLists() {
        View pop = home.findViewById(R.id.main_pop), label = home.findViewById(R.id.footic2_txt);
        ImageView icon = home.findViewById(R.id.footic2_img);
        // foot2 starts nothing: the first tap shows the popup, swaps in the close icon at a larger
        // size and hides the label, and the second tap reverses all of these.
        assertNull(tap(R.id.foot2));
        assertEquals(View.VISIBLE, pop.getVisibility());
        assertEquals(R.drawable.b_close, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(180, icon.getLayoutParams().width);
        assertEquals(View.GONE, label.getVisibility());
        assertNull(tap(R.id.foot2));
        assertEquals(View.GONE, pop.getVisibility());
        assertEquals(R.drawable.foot_icon2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(68, icon.getLayoutParams().height);
        assertEquals(View.VISIBLE, label.getVisibility());

        assertEquals(MainActivity.class.getName(), tap(R.id.foot1).getComponent().getClassName());
        int[] feet = {R.id.foot3, R.id.foot4, R.id.foot5};
        // foot3 to foot5 map to tabs -1, -3 and -2, and log infos NOW, 검색 and 즐겨찾기; only the third
        // sets isSyncalt.
        String[] tabs = {"-1", "-3", "-2"}, infos = {"NOW", "검색", "즐겨찾기"};
        for (int k = 0; k < 3; k++) {
            Intent i = tap(feet[k]);
            assertEquals(Global.EZVURL + "php/session/list.php?tab=" + tabs[k] + "&code=icbmt2022", i.getStringExtra("page"));
            assertEquals(k == 2, i.getBooleanExtra("isSyncalt", false));
            int n = k + 1;
            // The log request is sent asynchronously, so the test waits until the call count
            // reaches k + 1 before reading entry k.
            waitFor(() -> server.calls("php/log.php").size() == n);
            assertEquals(infos[k], server.calls("php/log.php").get(k).get("info"));
        }
        int[] days = {R.id.main_popBt2, R.id.main_popBt3, R.id.main_popBt4};
        for (int d = 0; d < 3; d++) {
            // The popup day buttons map to tabs 370, 371 and 372 in order, with no code parameter.
            assertEquals(Global.EZVURL + "php/session/list.php?tab=" + (370 + d), tap(days[d]).getStringExtra("page"));
        }
    }
}
