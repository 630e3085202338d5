/*
 * Collects the camera and storage permissions, and from API 33 the notification permission, that
 * the activity has not been granted, and asks for all of them in one system request. Below API 23,
 * permissions come with the install, so the method returns at once.
 */
package com.veltanor.icbmt2022.module;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Asks once for the dangerous permissions the app's jobs use (camera, storage, and notifications
 * from SDK 33) that are not yet granted.
 */
public class Check {
    Activity activity;

    public Check(Activity activity) {
        this.activity = activity;
    }

    public void PermissionCheck() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        ArrayList<String> missing = new ArrayList<>();
        // Each permission is checked on its own, so the request names only the ones still missing.
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        // Nothing is asked when everything is granted. The user's answer reaches the activity's
        // onRequestPermissionsResult with request code 1.
        if (missing.size() > 0) {
            activity.requestPermissions(missing.toArray(new String[0]), 1);
        }
    }
}
