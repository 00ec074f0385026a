/*
 * Checks unbinding in the device settings. A logged-in account gets a vehicle that already carries
 * a device name and address, and the settings screen opens for that vehicle's uuid. The delete row
 * raises a confirmation dialog. Confirming it must close the screen, clear the vehicle's stored
 * address, and leave a result code of -1, which is Activity.RESULT_OK.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** D4: in the device settings the bound device is removed from the vehicle after the user confirms. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVehicleDeviceSettingTest {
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
    public void removesTheBoundDevice() throws Exception {
        app.registerAndLogIn("sett", "secret1");
        OLMgrUser user = OLMgrCtrl.GetCtrl().mMgrUser;
        OLVehicleInfo vehicle = new OLVehicleInfo();
        vehicle.deviceInfo.btName = "4S-01";
        vehicle.deviceInfo.btAddr = "00-11-22-33-44-55";
        assertTrue(user.AddVehicle(vehicle));

        ActivityVehicleDeviceSetting setting = app.open(ActivityVehicleDeviceSetting.class,
                new Intent().putExtra("ReqParamVehicleUuidKey", vehicle.uuid));
        setting.findViewById(R.id.rv_delete).performClick();
        // Advances the main looper two seconds so anything the delete click posted with a delay
        // has run and the dialog exists before its button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the screen to close", setting::isFinishing);

        OLVehicleInfo after = new OLVehicleInfo();
        user.GetVehicleInfoById(vehicle.uuid, after);
        // Both a null and an empty address are accepted, since the test only requires that no
        // device address remains.
        assertTrue(after.deviceInfo.btAddr == null || after.deviceInfo.btAddr.isEmpty());
        assertEquals(-1, shadowOf(setting).getResultCode());
    }
}
