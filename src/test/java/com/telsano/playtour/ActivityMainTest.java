/*
 * Checks that after start-up the main screen has a pager with at least one page, a visible header
 * and a DrawerLayout as its drawer.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S1: the app starts to its main screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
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
    public void startsToTheMainScreenWithPagerHeaderAndDrawer() {
        ActivityMain main = app.main.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.tourmain_viewpager);
        assertNotNull(pager.getAdapter());
        // A count above zero shows that the pager's adapter was filled, not only attached.
        assertTrue(pager.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.headView).getVisibility());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
    }
}
