/*
 * A full-screen web page with a top bar of back, home, menu and an optional refresh. onCreate
 * wires the buttons, adds the event code and this device's id to the page address and loads it.
 * The WebViewClient turns back.php and close.php links into navigation here and hands .pdf links
 * to PDF. finish is overridden, so every exit, whether from a button or a page link, closes with
 * no transition animation.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.M2WebView;
import com.veltanor.icbmt2022.module.PDF;

/**
 * Shows the "page" extra with code and deviceid added. "title" fills the top bar, and "isSyncalt"
 * shows a refresh button.
 */
public class WebActivity extends Activity implements View.OnClickListener {
    M2WebView webview;
    ImageView back, menu, syncalt;
    TextView title, home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getWindow().setWindowAnimations(0);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);
        home = (TextView) findViewById(R.id.home);
        home.setOnClickListener(this);
        syncalt = (ImageView) findViewById(R.id.syncalt);
        syncalt.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);

        Intent intent = getIntent();
        // Without a title extra, the layout's own title text stays.
        if (intent.getStringExtra("title") != null) {
            title.setText(intent.getStringExtra("title"));
        }
        if (intent.getBooleanExtra("isSyncalt", false)) {
            ((View) syncalt.getParent()).setVisibility(View.VISIBLE);
        }

        // ANDROID_ID identifies this device to the server; the photo and voting calls send the
        // same value as deviceid.
        String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String page = intent.getStringExtra("page");
        // The separator depends on whether the page already has a query. With code C and device D,
        // a.php becomes a.php?code=C&deviceid=D, and a.php?x=1 becomes
        // a.php?x=1&code=C&deviceid=D.
        if (page.contains("?")) {
            page += "&code=" + Global.CODE + "&deviceid=" + device;
        } else {
            page += "?code=" + Global.CODE + "&deviceid=" + device;
        }
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are matched by substring, so any address containing back.php steps back
                // instead of loading.
                if (url.contains("back.php")) {
                    goBack();
                    return true;
                } else if (url.contains("close.php")) {
                    finish();
                    return true;
                } else if (url.endsWith(".pdf")) {
                    new PDF(WebActivity.this, url);
                }
                return false;
            }
        });
        webview.loadUrl(page);
    }

    /**
     * Steps back through the page history, then closes.
     */
    void goBack() {
        // The WebView's history is used first, so back returns to earlier pages of the site before
        // it leaves the screen.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish, so this activity closes with no animation whether finish
        // came from goBack, home or a page link.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                goBack();
                break;
            case R.id.home:
                intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and removes the activities above
                // it, rather than stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.menu:
                // The menu opens on top with the slide_in_left and stay animations, and this page
                // stays open beneath it.
                intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.syncalt:
                // Reloads the page shown now, which may be one reached through links rather than
                // the first address.
                webview.reload();
                break;
        }
    }
}
