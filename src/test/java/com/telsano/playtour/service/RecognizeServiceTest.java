package com.telsano.playtour.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iflytek.cloud.SpeechUnderstander;
import com.telsano.playtour.AppStart;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.R;
import com.telsano.playtour.SelItemsActivity;
import com.telsano.playtour.navi.ActivityLocationInMap;
import com.telsano.playtour.navi.ActivityQuickly;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V1: "导航去北京站" said after the microphone button searches the place and offers the results to pick. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeServiceTest {
    private AppStart app;

    @Before
    public void start() throws Exception {
        app = AppStart.begin();
        app.locateAt(39.9087, 116.3975, "北京市");
    }

    @After
    public void end() throws Exception {
        app.end();
    }

    @Test
    public void navigatesByVoiceToAPlaceToPick() throws Exception {
        ActivityQuickly quickly = app.open(ActivityQuickly.class);
        quickly.findViewById(R.id.microphone).performClick();
        AppStart.waitFor("the microphone", () -> SpeechUnderstander.say("导航去北京站"));
        AppStart.waitFor("the POI search", () -> shadowOf(app.main.get()).peekNextStartedActivity() != null);
        Intent search = shadowOf(app.main.get()).getNextStartedActivity();
        assertEquals("北京站", search.getStringExtra("ReqParamKeyString"));

        app.open(ActivityLocationInMap.class, search);
        AppStart.waitFor("the choice", () -> shadowOf(PlayTourApp.instance).peekNextStartedActivity() != null);
        Intent pick = shadowOf(PlayTourApp.instance).getNextStartedActivity();
        assertEquals(SelItemsActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(Arrays.asList(pick.getStringArrayExtra("ex_title")).contains("北京站"));
    }
}
