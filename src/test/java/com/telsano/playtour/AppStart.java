package com.telsano.playtour;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.syrozo.SDKVehicleMgr;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.telsano.ble.GattUuids;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import stubs.server.Backend;

/**
 * The app as its users start it, for the job tests: the back-end replacement, PlayTourApp from the
 * manifest, the launcher ActivityMain, which starts the vehicle SDK; then screens opened by their
 * intents. end() leaves the app as ActivityMain does (PlayTourApp.releaseApp).
 */
public final class AppStart {
    public final Backend backend;
    public final ActivityController<ActivityMain> main;

    private AppStart() throws Exception {
        backend = Backend.start();
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        waitFor("the vehicle SDK", SDKVehicleMgr::isInited);
    }

    public static AppStart begin() throws Exception {
        return new AppStart();
    }

    /** Registers a new account through the SDK, which logs it in. */
    public void registerAndLogIn(String account, String password) throws Exception {
        OLUserSecondaryInfo info = new OLUserSecondaryInfo();
        info.nickName = account;
        OLMgrCtrl.GetCtrl().RegisterAccount(account, password, info);
        waitFor("logged in", () -> OLMgrCtrl.GetCtrl().IsOnlineLogined());
    }

    /**
     * The key fob at that address, which the app is connecting to, offers its key service and the
     * alert service and connects. Returns its key characteristic, whose changes are key presses.
     */
    public static BluetoothGattCharacteristic fobConnects(String address) {
        GattUuids uuids = new GattUuids();
        BluetoothGattService keys = new BluetoothGattService(UUID.fromString(uuids.serviceUuid), 0);
        BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(UUID.fromString(uuids.charUuid), 0x10, 0x01);
        keys.addCharacteristic(key);
        BluetoothGattService alert = new BluetoothGattService(UUID.fromString(uuids.alertServiceUuid), 0);
        alert.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuids.alertCharUuid), 0x08, 0x10));
        ShadowBluetoothDevice fob = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        BluetoothGatt gatt = fob.getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(keys);
        shadowOf(gatt).addDiscoverableService(alert);
        fob.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return key;
    }

    /** The phone is now at this position (the setting phone.position): its GPS and AMap's location client report it. */
    public void locateAt(double latitude, double longitude, String city) {
        stubs.phone.ShadowGpsLocationManager.moveTo(latitude, longitude, city);
        idle();
    }

    public <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(main.get(), screen);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that {@code from} started last, with the intent it was started with. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Hands the result that {@code screen} finished with back to {@code from}, which started it. */
    public static void giveBack(Activity from, Activity screen) {
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    /**
     * Leaves the app as ActivityMain's exit does: PlayTourApp.releaseApp stops the SDK, and once
     * it has stopped the app ends its process with System.exit, which here only ends the app.
     */
    @SuppressWarnings("removal")
    public void end() throws Exception {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) { }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnded();
            }
        });
        try {
            PlayTourApp.instance.releaseApp();
            waitFor("the SDK to stop", SDKVehicleMgr::isIdle);
        } catch (ProcessEnded ended) {
            // the app ended itself
        } finally {
            System.setSecurityManager(before);
            backend.stop();
        }
    }

    static class ProcessEnded extends SecurityException { }

    /** The user pulls today's tour list down: it searches again. */
    public void pullToRefresh() throws Exception {
        View pull = main.get().tourFragments.get(0).getView().findViewById(R.id.swipely);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }

    /** Lets the main looper run what is due, as the phone's would. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
        idle();
    }
}
