/*
 * Starts the road-safety detector with the app's parameters and registers a ShowIconListenter that
 * records its begin and end callbacks. It then feeds two positions and checks that the first
 * raises actionBegin and the second raises actionEnd for the same record. The main looper is
 * drained before the check, so callbacks posted there have run.
 */
package com.syrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;

import com.syrozo.DetectorFrame.Listener.ShowIconListenter;
import com.telsano.audio.SpeakController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The road-safety detector as the app starts it and feeds it positions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKDetectorTest {

    @Test
    public void cameraPointNearThePositionIsShownThenEnds() {
        // Makes Robolectric report mounted external storage before init is given its folderName.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        SDKDetector.DCInitParam param = new SDKDetector.DCInitParam();
        param.application = app;
        param.folderName = "playtour";
        param.appPackageName = app.getPackageName();
        param.speakCtrl = SpeakController.getInstance();
        // Both init's return value and isInited must hold before any position is fed.
        assertTrue(SDKDetector.init(param));
        assertTrue(SDKDetector.isInited());

        final List<String> shown = new ArrayList<>();
        OLDetecorCtrl.GetCtrl().addShowIconListener(new ShowIconListenter() {
            public void showIcon() { }
            public void gpDataUpdate() { }
            public void actionBegin(int recordId, int kind, int angle, int lon, int lat) {
                shown.add("begin " + recordId);
            }
            public void actionEnd(int recordId) {
                shown.add("end " + recordId);
            }
        });
        // 100 m south of camera point 1 of the stand-in's data, then far away
        OLDetecorCtrl.GetCtrl().SetLocation(location(39.9078, 116.39712));
        // Moves 0.0422 degrees of latitude north, about 4.7 km at roughly 111 km per degree, so
        // the first point is out of range.
        OLDetecorCtrl.GetCtrl().SetLocation(location(39.9500, 116.39712));
        shadowOf(Looper.getMainLooper()).idle();
        // The order is part of the check: begin must come before end, and no other record may
        // appear.
        assertEquals(Arrays.asList("begin 1", "end 1"), shown);
        // Shuts the detector down so a later test can init it again.
        SDKDetector.uninit();
    }

    /**
     * Builds a fix for the "gps" provider with only latitude and longitude set; speed, bearing and
     * time keep their defaults.
     */
    static Location location(double lat, double lon) {
        Location loc = new Location("gps");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        return loc;
    }
}
