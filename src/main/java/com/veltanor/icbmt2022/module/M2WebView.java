/*
 * A WebView whose Setting call turns on JavaScript and DOM storage and lays pages out on a wide
 * viewport. The shown activities call it before their first load.
 */
package com.veltanor.icbmt2022.module;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView. Setting turns on what the pages need before they load.
 */
public class M2WebView extends WebView {
    public M2WebView(Context context) {
        super(context);
    }

    public M2WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void Setting(Activity activity) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // With overview mode also on, a page wider than the screen starts zoomed out to fit the
        // screen width.
        settings.setUseWideViewPort(true);
    }
}
