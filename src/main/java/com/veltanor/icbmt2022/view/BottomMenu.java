/*
 * A bottom navigation bar inflated from s2022_bottom_menu with five tappable items that launch the
 * home, glance and session-list screens. setting must supply the host Activity before any tap,
 * because onClick starts activities and reads the device id through it. changeImg and resetImg
 * flip the second item between a close icon on a blue background and its normal icon and label,
 * swapping content at the midpoint of a scaleX animation. Taps on the third to fifth items also
 * post a log request naming the item before opening the list.
 */
package com.veltanor.icbmt2022.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.HttpAsyncTask;
import com.veltanor.icbmt2022.module.HttpInterface;
import com.veltanor.icbmt2022.module.HttpParam;

public class BottomMenu extends LinearLayout implements View.OnClickListener {
    /**
     * foot6 is declared but never looked up or assigned, so only foot1 to foot5 respond to taps.
     */
    LinearLayout foot1, foot2, foot3, foot4, foot5, foot6;
    ImageView foot2img;
    TextView foot2txt;
    Activity activity;
    /**
     * Kept separately from activity because initView runs from the constructors, before setting is
     * called, and needs a context for the preferences.
     */
    Context context;
    SharedPreferences prefs;

    public BottomMenu(Context context) {
        super(context);
        this.context = context;
        initView();

    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Must run before the first tap; every onClick branch and the final transition override
     * dereference activity.
     */
    public void setting(Activity a) {
        activity = a;
    }

    public void initView() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with attachToRoot false and then added, so the menu layout becomes the single
        // child of this LinearLayout.
        View v = li.inflate(R.layout.s2022_bottom_menu, this, false);
        addView(v);

        foot1 = findViewById(R.id.foot1);
        foot1.setOnClickListener(this);
        foot2 = findViewById(R.id.foot2);
        foot2.setOnClickListener(this);
        foot3 = findViewById(R.id.foot3);
        foot3.setOnClickListener(this);
        foot4 = findViewById(R.id.foot4);
        foot4.setOnClickListener(this);
        foot5 = findViewById(R.id.foot5);
        foot5.setOnClickListener(this);

        foot2img = findViewById(R.id.footic2_img);
        // The icon's size is read from the inflated layout, logged, and written back as is;
        // changeImg and resetImg later overwrite it.
        LayoutParams params = (LayoutParams) foot2img.getLayoutParams();
        Log.d("yjh", "width: " + params.width + " height: " + params.height);
        foot2img.setLayoutParams(params);
        foot2txt = findViewById(R.id.footic2_txt);

        prefs = context.getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    /**
     * The item is squashed horizontally to zero, restyled when that first animation ends, then
     * expanded back, so the swap happens while it is invisible.
     */
    public void changeImg() {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(foot2, "scaleX", 1f, 0f);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(foot2, "scaleX", 0f, 1f);
        oa1.setInterpolator(new DecelerateInterpolator());
        oa2.setInterpolator(new AccelerateDecelerateInterpolator());
        oa1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                foot2img.setImageResource(R.drawable.b_close);
                foot2img.setColorFilter(Color.WHITE);

                LayoutParams params = (LayoutParams) foot2img.getLayoutParams();
                // Layout params are in pixels, so the close icon is 180x180 px regardless of
                // screen density.
                params.width = 180;
                params.height = 180;
                foot2img.setLayoutParams(params);

                foot2txt.setVisibility(View.GONE);
                foot2.setBackgroundColor(Color.parseColor("#1B47CA"));
                // Started from the end listener so the expand phase begins only after the collapse
                // has finished.
                oa2.start();
            }
        });
        oa1.start();
        oa1.setDuration(100);
    }

    /**
     * Mirrors changeImg with the original icon, a 68x68 px size, the visible label and a
     * transparent background; no duration is set here, so both phases use the animator default.
     */
    public void resetImg() {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(foot2, "scaleX", 1f, 0f);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(foot2, "scaleX", 0f, 1f);
        oa1.setInterpolator(new DecelerateInterpolator());
        oa2.setInterpolator(new AccelerateDecelerateInterpolator());

        oa1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                foot2img.setImageResource(R.drawable.foot_icon2);
                foot2img.setColorFilter(Color.WHITE);

                LayoutParams params = (LayoutParams) foot2img.getLayoutParams();
                params.width = 68;
                params.height = 68;
                foot2img.setLayoutParams(params);

                foot2txt.setVisibility(View.VISIBLE);
                foot2.setBackgroundColor(Color.TRANSPARENT);
                oa2.start();
            }
        });
        oa1.start();
    }

    public void onClick(View v) {
        Intent intent;
        // A fresh task is built on every tap because an AsyncTask instance can run only once;
        // foot1 and foot2 never execute theirs.
        HttpAsyncTask task = new HttpAsyncTask(activity, new HttpInterface() {
            @Override
            public void onResult(String result) {
            }
        });
        switch (v.getId()) {
            case R.id.foot1:
                intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
            case R.id.foot2:
                intent = new Intent(activity, GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/glance.php");
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                break;
            case R.id.foot3:
                // The log request is sent in the background before the list opens; the "info"
                // value identifies which item was tapped and the result is ignored.
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "NOW"), new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The tab parameter selects the list view: -1 for this item, -3 for foot4 and -2
                // for foot5.
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-1&code=" + Global.CODE);
                activity.startActivity(intent);
                break;
            case R.id.foot4:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "검색"), new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-3&code=" + Global.CODE);
                activity.startActivity(intent);
                break;
            case R.id.foot5:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "즐겨찾기"), new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-2&code=" + Global.CODE);
                // Only the foot5 list is opened with the isSyncalt extra set to true.
                intent.putExtra("isSyncalt", true);
                activity.startActivity(intent);
                break;
        }
        // Applied after every tap, including ids no case matches, so each launch from the bar has
        // no transition.
        activity.overridePendingTransition(0, 0);
    }
}
