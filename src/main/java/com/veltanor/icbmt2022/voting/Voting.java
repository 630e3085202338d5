/*
 * Fetches the open vote for the event code, builds one button per answer from the JSON reply, and
 * posts the chosen answer with the vote's sid and this device's id. A reply that parses fills the
 * screen. Anything else, including the empty string from a failed call, shows the no-vote message
 * and closes. Messages come from Global's votingMessage array: index 0 or 1 after sending, and 2
 * when no vote is open.
 */
package com.veltanor.icbmt2022.voting;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.HttpAsyncTask;
import com.veltanor.icbmt2022.module.HttpInterface;
import com.veltanor.icbmt2022.module.HttpParam;
import com.veltanor.icbmt2022.view.Global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The open vote: its question and one button per answer. With no vote open it says so and closes.
 */
public class Voting extends Activity {
    TextView question;
    LinearLayout items;
    Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting);
        // getApplication is cast to Global, so this needs Global to be the application class.
        global = (Global) getApplication();
        question = (TextView) findViewById(R.id.question);
        items = (LinearLayout) findViewById(R.id.items);
        ((ImageView) findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                try {
                    // Example: a reply of {"sid":"7","question":"Q","items":["A","B"]} sets
                    // question Q and adds buttons A and B, each of which sends sid 7.
                    final JSONObject vote = new JSONObject(result);
                    question.setText(vote.getString("question"));
                    JSONArray answers = vote.getJSONArray("items");
                    // Buttons are added in the order of the array. A vote with an empty items
                    // array shows the question and no buttons.
                    for (int i = 0; i < answers.length(); i++) {
                        final String answer = answers.getString(i);
                        Button button = new Button(Voting.this);
                        button.setText(answer);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // optString gives "" when the reply has no sid, where getString
                                // would throw.
                                send(vote.optString("sid"), answer);
                            }
                        });
                        items.addView(button);
                    }
                } catch (JSONException e) {
                    // "null" or no answer: no vote is open.
                    Toast.makeText(Voting.this, global.votingMessage[2], Toast.LENGTH_SHORT).show();
                    // Any parse failure lands here and closes the screen, even after some buttons
                    // were already added.
                    finish();
                }
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/voting/get_voting.php"), new HttpParam("code", Global.CODE));
    }

    /**
     * The reply "0" means a first vote and "1" a changed one.
     */
    void send(String sid, String answer) {
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                // Each tap sends again, and the trimmed reply tells a first vote from a changed
                // one. Any other reply, including the empty one from a failed call, shows nothing.
                if (result.trim().equals("0")) {
                    Toast.makeText(Voting.this, global.votingMessage[0], Toast.LENGTH_SHORT).show();
                } else if (result.trim().equals("1")) {
                    Toast.makeText(Voting.this, global.votingMessage[1], Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/voting/set_voting.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("sid", sid),
                new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                new HttpParam("answer", answer));
    }
}
