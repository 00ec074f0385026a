/*
 * Coordinates one BLE accessory for the whole process: it owns a BleScanner for discovery and a
 * BleGattClient for the link, and passes their callbacks to weakly held BleAssistListener objects.
 * Scanner and GATT callbacks become numbered messages on BleAssistHandler, so listeners run on the
 * thread that handler is bound to. init must succeed before the settings methods are used, because
 * they read the stored context; init also reconnects to a saved address. After connect, a
 * HeartbeatThread asks for a pending connection to be retried about every two seconds. A
 * successful service setup starts a ClickDetectThread, which turns buffered notification times
 * into click events and polls RSSI.
 */
package com.telsano.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsano.playtour.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BleAssistManager {

    /**
     * Manager-level connection intent, kept apart from the client's own state: IDLE means no link
     * is wanted, PENDING means one is wanted but not started, and CONNECTED only means
     * gattClient.connect accepted the request, not that services are ready.
     */
    private static int STATE_IDLE = 0;

    private static int STATE_PENDING = 1;

    private static int STATE_CONNECTED = 2;

    /**
     * Created lazily by getInstance on first use and shared from then on.
     */
    static BleAssistManager instance = null;

    private BleAssistManager() {
    }

    public static BleAssistManager getInstance() {
        if (instance == null) {
            instance = new BleAssistManager();
        }
        return instance;
    }

    private BluetoothManager bluetoothManager;

    private Context context;

    private BluetoothAdapter bluetoothAdapter;

    private BleScanner scanner;

    private BleGattClient gattClient;

    /**
     * Listeners are held weakly so registering does not keep the listener alive; cleared
     * references are skipped when notifying but stay in the list until removeListener is called.
     */
    private List<WeakReference<BleAssistListener>> listeners = new ArrayList<WeakReference<BleAssistListener>>();

    private GattUuids uuids;

    private String deviceAddress;

    private GattStateListener gattListener = new GattStateListener();

    private ScanResultListener scanListener = new ScanResultListener();

    /**
     * Created with the instance, so the handler is bound to the looper of the thread that first
     * calls getInstance, and every notify method runs there.
     */
    private BleAssistHandler handler = new BleAssistHandler(this);

    private int state = STATE_IDLE;

    private HeartbeatThread heartbeatThread;

    private ClickDetectThread clickThread;

    /**
     * Tears down any earlier session first, then looks up the system BluetoothManager and adapter.
     * It returns false if either is missing, leaving scanner and gattClient null, so later calls
     * return false, null or 0. On success it builds a fresh scanner and client, and it starts
     * connecting with default UUIDs if an address was saved and ToastUtil.isCsbConnectEnabled
     * allows it.
     */
    public boolean init(Context context) {
        release();
        this.context = context;
        // release() has just set bluetoothManager to null, so this lookup runs on every init.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e("BleAssistMgr", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("BleAssistMgr", "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        scanner = new BleScanner(context, bluetoothAdapter);
        gattClient = new BleGattClient(context, bluetoothAdapter);

        getSavedDeviceName();
        String dAddress = getSavedDeviceAddress();
        boolean bEnabled = ToastUtil.isCsbConnectEnabled(this.context);

        if((dAddress != null) && (dAddress.length() > 0) && (bEnabled == true)) {
            connect(new GattUuids(), dAddress);
        }
        return true;
    }

    /**
     * disconnect stops the worker threads while gattClient still exists; the second
     * gattClient.disconnect below returns false without acting, because the client is then already
     * idle or disconnecting.
     */
    public boolean release() {
        disconnect();

        bluetoothManager = null;
        bluetoothAdapter = null;
        if (scanner != null) {
            scanner.stopScan();
            scanner = null;
        }
        if (gattClient != null) {
            gattClient.disconnect();
            gattClient = null;
        }
        return true;
    }

    public void addListener(BleAssistListener listener) {
        // Compares by identity, so adding the same object twice keeps one entry.
        for (WeakReference<BleAssistListener> l : listeners) {
            if (l.get() == listener) {
                return;
            }
        }
        WeakReference<BleAssistListener> ref = new WeakReference<BleAssistListener>(
                listener);
        listeners.add(ref);
    }

    public void removeListener(BleAssistListener listener) {
        for (WeakReference<BleAssistListener> l : listeners) {
            if (l.get() == listener) {
                // Returning right after the removal keeps the for-each iterator from advancing
                // over a modified list, which would throw ConcurrentModificationException.
                listeners.remove(l);
                return;
            }
        }
    }

    /**
     * Restarts any running scan with the given UUIDs; these are not stored in the uuids field.
     * Returns false only when init has not succeeded.
     */
    public boolean startScan(GattUuids uuids) {
        if (scanner != null) {
            scanner.stopScan();
            scanner.startScan(uuids, scanListener);
            return true;
        }
        return false;
    }

    public boolean stopScan() {
        if (scanner != null) {
            scanner.stopScan();
        }
        return true;
    }

    public int getDeviceCount() {
        int cnt = 0;
        if (scanner != null) {
            List<BleDevice> devices = scanner.getDevices();
            if (devices != null) {
                cnt = devices.size();
            }
        }
        return cnt;
    }

    /**
     * Reads the scanner's current list on each call; an index outside 0..size-1, or no scanner,
     * gives null.
     */
    public BleDevice getDevice(int idx) {
        BleDevice device = null;
        if (scanner != null) {
            List<BleDevice> devices = scanner.getDevices();
            if (devices != null) {
                if (idx >= 0 && idx < devices.size()) {
                    device = devices.get(idx);
                }
            }
        }
        return device;
    }

    /**
     * Acts only while the client is idle; otherwise it returns false and changes nothing. Scanning
     * is stopped first, and a fresh heartbeat replaces any earlier one. The method returns true in
     * both branches: when connectGatt could not start, state becomes PENDING and the heartbeat
     * retries through retryPendingConnect.
     */
    public boolean connect(GattUuids uuids, String address) {
        boolean bRet = false;
        if (scanner != null) {
            scanner.stopScan();
        }
        if ((gattClient != null) && gattClient.isIdle()) {
            this.uuids = uuids;
            this.deviceAddress = address;
            if (heartbeatThread != null) {
                // The old heartbeat is only flagged, not joined, so it ends after its current
                // sleep.
                heartbeatThread.stopped = true;
            }
            heartbeatThread = new HeartbeatThread();
            heartbeatThread.start();

            if (gattClient.connect(address, uuids, gattListener)) {
                state = STATE_CONNECTED;
                bRet = true;
            } else {
                state = STATE_PENDING;
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Stops the click detector and heartbeat, clears the target and drops the link. The try blocks
     * absorb the exception thrown when a thread was never created, so this can be called in any
     * state. state is set to IDLE before gattClient.disconnect, so the notifyDisconnected that
     * follows keeps it IDLE and no reconnect is attempted.
     */
    public boolean disconnect() {
        if (gattClient != null) {
            try {

                clickThread.requestStop();
                clickThread = null;
            } catch (Exception ex) {

                clickThread = null;
            }
            try {

                heartbeatThread.stopped = true;
                heartbeatThread = null;
            } catch (Exception ex) {

                heartbeatThread = null;
            }
            state = STATE_IDLE;
            uuids = null;
            deviceAddress = null;
            gattClient.disconnect();
        }
        return true;
    }

    public BleDevice getConnectedDevice() {
        if (gattClient == null)
            return null;
        return gattClient.getConnectedDevice();
    }

    /**
     * True while the client is anywhere but idle (0) or while the manager still wants a
     * connection, for example PENDING between retries.
     */
    public boolean isActive() {
        return (gattClient != null && gattClient.getState() != 0)
                || (state != STATE_IDLE);
    }

    public boolean isReady() {
        // Client state 3 is reached only after onServicesDiscovered found both characteristics.
        return (gattClient != null && gattClient.getState() == 3);
    }

    public boolean setAlarm(boolean open) {
        if (gattClient == null)
            return false;
        return gattClient.setAlarm(open);
    }

    /**
     * Needs a prior init because context is read here. Returns null when nothing was saved,
     * whereas getSavedDeviceName defaults to an empty string.
     */
    public String getSavedDeviceAddress() {
        SharedPreferences sp = context.getSharedPreferences("BleAssistMgrSetting",
                Context.MODE_PRIVATE);
        String address = sp.getString("ble_assist_device_addr", null);
        return address;
    }


    public String getSavedDeviceName() {
        SharedPreferences sp = context.getSharedPreferences("BleAssistMgrSetting",
                Context.MODE_PRIVATE);
        String address = sp.getString("ble_assist_device_name", "");
        return address;
    }

    /**
     * apply() writes in the background. The saved address drives the reconnect in init, the click
     * notifications and the setting push in notifyConnectState.
     */
    public void saveDevice(String name, String address) {
        SharedPreferences preferences = context.getSharedPreferences("BleAssistMgrSetting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ble_assist_device_name", name);
        editor.putString("ble_assist_device_addr", address);
        editor.apply();
    }

    /**
     * Defaults to enabled when never set.
     */
    public boolean isAntiLostEnabled() {
        SharedPreferences sp = context.getSharedPreferences("BleAssistMgrSetting",
                Context.MODE_PRIVATE);
        return sp.getBoolean("ble_assist_anti_lost_open", true);
    }

    /**
     * The preference is stored first, then sent to the device; the client ignores the send unless
     * ready, and notifyConnectState re-sends the stored value after the next successful
     * connection.
     */
    public void setAntiLostEnabled(boolean open) {
        SharedPreferences sp = context.getSharedPreferences("BleAssistMgrSetting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ble_assist_anti_lost_open", open);
        editor.apply();

        if (gattClient != null) {
            gattClient.setAntiLost(open);
        }
    }

    /**
     * Changes only the device, not the stored preference, so the next successful connection
     * restores the saved setting.
     */
    public void disableAntiLost() {
        if (gattClient != null) {
            gattClient.setAntiLost(false);
        }
    }

    public boolean isKeyVoiceEnabled() {
        SharedPreferences sp = context.getSharedPreferences("BleAssistMgrSetting",
                Context.MODE_PRIVATE);
        return sp.getBoolean("ble_assist_key_voice_open", true);
    }

    public void setKeyVoiceEnabled(boolean open) {
        SharedPreferences sp = context.getSharedPreferences("BleAssistMgrSetting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ble_assist_key_voice_open", open);
        editor.apply();

        if (gattClient != null) {
            gattClient.setKeyVoice(open);
        }
    }

    public int getDoubleClickType() {
        SharedPreferences sp = context.getSharedPreferences("BleAssistMgrSetting",
                Context.MODE_PRIVATE);
        return sp.getInt("ble_assist_double_click_type", 0);
    }

    /**
     * Values outside 0..4 are ignored. The value is only stored; this class never sends it to the
     * device.
     */
    public void setDoubleClickType(int type) {
        if (type < 0 || type > 4)
            return;

        SharedPreferences sp = context.getSharedPreferences("BleAssistMgrSetting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ble_assist_double_click_type", type);
        editor.apply();
    }

    /**
     * Runs on the handler each time the heartbeat fires. A null bluetoothManager means release()
     * has run, so nothing is attempted. While an earlier attempt is still in progress the client
     * is not idle, connect returns false and state stays PENDING for the next beat.
     */
    void retryPendingConnect() {
        if (state == STATE_PENDING) {
            if (bluetoothManager != null) {
                if (gattClient.connect(deviceAddress, uuids, gattListener)) {
                    state = STATE_CONNECTED;
                }
            }
        }
    }

    void notifyDevicesChanged() {
        for (WeakReference<BleAssistListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onDevicesChanged(this);
            }
        }
    }

    /**
     * After listeners hear the result, a success replaces the click detector and, only if an
     * address was saved, pushes the stored anti-lost and key-voice settings. A failure needs no
     * handling here: the client reports its disconnect before the failure result, so
     * notifyDisconnected has already moved state to PENDING and the heartbeat retries.
     */
    void notifyConnectState(boolean bSucceeded) {
        for (WeakReference<BleAssistListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onConnectStateChanged(this, bSucceeded);
            }
        }
        if (bSucceeded) {
            if (clickThread != null) {
                clickThread.requestStop();
            }
            clickThread = new ClickDetectThread();
            clickThread.start();

            String addr = getSavedDeviceAddress();
            if((addr != null) && (addr.length() != 0)) {
                gattClient.setAntiLost(isAntiLostEnabled());
                gattClient.setKeyVoice(isKeyVoiceEnabled());
            }
        }
    }

    void notifyDisconnected() {
        for (WeakReference<BleAssistListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onDisconnected(this);
            }
        }
        // An unplanned drop becomes PENDING so the heartbeat reconnects; a requested disconnect
        // has already set IDLE.
        if (state != STATE_IDLE) {
            state = STATE_PENDING;
        }
    }

    void notifySingleClick() {
        // Click events are suppressed until a device address has been saved.
        String addr = getSavedDeviceAddress();
        if((addr == null) || (addr.length() == 0))
            return;

        for (WeakReference<BleAssistListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onSingleClick(this);
            }
        }
    }

    void notifyDoubleClick() {
        String addr = getSavedDeviceAddress();
        if((addr == null) || (addr.length() == 0))
            return;

        for (WeakReference<BleAssistListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onDoubleClick(this);
            }
        }
    }

    void notifySignalUpdated() {
        for (WeakReference<BleAssistListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onSignalUpdated(this);
            }
        }
    }

    public interface BleAssistListener {
        public void onDevicesChanged(BleAssistManager manager);

        public void onConnectStateChanged(BleAssistManager manager,
										  boolean bSucceeded);

        public void onDisconnected(BleAssistManager manager);

        public void onSingleClick(BleAssistManager manager);

        public void onDoubleClick(BleAssistManager manager);

        public void onSignalUpdated(BleAssistManager manager);
    }

    /**
     * Holds the manager weakly. Message codes: 1 devices changed, 2 connect result with a Boolean
     * obj, 3 disconnected, 4 single click, 5 double click, 6 signal updated, 7 retry pending
     * connect.
     */
    static class BleAssistHandler extends Handler {

        WeakReference<BleAssistManager> owner;

        BleAssistHandler(BleAssistManager owner) {
            this.owner = new WeakReference<BleAssistManager>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BleAssistManager manager = owner.get();
            if (manager != null) {
                if (msg.what == 1) {
                    manager.notifyDevicesChanged();
                } else if (msg.what == 2) {
                    // obj is the Boolean boxed by GattStateListener.onServicesReady and is unboxed
                    // here.
                    manager.notifyConnectState((boolean) msg.obj);
                } else if (msg.what == 3) {
                    manager.notifyDisconnected();
                } else if (msg.what == 4) {
                    manager.notifySingleClick();
                } else if (msg.what == 5) {
                    manager.notifyDoubleClick();
                } else if (msg.what == 6) {
                    manager.notifySignalUpdated();
                } else if (msg.what == 7) {
                    manager.retryPendingConnect();
                }
            }
        }
    }

    /**
     * Posts instead of calling listeners directly, so scanner callbacks reach listeners on the
     * handler's thread.
     */
    class ScanResultListener implements BleScanner.ScanListener {

        @Override
        public void onDeviceChanged(BleScanner scanner) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        }
    }

    class GattStateListener implements BleGattClient.BleGattListener {

        @Override
        public void onServicesReady(BleGattClient client, boolean success) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = success;
            msg.sendToTarget();
        }

        /**
         * Write results are not passed on to listeners.
         */
        @Override
        public void onWriteResult(BleGattClient client, boolean success) {
        }

        @Override
        public void onDisconnected(BleGattClient client) {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.sendToTarget();
        }

        @Override
        public void onRssiRead(BleGattClient client) {
            Message msg = handler.obtainMessage();
            msg.what = 6;
            msg.sendToTarget();
        }
    }

    /**
     * Posts a retry message about every two seconds until flagged, whatever the manager state;
     * retryPendingConnect ignores it unless PENDING.
     */
    class HeartbeatThread extends Thread {

        private boolean stopped = false;

        @Override
        public void run() {
            long start = System.currentTimeMillis();

            while (!stopped) {
                try {
                    sleep(2000);
                } catch (Exception ex) {
                }

                long end = System.currentTimeMillis();
                // Elapsed time is measured instead of trusting the sleep, so a sleep cut short by
                // an interrupt (whose exception is swallowed) does not post early.
                if (end - start > 2000) {
                    Message msg = handler.obtainMessage();
                    msg.what = 7;
                    msg.sendToTarget();
                    start = end;
                }
            }
        }
    }

    /**
     * Every 60 ms it drains the client's timestamped notification bytes, classifies clicks and
     * polls RSSI about every 2 s. Each stage checks stopped while holding this thread's lock, the
     * same lock requestStop takes. Once requestStop returns, any running stage has finished and no
     * new one starts, so disconnect can then drop the client.
     */
    class ClickDetectThread extends Thread {

        private List<Long> timestamps = new ArrayList<Long>();

        private boolean stopped = false;

        synchronized void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[20];
            long[] times = new long[20];
            long lastQueryTime = System.currentTimeMillis();

            while (!stopped) {
                try {
                    sleep(60);
                } catch (Exception ex) {
                }

                synchronized (this) {
                    if (stopped)
                        return;
                }

                synchronized (this) {
                    if (stopped)
                        return;

                    try {
                        collectSamples(buffer, times);
                    } catch (Exception ex) {
                    }
                }

                synchronized (this) {
                    if (stopped)
                        return;

                    try {
                        // detectClickType gives 1 for a single click, 2 for a double and 0 when
                        // nothing is ready yet; these map to handler messages 4 and 5.
                        switch (detectClickType()) {
                            case 1:
                                Message msg1 = handler.obtainMessage();
                                msg1.what = 4;
                                msg1.sendToTarget();
                                break;
                            case 2:
                                Message msg2 = handler.obtainMessage();
                                msg2.what = 5;
                                msg2.sendToTarget();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }

                synchronized (this) {
                    if (stopped)
                        return;

                    try {
                        // poll the RSSI every two seconds
                        if (System.currentTimeMillis() - lastQueryTime > 2000) {
                            // Only queues the read; the value arrives in the client's
                            // onReadRemoteRssi and reaches listeners as message 6.
                            gattClient.readRssi();
                            lastQueryTime = System.currentTimeMillis();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }

        /**
         * Keeps only arrival times, so each notification byte counts as one press. It drains in
         * chunks of up to 20 until the client buffer is empty; for example, 45 pending bytes drain
         * as 20, 20, 5, then 0 ends the loop.
         */
        private void collectSamples(byte[] buffer, long[] times) {
            int cnt = gattClient.drainBuffer(buffer, times);
            for (int i = 0; i < cnt; i++) {
                timestamps.add(times[i]);
            }
            int tryCnt = 0;
            while (cnt > 0) {
                tryCnt++;
                cnt = gattClient.drainBuffer(buffer, times);
                for (int i = 0; i < cnt; i++) {
                    timestamps.add(times[i]);
                }
            }
        }

        /**
         * Waits until the oldest press is at least 1000 ms old, then classifies the whole batch
         * and clears it. Any gap under 1000 ms gives a double click. Example: presses at t and
         * t+400, checked at t+1100, give a gap of 400, so 2. Presses at t and t+1200, checked at
         * t+1300, give a single click that uses up both. A multi-byte notification stamps its
         * bytes within the same moment, so it alone counts as a double.
         */
        private int detectClickType() {
            int size = timestamps.size();
            if (size == 0)
                return 0;

            long first = timestamps.get(0);

            long now = System.currentTimeMillis();

            if (now - first < 1000)
                return 0;

            boolean doubleClick = false;
            if (size == 1) {
                // single click
            } else {
                long prev = first;
                for (int j = 1; j < size; j++) {
                    long mycur = timestamps.get(j);
                    if (mycur - prev < 1000) {
                        // double click
                        doubleClick = true;
                        break;
                    }
                    prev = mycur;
                }
            }
            timestamps.clear();

            if (doubleClick)
                return 2;
            else
                return 1;
        }
    }
}
