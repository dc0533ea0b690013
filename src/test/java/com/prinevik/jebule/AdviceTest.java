/*
 * Tests the feedback screen: it opens from home, rejects blank text with a toast and sends
 * nothing, and sends trimmed content along with the signed-in user's objectId.
 */
package com.prinevik.jebule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.bmob.v3.StandInServer;

import com.prinevik.jebule.bmob.bean.MyUser;

import org.json.JSONObject;
import org.junit.Test;

public class AdviceTest extends AppTestBase {

    @Test
    public void feedbackIsSentWithTheUsersIdButNotWhenBlank() throws Exception {
        // A user has to be signed in, since the sent feedback carries that user's objectId.
        MyUser ann = signIn("13800000001");
        start(HomeActivity.class).findViewById(R.id.tvAdvice).performClick();
        assertEquals(AdviceActivity.class.getName(), nextStarted().getComponent().getClassName());

        AdviceActivity advice = start(AdviceActivity.class);
        EditText content = (EditText) advice.findViewById(R.id.etContent);
        // Text made only of spaces counts as blank.
        content.setText("   ");
        advice.findViewById(R.id.tvCommit).performClick();
        // Runs queued main-thread work so the toast and any send take effect.
        idle();
        assertEquals(text(R.string.mine_feedback_content), toast());
        // The server must still have received no feedback after the blank submit.
        assertTrue(StandInServer.received("feedback").isEmpty());

        content.setText("More colours, please");
        advice.findViewById(R.id.tvCommit).performClick();
        idle();
        // The first and only feedback the server has received.
        JSONObject sent = StandInServer.received("feedback").get(0);
        assertEquals(ann.getObjectId(), sent.getString("userid"));
        assertEquals("More colours, please", sent.getString("content"));
        assertEquals(text(R.string.mine_feedback_toast), toast());

        // The back control ends the screen.
        advice.findViewById(R.id.llBack).performClick();
        assertTrue(advice.isFinishing());
    }
}
