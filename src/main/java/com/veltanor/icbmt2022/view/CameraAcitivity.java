/*
 * Starts an external scanner app for a QR code. On a result, it posts the scanned text to the
 * stamp endpoint along with the event code and the stored user_sid. The activity stays open until
 * the server replies and then finishes whatever the reply was, so the attendee sees no outcome on
 * this screen.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.veltanor.icbmt2022.module.HttpAsyncTask;
import com.veltanor.icbmt2022.module.HttpInterface;
import com.veltanor.icbmt2022.module.HttpParam;

/**
 * Reads a booth's QR code with the device's scanner app and stamps that booth for this attendee.
 * With no result it closes and sends nothing.
 */
public class CameraAcitivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        scan.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            startActivityForResult(scan, 0);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("SCAN_RESULT") == null) {
            finish();
            return;
        }
        // user_sid comes from the same "m2comm" prefs that SettingActivity writes; an unset value
        // is sent as an empty field.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                finish();
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/booth/set_stamp.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("user_sid", getSharedPreferences("m2comm", MODE_PRIVATE).getString("user_sid", "")),
                new HttpParam("booth", data.getStringExtra("SCAN_RESULT")));
    }
}
