/*
 * Shows a booth stamp-event page in a web view and a bottom bar whose panel depends on the user's
 * stamp status from the server. onCreate loads the page given in the "page" extra with code,
 * device id and user_sid appended, and intercepts back, close and PDF links. onResume and the sync
 * button both call loadData, which picks one of three bottom panels. Staff confirm a gift in
 * showDialog, which calls the draw endpoint and then loadData again to refresh the panel.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.HttpAsyncTask;
import com.veltanor.icbmt2022.module.HttpInterface;
import com.veltanor.icbmt2022.module.HttpParam;
import com.veltanor.icbmt2022.module.M2WebView;
import com.veltanor.icbmt2022.module.PDF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BoothActivity extends Activity implements View.OnClickListener {
    M2WebView webview;
    ImageView back, menu, btnToScanner, giftVoucher, layout1_open;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    TextView all_cnt, home;
    LinearLayout bottom_layout1, bottom_layout2, bottom_layout3;
    ImageView syncalt;
    String device;

    /**
     * Set true when the server reports a gift already received and false when a gift is available;
     * the "not full" branch leaves it unchanged.
     */
    boolean isEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2022_booth);
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);
        home = findViewById(R.id.home);
        home.setOnClickListener(this);
        btnToScanner = findViewById(R.id.btn_to_scanner);
        btnToScanner.setOnClickListener(this);
        webview = findViewById(R.id.webview);
        webview.Setting(this);
        syncalt = findViewById(R.id.syncalt);
        syncalt.setOnClickListener(this);
        giftVoucher = findViewById(R.id.btn_gift_voucher);
        giftVoucher.setOnClickListener(this);
        layout1_open = findViewById(R.id.layout1_open);
        layout1_open.setOnClickListener(this);

        bottom_layout1 = findViewById(R.id.bottom_layout1);
        bottom_layout2 = findViewById(R.id.bottom_layout2);
        bottom_layout3 = findViewById(R.id.bottom_layout3);
        all_cnt = findViewById(R.id.all_cnt);

        // The Android ID identifies this device to the web page through the deviceid query
        // parameter.
        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final Intent intent = getIntent();
        String query;
        // The separator depends on whether the page URL already has a query, e.g. "a.php" becomes
        // "a.php?code=…" while "a.php?x=1" becomes "a.php?x=1&code=…".
        if (intent.getStringExtra("page").contains("?")) {
            query = "&code=" + Global.CODE + "&deviceid=" + device + "&user_sid=" + prefs.getString("user_sid", "");
        } else {
            query = "?code=" + Global.CODE + "&deviceid=" + device + "&user_sid=" + prefs.getString("user_sid", "");
        }

        webview.loadUrl(intent.getStringExtra("page") + query);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Links to back.php and close.php are handled here instead of being loaded, and return
            // true so the web view does not navigate to them.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // back.php steps back in the web view's history and only finishes the activity
                // once there is no earlier page.
                if (url.contains("back.php")) {
                    // if able to go back, go back
                    if (webview != null && webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        finish();
                    }
                    return true;
                } else if (url.contains("close.php")) {
                    finish();
                    return true;
                } else if (url.endsWith(".pdf")) {
                    new PDF(BoothActivity.this, url);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the stamp count and the web page reflect scans
        // made in other screens.
        loadData();
        webview.reload();
        super.onResume();
    }

    /**
     * Takes a Unix time in seconds and multiplies it by 1000 for Date, e.g. 86400 becomes 86400000
     * ms, one day after the epoch in the device time zone; "hh" is the 12-hour clock field.
     */
    private String getDate(long timeStamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.KOREA);
            return sdf.format(new Date(timeStamp * 1000L));
        } catch (Exception e) {
            return "xx";
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids make every exit through finish, including the back.php and close.php
        // links, end without a transition.
        overridePendingTransition(0, 0);
    }

    private void loadData() {
        // Posts code and user_sid to get_event_cnt.php; the response is parsed as JSON with "cnt",
        // "gift" and "eventYN" fields.
        new HttpAsyncTask(BoothActivity.this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Log.d("yjh", result + "_booth data");
                try {
                    // A malformed response or a missing key throws JSONException, which is caught
                    // below, leaving the count and panels as they were.
                    JSONObject obj = new JSONObject(result);
                    all_cnt.setText("Number of stamps collected: " + obj.getInt("cnt"));

                    int gift = obj.getInt("gift");

                    // Panels are checked in priority order: a received gift wins over eventYN, so
                    // a user with gift 1 and eventYN "Y" sees only the third panel.
                    if (gift > 0) {
                        // gift done
                        Log.d("yjh", "교환완료 레이아웃");
                        bottom_layout1.setVisibility(View.GONE);
                        bottom_layout2.setVisibility(View.GONE);
                        bottom_layout3.setVisibility(View.VISIBLE);
                        isEvent = true;

                    } else if (obj.getString("eventYN").equals("Y")) {
                        // gift available
                        Log.d("yjh", "교환대상");
                        bottom_layout1.setVisibility(View.GONE);
                        bottom_layout2.setVisibility(View.VISIBLE);
                        bottom_layout3.setVisibility(View.GONE);
                        isEvent = false;
                    } else {
                        // not full
                        Log.d("yjh", "스캐너 레이아웃");
                        bottom_layout1.setVisibility(View.VISIBLE);
                        bottom_layout2.setVisibility(View.GONE);
                        bottom_layout3.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(
                new HttpParam("url", Global.EZVURL + "php/booth/get_event_cnt.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("user_sid", prefs.getString("user_sid", ""))
        );
    }

    /**
     * The positive button sends the draw request; the negative button only closes the dialog.
     */
    private void showDialog() {
        new AlertDialog.Builder(BoothActivity.this, R.style.AppTheme_AlertDialogTheme)
                .setTitle("Will you receive a gift?")
                .setMessage("(※ Only staff click this button)")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A GET with device, code and user_sid; on success loadData re-reads the
                        // status so the panel switches to the received state, and on error nothing
                        // on screen changes.
                        AndroidNetworking.get(Global.EZVURL + "php/booth/draw.php")
                                .addQueryParameter("device", "android")
                                .addQueryParameter("code", Global.CODE)
                                .addQueryParameter("user_sid", prefs.getString("user_sid", ""))
                                .setPriority(Priority.LOW)
                                .build()
                                .getAsString(new StringRequestListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.d("yjh", "drawLog: " + response);
                                        loadData();
                                    }

                                    @Override
                                    public void onError(ANError error) {
                                    }
                                });
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.menu:
                intent = new Intent(BoothActivity.this, SideMenuActivity.class);
                // CLEAR_TOP reuses an existing instance of the target activity in this task,
                // finishing the activities above it instead of stacking a copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.home:
                intent = new Intent(BoothActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing here as well removes this screen after the jump to the home screen.
                finish();
                break;
            case R.id.syncalt:
                // Reloads both the web page and the stamp status, the same pair of steps onResume
                // performs.
                webview.reload();
                loadData();
                break;
            case R.id.btn_to_scanner:
                intent = new Intent(BoothActivity.this, CameraAcitivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.btn_gift_voucher:
                showDialog();
                break;

            case R.id.layout1_open:
                intent = new Intent(BoothActivity.this, StampPopupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The stamp popup gets a fixed event page rather than the page this activity was
                // opened with.
                intent.putExtra("page", Global.URL + "contents_dev/event.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
