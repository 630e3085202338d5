/*
 * Opens the glance screen as the footer does and checks how it builds its day tabs or calendar
 * from the server, how the page's links are handled and which colors mark each day. start adds a
 * tab extra only when it is nonzero. link passes a URL to the WebView client and returns whether
 * the client handled it. cell reaches into a calendar day's views, and a day's tab value travels
 * as both an extra and a query parameter into the next glance screen.
 */
package com.veltanor.icbmt2022.view;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.*;

import com.veltanor.icbmt2022.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Path;

import conference.ConferenceServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GlanceActivityTest extends AppTest {
    /** As the footer starts it, with "tab" when not 0. */
    static GlanceActivity start(int tab) {
        Intent i = new Intent().putExtra("page", Global.EZVURL + "php/session/glance.php");
        return Robolectric.buildActivity(GlanceActivity.class, tab == 0 ? i : i.putExtra("tab", tab)).setup().get();
    }

    static int bg(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** Calendar day's circle (0) or number (1). */
    static View cell(GlanceActivity g, int day, int i) {
        // Each day is a group whose second child holds the circle at index 0 and the day number at
        // index 1.
        return ((ViewGroup) ((ViewGroup) g.days.getChildAt(day)).getChildAt(1)).getChildAt(i);
    }

    static boolean link(GlanceActivity g, String path) {
        return shadowOf(g.webview).getWebViewClient().shouldOverrideUrlLoading(g.webview, Global.EZVURL + path);
    }

    static String started(GlanceActivity g) {
        return shadowOf(g).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void glanceLoadsPageAndBuildsDayTabs() {
        GlanceActivity g = start(0);
        // The page URL gets code and deviceid appended; the device value varies, so only the
        // prefix is compared.
        assertTrue(shadowOf(g.webview).getLastLoadedUrl().startsWith(Global.EZVURL + "php/session/glance.php?code=icbmt2022&deviceid="));
        assertEquals(View.VISIBLE, g.glance_overlay.getVisibility());
        g.glance_overlay.performClick();
        assertEquals(View.GONE, g.glance_overlay.getVisibility());
        // The day tabs are filled in after the server replies, so the test waits until three tabs
        // exist.
        waitFor(() -> g.day_type1.getChildCount() == 3);
        assertEquals(0xFF1A3C6E, bg(g.top_menu));
        assertEquals("SEP", g.month.getText().toString());
        TextView first = (TextView) g.day_type1.getChildAt(0), second = (TextView) g.day_type1.getChildAt(1);
        assertEquals("Sep 2", second.getText().toString());
        // The first tab carries the top bar color and the second is grey, which marks the first
        // day as selected when no tab is given.
        assertEquals(0xFF1A3C6E, bg(first));
        assertEquals(0xFFEEEEEE, bg(second));
        assertEquals(View.GONE, g.bottom_layout.getVisibility());
        second.performClick();
        Intent next = shadowOf(g).getNextStartedActivity();
        // Tab 371 belongs to the second day; the new screen gets it as an extra and in the URL,
        // popup set to false, and the current screen finishes.
        assertEquals(371, next.getIntExtra("tab", 0));
        assertTrue(next.getStringExtra("page").startsWith(Global.EZVURL + "php/session/glance.php?code=icbmt2022&tab=371&deviceid="));
        assertFalse(next.getBooleanExtra("popup", true));
        assertTrue(g.isFinishing());
    }

    @Test
    public void pageLinksOpenTheirScreens() {
        GlanceActivity g = start(0);
        ShadowWebView web = shadowOf(g.webview);
        web.pushEntryToHistory("a");
        web.pushEntryToHistory("b");
        assertTrue(link(g, "back.php"));
        assertEquals(1, web.getGoBackInvocations());
        for (String img : new String[]{"upload/a.png", "upload/a.jpg"}) {
            assertTrue(link(g, img));
            assertEquals(ImageViewActivity.class.getName(), started(g));
        }
        for (String doc : new String[]{"upload/a.doc", "upload/a.docx"}) {
            assertTrue(link(g, doc));
            // Word documents are not opened as new screens; the WebView loads them through a
            // document viewer URL that embeds the file's full address.
            assertEquals("https://docs.google.com/gview?embedded=true&url=" + Global.EZVURL + doc, web.getLastLoadedUrl());
        }
        assertTrue(link(g, "php/session/glance_sub.php?sid=3"));
        assertEquals(WebPopupActivity.class.getName(), started(g));
        assertTrue(link(g, "php/session/social.php?sid=3&tab=370&title=Opening%20talk"));
        Intent chooser = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share subject is "ICBMT 2022", a newline, and the decoded title parameter.
        assertEquals("ICBMT 2022\nOpening talk", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(link(g, "close.php"));
        assertTrue(g.isFinishing());
        GlanceActivity noHistory = start(0);
        link(noHistory, "back.php");
        assertTrue(noHistory.isFinishing());
    }

    @Test
    public void calendarMarksAskedDayGreysEmptyDayAndSizesBottomBar() throws Exception {
        // setGlance cannot change the days: serve a data copy with day 3 empty.
        Path data = Files.createTempFile("conference", ".json");
        // Changing the tab of the third day's entry to -1 leaves that day with no sessions.
        Files.writeString(data, Files.readString(Path.of(getClass().getResource("/conference.json").toURI())).replace("\"tab\": 372", "\"tab\": -1"));
        server.stop();
        // The old server is stopped and a new one serves the edited copy, so the base URL has to
        // be pointed at it again.
        server = ConferenceServer.start(data.toString());
        Global.EZVURL = server.url();
        server.setGlance("day_type", 2);
        // With bottom_menu "2" the bottom bar has four buttons; later, "1" gives three.
        server.setGlance("bottom_menu", "2");
        GlanceActivity g = start(371);
        waitFor(() -> g.days.getChildCount() == 3);
        assertEquals("371", server.calls("php/session/get_set.php").get(0).get("tab"));
        assertEquals(4, g.bottom_layout.getChildCount());
        // The asked day (index 1, tab 371) gets the orange circle, while the other days get the
        // light grey one.
        assertEquals(new PorterDuffColorFilter(0xFFE85D2A, PorterDuff.Mode.SRC_ATOP), ((ImageView) cell(g, 1, 0)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(0xFFE3E5EC, PorterDuff.Mode.SRC_ATOP), ((ImageView) cell(g, 0, 0)).getColorFilter());
        assertEquals(0xFF9FA1A9, ((TextView) cell(g, 2, 1)).getCurrentTextColor());
        // Clicking the empty, grey-numbered day starts nothing.
        g.days.getChildAt(2).performClick();
        assertNull(shadowOf(g).getNextStartedActivity());
        g.days.getChildAt(0).performClick();
        Intent day = shadowOf(g).getNextStartedActivity();
        assertEquals(370, day.getIntExtra("tab", 0));
        assertTrue(day.getStringExtra("page").startsWith(Global.EZVURL + "php/session/glance.php?code=icbmt2022&tab=370&deviceid="));
        // The fourth bottom button opens the session list with tab -5.
        g.bottom_layout.getChildAt(3).performClick();
        assertTrue(shadowOf(g).getNextStartedActivity().getStringExtra("page").startsWith(Global.EZVURL + "php/session/list.php?code=icbmt2022&tab=-5&deviceid="));

        server.setGlance("day_type", 3);
        server.setGlance("bottom_menu", "1");
        GlanceActivity three = start(0);
        waitFor(() -> three.days.getChildCount() == 3);
        assertEquals(3, three.bottom_layout.getChildCount());
    }
}
