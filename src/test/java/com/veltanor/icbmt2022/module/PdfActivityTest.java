/*
 * Follows a PDF link from the glance page. The web client downloads the file into the cache
 * directory and then starts PdfActivity with the cached file path in its url extra. That activity
 * opens at page index zero and finishes when close is clicked.
 */
package com.veltanor.icbmt2022.module;

import android.content.Intent;
import android.webkit.WebView;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.view.GlanceActivity;
import com.veltanor.icbmt2022.view.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PdfActivityTest extends AppTest {
    @Test
    public void pdfLinkDownloadsFileAndOpensFirstPage() {
        GlanceActivity g = Robolectric.buildActivity(GlanceActivity.class,
                new Intent().putExtra("page", Global.EZVURL + "php/session/glance.php")).setup().get();
        WebView web = g.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Global.EZVURL + "upload/program.pdf");
        // The download runs off the main thread, so the test polls until an activity start has
        // been recorded.
        waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(g).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(new File(g.getCacheDir(), "program.pdf").getPath(), pdf.getStringExtra("url"));
        // A single server call shows the file was fetched exactly once for the link.
        assertEquals(1, server.calls("upload/program.pdf").size());
        PdfActivity p = Robolectric.buildActivity(PdfActivity.class, pdf).setup().get();
        assertEquals(0, (int) p.pageNumber);
        p.findViewById(R.id.close).performClick();
        assertTrue(p.isFinishing());
    }
}
