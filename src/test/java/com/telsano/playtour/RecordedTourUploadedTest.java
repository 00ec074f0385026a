package com.telsano.playtour;

import static org.junit.Assert.assertEquals;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_net.OLMgrNet;
import com.syrozo.obd_logic_frame.mgr_net.OLNTourInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.telsano.api.SampleApi;
import com.telsano.data.DriveRecord;
import com.telsano.http.HttpResult;

import java.util.Date;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.natives.ObdLogic;
import stubs.natives.ShadowAdapterDR;

/** S2: a tour the device recorded and uploaded to the back end is listed once. */
@RunWith(RobolectricTestRunner.class)
public class RecordedTourUploadedTest {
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
    public void aRecordedAndUploadedTourIsListedOnce() throws Exception {
        app.registerAndLogIn("once@example.com", "secret1");
        OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        ctrl.mMgrUser.AddVehicle(new OLVehicleInfo());
        AppStart.waitFor("the vehicle on the server", () -> !ObdLogic.requestsPending());
        OLNTourInfo trip = new OLNTourInfo();
        trip.uuid = ctrl.GetUuidFromString(ctrl.CreateUuid());
        trip.endTime = (int) (System.currentTimeMillis() / 1000);
        trip.beginTime = trip.endTime - 120;
        trip.driveDistance = 2000;
        OLTourSample tour = new OLTourSample();
        tour.tourId = trip.uuid;
        tour.beginTime = new Date(trip.beginTime * 1000L);
        tour.endTime = new Date(trip.endTime * 1000L);
        tour.driveDistance = trip.driveDistance;
        ShadowAdapterDR.record(tour, new long[] {trip.beginTime * 1000L, trip.endTime * 1000L},
                new int[][] {{11640000, 3990000}, {11642000, 3990000}}, new HashMap<Integer, double[]>());
        SampleApi.createSample(ctrl.GetUuidToString(ctrl.mMgrUser.GetCurSelVehicle()), trip.toSampleModel(),
                new OLMgrNet.WebBaseCB<DriveRecord, Void>() {
                    @Override
                    public void completed(HttpResult<DriveRecord, Void> result) { }
                }).get();

        app.pullToRefresh();
        AppStart.waitFor("today's tours", () -> !ObdLogic.requestsPending() && ctrl.mMgrDR.mToursMgr.getTourCount() > 0);
        assertEquals(1, ctrl.mMgrDR.mToursMgr.getTourCount());
        assertEquals(2000, ctrl.mMgrDR.mToursMgr.getTourSample(0).driveDistance);
    }
}
