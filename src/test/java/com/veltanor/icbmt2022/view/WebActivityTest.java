/*
 * Tests the in-app web screen. The "page" extra gets code and deviceid parameters added, the title
 * defaults to "ICBMT 2022", and isSyncalt shows a refresh control. The page's WebViewClient sends
 * pdf links to PdfActivity as a local file and finishes the screen on back.php or close.php. Back
 * uses the WebView history while there is one and finishes otherwise. Home restarts MainActivity
 * with CLEAR_TOP.
 */
package com.veltanor.icbmt2022.view;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.PdfActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTest {
    static WebActivity open(Intent extras) {
        // The explicit intent gets the test's extras, as a caller's intent would.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtras(extras);
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    @Test
    public void showsPageWithTitleRefreshHistoryLinksAndTopBar() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        WebActivity web = open(new Intent().putExtra("page", Global.EZVURL + "php/session/view.php?sid=55")
                .putExtra("title", "Program").putExtra("isSyncalt", true));
        ShadowWebView page = shadowOf(web.webview);
        // The page already has "?sid=55", so the extra parameters are joined with "&"; compare the
        // plain page below, which gets "?code=".
        assertEquals(Global.EZVURL + "php/session/view.php?sid=55&code=icbmt2022&deviceid=dev-1", page.getLastLoadedUrl());
        assertEquals("Program", ((TextView) web.findViewById(R.id.title)).getText().toString());
        View sync = web.findViewById(R.id.syncalt);
        assertTrue(sync.isShown());
        // The refresh button's word shows with it, and a tap on the word reloads the page.
        TextView word = (TextView) ((ViewGroup) sync.getParent()).getChildAt(1);
        assertEquals("Refresh", word.getText().toString());
        assertTrue(word.isShown());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Real DOWN and UP events at the word's centre go through the window's hit testing, so
            // the reload counts only if the word itself takes the touch there.
            web.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f, 0));
        }
        // A view runs its click after ACTION_UP through a posted task, so the main looper must
        // idle first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getReloadInvocations());
        web.findViewById(R.id.menu).performClick();
        assertEquals(SideMenuActivity.class.getName(), BoothActivityTest.started(web));

        WebViewClient client = page.getWebViewClient();
        client.shouldOverrideUrlLoading(web.webview, Global.EZVURL + "upload/program.pdf");
        // The pdf link opens PdfActivity only later, after the file is fetched, so the test waits
        // for the start.
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(web).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // The "url" extra is a local file path, and the file must not be empty.
        assertTrue(new File(pdf.getStringExtra("url")).length() > 0);

        page.pushEntryToHistory("a");
        page.pushEntryToHistory("b");
        web.findViewById(R.id.back).performClick();
        // With two history entries, back calls goBack once and the screen stays open.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // back.php is handled by the client (true) and finishes the screen even though history
        // remains.
        assertTrue(client.shouldOverrideUrlLoading(web.webview, Global.EZVURL + "back.php"));
        assertTrue(web.isFinishing());

        var other = open(new Intent().putExtra("page", "x"));
        assertTrue(shadowOf(other.webview).getWebViewClient().shouldOverrideUrlLoading(other.webview, Global.EZVURL + "close.php"));
        assertTrue(other.isFinishing());
        other = open(new Intent().putExtra("page", "x"));
        other.findViewById(R.id.home).performClick();
        Intent home = shadowOf(other).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(other.isFinishing());
    }

    @Test
    public void plainPageDefaultsAndBackWithoutHistory() {
        WebActivity web = open(new Intent().putExtra("page", Global.EZVURL + "a.php"));
        // Without a query the parameters start with "?"; the deviceid value is not checked here.
        assertTrue(shadowOf(web.webview).getLastLoadedUrl().startsWith(Global.EZVURL + "a.php?code=icbmt2022&deviceid="));
        assertEquals("ICBMT 2022", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertFalse(web.findViewById(R.id.syncalt).isShown());
        // Ordinary pages are not intercepted and load in the WebView.
        assertFalse(shadowOf(web.webview).getWebViewClient().shouldOverrideUrlLoading(web.webview, Global.EZVURL + "b.php"));
        web.findViewById(R.id.back).performClick();
        // With no history, back finishes the screen.
        assertTrue(web.isFinishing());
    }
}
