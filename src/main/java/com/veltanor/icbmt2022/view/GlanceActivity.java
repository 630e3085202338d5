/*
 * Shows a session page in a WebView and builds native day selectors and an optional bottom menu
 * around it from settings fetched from the server. onCreate loads the "page" extra with the code
 * and device id appended, then posts the current tab to get_set.php. Its callback colours the
 * header and builds either a tab strip or a row of calendar cells, depending on day_type. Picking
 * a day starts a fresh GlanceActivity for that tab with the overlay off and finishes this one. The
 * WebViewClient handles special URLs itself: back and close, images, documents, alarm add and
 * remove, sub-popups and sharing.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.Alarm;
import com.veltanor.icbmt2022.module.HttpAsyncTask;
import com.veltanor.icbmt2022.module.HttpInterface;
import com.veltanor.icbmt2022.module.HttpParam;
import com.veltanor.icbmt2022.module.M2WebView;
import com.veltanor.icbmt2022.module.PDF;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the menu icon, the bottom foot2 button and the four main_pop
 * buttons registered in onCreate. The back arrow, home link, overlay and all views built at
 * runtime get their own anonymous listeners.
 */
public class GlanceActivity extends Activity implements View.OnClickListener {
    /**
     * Shared by the back arrow, onKeyDown and the back.php handler. Each of them goes back only
     * when the WebView has history, and otherwise closes the activity or passes the key on.
     */
    M2WebView webview;
    ImageView menu, back;
    BottomMenu bottom;
    LinearLayout main_pop;
    LinearLayout top_menu, days, day_type1, day_type2,bottom_layout;
    TextView month, home, top_menu_txt;
    /**
     * day_type and bottom_menu are filled from the server response. tab is the selected day taken
     * from the "tab" extra (0 when absent). It is sent to get_set.php, and the response's own
     * "tab" value decides which day is highlighted.
     */
    int day_type = 0, bottom_menu = 0, tab = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);

    }
    /**
     * Android ID of the device, read in onCreate and appended as deviceid to the page URLs this
     * activity builds in onCreate and in the runtime click handlers.
     */
    String device;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("jdoe", "Glance액티비티 OnCreate");

        setContentView(R.layout.s2022_glance);
        // Disables window animations for this activity so relaunching it for another day does not
        // flash.
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);
        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);

        main_pop = (LinearLayout) findViewById(R.id.main_pop);

        bottom = (BottomMenu) findViewById(R.id.bottom);
        bottom.setting(this);
        bottom.foot2.setOnClickListener(this);
        findViewById(R.id.main_popBt1).setOnClickListener(this);
        findViewById(R.id.main_popBt2).setOnClickListener(this);
        findViewById(R.id.main_popBt3).setOnClickListener(this);
        findViewById(R.id.main_popBt4).setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Steps back through the WebView's history first and only closes the screen
                    // when there is no earlier page. This is the same rule that back.php and the
                    // hardware back key follow.
                    if(webview!=null && webview.canGoBack()){
                        webview.goBack();
                    }else {
                        finish();
                    }
            }
        });
        home = (TextView) findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CLEAR_TOP brings an existing MainActivity forward and drops the activities above
                // it. Finishing here also removes this screen when no such instance exists.
                Intent i = new Intent(GlanceActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent i = getIntent();
        // Defaults to true, so a plain launch shows the overlay. The day selectors relaunch with
        // false so the overlay does not reappear on every day switch.
        popup = i.getBooleanExtra("popup",true);
        String query;
        // The caller must supply a "page" extra, because contains is called on it directly. The
        // separator keeps the query valid: "…/glance.php?tab=5" gets "&code=…&deviceid=…", while
        // "…/glance.php" gets "?code=…&deviceid=…".
        if(i.getStringExtra("page").contains("?")) {
             query = "&code=" + Global.CODE + "&deviceid=" + device;
        }else{
             query = "?code=" + Global.CODE + "&deviceid=" + device;
        }


        glance_overlay = (LinearLayout)findViewById(R.id.glance_overlay);

        glance_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single tap anywhere on the overlay hides it for the rest of this screen's
                // life.
                glance_overlay.setVisibility(View.GONE);
            }
        });
        if(popup){
            glance_overlay.setVisibility(View.VISIBLE);
        }

        // The final URL is the page extra followed by the query chosen above, for example
        // "…/glance.php?tab=5&code=C&deviceid=D".
        webview.loadUrl(i.getStringExtra("page") + query);
        // Renders page text at 90% of its normal size.
        webview.getSettings().setTextZoom(90);

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);

        top_menu = (LinearLayout) findViewById(R.id.top_menu);
        days = (LinearLayout) findViewById(R.id.days);
        top_menu_txt = (TextView) findViewById(R.id.top_menu_txt);
        month = (TextView) findViewById(R.id.month);
        day_type1 = (LinearLayout) findViewById(R.id.day_type1);
        day_type2 = (LinearLayout) findViewById(R.id.day_type2);
        tab = i.getIntExtra("tab",0);
        // The callback runs with the raw response string, which must be a JSON object. Colour
        // fields arrive as hex without the leading "#", so "45455c" becomes "#45455c" before
        // parsing. Any missing key throws JSONException, which skips the rest of the build and
        // leaves the views as laid out in XML.
        new HttpAsyncTask(GlanceActivity.this, new HttpInterface() {
            public void onResult(String result) {
                try {
                    Log.d("glance_result", result);
                    JSONObject json = new JSONObject(result);
                    top_menu.setBackgroundColor(Color.parseColor("#"+json.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#"+ json.getString("session_topmenu_font")));

                    month.setText(json.getString("mon"));

                    day_type = json.getInt("day_type");
                    // An empty "bottom_menu" counts as 0, which leaves the bottom bar untouched.
                    if (!json.getString("bottom_menu").equals("")){
                        bottom_menu = Integer.parseInt(json.getString("bottom_menu"));
                    }else {
                        bottom_menu = 0;
                    }

                    // Weight 1 with wrap width lets all the bottom buttons share the bar equally.
                    // This one params object is reused for every button, and the 1px left margin
                    // leaves a thin gap between neighbours.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(1, 0, 0, 0);

                    // A value of 1 adds three buttons and 2 adds four; any other value adds none
                    // and leaves bottom_layout as the layout defines it.
                    if (bottom_menu == 1 ||bottom_menu == 2 ){
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView menu_img = new ImageView(getApplicationContext());
                        bottom_layout.addView(menu_img);
                        menu_img.setLayoutParams(params);
                        menu_img.setImageResource(R.drawable.bottom_menu01);
                        menu_img.setBackgroundColor(Color.parseColor("#45455c"));
                        menu_img.setPadding(50,5,50,5);
                        // Each bottom button opens the session list in WebActivity with its own
                        // tab value (-1, none, -2, and -5 for the fourth). It then finishes this
                        // screen so glance pages do not pile up.
                        menu_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(GlanceActivity.this, WebActivity.class);
                                i.putExtra("page", Global.EZVURL + "php/session/list.php?code="+Global.CODE+"&tab=-1&deviceid="+device);
                                startActivity(i);
                                finish();
                            }
                        });
                        ImageView menu_img2 = new ImageView(getApplicationContext());
                        bottom_layout.addView(menu_img2);
                        menu_img2.setLayoutParams(params);
                        menu_img2.setImageResource(R.drawable.bottom_menu02);
                        menu_img2.setBackgroundColor(Color.parseColor("#45455c"));
                        menu_img2.setPadding(50,5,50,5);
                        menu_img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(GlanceActivity.this, WebActivity.class);
                                i.putExtra("page", Global.EZVURL + "php/session/list.php?code="+Global.CODE+"&deviceid="+device);
                                startActivity(i);
                                finish();
                            }
                        });
                        ImageView menu_img3 = new ImageView(getApplicationContext());
                        bottom_layout.addView(menu_img3);
                        menu_img3.setLayoutParams(params);
                        menu_img3.setImageResource(R.drawable.bottom_menu03);
                        menu_img3.setBackgroundColor(Color.parseColor("#45455c"));
                        menu_img3.setPadding(50,5,50,5);
                        menu_img3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(GlanceActivity.this, WebActivity.class);
                                i.putExtra("page", Global.EZVURL + "php/session/list.php?code="+Global.CODE+"&tab=-2&deviceid="+device);
                                startActivity(i);
                                finish();
                            }
                        });
                        // The extra button reuses the bottom_menu02 image and appears only for the
                        // four-button variant.
                        if (bottom_menu == 2) {
                            ImageView menu_img4 = new ImageView(getApplicationContext());
                            bottom_layout.addView(menu_img4);
                            menu_img4.setLayoutParams(params);
                            menu_img4.setImageResource(R.drawable.bottom_menu02);
                            menu_img4.setBackgroundColor(Color.parseColor("#45455c"));
                            menu_img4.setPadding(50,5,50,5);
                            menu_img4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(GlanceActivity.this, WebActivity.class);
                                    i.putExtra("page", Global.EZVURL + "php/session/list.php?code="+Global.CODE+"&tab=-5&deviceid="+device);
                                    startActivity(i);
                                    finish();
                                }
                            });
                        }
                    }

                    // "day" is read as text and then parsed, so the server may send either a JSON
                    // array or its string form.
                    JSONArray day_info = new JSONArray(json.getString("day"));
                    Log.d("jdoe", "day_type: " + day_type);
                    // Type 1 builds a horizontal strip of equally weighted text tabs. Types 2 and
                    // 3 build calendar cells. Any other type leaves both containers hidden.
                    if (day_type == 1) {
                        day_type1.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                            for (int i = 0; i < day_info.length(); i++) {
                                TextView tab = new TextView(getApplicationContext());
                                day_type1.addView(tab);
                                tab.setLayoutParams(params1);
                                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, 41f);
                                // The entry whose tab equals the response's tab gets the "on"
                                // colours; every other entry gets the normal menu colours.
                                if (day_info.getJSONObject(i).getInt("tab") == json.getInt("tab")) {
                                    tab.setTextColor(Color.parseColor("#"+json.getString("menu_font_on")));
                                    tab.setBackgroundColor(Color.parseColor("#"+json.getString("menu_bg_on")));
                                } else {
                                    tab.setTextColor(Color.parseColor("#"+json.getString("menu_font")));
                                    tab.setBackgroundColor(Color.parseColor("#"+json.getString("menu_bg")));
                                }
                                tab.setText(day_info.getJSONObject(i).getString("name"));
                                tab.setGravity(Gravity.CENTER);
                                // The listener needs an effectively final copy of the loop index
                                // to look up its own entry when clicked.
                                final int finalI = i;
                                tab.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Log.d("clickTab","tab!!");
                                        // Starts a new GlanceActivity for the chosen tab with the
                                        // overlay suppressed, then finishes this one. The new
                                        // instance fetches its own settings and builds its own
                                        // selectors.
                                        Intent intent = new Intent(GlanceActivity.this, GlanceActivity.class);
                                        try {
                                            intent.putExtra("tab", day_info.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("popup", false);
                                            intent.putExtra("page", Global.EZVURL + "php/session/glance.php?code=" + Global.CODE + "&tab=" + day_info.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);

                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);
                                        finish();
                                        // Called after finish so neither the closing screen nor
                                        // the opening one animates.
                                        overridePendingTransition(0, 0);
                                    }
                                });
                        }

                    } else if (day_type == 2 || day_type == 3) {
                        Log.d("jdoe", "day_type = 2 OR day_type = 3");
                        day_type2.setVisibility(View.VISIBLE);

                            for (int i = 0; i < day_info.length(); i++) {
                                LinearLayout day = new LinearLayout(getApplicationContext());
                                days.addView(day);
                                // The cell is added before its size is set because a new view has
                                // no layout params until a parent gives it some. Calling
                                // getLayoutParams first would return null.
                                day.getLayoutParams().width = dpToPx(40);
                                day.getLayoutParams().height = dpToPx(45);
                                day.setGravity(Gravity.CENTER);
                                day.setOrientation(LinearLayout.VERTICAL);

                                TextView day_week = new TextView(getApplicationContext());
                                day.addView(day_week);
                                day_week.setGravity(Gravity.CENTER);
                                day_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35f);
                                day_week.setText(day_info.getJSONObject(i).getString("week"));
                                day_week.setTypeface(null, Typeface.BOLD);
                                day_week.setTextColor(Color.parseColor("#282828"));

                                // The frame stacks the circle image and the day number in the same
                                // 25dp square so the number sits centred on the circle.
                                FrameLayout frame = new FrameLayout(getApplicationContext());
                                day.addView(frame);
                                frame.getLayoutParams().width = dpToPx(25);
                                frame.setPadding(0, 5, 0, 0);

                                ImageView day_cir = new ImageView(getApplicationContext());
                                frame.addView(day_cir);
                                day_cir.getLayoutParams().width = dpToPx(25);
                                day_cir.getLayoutParams().height = dpToPx(25);
                                day_cir.setImageResource(R.drawable.cir);

                                // Every circle starts light grey. Only the selected day's circle
                                // is recoloured below with session_day_bg.
                                day_cir.setColorFilter(Color.parseColor("#e3e5ec"));

                                TextView day_number = new TextView(getApplicationContext());
                                frame.addView(day_number);
                                day_number.getLayoutParams().width = dpToPx(25);
                                day_number.getLayoutParams().height = dpToPx(25);
                                day_number.setGravity(Gravity.CENTER);
                                day_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38f);
                                day_number.setText(day_info.getJSONObject(i).getString("day"));

                                // A tab of -1 marks a day that cannot be opened. Its number is
                                // drawn grey and the cell gets no click listener.
                                if (day_info.getJSONObject(i).getInt("tab") == -1) {
                                    day_number.setTextColor(Color.parseColor("#9fa1a9"));
                                } else {
                                    final int finalI = i;
                                    day.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Log.d("clickTab","tab!!!!");
                                            Intent intent = new Intent(GlanceActivity.this, GlanceActivity.class);
                                            try {
                                                Log.d("asmith",Global.EZVURL + "php/session/glance.php?code=" + Global.CODE + "&tab=" + day_info.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);
                                                intent.putExtra("page", Global.EZVURL + "php/session/glance.php?code=" + Global.CODE + "&tab=" + day_info.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);
                                                intent.putExtra("tab", day_info.getJSONObject(finalI).getInt("tab"));
                                                intent.putExtra("popup", false);
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                            startActivity(intent);
                                            finish();
                                            overridePendingTransition(0, 0);

                                        }
                                    });
                                    day_number.setTypeface(null, Typeface.BOLD);
                                    // For example, if the response tab is 371 and this entry's tab
                                    // is 371, the number turns white on a circle tinted with
                                    // session_day_bg. Other clickable days keep dark text on the
                                    // grey circle.
                                    if (day_info.getJSONObject(i).getInt("tab") == json.getInt("tab")) {
                                        day_number.setTextColor(Color.parseColor("#ffffff"));
                                        day_cir.setColorFilter(Color.parseColor("#"+json.getString("session_day_bg")));
                                    } else {
                                        day_number.setTextColor(Color.parseColor("#282828"));
                                    }
                                }
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/session/get_set.php"), new HttpParam("tab", tab + ""), new HttpParam("code",  Global.CODE));


                // Returning true means the URL was handled here and the WebView will not load it.
                // Falling through to false lets the WebView navigate, as it does for glance.php,
                // for .pdf links and for any URL not matched below.
                webview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view , String url) {
                Log.d("asmith", url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // back.php acts as an in-page back button, with the same history-first rule as the
                // arrow and the hardware key.
                if (url.contains("back.php")) {
                    if(webview!=null && webview.canGoBack()){
                        webview.goBack();
                    }else {
                        finish();
                    }
                    return true;
                } else if(url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                    Intent i = new Intent(GlanceActivity.this, ImageViewActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("page", url);
                    startActivity(i);
                    return true;
                } else if(url.endsWith(".doc") || url.endsWith(".docx") ){
                    // Word documents are loaded through an online document viewer, with the
                    // original URL appended after url=.
                    webview.loadUrl("https://docs.google.com/gview?embedded=true&url="+ url);
                    return true;
                } else if (url.contains("glance.php")) {
                    // the WebView loads glance pages itself
                } else if (url.contains("add_alarm.php")) {
                    // Fields are taken by position, not by name. For example,
                    // "…add_alarm.php?a=12&b=371&c=09:05-09:30&d=Talk%201" gives schedule "12",
                    // session "371", start "09:05" (the text before the dash) and content "Talk 1"
                    // after decoding.
                    String[] fields = url.split("&");
                    String schedule = fields[0].split("=")[1];
                    String session = fields[1].split("=")[1];
                    String start = fields[2].split("=")[1].split("-")[0];
                    String content = fields[3].split("=")[1];
                    Alarm alarm = new Alarm(GlanceActivity.this);
                    int day = 1;
                    // Session id 371 maps to day 2 and 372 to day 3. Any other id maps to day 1.
                    // The day is the third argument to InsertAlarm.
                    if(session.equals("371")){
                        day = 2;
                    }else if(session.equals("372")){
                        day = 3;
                    }
                    try {
                        // the alarm goes off ten minutes before the session starts
                        if (Integer.parseInt(start.split(":")[1]) < 10) {
                            alarm.InsertAlarm(2022, 8, day, Integer.parseInt(start.split(":")[0]) - 1, Integer.parseInt(start.split(":")[1]) + 50, Integer.parseInt(schedule), URLDecoder.decode(content, "UTF-8"));
                        } else {
                            alarm.InsertAlarm(2022, 8, day, Integer.parseInt(start.split(":")[0]), Integer.parseInt(start.split(":")[1]) - 10, Integer.parseInt(schedule), URLDecoder.decode(content, "UTF-8"));
                        }
                        // The toast confirms the insert, and true is returned either way so the
                        // WebView never loads the add_alarm URL.
                        Toast.makeText(GlanceActivity.this, "추가완료", Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if(url.contains("remove_alarm.php")) {
                    // The alarm id is the value of the first query field; for example,
                    // "…remove_alarm.php?s=42&…" deletes alarm 42. No confirmation is shown.
                    String seq = url.split("&")[0].split("=")[1];
                    Alarm alarm = new Alarm(GlanceActivity.this);
                    alarm.DelAlarm(Integer.parseInt(seq));
                    return true;

                }else if(url.contains("glance_sub.php")){
                    Log.d("jdoe", "glance_sub");

                    // Sub-pages open in WebPopupActivity on top of this screen, which stays alive
                    // underneath.
                    Intent intent = new Intent(GlanceActivity.this, WebPopupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;


                }else if(url.contains("social.php")){
                    Log.d("social_urlurl",url);

                    String link;
                    // parts[1] is the whole query string. It is reused unchanged in the shared link.
                    String[] parts = url.split("\\?");

                    // The title is the value of the third query field, still URL-encoded at this
                    // point.
                    final String title = parts[1].split("&")[2].split("=")[1];
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    // If decoding fails, the subject stays the app name followed by a newline, and
                    // the share still goes ahead.
                    String text = getString(R.string.app_name) + "\n";
                    try {
                        text = getString(R.string.app_name) + "\n" + URLDecoder.decode(title, "UTF-8");
                    } catch (Exception ex) {

                    }
                    // The shared link is a fixed base address followed by the same query string
                    // the page sent.
                    link = "https://conference.example:4447/koa/schem.php?"+parts[1];
                    intent.putExtra(Intent.EXTRA_SUBJECT, text);
                    intent.putExtra(Intent.EXTRA_TEXT, link);

                    // The chooser lets the user pick any app that accepts plain-text sends.
                    Intent chooser = Intent.createChooser(intent, "Session Share");
                    startActivity(chooser);
                    return true;
                } else if(url.contains("close.php")){
                    // close.php ends this screen without touching the WebView history.
                    finish();
                    return true;
                } else if (url.endsWith(".pdf")) {
                    // The PDF helper gets the URL, then the method falls through to false, so the
                    // WebView also proceeds with the link.
                    new PDF(GlanceActivity.this ,url);
                }
                return false;
            }
        });
    }
        /**
         * Converts density-independent pixels to whole screen pixels for the current display. At
         * density 2.0, 40dp gives 80px; fractional results are truncated by the cast.
         */
        private int dpToPx(int dp){
            return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    getResources().getDisplayMetrics());
        }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key first walks the WebView history. Only when there is nothing to go
        // back to does the default handling, which closes the activity, run.
        if(webview != null && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Field default matching the extra's default. onCreate overwrites it with the "popup" extra
     * before the overlay is checked.
     */
    boolean popup = true;
    LinearLayout glance_overlay;
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the six views registered with this listener in onCreate
        // reach here.
        switch (v.getId()) {
            case R.id.menu:
                Intent intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The side menu slides in from the left while this screen stays in place
                // underneath.
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.foot2:
                // foot2 toggles main_pop. The bottom menu image is swapped while the popup is open
                // and restored when it closes.
                if (main_pop.getVisibility() == View.GONE) {
                    bottom.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                } else {
                    bottom.resetImg();
                    main_pop.setVisibility(View.GONE);
                }
                break;
            case R.id.main_popBt1:
                // No query is added here; onCreate appends "?code=…&deviceid=…". Because no popup
                // extra is passed, the overlay shows on this launch.
                Intent glance = new Intent(this, GlanceActivity.class);
                glance.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                glance.putExtra("page", Global.EZVURL + "php/session/glance.php");
                startActivity(glance);
                overridePendingTransition(0, 0);
                break;
            case R.id.main_popBt2:
                // The list pages open in WebActivity with fixed tab values. This screen is not
                // finished, so it stays in the back stack.
                Intent j = new Intent(this, WebActivity.class);
                j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                j.putExtra("page", Global.EZVURL + "php/session/list.php?tab=370");
                startActivity(j);
                overridePendingTransition(0, 0);
                break;
            case R.id.main_popBt3:
                Intent k = new Intent(this, WebActivity.class);
                k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                k.putExtra("page", Global.EZVURL + "php/session/list.php?tab=371");
                startActivity(k);
                overridePendingTransition(0, 0);
                break;
            case R.id.main_popBt4:
                Intent l = new Intent(this, WebActivity.class);
                l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                l.putExtra("page", Global.EZVURL + "php/session/list.php?tab=372");
                startActivity(l);
                overridePendingTransition(0, 0);
                break;
        }
    }
}
