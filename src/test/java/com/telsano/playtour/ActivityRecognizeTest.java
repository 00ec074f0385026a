/*
 * Opens the speech command page, checks its text holds the first loaded command with its action,
 * and checks SpeechUnderstander accepts a spoken phrase.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.iflytek.cloud.SpeechUnderstander;
import com.telsano.diag.net.SpeechManager;
import com.telsano.recognize.net.IntentDefinition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V3: the speech command page lists the loaded commands and listens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecognizeTest {
    private AppStart app;

    @Before
    public void start() throws Exception {
        app = AppStart.begin();
    }

    @After
    public void end() throws Exception {
        app.end();
    }

    @Test
    public void listsTheCommandsAndListens() throws Exception {
        ActivityRecognize page = app.open(ActivityRecognize.class);
        String text = ((TextView) page.findViewById(R.id.tv_content)).getText().toString();
        // The expected line is built from SpeechManager's loadCommands, so a change in the command
        // list does not break the check.
        IntentDefinition first = SpeechManager.getInstance().loadCommands().get(0);
        // Each command is shown after a CR LF as the command, a space and its action.
        assertTrue(text.contains("\r\n" + first.getCommand() + " " + first.getAction()));
        assertTrue(SpeechUnderstander.say("打开导航"));
    }
}
