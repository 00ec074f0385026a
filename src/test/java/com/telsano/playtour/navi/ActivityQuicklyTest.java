/*
 * Tests ActivityQuickly in two steps on one instance. A tap on the gas station cell must lead,
 * through the application, to ActivityNaviView with three planned paths. A typed keyword plus the
 * search button must then start ActivityLocationInMap, carrying the keyword as ReqParamKeyString.
 * Launches are observed through Robolectric's started-activity queues, peeked while polling and
 * then consumed.
 */
package com.telsano.playtour.navi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.telsano.diag.net.NaviManager;
import com.telsano.playtour.AppStart;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** N1: a category tap plans a route to the nearest station; a keyword opens the POI results. */
@RunWith(RobolectricTestRunner.class)
public class ActivityQuicklyTest {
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
    public void categoryPlansARouteAndKeywordOpensResults() throws Exception {
        ActivityQuickly quickly = app.open(ActivityQuickly.class);
        quickly.findViewById(R.id.Ry_gas_station).performClick();
        // peekNextStartedActivity reads the application's queue without removing anything, so the
        // poll can repeat. This launch is recorded on the application, not on quickly.
        AppStart.waitFor("the navigation view", () -> {
            Intent next = shadowOf(PlayTourApp.instance).peekNextStartedActivity();
            return next != null && ActivityNaviView.class.getName().equals(next.getComponent().getClassName());
        });
        // Consuming the intent removes it from the queue, so later peeks see only newer launches.
        shadowOf(PlayTourApp.instance).getNextStartedActivity();
        assertEquals(3, NaviManager.getInstance().getNaviPaths().size());

        ((AutoCompleteTextView) quickly.findViewById(R.id.et_qu_search)).setText("北京站");
        quickly.findViewById(R.id.ri_qu_search).performClick();
        // The POI launch is recorded on quickly itself, so its shadow is polled here instead of
        // the application's.
        AppStart.waitFor("the POI results", () -> shadowOf(quickly).peekNextStartedActivity() != null);
        Intent results = shadowOf(quickly).getNextStartedActivity();
        assertEquals(ActivityLocationInMap.class.getName(), results.getComponent().getClassName());
        assertEquals("北京站", results.getStringExtra("ReqParamKeyString"));
    }
}
