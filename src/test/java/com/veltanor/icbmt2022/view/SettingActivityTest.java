/*
 * Checks the settings screen as opened from the side menu. Saving stores five fields in the
 * "m2comm" preferences, and the barcode screen and the token request sent when MainActivity starts
 * both read those values. Closing without saving keeps the stored values.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {
    private Activity openSetting() {
        // Going through the side menu makes the test use the same intent the app builds.
        Activity menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        menu.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void savedDetailsReachBarcodeAndToken() {
        Activity setting = openSetting();
        int[] ids = {R.id.name, R.id.office, R.id.reg_type, R.id.sid, R.id.user_sid};
        String[] values = {"Lee", "Busan Univ", "Student", "4711", "u-9"};
        // The ids and values arrays are parallel, so field k gets values[k].
        for (int k = 0; k < 5; k++) ((EditText) setting.findViewById(ids[k])).setText(values[k]);
        setting.findViewById(R.id.save).performClick();
        assertTrue(setting.isFinishing());
        // Mode 0 is MODE_PRIVATE, and the file name must match the one the app uses.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);
        // Four keys carry the s2022_ prefix while user_sid does not; index k pairs each key with
        // values[k].
        String[] keys = {"s2022_name", "s2022_office", "s2022_reg_type", "s2022_sid", "user_sid"};
        for (int k = 0; k < 5; k++) assertEquals(values[k], prefs.getString(keys[k], null));

        Activity barcode = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        // The barcode shows the saved sid followed by "A".
        assertEquals("4711A", ((TextView) barcode.findViewById(R.id.barcodeID)).getText().toString());

        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity sends exactly one token request at startup, carrying the saved name, office
        // and registration type.
        waitFor(() -> server.calls("php/token.php").size() == 1);
        var token = server.calls("php/token.php").get(0);
        assertEquals("Lee", token.get("name"));
        assertEquals("Busan Univ", token.get("office"));
        assertEquals("Student", token.get("regType"));
    }

    @Test
    public void reopensWithSavedValuesAndCloseKeepsThem() {
        Activity first = openSetting();
        ((EditText) first.findViewById(R.id.name)).setText("Park");
        first.findViewById(R.id.save).performClick();
        Activity second = openSetting();
        EditText name = second.findViewById(R.id.name);
        assertEquals("Park", name.getText().toString());
        name.setText("Changed");
        // Close leaves without saving, so the stored name stays "Park" when the screen opens
        // again.
        second.findViewById(R.id.close).performClick();
        assertTrue(second.isFinishing());
        assertEquals("Park", openSetting().<EditText>findViewById(R.id.name).getText().toString());
    }
}
