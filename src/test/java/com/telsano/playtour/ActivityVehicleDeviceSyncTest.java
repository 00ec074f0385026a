/*
 * Tests syncing a drive that the device stored while no phone was connected. A vehicle bound to
 * device address 00-11-22-33-44-55 is selected, ShadowAdapterUser records a two-minute tour on
 * that device, the adapter lists the device as bonded, and the SDK connects. The drawer's sync
 * button then opens the file list. Selecting and syncing the single file must mark it finished and
 * make BeginRelTour succeed for the tour. A pull to refresh must then bring the tour into the
 * tours manager.
 */
package com.telsano.playtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.natives.ObdLogic;
import stubs.natives.ShadowAdapterUser;

/**
 * D3: the drawer's sync opens the file list of the connected official device; the drive it recorded
 * with no phone connected is synced and is then a tour of the vehicle, listed with its trips.
 */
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
    public void syncsTheDriveTheDeviceRecorded() throws Exception {
        app.registerAndLogIn("sync", "secret1");
        OLMgrUser user = OLMgrCtrl.GetCtrl().mMgrUser;
        OLVehicleInfo vehicle = new OLVehicleInfo();
        vehicle.deviceInfo.btName = "MOBD";
        vehicle.deviceInfo.btAddr = "00-11-22-33-44-55";
        assertTrue(user.AddVehicle(vehicle));
        user.SelCurVehicle(vehicle.uuid);
        OLTourSample tour = new OLTourSample();
        tour.tourId = new OLUuid();
        // Setting data1 to 9 gives the tour an id of its own, used later to check BeginRelTour and
        // to find the tour in the tours manager.
        tour.tourId.data1 = 9;
        tour.beginPos = new OLShapePoint();
        tour.endPos = new OLShapePoint();
        tour.driveTime = 120;
        long t0 = tour.beginTime.getTime();
        // The two timestamps are 120000 ms apart, matching the 120 seconds of driveTime; each time
        // has one coordinate pair.
        ShadowAdapterUser.recordOnDevice("00-11-22-33-44-55", tour, new long[] {t0, t0 + 120000},
                new int[][] {{11640000, 3990000}, {11641000, 3990000}}, new HashMap<Integer, double[]>());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice obd = adapter.getRemoteDevice("00:11:22:33:44:55");
        // With the device listed as bonded, the connection below has it among the adapter's bonded
        // devices.
        shadowOf(adapter).setBondedDevices(Collections.singleton(obd));
        user.ConnectVehicle();
        AppStart.waitFor("connected", user::IsConnectVehicle);
        // Waits until ActivityMain has started another screen, the dashboard that the wait's label
        // says the tour's begin opens.
        AppStart.waitFor("the dashboard, which the tour's begin opens", () -> shadowOf(app.main.get()).getNextStartedActivity() != null);

        app.main.get().findViewById(R.id.ib_syncData).performClick();
        ActivityVehicleDeviceSync sync = app.next(app.main.get());
        // Captured before waiting so the test watches the dialog the sync screen showed; its
        // closing marks the file list as loaded.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        AppStart.waitFor("the device's file list", () -> !waiting.isShowing());
        ListView files = (ListView) sync.findViewById(R.id.list_file);
        assertEquals(1, files.getAdapter().getCount());
        // BeginRelTour fails before the sync and must succeed after it, which shows that the sync
        // made the tour known.
        assertFalse(OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTour(vehicle.uuid, tour.tourId));
        sync.findViewById(R.id.btn_select).performClick();
        sync.findViewById(R.id.btn_sync).performClick();
        // Runs the main looper so the sync finishes and the row status updates before it is read.
        AppStart.idle();
        assertEquals(sync.getString(R.string.VMVehicleSyncFileStatusSyncFinish),
                ((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.tv_status)).getText().toString());
        assertTrue(OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTour(vehicle.uuid, tour.tourId));

        app.pullToRefresh();
        // Waits until the ObdLogic stub has no pending requests and the tours manager holds the
        // synced tour by its id.
        AppStart.waitFor("the synced drive in the trips list", () -> !ObdLogic.requestsPending()
                && OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getTourSample(tour.tourId) != null);
    }
}
