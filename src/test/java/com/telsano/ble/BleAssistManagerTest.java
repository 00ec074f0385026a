/*
 * Drives BleAssistManager through a full key-fob session against Robolectric's Bluetooth shadows:
 * scan, connect and bind, key presses, then loss of the link. One listener appends a short string
 * for each callback to events, so a single list assertion checks both which callbacks fired and
 * their order. press fakes a key notification by calling the GATT callback directly. settle waits
 * out the click detection on a real thread and then delivers what that thread posted to the main
 * looper. The manager is a singleton, so the test releases it at the end.
 */
package com.telsano.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.telsano.playtour.AppStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** K1/K2: the key fob is found, bound, its clicks are told apart and a lost link is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class BleAssistManagerTest {
    /**
     * Holds one entry per listener callback, such as "devices1" or "connected true", in the order
     * they arrived.
     */
    private final List<String> events = new ArrayList<String>();
    private final BleAssistManager.BleAssistListener listener = new BleAssistManager.BleAssistListener() {
        public void onDevicesChanged(BleAssistManager m) { events.add("devices" + m.getDeviceCount()); }
        public void onConnectStateChanged(BleAssistManager m, boolean ok) { events.add("connected " + ok); }
        public void onDisconnected(BleAssistManager m) { events.add("lost"); }
        public void onSingleClick(BleAssistManager m) { events.add("single"); }
        public void onDoubleClick(BleAssistManager m) { events.add("double"); }
        // Signal updates are ignored, so changes in RSSI never enter the expected list.
        public void onSignalUpdated(BleAssistManager m) { }
    };

    private void press(BluetoothGatt gatt, BluetoothGattCharacteristic keys) throws Exception {
        // The value byte 1 is what every press sends; no other key value is tried.
        keys.setValue(new byte[]{1});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, keys);
    }

    /** Lets the click thread look at the presses, then delivers what it posted. */
    private void settle() throws Exception {
        // This is a real sleep because the click thread does not run on the Robolectric looper;
        // 1300 ms is the wait the test relies on for a lone press to count as a single click.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsBindsClicksAndLoses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is turned on first so that init can succeed.
        shadowOf(adapter).setEnabled(true);
        BleAssistManager mgr = BleAssistManager.getInstance();
        assertTrue(mgr.init(app));
        mgr.addListener(listener);

        // scan: only devices named like the key fob are listed
        mgr.startScan(new GattUuids());
        BluetoothDevice fob = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(fob).setName("BLE_ASSIST-1");
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("Headset");
        // Every registered scan callback sees the headset first and then the fob; only the fob has
        // the key-fob name, so the count is expected to be 1.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(other, -60, new byte[0]);
            cb.onLeScan(fob, -50, new byte[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mgr.getDeviceCount());

        // connect and bind: the fob offers the key service and the alert service
        assertTrue(mgr.connect(new GattUuids(), mgr.getDevice(0).address));
        mgr.saveDevice(mgr.getDevice(0).name, mgr.getDevice(0).address);
        ShadowBluetoothDevice shadowFob = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55"));
        BluetoothGatt gatt = shadowFob.getBluetoothGatts().get(0);
        // AppStart.fobConnects makes the fob show up with its services and returns the key
        // characteristic that press writes to.
        BluetoothGattCharacteristic keys = AppStart.fobConnects("00:11:22:33:44:55");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mgr.isReady());

        // A lone press followed by settle is expected to produce exactly one "single".
        press(gatt, keys);
        settle();
        // Two presses 300 ms apart, settled only after the second, are expected to yield one
        // "double" rather than two singles.
        press(gatt, keys);
        Thread.sleep(300);
        press(gatt, keys);
        settle();
        // "devices1" comes from the scan and "connected true" from the bind; no "lost" is expected
        // yet.
        assertEquals(Arrays.asList("devices1", "connected true", "single", "double"), events);

        // The link drops with GATT_SUCCESS as its status, the state an ordinary disconnect
        // reports.
        shadowFob.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // the link was wanted: it is lost, and the manager keeps trying to get it back
        assertEquals("lost", events.get(events.size() - 1));
        // The link was still wanted when it dropped, so the manager is expected to stay active
        // after reporting it lost.
        assertTrue(mgr.isActive());
        mgr.release();
    }
}
