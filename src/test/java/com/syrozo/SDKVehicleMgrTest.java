/*
 * Drives the vehicle SDK end to end against a local Backend, starting from a fresh init for each
 * test. A WrapGobalDelegate turns login, logout and vehicle-status callbacks into strings in
 * events. The tests wait on those strings because the SDK answers asynchronously. The cases cover
 * init, registration and login, the vehicle list across logins, the Bluetooth connect sequence
 * with its data-channel log, and a password change. waitFor is the single polling point, and it
 * drains the main looper so callbacks posted there can arrive.
 */
package com.syrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;

import com.syrozo.obd_logic_frame.IEnvListener;
import com.syrozo.obd_logic_frame.OLDataChunnelLogRecord;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.WrapGobalDelegate;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.syrozo.service.ServiceObd;
import com.syrozo.service.ServiceSystemListner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

import stubs.natives.ObdLogic;
import stubs.server.Backend;

/** The vehicle SDK as the app starts and calls it, on the stand-in of its native library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKVehicleMgrTest {
    private Backend backend;
    /**
     * Counts onInited calls; one setup must produce exactly one.
     */
    private int inited;
    /** what the global listener heard: "online", "failed <code>", "logout", "status <n>" */
    private final List<String> events = new ArrayList<>();

    /**
     * Added only after init has finished, so it hears no start-up events; each callback appends
     * one string.
     */
    private final WrapGobalDelegate delegate = new WrapGobalDelegate() {
        @Override
        public void OnUserLoginedOnline(boolean online, OLUserEncourageStatusInfo info) {
            events.add("online");
        }

        @Override
        public void OnUserLoginedFailed(int code) {
            events.add("failed " + code);
        }

        @Override
        public void OnUserLogout() {
            events.add("logout");
        }

        @Override
        public void OnVehicleStatusUpdated(OLUuid vehicle, OLConnectStatusContent status) {
            events.add("status " + status.status);
        }
    };

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // as com.telsano.diag.net.VehicleManager starts the SDK (the phone's storage, battery and
        // services: stubs.phone)
        SDKVehicleMgr.preInit();
        OLMgrCtrl.SetAppType(3);
        SDKVehicleMgr.OBDInitParam param = new SDKVehicleMgr.OBDInitParam();
        param.folderName = "playtour";
        param.appPackageName = app.getPackageName();
        param.backRunTishi = "";
        param.language = 0;
        param.application = app;
        param.listener = new IEnvListener() {
            public void onInited() { inited++; }
            public void onUninited() { }
            public void happenJniException() { }
        };
        // init's true only accepts the request; the managers come up later, so isInited is polled.
        assertTrue(SDKVehicleMgr.init(param));
        waitFor(SDKVehicleMgr::isInited);
        // One more drain, so an onInited posted to the main thread has run before a test reads
        // inited.
        shadowOf(Looper.getMainLooper()).idle();
        OLMgrCtrl.GetCtrl().AddListener(delegate);
    }

    @After
    public void stop() throws Exception {
        // Waits for isIdle so the SDK has finished shutting down before its server goes away.
        SDKVehicleMgr.uninit();
        waitFor(SDKVehicleMgr::isIdle);
        backend.stop();
    }

    /**
     * Polls every 10 ms for up to 20 s and drains the main looper each round; fail throws
     * AssertionError, which ends both the loop and the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    private void waitForEvent(String event) throws InterruptedException {
        // contains compares whole strings, so "status 3" does not match "status 30".
        waitFor(() -> events.contains(event));
    }

    private static OLMgrCtrl ctrl() {
        return OLMgrCtrl.GetCtrl();
    }

    @Test
    public void initReachesOnInitedWithTheManagers() {
        // One setup gives one onInited; mMgrUser, mMgrNet and mMgrBluetooth exist before any
        // login.
        assertEquals(1, inited);
        assertNotNull(ctrl().mMgrUser);
        assertNotNull(ctrl().mMgrNet);
        assertNotNull(ctrl().mMgrBluetooth);
        assertFalse(ctrl().IsLogined());
    }

    @Test
    public void registerThenLogInAndWrongPasswordFails() throws Exception {
        OLUserSecondaryInfo info = new OLUserSecondaryInfo();
        info.nickName = "Alice";
        // Registering also logs the account in, so online arrives and GetCurAccount returns the
        // new name.
        assertTrue(ctrl().RegisterAccount("alice", "secret1", info));
        waitForEvent("online");
        assertTrue(ctrl().IsOnlineLogined());
        assertEquals("alice", ctrl().GetCurAccount());

        assertTrue(ctrl().LogoutAccount());
        waitForEvent("logout");
        assertFalse(ctrl().IsLogined());
        // true here only means the request went out; the wrong password shows up later as the
        // failed event.
        assertTrue(ctrl().LoginAccount("alice", "wrong"));
        // ActivityUserLogin shows its password message for -24
        waitForEvent("failed -24");
        assertFalse(ctrl().IsLogined());
    }

    @Test
    public void addedVehicleIsListedAfterANewLogin() throws Exception {
        ctrl().RegisterAccount("carol", "secret4", new OLUserSecondaryInfo());
        waitForEvent("online");
        OLVehicleInfo vehicle = new OLVehicleInfo();
        vehicle.baseInfo.vehicleType = 0x00101001;
        vehicle.baseInfo.vehicleID = "LSVAB4182E2123456";
        // vehicle.uuid is compared later with the entry that comes back after the new login.
        assertTrue(ctrl().mMgrUser.AddVehicle(vehicle));
        // The vehicle must reach the server before logout, because the list after the next login
        // comes from there.
        waitFor(() -> !ObdLogic.requestsPending());

        ctrl().LogoutAccount();
        waitForEvent("logout");
        // Logout empties the local vehicle list, so the count below is only what the new login
        // brought back.
        assertEquals(0, ctrl().mMgrUser.GetVehicleCount());
        // Cleared so the next wait needs a fresh online event, not the one from registering.
        events.clear();
        ctrl().LoginAccount("carol", "secret4");
        waitForEvent("online");
        // after the account's first vehicle, which it got blank on registering
        assertEquals(2, ctrl().mMgrUser.GetVehicleCount());
        OLVehicleInfo listed = new OLVehicleInfo();
        // Index 1 is the added vehicle; index 0 is the blank one.
        assertTrue(ctrl().mMgrUser.GetVehicleInfoByIdx(1, listed));
        assertTrue(listed.uuid.IsEqual(vehicle.uuid));
        assertEquals("LSVAB4182E2123456", listed.baseInfo.vehicleID);
        assertEquals(0x00101001, listed.baseInfo.vehicleType);
    }

    @Test
    public void connectReportsTheStatusesThroughOLMgrBluetooth() throws Exception {
        // No account is logged in during this test.
        OLVehicleInfo vehicle = new OLVehicleInfo();
        vehicle.deviceInfo.btName = "OBDII";
        vehicle.deviceInfo.btAddr = "00:11:22:33:44:55";
        assertTrue(ctrl().mMgrUser.AddVehicle(vehicle));
        assertTrue(ctrl().mMgrUser.SelCurVehicle(vehicle.uuid));
        // Enabled before connecting so that this connection is logged as a record.
        ctrl().DataChunnelLogEnable(true);
        assertTrue(ctrl().mMgrUser.ConnectVehicle());
        waitForEvent("status 3");
        // The whole list is compared, so the connect must pass through statuses 1 and 2 in order,
        // with no other event in between.
        assertEquals(Arrays.asList("status 1", "status 2", "status 3"), events);
        assertTrue(ctrl().mMgrUser.IsConnectVehicle(vehicle.uuid));

        assertTrue(ctrl().mMgrUser.DisconnectVehicle());
        waitForEvent("status 0");
        assertFalse(ctrl().mMgrUser.IsConnectVehicle());
        // the connection's data-channel log, as ActivityOtherLog lists it
        assertEquals(1, ctrl().DataChunnelLogGetRecordCount());
        OLDataChunnelLogRecord record = new OLDataChunnelLogRecord();
        assertTrue(ctrl().DataChunnelLogGetRecordByIdx(0, record));
        assertTrue(record.uuid.IsEqual(vehicle.uuid));
        // The record's file must hold data, not merely exist.
        assertTrue(new File(ctrl().DataChunnelLogGetRecordFilePathByRecord(record)).length() > 0);
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        ctrl().RegisterAccount("dave", "secret5", new OLUserSecondaryInfo());
        waitForEvent("online");
        // Starts at 1 so the wait ends only when the callback writes 0.
        final int[] finished = {1};
        // Both the direct return and the later callback result must be 0.
        assertEquals(0, ctrl().mMgrUser.ModifyPassword("secret5", "secret6", ret -> finished[0] = ret));
        waitFor(() -> finished[0] == 0);

        ctrl().LogoutAccount();
        waitForEvent("logout");
        // The old password must now be refused with the same -24 as any wrong password.
        ctrl().LoginAccount("dave", "secret5");
        waitForEvent("failed -24");
        // Cleared so the online event from registering cannot satisfy the next wait.
        events.clear();
        ctrl().LoginAccount("dave", "secret6");
        waitForEvent("online");
    }
}
