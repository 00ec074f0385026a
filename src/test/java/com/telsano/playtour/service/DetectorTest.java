package com.telsano.playtour.service;

import com.baidu.tts.client.SpeechSynthesizer;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.telsano.playtour.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        // the phone's GPS reports each second that it is 100 m south of camera point 1 of the stand-in's data,
        // also once the detector, which may begin after the connection, listens
        long[] reported = {0};
        AppStart.waitFor("the camera point spoken", () -> {
            if (System.currentTimeMillis() - reported[0] >= 1000) {
                reported[0] = System.currentTimeMillis();
                app.locateAt(39.9078, 116.39712, "北京市");
            }
            return SpeechSynthesizer.getSpokenTexts().contains("前方有测速摄像头，限速六十");
        });
    }
}
