/*
 * Tests the two popup web screens. WebPopupActivity loads its page unchanged and closes on
 * close.php or its close button. StampPopupActivity is reached from the home barcode tile: it
 * sends barcode.html to the barcode screen, hands booth pages to BoothActivity and finishes, and
 * loads other pages in place.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.Intent;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebPopupActivityTest extends AppTest {
    static boolean link(WebPopupActivity pop, String url) {
        // True means the client took the URL over instead of loading it.
        return shadowOf(pop.webview).getWebViewClient().shouldOverrideUrlLoading(pop.webview, url);
    }

    @Test
    public void popupShowsGlanceSubPageAndCloses() {
        String sub = Global.EZVURL + "php/session/glance_sub.php?sid=3";
        Intent i = new Intent().putExtra("page", sub);
        var pop = Robolectric.buildActivity(WebPopupActivity.class, i).setup().get();
        // Unlike WebActivity, the popup loads the page without extra parameters.
        assertEquals(sub, shadowOf(pop.webview).getLastLoadedUrl());
        assertFalse(link(pop, Global.EZVURL + "php/booth/x.php"));
        assertFalse(pop.isFinishing());
        assertTrue(link(pop, Global.EZVURL + "close.php"));
        assertTrue(pop.isFinishing());
        // The first popup finished, so a fresh one is built to test the close button.
        pop = Robolectric.buildActivity(WebPopupActivity.class, i).setup().get();
        pop.findViewById(R.id.close).performClick();
        assertTrue(pop.isFinishing());
    }

    @Test
    public void stampPopupFromHomeTileLeadsToBoothAndBarcode() throws Exception {
        Activity home = MainActivityTest.launch(new Intent());
        home.findViewById(R.id.barcode).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        // Cleared so that later checks of started activities see only what the popup starts.
        shadowOf(home).clearNextStartedActivities();
        assertEquals(Global.URL + "contents_dev/event.html", i.getStringExtra("page"));
        StampPopupActivity pop = (StampPopupActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        assertEquals(Global.URL + "contents_dev/event.html", shadowOf(pop.webview).getLastLoadedUrl());

        assertTrue(link(pop, Global.URL + "contents_dev/barcode.html"));
        assertEquals(BarcodeActivity.class.getName(), shadowOf(pop).getNextStartedActivity().getComponent().getClassName());
        // Rules pages load inside the popup, start nothing and keep it open.
        assertFalse(link(pop, Global.URL + "contents_dev/rules.html"));
        assertNull(shadowOf(pop).getNextStartedActivity());
        assertFalse(pop.isFinishing());
        // The popup gives way to the booth screen, so the booth screen stays when it opens the popup again.
        String booth = Global.EZVURL + "php/booth/list.php?x=1";
        assertTrue(link(pop, booth));
        Intent next = shadowOf(pop).getNextStartedActivity();
        assertEquals(BoothActivity.class.getName(), next.getComponent().getClassName());
        // The booth URL is handed over unchanged as the "page" extra.
        assertEquals(booth, next.getStringExtra("page"));
        assertTrue(pop.isFinishing());
    }
}
