/*
 * Binds a simulated OBD device to the user's current vehicle, then uses the main screen's connect
 * toggle twice. Connecting is checked through the user manager, the notification, the drawer's
 * text and the dashboard intent. A tour recorded on the device while connected must open the tour
 * screen with its sample. Disconnecting, after the confirm dialog, must open the confirmed tour,
 * whose screen shows its speed unit, and must leave the drawer and the user manager disconnected.
 * Each asynchronous effect is awaited rather than read at once.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.natives.ShadowAdapterUser;

/**
 * D2: the drawer's connect button connects the bound OBD device over Bluetooth, which begins a tour and opens the dashboard;
 * a drive that ends standing still pauses the tour, whose screen opens; disconnecting again confirms the tour, which opens.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleConnectTest {
    private AppStart app;

    @Before
    public void start() throws Exception {
        app = AppStart.begin();
    }

    @After
    public void end() throws Exception {
        app.end();
    }

    /**
     * Reads the text of notification id 1, or an empty string while none is posted, so waits on it
     * keep polling instead of failing on null.
     */
    private static String notificationText() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void connectsAndDisconnectsTheBoundDevice() throws Exception {
        app.registerAndLogIn("conn", "secret1");
        OLMgrUser user = OLMgrCtrl.GetCtrl().mMgrUser;
        OLVehicleInfo vehicle = new OLVehicleInfo();
        vehicle.deviceInfo.btName = "4S-01";
        // The vehicle keeps the address with dashes, while getRemoteDevice needs the colon form;
        // the bonded device's name and address match the vehicle's.
        vehicle.deviceInfo.btAddr = "00-11-22-33-44-55";
        assertTrue(user.AddVehicle(vehicle));
        user.SelCurVehicle(vehicle.uuid);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice obd = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(obd).setName("4S-01");
        shadowOf(adapter).setBondedDevices(Collections.singleton(obd));

        ActivityMain main = app.main.get();
        main.toggleConnection();
        AppStart.waitFor("connected", user::IsConnectVehicle);
        AppStart.waitFor("the connected notification", () ->
                notificationText().equals(main.getString(R.string.Obd2L_status_bar_vehicle_connect_Connected)));
        TextView deviceText = (TextView) main.findViewById(R.id.DeviceController_txt);
        AppStart.waitFor("the drawer's status", () -> deviceText.getText().toString()
                .equals(main.getString(R.string.VMVehicleDeviceController_onConnected)));
        // The first intent started after connecting must be the dashboard's.
        assertEquals(ActivityMeter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        OLTourSample drive = new OLTourSample();
        drive.driveDistance = 3000;
        // The 300 s of driving match the two track points 300000 ms apart, which lie 3000 apart in
        // x; the item keyed 1052 goes to the device recorder as given.
        drive.driveTime = 300;
        long t0 = drive.beginTime.getTime();
        Map<Integer, double[]> items = new HashMap<>();
        items.put(1052, new double[] {36, 0});
        ShadowAdapterUser.recordOnDevice("00-11-22-33-44-55", drive, new long[] {t0, t0 + 300000},
                new int[][] {{11640000, 3990000}, {11643000, 3990000}}, items);
        // A lambda may capture only an effectively final variable, and each poll removes the
        // intent from the shadow's queue. The intent that ends the wait is therefore kept in this
        // one-element array.
        Intent[] paused = new Intent[1];
        AppStart.waitFor("the paused tour's screen", () -> (paused[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ActivityTour.class.getName(), paused[0].getComponent().getClassName());
        assertEquals(3000, ((OLTourSample) paused[0].getParcelableExtra("ReqParamTourInfo")).driveDistance);

        main.toggleConnection();
        // The second toggle asks for confirmation first; after confirming, the latest dialog is
        // the one shown while disconnecting, and its closing is awaited as the tour's
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Dialog disconnecting = ShadowDialog.getLatestDialog();
        AppStart.waitFor("disconnected", () -> !user.IsConnectVehicle());
        AppStart.waitFor("the tour confirmed", () -> !disconnecting.isShowing());
        Intent confirmed = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTour.class.getName(), confirmed.getComponent().getClassName());
        // The tour screen is built from the confirmed intent to check that it can show that tour.
        TextView unit = (TextView) Robolectric.buildActivity(ActivityTour.class, confirmed).setup().get().findViewById(R.id.tv_value_unit);
        AppStart.waitFor("the tour's speed on its map", () -> unit.getText().toString().equals("km/h"));
        AppStart.waitFor("the drawer's status", () -> deviceText.getText().toString()
                .equals(main.getString(R.string.VMVehicleDeviceController_unConnected)));
        assertFalse(user.IsConnectVehicle());
        assertEquals(0, user.GetCurVehicleConnectStatus());
    }
}
