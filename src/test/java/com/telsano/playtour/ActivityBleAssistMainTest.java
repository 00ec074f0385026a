/*
 * Saves and connects the fob before its page opens, so the page starts with a ready link. The test
 * then checks the signal title and that tapping call changes the button to its stop text. After a
 * simulated disconnect it checks the reconnecting text and the anti-lost warning dialog.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.widget.TextView;

import com.telsano.ble.BleAssistManager;
import com.telsano.ble.GattUuids;
import com.telsano.playtour.BleAssist.ActivityBleAssistMain;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** K2: the key fob's page shows the link and rings the fob; losing the fob raises the anti-lost alarm. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBleAssistMainTest {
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
    public void showsRingsAndWarnsWhenLost() throws Exception {
        BleAssistManager mgr = BleAssistManager.getInstance();
        BluetoothDevice fob = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(fob).setName("BLE_ASSIST-1");
        // The fob is saved as the bound device before connect, so the later loss counts as the
        // loss of the bound fob.
        mgr.saveDevice("BLE_ASSIST-1", "00:11:22:33:44:55");
        mgr.connect(new GattUuids(), "00:11:22:33:44:55");
        AppStart.fobConnects("00:11:22:33:44:55");
        AppStart.waitFor("the fob ready", mgr::isReady);
        ShadowBluetoothDevice shadowFob = shadowOf(fob);

        ActivityBleAssistMain page = app.open(ActivityBleAssistMain.class);
        TextView signal = (TextView) page.findViewById(R.id.tv_signal_title);
        // With the link ready, the signal title shows the BleSignalV string.
        assertEquals(page.getString(R.string.BleSignalV), signal.getText().toString());
        page.findViewById(R.id.rv_call).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the tap the call label switches to BleStopCall.
        assertEquals(page.getString(R.string.BleStopCall), ((TextView) page.findViewById(R.id.tv_call)).getText().toString());

        // The disconnect is reported with GATT_SUCCESS as its status, as an ordinary link loss.
        shadowFob.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // Five seconds of looper time let the page react to the loss and show its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(page.getString(R.string.BleAssistConnecting), signal.getText().toString());
        // Takes the most recent dialog, which is expected to be the anti-lost warning.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.CloseAntiLostBleDeviceTishi), shadowOf(warning).getMessage().toString());
    }
}
