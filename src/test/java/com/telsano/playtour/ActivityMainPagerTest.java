/*
 * Logs in, adds a vehicle and waits for its requests. It then builds a trip that ended a minute
 * ago, records it on the device through ShadowAdapterDR, and uploads it as a sample. On the main
 * screen the pager moves one range back and then returns to today, and the test waits until the
 * tour list has loaded. It checks that exactly one tour appears, that tapping its row opens
 * ActivityTour with the trip's distance, and that the date-span text opens ActivityTimePicker.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_net.OLMgrNet;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNTourInfo;
import com.telsano.api.SampleApi;
import com.telsano.data.DriveRecord;
import com.telsano.http.HttpResult;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.natives.ObdLogic;
import stubs.natives.ShadowAdapterDR;

/**
 * S2: the tour pager moves a range back and back to today, which shows the trip the device recorded
 * and uploaded to the back end, once; a tap opens it, and the range text picks a date.
 */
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
    public void backToTodayShowsTheUploadedTripAndATapOpensIt() throws Exception {
        app.registerAndLogIn("pager@example.com", "secret1");
        OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        ctrl.mMgrUser.AddVehicle(new OLVehicleInfo());
        // The vehicle must be on the server before a sample can be filed under it, so no requests
        // may be pending.
        AppStart.waitFor("the vehicle on the server", () -> !ObdLogic.requestsPending());
        OLNTourInfo trip = new OLNTourInfo();
        trip.uuid = ctrl.GetUuidFromString(ctrl.CreateUuid());
        // Times are in seconds: if now is 1,000,000 s, endTime is 999,940 and beginTime is
        // 998,140, a 30-minute trip.
        trip.endTime = (int) (System.currentTimeMillis() / 1000) - 60;
        trip.beginTime = trip.endTime - 1800;
        trip.driveDistance = 12000;
        OLTourSample recorded = new OLTourSample();
        recorded.tourId = trip.uuid;
        // Multiplying by 1000L converts to milliseconds as a long; in int arithmetic, about 1.7e9
        // seconds times 1000 would overflow.
        recorded.beginTime = new Date(trip.beginTime * 1000L);
        recorded.endTime = new Date(trip.endTime * 1000L);
        recorded.driveDistance = trip.driveDistance;
        // Two timestamps pair with two coordinate points, one at the start of the trip and one at
        // its end.
        ShadowAdapterDR.record(recorded, new long[] {trip.beginTime * 1000L, trip.endTime * 1000L},
                new int[][] {{11640000, 3990000}, {11642000, 3990000}}, new HashMap<Integer, double[]>());
        // get() blocks until the upload finishes, so the trip is on the back end before the screen
        // asks for it.
        SampleApi.createSample(ctrl.GetUuidToString(ctrl.mMgrUser.GetCurSelVehicle()), trip.toSampleModel(),
                new OLMgrNet.WebBaseCB<DriveRecord, Void>() {
                    @Override
                    public void completed(HttpResult<DriveRecord, Void> result) { }
                }).get();

        ActivityMain main = app.main.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.tourmain_viewpager);
        // Going back one range moves the pager to item 1.
        main.findViewById(R.id.rv_pre_stat).performClick();
        AppStart.idle();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.rv_return_first).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Today is only loaded once the pager is back on item 0, no requests are pending and at
        // least one tour has arrived.
        AppStart.waitFor("today's tours", () -> pager.getCurrentItem() == 0
                && !ObdLogic.requestsPending() && ctrl.mMgrDR.mToursMgr.getTourCount() > 0);
        // Exactly one tour confirms that the trip, both recorded and uploaded, is listed only
        // once.
        assertEquals(1, ctrl.mMgrDR.mToursMgr.getTourCount());

        RecyclerView list = main.tourFragments.get(0).getTourList();
        // Position 1 is scrolled into view so that the tour's row is laid out before the children
        // are searched.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The tour row is taken to be the last laid-out RippleView that carries a tag.
            if (list.getChildAt(i) instanceof RippleView && list.getChildAt(i).getTag() != null) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent tour = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTour.class.getName(), tour.getComponent().getClassName());
        // The tour is passed to ActivityTour as a parcel under ReqParamTourInfo, with its 12000
        // distance intact.
        assertEquals(12000, ((OLTourSample) tour.getParcelableExtra("ReqParamTourInfo")).driveDistance);

        main.findViewById(R.id.tv_tours_date_span).performClick();
        assertEquals(ActivityTimePicker.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
