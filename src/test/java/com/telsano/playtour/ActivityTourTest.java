/*
 * Records a five-point tour with speed and engine-speed series and opens the tour screen with it
 * and its two addresses. It then picks engine speed through the item picker, hands the picker's
 * result back and checks the unit and name change; last it shares and expects a JPEG image intent.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.natives.ShadowAdapterDR;

/** T1: a recorded tour in detail: track bands and legend by the item picked, addresses; shared as an image. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTourTest {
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
    public void showsTheTrackByThePickedItemAndSharesItAsAnImage() throws Exception {
        OLTourSample tour = new OLTourSample();
        // The tour is given an id and begin and end points by hand before it goes into the intent.
        tour.tourId = new OLUuid();
        tour.tourId.data1 = 7;
        tour.beginPos = new OLShapePoint();
        tour.endPos = new OLShapePoint();
        tour.driveDistance = 3000;
        tour.driveTime = 300;
        tour.driveFuel = 0.3f;
        long t0 = tour.beginTime.getTime();
        Map<Integer, double[]> items = new HashMap<>();
        items.put(1052, new double[] {0, 20, 40, 60, 80});
        items.put(1051, new double[] {800, 1500, 2000, 2500, 3000});
        // Five samples one minute apart, one for each value in each series.
        ShadowAdapterDR.record(tour, new long[] {t0, t0 + 60000, t0 + 120000, t0 + 180000, t0 + 240000},
                new int[][] {{11640000, 3990000}, {11641000, 3990000}, {11642000, 3991000}, {11643000, 3992000}, {11644000, 3992000}}, items);

        Intent intent = new Intent();
        // The screen reads the tour and both addresses from these three extras.
        intent.putExtra("ReqParamTourInfo", tour);
        intent.putExtra("ReqParamTourBeginAddr", "起点");
        intent.putExtra("ReqParamTourEndAddr", "终点");
        ActivityTour screen = app.open(ActivityTour.class, intent);
        TextView unit = (TextView) screen.findViewById(R.id.tv_value_unit);
        // The unit turns to km/h once the tour's data are shown with speed as the first item, so
        // the checks below wait on that.
        AppStart.waitFor("the tour's data", () -> "km/h".equals(unit.getText().toString()));
        // The legend's lowest band for the speed series reads below 20.
        assertEquals("小于 20", ((TextView) screen.findViewById(R.id.tv_weight0)).getText().toString());
        String route = ((TextView) screen.findViewById(R.id.tv_tourRoute)).getText().toString();
        assertTrue(route.contains("起点") && route.contains("终点"));

        screen.findViewById(R.id.ly_value).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The picker gets the item names in order, speed first and engine speed second.
        assertArrayEquals(new String[] {"车速", "发动机转速"}, pick.getStringArrayExtra("MenuItemKey"));
        VMActivityMonitorItemSel sel = app.open(VMActivityMonitorItemSel.class, pick);
        ListView list = (ListView) sel.findViewById(R.id.menu_list);
        // Clicking row 1 picks engine speed, the second name in the list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Robolectric does not pass results back by itself, so the picker's result intent is
        // handed to the tour screen under the same request.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        assertEquals("rpm", unit.getText().toString());
        assertEquals("发动机转速", ((TextView) screen.findViewById(R.id.tv_value)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.action_share);
        AppStart.waitFor("the shared image", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("image/jpg", shadowOf(screen).getNextStartedActivity().getType());

        // with no tour and nobody logged in, the screen shows only its toast and closes cleanly
        Robolectric.buildActivity(ActivityTour.class).setup().destroy();
    }
}
