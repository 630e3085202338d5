/*
 * Starts the launcher activity from the manifest and checks the home screen's startup work. It
 * asks for permissions, loads the latest notice and the booth banners, opens a session from a sid
 * extra, and registers the device with the stored profile. The last test points the base URL at a
 * local HttpServer whose every path answers with an error object, and checks that the notice line
 * keeps its text.
 */
package com.veltanor.icbmt2022.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /** The app as its launcher starts it: the manifest's launcher activity. */
    static Activity launch(Intent extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The first activity that answers MAIN with the launcher category in this package is the
        // one started.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(context, info.activityInfo.name).putExtras(extras);
        // The class is loaded by name, so the test follows whatever the manifest declares as its
        // launcher.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.activityInfo.name), launcher).setup().get();
    }

    @Test
    public void homeShowsLatestNoticeAndBoothBanners() throws Exception {
        Activity home = launch(new Intent());
        // Check asks once for the camera, storage and (SDK 33+) notification permissions.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS)));
        TextView notice = (TextView) home.findViewById(R.id.notiV_Txt);
        // The notice text arrives from the server asynchronously, so the test polls until it
        // matches the latest notice.
        waitFor(() -> notice.getText().toString().equals("Lunch moved to Hall B"));
        LinearLayout banners = (LinearLayout) home.findViewById(R.id.banner2);
        waitFor(() -> banners.getChildCount() == 2);

        home.findViewById(R.id.noticeV).performClick();
        // Clicking the notice opens its bbs view page with sid 13 and sends a log call with info
        // "notice".
        assertEquals(Global.EZVURL + "php/bbs/view.php?sid=13", shadowOf(home).getNextStartedActivity().getStringExtra("page"));
        waitFor(() -> server.calls("php/log.php").size() == 1);
        assertEquals("notice", server.calls("php/log.php").get(0).get("info"));

        banners.getChildAt(0).performClick();
        // The first banner opens its link; the second starts nothing.
        assertEquals("http://alpha-medical.example/", shadowOf(home).getNextStartedActivity().getDataString());
        banners.getChildAt(1).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void resumeRegistersDeviceAndSidExtraOpensSession() throws Exception {
        // The stored name, office and registration type are expected as the name, office and
        // regType fields of the token call.
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit()
                .putString("s2022_name", "Kim").putString("s2022_office", "Seoul Univ").putString("s2022_reg_type", "Member").apply();
        // A sid extra at launch makes home open that session's view page at once.
        Activity home = launch(new Intent().putExtra("sid", "55"));
        Intent session = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(Global.EZVURL + "php/session/view.php?sid=55", session.getStringExtra("page"));

        waitFor(() -> server.calls("php/token.php").size() == 1);
        Map<String, String> token = server.calls("php/token.php").get(0);
        assertEquals("Kim", token.get("name"));
        assertEquals("Seoul Univ", token.get("office"));
        assertEquals("Member", token.get("regType"));
        assertEquals("android", token.get("device"));
    }

    @Test
    public void noticeReplyThatIsNotAListLeavesNoticeLine() throws Exception {
        // A server whose pages answer with an error object instead of a list.
        AtomicInteger notices = new AtomicInteger();
        // Port 0 lets the system choose a free port, which getAddress reports later.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            byte[] body = "{\"error\":\"database down\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // The counter goes up only after the reply has been written and closed, so once it
            // reaches one the reply has been sent.
            if (ex.getRequestURI().getPath().endsWith("php/bbs/get_list.php")) notices.incrementAndGet();
        });
        broken.start();
        Global.EZVURL = "http://127.0.0.1:" + broken.getAddress().getPort() + "/voting/";
        Activity home = launch(new Intent());
        TextView notice = (TextView) home.findViewById(R.id.notiV_Txt);
        String before = notice.getText().toString();
        waitFor(() -> notices.get() == 1);
        // The pause gives the app's network thread time to hand the reply to the main looper
        // before the next poll runs it.
        Thread.sleep(300);
        // Runs the delivered reply, which leaves the line as it was.
        waitFor(() -> notice.getText().toString().equals(before));
        // A delay of zero stops the local server at once.
        broken.stop(0);
    }
}
