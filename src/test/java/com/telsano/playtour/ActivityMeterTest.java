/*
 * Drives the meter dashboard with one tour recorded through ShadowAdapterDR, then reads back the
 * text fields the screen fills. The expected strings are worked from the inputs below, so any
 * input changed needs its assert changed too.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.natives.ShadowAdapterDR;

/** T3: the dashboard shows the last and average monitor values and the tour figures of the current vehicle. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMeterTest {
    /**
     * Handle from AppStart.begin, used to open screens and ended again after each test.
     */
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
    public void showsTheFiguresOfTheCurrentVehicle() {
        OLTourSample tour = new OLTourSample();
        // The sample times are offsets from the tour's own begin time, so they fall inside the
        // tour.
        long t0 = tour.beginTime.getTime();
        tour.driveDistance = 12345;
        tour.driveTime = 1200;
        tour.idlingTime = 60;
        tour.driveFuel = 1.2f;
        tour.idlingFuel = 0.1f;
        tour.fuelPrice = 7.5f;
        Map<Integer, double[]> items = new HashMap<>();
        // The series under 1052 ends in 60 and averages (0+40+80+60)/4 = 45, which SpeedTv and
        // tv_avg_speed show; the series under 1051 ends in 2500, which RPMtv shows.
        items.put(1052, new double[] {0, 40, 80, 60});
        items.put(1051, new double[] {800, 2000, 3000, 2500});
        // Four timestamps a second apart, four coordinate pairs and four values in each series, so
        // the two series line up with the track point for point.
        ShadowAdapterDR.record(tour, new long[] {t0, t0 + 1000, t0 + 2000, t0 + 3000},
                new int[][] {{11640000, 3990000}, {11640010, 3990000}, {11640030, 3990000}, {11640050, 3990000}}, items);

        ActivityMeter meter = app.open(ActivityMeter.class);
        assertEquals("60", ((TextView) meter.findViewById(R.id.SpeedTv)).getText().toString());
        assertEquals("2500", ((TextView) meter.findViewById(R.id.RPMtv)).getText().toString());
        assertEquals("45", ((TextView) meter.findViewById(R.id.tv_avg_speed)).getText().toString());
        // A distance of 12345 shows as "12.345", and driveTime 1200 plus idlingTime 60 gives 1260
        // s, shown as 0:21:00.
        assertEquals("12.345", ((TextView) meter.findViewById(R.id.tv_Mileage)).getText().toString());
        assertEquals("0:21:00", ((TextView) meter.findViewById(R.id.tv_Time)).getText().toString());
        // Fuel 1.2 + 0.1 = 1.3 at price 7.5 gives 9.75 spent, and 1.3 × 100 / 12.345 gives the
        // 10.53 average.
        assertEquals("9.75", ((TextView) meter.findViewById(R.id.tv_money_spend)).getText().toString());
        assertEquals("10.53", ((TextView) meter.findViewById(R.id.tv_avg_fuel)).getText().toString());

        // the test button with no number typed leaves the figures as they are
        meter.findViewById(R.id.testBt).performClick();
        assertEquals("60", ((TextView) meter.findViewById(R.id.SpeedTv)).getText().toString());
    }
}
