/*
 * From the logged-out start, checks that the drawer header shows the register and login text and
 * that clicking it starts ActivityUserLogin. It then checks that selecting the settings menu item
 * starts ActivitySetting.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S4: the drawer's user header leads to the login, its menu entries to their screens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainDrawerTest {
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
    public void headerOpensLoginAndMenuEntryOpensSettings() {
        ActivityMain main = app.main.get();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        TextView welcome = (TextView) nav.getHeaderView(0).findViewById(R.id.tv_welcome);
        // No user is logged in at this point, so the header shows the RootMenuUser_RegLogin text.
        assertEquals(main.getString(R.string.RootMenuUser_RegLogin), welcome.getText().toString());

        welcome.performClick();
        assertEquals(ActivityUserLogin.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The menu handler is called directly with the settings item rather than by tapping the
        // drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_setting));
        // Each getNextStartedActivity call takes the oldest recorded intent, so this one is the
        // settings intent and not the login intent checked above.
        assertEquals(ActivitySetting.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
