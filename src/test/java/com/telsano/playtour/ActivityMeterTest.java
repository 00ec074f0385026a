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

/** T3: the dashboard shows the last and average monitor values of the current vehicle. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMeterTest {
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
        long t0 = tour.beginTime.getTime();
        Map<Integer, double[]> items = new HashMap<>();
        items.put(1052, new double[] {0, 40, 80, 60});
        items.put(1051, new double[] {800, 2000, 3000, 2500});
        ShadowAdapterDR.record(tour, new long[] {t0, t0 + 1000, t0 + 2000, t0 + 3000},
                new int[][] {{11640000, 3990000}, {11640010, 3990000}, {11640030, 3990000}, {11640050, 3990000}}, items);

        ActivityMeter meter = app.open(ActivityMeter.class);
        assertEquals("60", ((TextView) meter.findViewById(R.id.SpeedTv)).getText().toString());
        assertEquals("2500", ((TextView) meter.findViewById(R.id.RPMtv)).getText().toString());
        assertEquals("45", ((TextView) meter.findViewById(R.id.tv_avg_speed)).getText().toString());
    }
}
