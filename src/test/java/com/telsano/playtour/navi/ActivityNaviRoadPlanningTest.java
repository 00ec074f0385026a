/*
 * Tests the route planning screen, opened with an end latitude and longitude, against the paths
 * NaviManager holds. After waiting for more than two route tabs, it finds the path with the least
 * total time. It expects tab 0 to show that path's formatted time and rounded distance, and the
 * manager to have that path selected. It then checks the third tab's route type and road list, and
 * that the start button finishes the screen with RESULT_OK. Each test runs between AppStart.begin
 * and end, with the phone placed in Beijing.
 */
package com.telsano.playtour.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviPath;
import com.telsano.diag.net.NaviManager;
import com.telsano.playtour.AppStart;
import com.telsano.playtour.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** N3: routes to a destination are planned, one tab each with time and distance, the fastest first; start confirms. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNaviRoadPlanningTest {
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
    public void plansRoutesWithTheFastestOnTheFirstTabAndStarts() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("endLat", 39.902870);
        intent.putExtra("endLong", 116.427080);
        ActivityNaviRoadPlanning planning = app.open(ActivityNaviRoadPlanning.class, intent);
        TabHost tabs = (TabHost) planning.findViewById(R.id.mm_tabhost);
        // Routes are calculated asynchronously, so the test polls until the tab widget holds more
        // than two tabs before it reads NaviManager's paths.
        AppStart.waitFor("the route tabs", () -> tabs.getTabWidget().getTabCount() > 2);

        AMapNaviPath fastest = null;
        for (AMapNaviPath path : NaviManager.getInstance().getNaviPaths().values()) {
            // Strict less-than keeps the first path met when two share the shortest time, and
            // iteration order follows the map that getNaviPaths returns.
            if (fastest == null || path.getAllTime() < fastest.getAllTime()) fastest = path;
        }
        View first = tabs.getTabWidget().getChildTabViewAt(0);
        assertEquals(NaviManager.formatTime(fastest.getAllTime()),
                ((TextView) first.findViewById(R.id.tv_spend_time)).getText().toString());
        // Distance is expected in kilometres with one decimal. For example, 4567 m gives 4567 /
        // 100.0 = 45.67, which rounds to 46 and divides by 10.0 to 4.6.
        assertEquals(Math.round(fastest.getAllLength() / 100.0) / 10.0 + "公里",
                ((TextView) first.findViewById(R.id.tv_distance)).getText().toString());
        // assertSame requires the very path object, not an equal one, to be the manager's current
        // path.
        assertSame(fastest, NaviManager.getInstance().getNaviPath());
        // the fastest route (the highway, also the shortest) moved to tab 0; tab 2 lists the first route
        tabs.setCurrentTab(2);
        assertEquals("省钱", ((TextView) tabs.getCurrentView().findViewById(R.id.pathType)).getText().toString());
        assertEquals("南北向道路→东西向道路", ((TextView) tabs.getCurrentView().findViewById(R.id.route_tv)).getText().toString());

        // performClick runs synchronously, so the result code and the finishing flag can be read
        // right after it.
        planning.findViewById(R.id.startNaviBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(planning).getResultCode());
        assertTrue(planning.isFinishing());
    }
}
