package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D3: the sync screen asks the connected device for its trip files and lists what it holds (here: none). */
@RunWith(RobolectricTestRunner.class)
public class ActivityVehicleDeviceSyncTest {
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
    public void readsTheFileListOfTheConnectedDevice() throws Exception {
        app.registerAndLogIn("sync", "secret1");
        OLMgrUser user = OLMgrCtrl.GetCtrl().mMgrUser;
        OLVehicleInfo vehicle = new OLVehicleInfo();
        vehicle.deviceInfo.btName = "4S-01";
        vehicle.deviceInfo.btAddr = "00-11-22-33-44-55";
        assertTrue(user.AddVehicle(vehicle));
        user.SelCurVehicle(vehicle.uuid);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice obd = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(obd));
        user.ConnectVehicle();
        AppStart.waitFor("connected", user::IsConnectVehicle);

        ActivityVehicleDeviceSync sync = app.open(ActivityVehicleDeviceSync.class);
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        AppStart.waitFor("the device's file list", () -> !waiting.isShowing());
        assertEquals(0, ((ListView) sync.findViewById(R.id.list_file)).getAdapter().getCount());
        assertFalse(sync.getString(R.string.OLI_Ret_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sync.getString(R.string.VMVehicleDeviceDisconnectedNoSyncFile).equals(ShadowToast.getTextOfLatestToast()));
    }
}
