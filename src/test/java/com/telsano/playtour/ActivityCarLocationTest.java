/*
 * Opens the car-location screen and taps the trace button twice, checking that its image flips
 * from one drawable to the other and back. It then taps navigation and checks that ActivityQuickly
 * is the next activity started.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.telsano.playtour.navi.ActivityQuickly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T4: car location: follow the phone's position and navigate from the map screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCarLocationTest {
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
    public void followsAndOpensNavigation() {
        ActivityCarLocation screen = app.open(ActivityCarLocation.class);
        ImageButton trace = (ImageButton) screen.findViewById(R.id.btn_trace);
        trace.performClick();
        // getCreatedFromResId names the resource that the shown drawable came from; after the
        // first tap it is the _en image.
        assertEquals(R.drawable.btn_standard_normal_en, shadowOf(trace.getDrawable()).getCreatedFromResId());
        trace.performClick();
        assertEquals(R.drawable.btn_standard_normal_on, shadowOf(trace.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.navi_btn).performClick();
        // Robolectric only records the navigation intent, so the test reads the class name from
        // that intent.
        assertEquals(ActivityQuickly.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
