/*
 * Exercises device discovery and binding. A logged-in account gets a blank vehicle, and the search
 * screen is opened for its uuid. Robolectric broadcasts then report one named Bluetooth device and
 * the end of discovery. The listed row must show the address with dashes instead of colons,
 * clicking it must start the bind screen, and confirming there must store the device's address and
 * name on the vehicle.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D1: the search lists a found OBD device, picking it opens the bind screen, which binds it to the vehicle. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVehicleDeviceSearchTest {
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
    public void findsPicksAndBindsADevice() throws Exception {
        app.registerAndLogIn("dora", "secret1");
        OLVehicleInfo vehicle = new OLVehicleInfo();
        assertTrue(OLMgrCtrl.GetCtrl().mMgrUser.AddVehicle(vehicle));

        // The vehicle's uuid goes in as ReqParamVehicleUuidKey so the screens know which vehicle
        // the device is for; the same uuid reads the result back at the end.
        ActivityVehicleDeviceSearch search = app.open(ActivityVehicleDeviceSearch.class,
                new Intent().putExtra("ReqParamVehicleUuidKey", vehicle.uuid));
        BluetoothDevice obd = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(obd).setName("4S-01");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, obd));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Runs the main looper so the receivers handle both broadcasts before the list is read.
        AppStart.idle();

        ListView list = (ListView) search.findViewById(R.id.device_list);
        // The found device is read at adapter position 1, not 0, and the click below uses the same
        // position.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_device_addr);
        // The Bluetooth address 00:11:22:33:44:55 is listed as 00-11-22-33-44-55.
        assertEquals("00-11-22-33-44-55", row.getText().toString());
        list.performItemClick(null, 1, 1);
        Intent bind = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityVehicleDeviceBind.class.getName(), bind.getComponent().getClassName());

        // The bind screen is opened with the very intent the search started, so it gets whatever
        // the search put in it.
        ActivityVehicleDeviceBind bindScreen = app.open(ActivityVehicleDeviceBind.class, bind);
        bindScreen.findViewById(R.id.rv_bind).performClick();
        // Advances the main looper's clock three seconds so work the bind click posted with a
        // delay runs before the finish check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(bindScreen.isFinishing());
        OLVehicleInfo bound = new OLVehicleInfo();
        OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicle.uuid, bound);
        assertEquals("00-11-22-33-44-55", bound.deviceInfo.btAddr);
        assertEquals("4S-01", bound.deviceInfo.btName);
    }
}
