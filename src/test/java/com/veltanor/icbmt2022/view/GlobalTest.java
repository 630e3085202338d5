/*
 * Shows a notice dialog through the application's notiAlertMessage on top of a settings activity.
 * The positive button starts WebActivity with the notice URL as its page, and any button finishes
 * the host activity. The looper is idled after showing and after each press, so the dialog and its
 * click handlers have run before the checks.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veltanor.icbmt2022.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GlobalTest extends AppTest {
    private Activity showNotice() {
        // The dialog needs a host activity, and that activity's intents and finishing are what the
        // tests check.
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Global) RuntimeEnvironment.getApplication()).notiAlertMessage("New notice", "Lunch moved", activity, "http://x.example/n.php?sid=13");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okOpensPageAndFinishes() {
        Activity activity = showNotice();
        var dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New notice", shadowOf(dialog).getTitle().toString());
        assertEquals("Lunch moved", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Positive opens the given URL unchanged in WebActivity and finishes the host.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://x.example/n.php?sid=13", page.getStringExtra("page"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherButtonOnlyFinishes() {
        Activity activity = showNotice();
        // The negative button starts nothing, but the host still finishes.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
