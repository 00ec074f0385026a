package com.telsano.playtour;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** T5: the diagnosis screen with no report yet, and detecting again without a connected car. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDiagTest {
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
    public void showsNoResultAndAsksForTheCarOnDetect() throws Exception {
        app.registerAndLogIn("diag@example.com", "secret1");
        ActivityDiag diag = app.open(ActivityDiag.class);
        RecyclerView list = (RecyclerView) diag.findViewById(R.id.rv_list);
        TextView desc = (TextView) list.getChildAt(0).findViewById(R.id.tv_DefectsDescribe);
        assertEquals(diag.getString(R.string.passDetectionConnect), desc.getText().toString());
        diag.findViewById(R.id.rv_DetectionAgain).performClick();
        AppStart.idle();
        assertEquals(diag.getString(R.string.VMDiagCheckNoVehicle), ShadowToast.getTextOfLatestToast());
    }
}
