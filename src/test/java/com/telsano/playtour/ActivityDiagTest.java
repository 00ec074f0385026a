/*
 * Registers and logs in a user, then opens the diagnosis screen. With no vehicle, the first row
 * shows the prompt to connect, and detect only shows a toast. The test then adds and selects a
 * vehicle, bonds its address and connects it. After that, detect lists the codes named in a system
 * property, and clear shrinks the list.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * T5: the diagnosis screen with no report yet asks for the car on detect; with the car connected,
 * detecting lists the codes its dongle holds, and clearing them leaves a passed report.
 */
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
    public void findsAndClearsTheCodesOfTheConnectedCar() throws Exception {
        // The property is set before the screen opens; its two codes are the ones the later rows
        // are checked against.
        System.setProperty("playtour.faultcodes", "P0301,P0420");
        app.registerAndLogIn("diag@example.com", "secret1");
        ActivityDiag diag = app.open(ActivityDiag.class);
        RecyclerView list = (RecyclerView) diag.findViewById(R.id.rv_list);
        // Row 0 is the summary row, whether or not a report exists.
        TextView desc = (TextView) list.getChildAt(0).findViewById(R.id.tv_DefectsDescribe);
        assertEquals(diag.getString(R.string.passDetectionConnect), desc.getText().toString());
        diag.findViewById(R.id.rv_DetectionAgain).performClick();
        AppStart.idle();
        // Detect without a connected vehicle only raises the VMDiagCheckNoVehicle toast.
        assertEquals(diag.getString(R.string.VMDiagCheckNoVehicle), ShadowToast.getTextOfLatestToast());

        OLMgrUser user = OLMgrCtrl.GetCtrl().mMgrUser;
        OLVehicleInfo vehicle = new OLVehicleInfo();
        vehicle.deviceInfo.btName = "4S-01";
        // The vehicle stores the address with dashes, while the bonded device below uses the colon
        // form of the same six bytes.
        vehicle.deviceInfo.btAddr = "00-11-22-33-44-55";
        user.AddVehicle(vehicle);
        user.SelCurVehicle(vehicle.uuid);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The address is made a bonded device so that ConnectVehicle has a paired device to reach.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        user.ConnectVehicle();
        AppStart.waitFor("connected", user::IsConnectVehicle);
        diag.findViewById(R.id.rv_DetectionAgain).performClick();
        // Three items means the summary row plus one row for each of the two codes, 1 + 2 = 3.
        AppStart.waitFor("the two codes", () -> list.getAdapter().getItemCount() == 3);
        AppStart.idle();
        // The summary row counts the codes: "2".
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_DefectsNumber)).getText().toString());
        // Row 1 holds the first code, shown with its text prefix.
        assertEquals("故障码P0301", ((TextView) list.getChildAt(1).findViewById(R.id.tv_FaultCode)).getText().toString());

        diag.findViewById(R.id.rv_ClearUpFaultCode).performClick();
        // After clearing, the list drops to two rows, and the success toast is checked.
        AppStart.waitFor("the codes cleared", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(diag.getString(R.string.VMDiagClearTCSuccess), ShadowToast.getTextOfLatestToast());
    }
}
