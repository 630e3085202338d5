/*
 * Tests the voting screen as the home menu6 tile opens it. The screen loads a question and three
 * answer buttons from the server. Tapping an answer sends set_voting with code, sid, answer and
 * deviceid and shows votingMessage[0], and a second vote shows votingMessage[1]. With no open vote
 * it shows votingMessage[2], adds no buttons and finishes.
 */
package com.veltanor.icbmt2022.voting;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.view.Global;
import com.veltanor.icbmt2022.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VotingTest extends AppTest {
    /**
     * The toast texts are read from the app's own Global instance, so the test follows them
     * without copying them.
     */
    private final String[] messages = ((Global) RuntimeEnvironment.getApplication()).votingMessage;

    private Activity open() { // as the home menu6 tile opens it
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.menu6).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(Voting.class, intent).setup().get();
    }

    @Test
    public void voteIsSentAndRevoteSaysChanged() {
        Activity voting = open();
        LinearLayout items = voting.findViewById(R.id.items);
        // The buttons are added once the server reply arrives, so the test polls for three
        // children.
        waitFor(() -> items.getChildCount() == 3);
        assertEquals("Which session did you enjoy most?", ((TextView) voting.findViewById(R.id.question)).getText().toString());
        assertEquals("Poster session", ((Button) items.getChildAt(1)).getText().toString());

        items.getChildAt(1).performClick();
        waitFor(() -> messages[0].equals(ShadowToast.getTextOfLatestToast()));
        var sent = server.calls("php/voting/set_voting.php").get(0);
        assertEquals("icbmt2022", sent.get("code"));
        assertEquals("7", sent.get("sid"));
        assertEquals("Poster session", sent.get("answer"));
        // Only the presence of deviceid is checked, not its value.
        assertEquals(true, sent.containsKey("deviceid"));

        items.getChildAt(2).performClick();
        // A vote after the first shows the second message and sends the new answer.
        waitFor(() -> messages[1].equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Panel discussion", server.calls("php/voting/set_voting.php").get(1).get("answer"));
    }

    @Test
    public void noOpenVoteSaysSoAndCloses() {
        // The test server is told to report no open vote before the screen opens.
        server.closeVoting();
        Activity voting = open();
        // Finishing happens after the reply, so the test waits for it.
        waitFor(voting::isFinishing);
        assertEquals(messages[2], ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) voting.findViewById(R.id.items)).getChildCount());
    }
}
