package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
 * S3: a tour the device recorded today shows, after a pull to refresh of today's page, in the
 * statistics detail (fuel, cost, hard accelerations and brakes), which is shared as an image.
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
    public void aRecordedTourFillsTheStatisticsAndIsShared() throws Exception {
        app.registerAndLogIn("recorded@example.com", "secret1");
        OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        ctrl.mMgrUser.AddVehicle(new OLVehicleInfo());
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
        ShadowAdapterDR.record(tour, new long[] {t0, t0 + 1000}, new int[][] {{11640000, 3990000}, {11640100, 3990000}},
                new HashMap<Integer, double[]>());

        ActivityMain main = app.main.get();
        app.pullToRefresh();
        AppStart.waitFor("today's tour", () -> !ObdLogic.requestsPending() && ctrl.mMgrDR.mToursMgr.getTourCount() == 1);

        main.findViewById(R.id.rv_center_value).performClick();
        AppStart.idle();
        View detail = main.findViewById(R.id.view_stat_btns);
        assertEquals("1.30", ((TextView) detail.findViewById(R.id.tv_left_value00)).getText().toString());
        assertEquals("9.75", ((TextView) detail.findViewById(R.id.tv_left_value10)).getText().toString());
        assertEquals("2", ((TextView) detail.findViewById(R.id.tv_right_value00)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_right_value10)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        AppStart.waitFor("the statistics image shared", () -> {
            Intent sent = shadowOf(main).getNextStartedActivity();
            return sent != null && Intent.ACTION_SEND.equals(sent.getAction()) && sent.hasExtra(Intent.EXTRA_STREAM);
        });
    }
}
