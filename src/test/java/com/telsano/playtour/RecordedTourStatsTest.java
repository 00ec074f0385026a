/*
 * Registers a user with one vehicle, records two tours on the simulated device and refreshes
 * today's page. It then checks that the tours merge into one day sample, and that the sums reach
 * the statistics detail, the fuel-range row and the share action. The server replacement and the
 * recorder answer asynchronously, so each check first waits on a condition or idles the app.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.natives.ObdLogic;
import stubs.natives.ShadowAdapterDR;

/**
 * S3: two tours the device recorded today show, after a pull to refresh of today's page, as one
 * day (its statistics sample the two merged) in the statistics detail (fuel, cost, hard
 * accelerations and brakes), which is shared as an image.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedTourStatsTest {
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
    public void toursRecordedTodayFillTheDaysStatisticsAndAreShared() throws Exception {
        app.registerAndLogIn("recorded@example.com", "secret1");
        OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        ctrl.mMgrUser.AddVehicle(new OLVehicleInfo());
        // Waits until no stub request is pending, so the vehicle is on the server before tours are
        // recorded for it.
        AppStart.waitFor("the vehicle on the server", () -> !ObdLogic.requestsPending());
        OLTourSample tour = new OLTourSample();
        tour.tourId = ctrl.GetUuidFromString(ctrl.CreateUuid());
        tour.driveDistance = 12000;
        tour.driveFuel = 1.2f;
        tour.idlingFuel = 0.1f;
        tour.fuelPrice = 7.5f;
        tour.urgentAcceCnt = 2;
        tour.urgentDeceCnt = 1;
        long t0 = tour.beginTime.getTime();
        // Track points are x,y pairs; across both tours x spans 11640000 to 11640100, which the
        // merged day's bounding box must match below.
        ShadowAdapterDR.record(tour, new long[] {t0, t0 + 1000}, new int[][] {{11640000, 3990000}, {11640100, 3990000}},
                new HashMap<Integer, double[]>());
        OLTourSample second = new OLTourSample();
        second.tourId = ctrl.GetUuidFromString(ctrl.CreateUuid());
        second.driveDistance = 8000;
        second.driveFuel = 0.8f;
        second.fuelPrice = 7.5f;
        second.urgentAcceCnt = 1;
        ShadowAdapterDR.record(second, new long[] {t0 + 2000}, new int[][] {{11640100, 3990000}}, new HashMap<Integer, double[]>());

        ActivityMain main = app.main.get();
        app.pullToRefresh();
        AppStart.waitFor("today's tours", () -> !ObdLogic.requestsPending() && ctrl.mMgrDR.mToursMgr.getTourCount() == 2);
        OLTourSample day = ctrl.mMgrDR.mToursMgr.getOneDayTourSample(0);
        assertEquals(11640000, day.leftTopPos.x);
        assertEquals(11640100, day.rightBottomPos.x);
        // A single source sample of 12000 + 8000 = 20000 shows that the two tours were merged into
        // one day.
        assertEquals(1, ctrl.mMgrDR.mSrcSamples.size());
        assertEquals(20000, ctrl.mMgrDR.mSrcSamples.get(0).driveDistance);
        // The two averages are summed so the check holds whichever index each tour got.
        assertEquals(10.8 + 10.0, ctrl.mMgrDR.mToursMgr.getTourAvgFuel(0) + ctrl.mMgrDR.mToursMgr.getTourAvgFuel(1), 1e-9);

        main.findViewById(R.id.rv_center_value).performClick();
        AppStart.idle();
        View detail = main.findViewById(R.id.view_stat_btns);
        // 2.10 is 1.2 + 0.1 + 0.8 litres of drive and idling fuel, 15.75 is those 2.1 litres at
        // 7.5 each, 3 is 2 + 1 hard accelerations and 1 is the first tour's single hard brake.
        assertEquals("2.10", ((TextView) detail.findViewById(R.id.tv_left_value00)).getText().toString());
        assertEquals("15.75", ((TextView) detail.findViewById(R.id.tv_left_value10)).getText().toString());
        assertEquals("3", ((TextView) detail.findViewById(R.id.tv_right_value00)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_right_value10)).getText().toString());
        RecyclerView stats = main.tourFragments.get(0).statPresenter.getRecyclerView();
        // A RecyclerView binds only rows near the shown range, so row 3 is scrolled to and idled
        // before its view holder is read.
        stats.scrollToPosition(3);
        AppStart.idle();
        assertEquals("油耗多在10-13升/百公里", ((TextView) stats.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.Tv_often_speed)).getText().toString());

        // Each poll takes the next started intent off the shadow's queue, so the wait ends on the
        // first send intent that carries a stream.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        AppStart.waitFor("the statistics image shared", () -> {
            Intent sent = shadowOf(main).getNextStartedActivity();
            return sent != null && Intent.ACTION_SEND.equals(sent.getAction()) && sent.hasExtra(Intent.EXTRA_STREAM);
        });
    }
}
