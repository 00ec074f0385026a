package com.telsano.playtour.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.tts.client.SpeechSynthesizer;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.telsano.playtour.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** X3: while the vehicle is connected, a camera point near the phone's position is spoken. */
@RunWith(RobolectricTestRunner.class)
public class DetectorTest {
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
    public void aCameraPointOnTheWayIsSpoken() throws Exception {
        app.registerAndLogIn("erin", "secret7");
        OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        OLVehicleInfo vehicle = new OLVehicleInfo();
        vehicle.deviceInfo.btName = "OBDII";
        vehicle.deviceInfo.btAddr = "00:11:22:33:44:55";
        ctrl.mMgrUser.AddVehicle(vehicle);
        ctrl.mMgrUser.SelCurVehicle(vehicle.uuid);
        ctrl.mMgrUser.ConnectVehicle();
        AppStart.waitFor("connected", () -> ctrl.mMgrUser.IsConnectVehicle());

        // 100 m south of camera point 1 of the stand-in's data
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9078);
        fix.setLongitude(116.39712);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        AppStart.waitFor("the camera point spoken",
                () -> SpeechSynthesizer.getSpokenTexts().contains("前方有测速摄像头，限速六十"));
    }
}
