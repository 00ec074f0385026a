/*
 * Slides the screen-on switch in the settings list and checks both the stored setting and the
 * window's keep-screen-on flag, then taps the navigation row and checks it starts
 * ActivityNaviSetting.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E1: the settings list's switches store their settings and its rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {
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
    public void screenOnSwitchIsStoredAndNaviRowOpensNaviSettings() {
        ActivitySetting screen = app.open(ActivitySetting.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_list);
        // Position 1 of the list holds the screen-on switch.
        Slide.to((ControlSlidButton) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switch_id), true);
        assertTrue(OLMgrCtrl.GetCtrl().SettingIsScreenLongLight());
        // The setting is applied to this screen's own window at once.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // RecyclerView has view holders only for rows laid out, so row 10 is scrolled to and the
        // looper idled before its holder is fetched.
        list.scrollToPosition(10);
        AppStart.idle();
        list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.ly_item).performClick();
        assertEquals(ActivityNaviSetting.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
