/*
 * Loads five attendee fields from the shared "m2comm" prefs into edit boxes and writes all of them
 * back on save, then closes. Close leaves the prefs as they were.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.icbmt2022.R;

/**
 * Edits the attendee details that the other screens read from prefs "m2comm".
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    EditText name, office, reg_type, sid, user_sid;
    ImageView close;
    TextView save;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getWindow().setWindowAnimations(0);
        // This is the same file and mode CameraAcitivity reads user_sid from, so the value saved
        // here is the one the stamp call sends.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        name = (EditText) findViewById(R.id.name);
        // An unset key shows as an empty box, and saving then stores "" for it.
        name.setText(prefs.getString("s2022_name", ""));
        office = (EditText) findViewById(R.id.office);
        office.setText(prefs.getString("s2022_office", ""));
        reg_type = (EditText) findViewById(R.id.reg_type);
        reg_type.setText(prefs.getString("s2022_reg_type", ""));
        sid = (EditText) findViewById(R.id.sid);
        sid.setText(prefs.getString("s2022_sid", ""));
        user_sid = (EditText) findViewById(R.id.user_sid);
        user_sid.setText(prefs.getString("user_sid", ""));

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // All five keys go into one edit, so they are committed together. apply changes
                // the in-memory prefs at once and writes to disk in the background, so screens
                // opened next see the new values.
                prefs.edit()
                        .putString("s2022_name", name.getText().toString())
                        .putString("s2022_office", office.getText().toString())
                        .putString("s2022_reg_type", reg_type.getText().toString())
                        .putString("s2022_sid", sid.getText().toString())
                        .putString("user_sid", user_sid.getText().toString())
                        .apply();
                finish();
                break;
            // Close drops any edits, because nothing is written until save.
            case R.id.close:
                finish();
                break;
        }
    }
}
