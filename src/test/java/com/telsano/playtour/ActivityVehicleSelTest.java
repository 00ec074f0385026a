/*
 * Checks the drawer's vehicle switch. After registration, a second vehicle with a device address
 * is added. ActivityMain's switch opens ActivityVehicleSel, and tapping row 1 must close that
 * screen and make the second vehicle the SDK's current one.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H4: choose the current vehicle from the drawer's vehicle switch. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVehicleSelTest {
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
    public void selectsTheTappedVehicle() throws Exception {
        final OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
        app.registerAndLogIn("chooser", "secret1");
        OLVehicleInfo second = new OLVehicleInfo();
        second.deviceInfo.btAddr = "00:11:22:33:44:55";
        ctrl.mMgrUser.AddVehicle(second);
        // Reads the added vehicle back from index 1 so that second holds the uuid the SDK stored
        // for it.
        ctrl.mMgrUser.GetVehicleInfoByIdx(1, second);

        app.main.get().findViewById(R.id.tv_change_vehicle).performClick();
        final ActivityVehicleSel sel = app.next(app.main.get());
        ListView list = (ListView) sel.findViewById(R.id.list_vehicle);
        list.performItemClick(null, 1, 1);
        // The screen finishing marks the switch as done before the selection is read.
        AppStart.waitFor("the vehicle switch", sel::isFinishing);
        assertTrue(ctrl.mMgrUser.GetCurSelVehicle().IsEqual(second.uuid));
    }
}
