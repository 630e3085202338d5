/*
 * Loads the intent's page address in a WebView set up through Setting, and sends every link the
 * page follows through openLink. Subclasses extend openLink to catch more addresses before passing
 * on to this one.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.M2WebView;

/**
 * Shows the "page" extra in a popup with a close button.
 */
public class WebPopupActivity extends Activity {
    M2WebView webview;
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_popup);

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true stops the WebView's own load; false lets the link open inside the popup.
                return openLink(url);
            }
        });
        // The page loads exactly as given, without the code and deviceid that WebActivity adds.
        webview.loadUrl(getIntent().getStringExtra("page"));
    }

    /**
     * Returns true for a link handled here instead of loaded: close.php closes the popup.
     */
    boolean openLink(String url) {
        if (url.contains("close.php")) {
            finish();
            return true;
        }
        return false;
    }
}
