/*
 * Tests voice navigation and the key fob link of RecognizeService. After the microphone tap, the
 * spoken sentence must make the main activity start a POI search for the place. That search, run
 * on ActivityLocationInMap, must offer SelItemsActivity a title list containing the place. A fob
 * is then connected and one key press is delivered through GATT: a RecognizeService instance that
 * is still created must start recognizing, while one already destroyed must not.
 */
package com.telsano.playtour.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.iflytek.cloud.SpeechUnderstander;
import com.telsano.ble.BleAssistManager;
import com.telsano.ble.GattUuids;
import com.telsano.diag.net.SpeechManager;
import com.telsano.playtour.AppStart;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.R;
import com.telsano.playtour.SelItemsActivity;
import com.telsano.playtour.navi.ActivityLocationInMap;
import com.telsano.playtour.navi.ActivityQuickly;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** V1: "导航去北京站" said after the microphone button searches the place and offers the results to pick. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeServiceTest {
    private AppStart app;

    @Before
    public void start() throws Exception {
        app = AppStart.begin();
        app.locateAt(39.9087, 116.3975, "北京市");
    }

    @After
    public void end() throws Exception {
        app.end();
    }

    @Test
    public void navigatesByVoiceToAPlaceToPick() throws Exception {
        ActivityQuickly quickly = app.open(ActivityQuickly.class);
        quickly.findViewById(R.id.microphone).performClick();
        // say is retried until it returns true, which lets the poll cover the time before the
        // microphone starts listening.
        AppStart.waitFor("the microphone", () -> SpeechUnderstander.say("导航去北京站"));
        // The search launch is recorded on the main activity, not on ActivityQuickly, so that
        // activity's shadow is polled.
        AppStart.waitFor("the POI search", () -> shadowOf(app.main.get()).peekNextStartedActivity() != null);
        Intent search = shadowOf(app.main.get()).getNextStartedActivity();
        assertEquals("北京站", search.getStringExtra("ReqParamKeyString"));

        // The search intent is reused, so the map screen receives the same keyword extra.
        app.open(ActivityLocationInMap.class, search);
        AppStart.waitFor("the choice", () -> shadowOf(PlayTourApp.instance).peekNextStartedActivity() != null);
        Intent pick = shadowOf(PlayTourApp.instance).getNextStartedActivity();
        assertEquals(SelItemsActivity.class.getName(), pick.getComponent().getClassName());
        // Only membership of the title among the offered choices is checked; its position is not.
        assertTrue(Arrays.asList(pick.getStringArrayExtra("ex_title")).contains("北京站"));

        // a service that has been stopped no longer hears the key fob
        BleAssistManager mgr = BleAssistManager.getInstance();
        BluetoothDevice fob = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The device name and the saved name and address match, so the manager deals with this
        // remote device as its saved fob.
        shadowOf(fob).setName("BLE_ASSIST-1");
        mgr.saveDevice("BLE_ASSIST-1", "00:11:22:33:44:55");
        mgr.connect(new GattUuids(), "00:11:22:33:44:55");
        // fobConnects returns the characteristic whose changes report key presses.
        BluetoothGattCharacteristic keys = AppStart.fobConnects("00:11:22:33:44:55");
        AppStart.waitFor("the fob ready", mgr::isReady);
        SpeechManager.getInstance().cancelRecognition(true);   // the app stops listening first
        AppStart.idle();
        // One instance is created and then destroyed before the press, while the other stays
        // created, so the assertions can compare a live service with a stopped one.
        RecognizeService stopped = Robolectric.buildService(RecognizeService.class).create().destroy().get();
        RecognizeService running = Robolectric.buildService(RecognizeService.class).create().get();
        // The first GATT opened for the fob carries the callback through which the press is
        // delivered.
        BluetoothGatt gatt = shadowOf(fob).getBluetoothGatts().get(0);
        keys.setValue(new byte[]{1});                   // one press of its key
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, keys);
        AppStart.waitFor("the click", () -> running.recognizing);
        // The destroyed instance must still not be recognizing after the running one has reacted.
        assertFalse(stopped.recognizing);
    }
}
