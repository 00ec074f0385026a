/*
 * Tests the fob's double click action. With the click type set and the fob connected, two key
 * changes are delivered through the GATT callback. Exactly one file must then appear in the
 * MobdPic folder under the SD path, and it must decode as an image with positive width and height.
 */
package com.telsano.playtour.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.BitmapFactory;

import com.syrozo.obd_logic_frame.StaticUtil;
import com.telsano.ble.BleAssistManager;
import com.telsano.ble.GattUuids;
import com.telsano.playtour.AppStart;
import com.telsano.playtour.PlayTourApp;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V1/K2: the key fob's double click, set to take a photo, takes one silently with the back camera and saves it. */
@RunWith(RobolectricTestRunner.class)
public class SilentPhotoTest {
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
    public void savesThePhotoOfADoubleClick() throws Exception {
        BleAssistManager mgr = BleAssistManager.getInstance();
        mgr.saveDevice("BLE_ASSIST-1", "00:11:22:33:44:55");
        mgr.setDoubleClickType(3);
        mgr.connect(new GattUuids(), "00:11:22:33:44:55");
        BluetoothGattCharacteristic key = AppStart.fobConnects("00:11:22:33:44:55");
        AppStart.waitFor("the fob ready", mgr::isReady);
        // The first GATT opened for the remote device holds the callback through which key changes
        // are delivered.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"))
                .getBluetoothGatts().get(0);

        key.setValue(new byte[] {1});
        // Two changes with value 1 in immediate succession are the double click.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, key);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, key);
        File saved = new File(StaticUtil.GetSDPath(PlayTourApp.instance), "MobdPic");
        // list() gives null until the folder exists, hence the null check before counting exactly
        // one file.
        AppStart.waitFor("the photo saved", () -> saved.list() != null && saved.list().length == 1);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight without
        // allocating pixels. Both being positive shows the file is a readable image.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.listFiles()[0].getPath(), o);
        assertTrue(o.outWidth > 0 && o.outHeight > 0);
    }
}
