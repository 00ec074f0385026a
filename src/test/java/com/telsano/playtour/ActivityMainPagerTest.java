package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S2: the tour pager of the main screen moves a range back, back to today, and picks a date. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainPagerTest {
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
    public void movesBackARangeReturnsToTodayAndPicksADate() throws Exception {
        app.registerAndLogIn("pager@example.com", "secret1");
        ActivityMain main = app.main.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.tourmain_viewpager);
        TextView span = (TextView) main.findViewById(R.id.tv_tours_date_span);
        String today = span.getText().toString();

        main.findViewById(R.id.rv_pre_stat).performClick();
        AppStart.idle();
        assertEquals(1, pager.getCurrentItem());
        assertNotEquals(today, span.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rv_next_stat).getVisibility());

        main.findViewById(R.id.rv_return_first).performClick();
        AppStart.waitFor("back to today", () -> pager.getCurrentItem() == 0);
        assertEquals(today, span.getText().toString());

        span.performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTimePicker.class.getName(), picker.getComponent().getClassName());
    }
}
