/*
 * Holds app-wide settings as static fields: the conference code, the push code, two base web
 * addresses with their host forms, and a map from page keys to relative paths. As the Application
 * subclass it also carries instance helpers: the voting message texts and a confirmation dialog
 * that either opens WebActivity on a given page or just closes the calling activity. dpToPx is
 * static, so it can be used without the Application instance.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;

public class Global extends Application {
    public static String CODE = "icbmt2022";
    /**
     * Copies the value CODE has when the class is initialised; assigning CODE later does not
     * change PUSHCODE.
     */
    public static String PUSHCODE = CODE;
    public static String URL = "https://conference-host.example:4447/icbmt2022/html/";
    public static String EZVURL = "https://conference-host.example:4447/voting/";
    public static String DOMAIN_EZVURL = "conference-host.example";
    public static String DOMAIN_URL = "conference-host.example/icbmt2022";

    /**
     * Filled once by the anonymous subclass's instance initialiser when Global is loaded; the
     * detailNoti entry captures CODE at that moment, so later changes to CODE are not reflected in
     * it.
     */
    public static HashMap<String,String> urls = new HashMap<String, String>()
    {{
        put("학술대회안내","new_workshop/202101/app/html/contents/wsInfo.html");
        put("특별프로그램_1","new_workshop/202101/app/html/contents/program_01.html");
        put("행사장소","new_workshop/202101/app/html/contents/venue.html");
        put("관광가이드","new_workshop/202101/app/html/contents/tour_01.html");
        put("detailNoti","php/bbs/view.php?code="+CODE);
    }};
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * An instance field, so it is reachable only through the Application object, not statically.
     */
    public String[] votingMessage = {"보팅이 제출되었습니다.","보팅이 수정되었습니다.","현재 진행중인 보팅이 없습니다."};

    public static int dpToPx(int dp, DisplayMetrics displayMetrics)
    {
        // Multiplies dp by the display density and truncates toward zero: at density 1.5, 15 dp
        // gives 22.5 and returns 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
    public void notiAlertMessage(String title, String content, Activity activity, String url) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText("OK")
                .negativeText("Cancle")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        Log.d("yjh","fcmUrl: "+url);
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("page", url);
                        // Any activities above an existing WebActivity in the task are cleared
                        // before the page opens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        // Both buttons end by finishing the calling activity, so it leaves the
                        // back stack whichever choice is made.
                        activity.finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
