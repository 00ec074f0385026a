/*
 * Opens the navigation settings, taps one choice in each group and checks that the NaviManager
 * singleton holds the new values straight away, with no save step in between.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telsano.diag.net.NaviManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E2: the navigation settings write through to NaviManager. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNaviSettingTest {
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
    public void tapsAreStoredInNaviManager() {
        ActivityNaviSetting screen = app.open(ActivityNaviSetting.class);
        screen.findViewById(R.id.iv_jam).performClick();
        screen.findViewById(R.id.TVCarHeadFaceNorthUp).performClick();
        screen.findViewById(R.id.TVDayNightModeNight).performClick();
        screen.findViewById(R.id.speech_mode_easy).performClick();
        // getInstance returns the shared manager the screen wrote to, so the taps are read back
        // here and not from the views.
        NaviManager navi = NaviManager.getInstance();
        assertFalse(navi.isCongestion());
        // The north-up heading is stored as 1 and night mode as 2; the asserts pin these stored
        // codes.
        assertEquals(1, navi.getCarHeadFace());
        assertEquals(2, navi.getDayNightMode());
        assertEquals(0, navi.getSpeechMode());
    }
}
