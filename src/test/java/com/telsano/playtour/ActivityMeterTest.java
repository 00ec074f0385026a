package com.telsano.playtour;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T3: the dashboard shows its figures from the monitor values of the current vehicle. */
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
        ActivityMeter meter = app.open(ActivityMeter.class);
        assertEquals("0.00", ((TextView) meter.findViewById(R.id.SpeedTv)).getText().toString());
        assertEquals("0.00", ((TextView) meter.findViewById(R.id.RPMtv)).getText().toString());
        assertEquals("0.000", ((TextView) meter.findViewById(R.id.tv_Mileage)).getText().toString());
    }
}
