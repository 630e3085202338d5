/*
 * Drives the stamp booth screen against the conference server. stamps and draws are posted
 * straight to the server with send, and the screen sees them after a sync click or a resume. shows
 * polls until the stamp count text and the single visible panel match. scan walks the full scanner
 * path: the booth button starts the camera screen, the camera screen asks for a scan result, the
 * result is delivered, and the booth is paused and resumed.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BoothActivityTest extends AppTest {
    static final String PAGE = Global.EZVURL + "php/booth/list.php";
    android.content.Context app = RuntimeEnvironment.getApplication();

    @Before
    public void user() {
        // The user sid and the ANDROID_ID set here come back as the user_sid and deviceid query
        // values of the page URL.
        app.getSharedPreferences("m2comm", 0).edit().putString("user_sid", "u7").apply();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    ActivityController<BoothActivity> booth(String page) {
        // setup() takes the activity through create, start and resume, so the page load has
        // already been requested when this returns.
        return Robolectric.buildActivity(BoothActivity.class, new Intent(app, BoothActivity.class).putExtra("page", page)).setup();
    }

    /** Waits for the count and the one visible panel (1-3). */
    static void shows(BoothActivity b, int cnt, int panel) {
        int[] ids = {R.id.bottom_layout1, R.id.bottom_layout2, R.id.bottom_layout3};
        waitFor(() -> {
            boolean ok = ((TextView) b.findViewById(R.id.all_cnt)).getText().toString().equals("Number of stamps collected: " + cnt);
            // A panel passes only when its visibility matches its index: the chosen one is shown
            // and both others are hidden.
            for (int i = 0; i < 3; i++) ok &= (i + 1 == panel) == b.findViewById(ids[i]).isShown();
            return ok;
        });
    }

    void send(String path) throws Exception {
        // Opening and closing the stream is enough to make the GET request, which changes the
        // server state without going through the app.
        new URL(Global.EZVURL + "php/booth/" + path).openStream().close();
    }

    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Scanner button, camera screen, scanner result, booth resumes. */
    static void scan(ActivityController<BoothActivity> c, int result, Intent data) {
        c.get().findViewById(R.id.btn_to_scanner).performClick();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CameraAcitivity.class.getName(), i.getComponent().getClassName());
        var cam = Robolectric.buildActivity(CameraAcitivity.class, i).setup().get();
        // The camera screen starts the ZXing SCAN action for a result, and that result is answered
        // here instead of by a scanner app.
        Intent scanner = shadowOf(cam).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(cam).receiveResult(scanner, result, data);
        waitFor(cam::isFinishing);
        // After the scanner returns, the booth is paused and resumed; the next count check shows
        // the new stamp only after this.
        c.pause().resume();
    }

    @Test
    public void boothShowsPageCountPanelsAndTopBar() throws Exception {
        BoothActivity b = booth(PAGE).get();
        // code, deviceid and user_sid are added with "?" because PAGE has no query string.
        assertEquals(PAGE + "?code=icbmt2022&deviceid=dev-1&user_sid=u7", shadowOf(b.webview).getLastLoadedUrl());
        shows(b, 0, 1);
        send("set_stamp.php?user_sid=u7&booth=booth-1");
        send("set_stamp.php?user_sid=u7&booth=booth-2");
        b.findViewById(R.id.syncalt).performClick();
        // Two stamps still show panel 1; the third moves to panel 2 and a draw moves to panel 3.
        shows(b, 2, 1);
        // The reload count is checked after a single sync click.
        assertEquals(2, shadowOf(b.webview).getReloadInvocations());
        send("set_stamp.php?user_sid=u7&booth=booth-3");
        b.findViewById(R.id.syncalt).performClick();
        shows(b, 3, 2);
        send("draw.php?user_sid=u7");
        b.findViewById(R.id.syncalt).performClick();
        shows(b, 3, 3);

        // The first panel's open button starts the stamp popup with the event page, and the home
        // button finishes the booth.
        b.findViewById(R.id.layout1_open).performClick();
        Intent pop = shadowOf(b).peekNextStartedActivity();
        assertEquals(StampPopupActivity.class.getName(), started(b));
        assertEquals(Global.URL + "contents_dev/event.html", pop.getStringExtra("page"));
        b.findViewById(R.id.menu).performClick();
        assertEquals(SideMenuActivity.class.getName(), started(b));
        b.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), started(b));
        assertTrue(b.isFinishing());
        b = booth(PAGE).get();
        b.findViewById(R.id.back).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void scannedBoothIsStampedAndCancelSendsNothing() {
        var c = booth(PAGE);
        shows(c.get(), 0, 1);
        // An OK result with SCAN_RESULT "booth-1" posts set_stamp with that booth and the stored
        // user sid.
        scan(c, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "booth-1"));
        var sent = server.calls("php/booth/set_stamp.php").get(0);
        assertEquals("u7", sent.get("user_sid"));
        assertEquals("booth-1", sent.get("booth"));
        shows(c.get(), 1, 1);
        // A cancelled scan sends nothing, so the server still has exactly one set_stamp call.
        scan(c, Activity.RESULT_CANCELED, null);
        assertEquals(1, server.calls("php/booth/set_stamp.php").size());
    }

    @Test
    public void giftDialogDrawsOnlyOnYes() throws Exception {
        // The three stamps are posted before the booth opens, so its first load already shows
        // panel 2.
        for (int i = 1; i <= 3; i++) send("set_stamp.php?user_sid=u7&booth=booth-" + i);
        BoothActivity b = booth(PAGE).get();
        shows(b, 3, 2);
        b.findViewById(R.id.btn_gift_voucher).performClick();
        var d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Will you receive a gift?", shadowOf(d).getTitle().toString());
        // The negative button closes the dialog without calling draw.php.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(server.calls("php/booth/draw.php").isEmpty());
        b.findViewById(R.id.btn_gift_voucher).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows(b, 3, 3);
        assertEquals(1, server.calls("php/booth/draw.php").size());
        assertEquals("u7", server.calls("php/booth/draw.php").get(0).get("user_sid"));
    }

    @Test
    public void queryPageScanWithoutCodeAndMissingScannerApp() {
        var c = booth(PAGE + "?x=1");
        // The page already has a query string, so the app parameters follow "&" instead of "?".
        assertEquals(PAGE + "?x=1&code=icbmt2022&deviceid=dev-1&user_sid=u7", shadowOf(c.get().webview).getLastLoadedUrl());
        // An OK result without a SCAN_RESULT extra, and one with no data at all, both send
        // nothing.
        scan(c, Activity.RESULT_OK, new Intent());
        scan(c, Activity.RESULT_OK, null);
        // With activity checking on, starting an intent that nothing handles throws; the camera
        // screen then finishes itself without a scanner.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(Robolectric.buildActivity(CameraAcitivity.class).setup().get().isFinishing());
        shows(c.get(), 0, 1);
        assertTrue(server.calls("php/booth/set_stamp.php").isEmpty());
    }
}
