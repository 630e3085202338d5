/*
 * Runs the home screen: tiles, the side-menu icon, the notice strip and the bottom popup buttons
 * all route to one onClick, which mostly opens WebActivity on a server page, and otherwise the
 * voting, glance, side-menu or stamp screens or an external browser. Two network calls fill the
 * screen: the booth list comes back through HttpAsyncTask and is posted to handle as message 3,
 * where a row of banner images is built, and the notice list arrives through AndroidNetworking,
 * whose first item is stored in fields and shown via message 2. Building the banners starts a
 * thread that posts message 4 every 30 ms to auto-scroll the row. The isFinish flag is shared
 * between the UI and that thread and is cleared in onDestroy to stop it. Each onResume re-sends
 * the push token and user details to the server.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.Check;
import com.veltanor.icbmt2022.module.HttpAsyncTask;
import com.veltanor.icbmt2022.module.HttpInterface;
import com.veltanor.icbmt2022.module.HttpParam;
import com.veltanor.icbmt2022.voting.Voting;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity implements View.OnClickListener {
    ImageView menu;
    LinearLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9, menu10, menu11, menu12, barcode;
    TextView notiV_Txt;
    LinearLayout noticeV;
    LinearLayout main_pop;
    LinearLayout bannerV, glance, voting;
    HorizontalScrollView banner;
    LinearLayout banner2;
    TextView circle;
    BottomMenu bottommenu;
    SharedPreferences prefs;

    Display display;
    int view_width;
    /**
     * Sid of the newest notice, used to open it from the notice strip; it stays 0 until the notice
     * fetch succeeds.
     */
    private int newNotiSid;
    /**
     * True while the activity is alive; it is the scroll thread's loop condition and also gates
     * banner building in the handler.
     */
    private boolean isFinish = true;
    /**
     * Holds the most recently started scroll thread so onDestroy can interrupt it.
     */
    private Thread mThread;
    ImageView stampImg;
    /**
     * Written in the notice callback and read by the handler on message 2, which carries no
     * payload of its own.
     */
    private String notiStr;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f22_main);

        // The preference file the token, name, office and registration type are later read from in
        // onResume.
        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);

        // Zero turns off this window's enter and exit animations.
        getWindow().setWindowAnimations(0);

        menu = (ImageView) findViewById(R.id.s22_menu);
        menu.setOnClickListener(this);

        menu1 = (LinearLayout) findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = (LinearLayout) findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = (LinearLayout) findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu4 = (LinearLayout) findViewById(R.id.menu4);
        menu4.setOnClickListener(this);
        menu5 = (LinearLayout) findViewById(R.id.menu5);
        menu5.setOnClickListener(this);
        menu6 = (LinearLayout) findViewById(R.id.menu6);
        menu6.setOnClickListener(this);
        menu7 = (LinearLayout) findViewById(R.id.menu7);
        menu7.setOnClickListener(this);
        menu8 = (LinearLayout) findViewById(R.id.menu8);
        menu8.setOnClickListener(this);

        menu9 = (LinearLayout) findViewById(R.id.menu9);
        menu9.setOnClickListener(this);
        stampImg = (ImageView) findViewById(R.id.blinking_animation);
        Animation stampAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_animation);
        stampImg.startAnimation(stampAni);

        Check chk = new Check(this);
        chk.PermissionCheck();
        barcode = (LinearLayout) findViewById(R.id.barcode);
        barcode.setOnClickListener(this);
        bannerV = (LinearLayout) findViewById(R.id.bannerV);
        banner = (HorizontalScrollView) findViewById(R.id.banner);
        banner2 = (LinearLayout) findViewById(R.id.banner2);

        banner.setHorizontalScrollBarEnabled(false);
        // Returning true consumes every touch on the scroll view, so the user cannot drag the
        // banner row; only the auto-scroll moves it.
        banner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        // Set again before the banner request so the handler accepts message 3 and the scroll loop
        // can run.
        isFinish = true;
        // The result is not handled here but forwarded to handle as message 3, where the banner
        // row is rebuilt.
        HttpAsyncTask asyncTask = new HttpAsyncTask(this,new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message newMsg = Message.obtain();
                newMsg.obj = result;
                newMsg.what=3;
                handle.sendMessage(newMsg);
            }
        });
        String url = Global.EZVURL+"php/booth/get_list.php?code="+ Global.CODE;
        asyncTask.execute(new HttpParam("url",url));

        display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        notiV_Txt = (TextView) findViewById(R.id.notiV_Txt);

        noticeV = (LinearLayout) findViewById(R.id.noticeV);
        noticeV.setOnClickListener(this);

        main_pop = (LinearLayout)findViewById(R.id.main_pop);

        // Logs only whether a token is stored, not the token itself.
        Log.d("yjh", "toekn: "+(prefs.getString("registration_id",null) != null ? "present" : "null"));
        Log.d("yjh", "user_sid: "+prefs.getString("user_sid",null));
        bottom();


        // Fetches the notice list; only the first element is used, as the notice shown in the
        // strip.
        AndroidNetworking.get(Global.EZVURL + "php/bbs/get_list.php")
                .addQueryParameter("code", Global.CODE)
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("notice_data", response);

                        // Skips the parse for a null, empty or literal "null" body, which leaves
                        // the strip text unchanged.
                        if (response != null && !response.equals("null") && !response.equals("")) {

                            JsonParser parser = new JsonParser();
                            JsonArray array;
                            try {
                                array = parser.parse(response).getAsJsonArray();
                            } catch (JsonParseException | IllegalStateException e) {
                                // An error page or a body that is not a list leaves the notice as it is.
                                return;
                            }
                            // An empty array also leaves the previous notice in place; otherwise
                            // the subject and sid are stored before the handler is told to show
                            // them.
                            if (array.size() > 0) {
                                JsonObject object = array.get(0).getAsJsonObject();
                                notiStr = object.get("subject").getAsString();
                                newNotiSid = object.get("sid").getAsInt();
                                Message newMsg = Message.obtain();
                                newMsg.what = 2;
                                handle.sendMessage(newMsg);
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("MainActivityError", error.getErrorDetail());
                    }
                });


        // A non-empty "sid" extra on the launching intent opens that session's page on top of the
        // home screen once setup is done.
        if (getIntent() != null) {
            String sid = "";
            if (getIntent().getStringExtra("sid") != null) {
                sid = getIntent().getStringExtra("sid");
            }
            if (!sid.equals("")) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("page", Global.EZVURL + "php/session/view.php?sid="+sid);
                startActivity(intent);
            }
        }
    }

    public void bottom() {
        bottommenu = (BottomMenu) findViewById(R.id.s22_bottom);
        // setting is called before foot2 is read, and the four popup buttons are routed to the
        // same onClick as the tiles.
        bottommenu.setting(this);
        bottommenu.foot2.setOnClickListener(this);
        findViewById(R.id.main_popBt1).setOnClickListener(this);
        findViewById(R.id.main_popBt2).setOnClickListener(this);
        findViewById(R.id.main_popBt3).setOnClickListener(this);
        findViewById(R.id.main_popBt4).setOnClickListener(this);
    }

    /**
     * Divides by densityDpi/160, the scale relative to a 160 dpi baseline: at 480 dpi the scale is
     * 3, so 300 px becomes 100 dp.
     */
    public float convertPixelsToDp(float px){
        return px / (getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /*Token Send to Server 안드로이드 구동시 토큰 서버전달*/
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first start, so the server receives the token and
        // user details again each time the screen returns to the front; preference values that
        // were never stored are sent as null.
        AndroidNetworking.get(Global.EZVURL + "php/token.php")
                .addQueryParameter("device", "android")
                .addQueryParameter("code", Global.CODE)
                .addQueryParameter("name", prefs.getString("s2022_name", null))
                .addQueryParameter("office", prefs.getString("s2022_office", null))
                .addQueryParameter("token", prefs.getString("registration_id", null))
                .addQueryParameter("pushCode", Global.PUSHCODE)
                .addQueryParameter("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                .addQueryParameter("regType", prefs.getString("s2022_reg_type", null))
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response=",response);
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("TokenSendError",error.getErrorDetail());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the scroll loop at its next check, and the interrupt cuts the
        // current 30 ms sleep short; one last message 4 may still be posted.
        isFinish = false;
        if(mThread!=null)
            mThread.interrupt();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Built on every click, but only the notice case executes it, logging the notice view with
        // the code and device id; its result is ignored.
        HttpAsyncTask logCall = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {

            }
        });
        Intent intent;
        switch (view.getId()) {
            case R.id.noticeV:
                logCall.execute(new HttpParam("url", Global.EZVURL+"php/log.php"),new HttpParam("code",Global.CODE),new HttpParam("info","notice"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(this, WebActivity.class);
                // If the notice fetch has not finished, newNotiSid is still 0 and that sid is what
                // the page receives.
                intent.putExtra("page",Global.EZVURL + "php/bbs/view.php?sid=" + newNotiSid);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.menu1: //환영사
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.URL +"contents_dev/welcome.html");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.menu2: //프로그램
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.menu3: //초록
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/abstract/category.php");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.menu4: //Speakers
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/faculty/list.php");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.menu5:
                // Opens in whatever app handles the link, outside this app, with no transition
                // override.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://virtual-venue.example/")));
                break;
            case R.id.menu6: //Voting
                intent = new Intent(this, Voting.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.menu7: //Survey
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("page", Global.URL +"contents_dev/survey.html");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.menu8:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://association.example/mail_2022/news-letter-today.html")));
                break;
            case R.id.menu9: //Exhibition
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("page",Global.EZVURL + "php/booth/list.php?code=icbmt2022");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.s22_menu: //side menu
                intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The side menu slides in from the left while this screen stays in place, instead
                // of using the zero transitions used elsewhere.
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.barcode:
                // Unlike most cases, no transition override follows this start, so the default
                // animation applies.
                intent = new Intent(this,StampPopupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.URL + "contents_dev/event.html");
                startActivity(intent);
                break;
            case R.id.main_popBt1:
                intent = new Intent(this, GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/glance.php");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.main_popBt2:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=370");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.main_popBt3:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=371");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.main_popBt4:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=372");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            // Anything other than GONE, visible or invisible, counts as open and is hidden, with
            // the footer image reset to match.
            case R.id.foot2: // toggles the bottom popup menu
                if(main_pop.getVisibility() == View.GONE){
                    bottommenu.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                }
                else{
                    bottommenu.resetImg();
                    main_pop.setVisibility(View.GONE);
                }
                break;
        }
    }
    /**
     * Created on the main thread during activity construction, so it is bound to the main looper
     * and every message, including those from the scroll thread, is handled on the UI thread.
     */
    public final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (((String) msg.obj).equals("Y")) {
                    circle.setVisibility(View.VISIBLE);
                    Animation ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.ani);
                    circle.startAnimation(ani);
                } else {
                    circle.setVisibility(View.GONE);
                }
            } else if (msg.what == 2) {
                notiV_Txt.setText(notiStr);
            } else if (msg.what == 3) {
                // Once onDestroy has cleared the flag, a late banner result is dropped and no new
                // scroll thread starts.
                if(isFinish) {
                    JSONArray jsonArray = null;
                    try {
                        // Clearing old images and resetting the scroll position first means a
                        // repeated result replaces the row instead of appending to it.
                        banner2.removeAllViews();
                        banner.scrollTo(0, 0);
                        // A null or "null" result returns before the scroll thread is created, so
                        // an empty booth list never starts auto-scrolling.
                        if(msg.obj == null || msg.obj.equals("null")){
                            return;
                        }
                        else {
                            jsonArray = new JSONArray((String) msg.obj);
                            Log.d("ArrayLength", "" + jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ImageView bannerImg = new ImageView(getApplicationContext());
                                bannerImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                banner2.addView(bannerImg);
                                // Both sizes scale from a 720-pixel-wide design with integer
                                // division: on a 1080-pixel display the width is 1080*245/720 =
                                // 367 and the height 1080*105/720 = 157.
                                bannerImg.getLayoutParams().width = display.getWidth() * 245 / 720;
                                bannerImg.getLayoutParams().height = display.getWidth() * 105 / 720;

                                // A missing "linkurl" or "image" key throws JSONException, which
                                // stops the loop; images already added stay, and the scroll thread
                                // below still starts.
                                String link_url = jsonArray.getJSONObject(i).getString("linkurl");
                                Glide.with(MainActivity.this).load(jsonArray.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(bannerImg);
                                // Only links containing "http" get a click listener that opens
                                // them in an external viewer; other banners are not clickable.
                                if (link_url != null && link_url != "" && link_url.contains("http")) {
                                    bannerImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                                            startActivity(intent);
                                        }
                                    });
                                }

                            }
                            // Assumes 400 design pixels per banner scaled to the display: three
                            // banners on a 1080-pixel display give 3*400*1080/720 = 1800.
                            view_width = jsonArray.length() * 400 * display.getWidth() / 720;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Auto-scrolls the banner by posting a tick every 30 ms while the activity is alive
                    mThread = new Thread() {
                        @Override
                        public void run() {
                            while (isFinish) {
                                try {
                                    // An interrupt is swallowed here; the loop then re-checks
                                    // isFinish, which onDestroy has already cleared before
                                    // interrupting.
                                    sleep(30);
                                } catch (InterruptedException e) {

                                }
                                Message newMsg = Message.obtain();
                                newMsg.what = 4;
                                handle.sendMessage(newMsg);
                            }
                        }
                    };

                    mThread.start();
                }
            } else if (msg.what == 4) {
                // At the right end the row jumps back to the start and then moves on; 4 px per 30
                // ms tick is about 133 px per second.
                if(!banner.canScrollHorizontally(1)){
                    banner.scrollTo(0,0);
                }
                banner.scrollBy(4,0);
            }
        }
    };
}
