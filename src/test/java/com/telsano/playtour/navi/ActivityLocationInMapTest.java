/*
 * Opens the POI list for a keyword from a fixed position and waits for rows. It checks the first
 * row's numbered title and the saved search history, then taps the first row's go-there button and
 * checks the route-planning intent.
 */
package com.telsano.playtour.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telsano.diag.net.NaviManager;
import com.telsano.playtour.AppStart;
import com.telsano.playtour.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** N2: a keyword's POIs are listed; "go there" on one opens route planning to it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLocationInMapTest {
    private AppStart app;

    @Before
    public void start() throws Exception {
        app = AppStart.begin();
        // The phone's position is fixed before any screen opens, so the search runs around it.
        app.locateAt(39.9087, 116.3975, "北京市");
    }

    @After
    public void end() throws Exception {
        app.end();
    }

    @Test
    public void listsPoisAndGoesToTheChosenOne() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("ReqParamKeyString", "加油站");
        intent.putExtra("ReqParamSearchKind", 0);
        ActivityLocationInMap screen = app.open(ActivityLocationInMap.class, intent);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_list);
        // findViewById on the list returns the first match in depth-first order, which belongs to
        // the first row.
        AppStart.waitFor("the POI rows", () -> list.findViewById(R.id.tv_locpoi_tittle) != null);
        TextView title = (TextView) list.findViewById(R.id.tv_locpoi_tittle);
        assertTrue(title.getText().toString().startsWith("1.中国"));
        assertTrue(NaviManager.getInstance().getHistory().contains("加油站"));

        list.findViewById(R.id.ry_locpoi_gothere).performClick();
        Intent planning = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityNaviRoadPlanning.class.getName(), planning.getComponent().getClassName());
        // A missing extra reads as 0, so this check also shows that a destination latitude was
        // sent.
        assertTrue(planning.getDoubleExtra("endLat", 0) > 39.9);
    }
}
