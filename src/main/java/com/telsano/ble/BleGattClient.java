/*
 * Manages a GATT link to one device through BluetoothGattCallback. connect starts the link; a
 * connected callback starts service discovery, which picks the notify and write characteristics
 * named in GattUuids, enables notifications and moves to ready state 3. Notification bytes go into
 * a TimestampedBuffer that callers poll with drainBuffer; the one-byte commands are sent only when
 * ready. Leaving the ready state waits for the stack's disconnected callback, with a 5 s
 * DisconnectTimeoutTask as a fallback whose connectSeq check keeps a stale timeout from closing a
 * newer session. Results go to one BleGattListener, which is cleared on every teardown.
 */
package com.telsano.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;

public class BleGattClient extends BluetoothGattCallback {

    /**
     * One-byte command payloads written to writeChar; each setter below chooses one of a pair.
     */
    static final byte[] COMMAND_ALARM_ON = { 0x02 };
    static final byte[] COMMAND_ALARM_OFF = { 0x00 };
    static final byte[] COMMAND_ANTI_LOST_ON = { 0x04 };
    static final byte[] COMMAND_ANTI_LOST_OFF = { 0x03 };
    static final byte[] COMMAND_KEY_VOICE_OFF = { 0x05 };
    static final byte[] COMMAND_KEY_VOICE_ON = { 0x06 };

    static final byte[] COMMAND_STATUS_QUERY = { 0x01 };

    private Context context;

    private BluetoothAdapter adapter;

    private GattUuids uuids;

    // 0 idle, 1 disconnecting, 2 connecting, 3 ready
    private int state;

    /**
     * Replaced on each connect; every callback compares its gatt against this one, so events from
     * a closed earlier handle are ignored.
     */
    BluetoothGatt gatt;

    BluetoothGattCharacteristic notifyChar;

    BluetoothGattCharacteristic writeChar;

    BleDevice connectedDevice;

    private BleGattListener listener;

    /**
     * Bumped by every accepted connect and disconnect so a delayed disconnect timeout can tell
     * whether it is stale.
     */
    private int connectSeq;

    TimestampedBuffer buffer = new TimestampedBuffer();

    BleGattClient(Context context, BluetoothAdapter adapter) {
        this.state = 0;
        this.context = context;
        this.adapter = adapter;
        this.connectSeq = 0;
    }

    public boolean isIdle() {
        return state == 0;
    }

    /**
     * Claims the client under the lock by moving to state 2, then calls connectGatt outside it.
     * Returns false when not idle, when the address gives no device or when connectGatt returns
     * null; in that last case state goes back to 0. autoConnect false asks for a direct connection
     * attempt.
     */
    public boolean connect(String address, GattUuids uuids,
                           BleGattListener listener) {
        BluetoothDevice device;
        synchronized (this) {
            if (state != 0)
                return false;

            device = adapter.getRemoteDevice(address);
            if (device == null)
                return false;

            connectSeq++;
            buffer.clear();
            this.uuids = uuids;
            this.listener = listener;

            state = 2;
            connectedDevice = null;
        }
        gatt = device.connectGatt(context, false, this);
        if (gatt == null) {
            synchronized (this) {
                state = 0;
                uuids = null;
                this.listener = null;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns false when already idle (0) or disconnecting (1). From connecting (2) it tears down
     * at once and reports onDisconnected to the caller's thread. From ready (3) it moves to 1 and
     * waits for the stack's callback, or for the timeout.
     */
    public boolean disconnect() {
        boolean bRet = true;
        synchronized (this) {
            if (state == 0 || state == 1)
                return false;

            // Incrementing here ties the timeout posted below to this disconnect; any later
            // connect or disconnect makes that task stale.
            connectSeq++;
            connectedDevice = null;
            if (state == 3)
                state = 1;
            else {
                state = 0;
            }
        }

        gatt.disconnect();

        if (state == 0) {
            BluetoothGatt theGatt = this.gatt;
            BleGattListener listener = this.listener;
            try {
                theGatt.close();
            } catch (Exception ex) {
            }

            buffer.clear();
            uuids = null;
            gatt = null;
            notifyChar = null;
            writeChar = null;
            this.listener = null;
            if (listener != null) {
                listener.onDisconnected(this);
            }
        } else {
            DisconnectTimeoutTask task = new DisconnectTimeoutTask(connectSeq);
            // Only the state-3 path reaches this, so a calling thread with a Looper is needed.
            // onServicesDiscovered's failure call happens in state 2 and never gets here.
            Handler handler = new Handler();
            handler.postDelayed(task, 5000);
        }
        return bRet;
    }

    public int getState() {
        return state;
    }

    public BleDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Returns false unless ready. true only means the write was queued; the outcome arrives in
     * onCharacteristicWrite.
     */
    public boolean setAlarm(boolean open) {
        if (state != 3)
            return false;
        if (open) {
            writeChar.setValue(COMMAND_ALARM_ON);
        } else {
            writeChar.setValue(COMMAND_ALARM_OFF);
        }
        return gatt.writeCharacteristic(writeChar);
    }

    public boolean setAntiLost(boolean open) {
        if (state != 3)
            return false;
        if (open) {
            writeChar.setValue(COMMAND_ANTI_LOST_ON);
        } else {
            writeChar.setValue(COMMAND_ANTI_LOST_OFF);
        }
        return gatt.writeCharacteristic(writeChar);
    }

    public boolean setKeyVoice(boolean open) {
        if (state != 3)
            return false;
        if (open) {
            writeChar.setValue(COMMAND_KEY_VOICE_ON);
        } else {
            writeChar.setValue(COMMAND_KEY_VOICE_OFF);
        }
        return gatt.writeCharacteristic(writeChar);
    }

    public boolean readRssi() {
        if (state != 3)
            return false;
        return gatt.readRemoteRssi();
    }

    /**
     * Moves up to arr.length of the oldest bytes and their timestamps into the caller's arrays and
     * returns how many were moved.
     */
    public int drainBuffer(byte[] arr, long[] timestamps) {
        return buffer.drain(arr, timestamps);
    }

    /**
     * A connected report whose status is 133 is treated as a failure: full teardown and
     * onDisconnected. Any other connected report starts service discovery. A disconnected report
     * always tears down, which also ends a pending disconnect; its timeout later finds state 0 and
     * returns.
     */
    @Override
    synchronized public void onConnectionStateChange(BluetoothGatt gatt,
                                                     int status, int newStatus) {
        Log.i("BleConnect","onConnectionStateChange="+status+",newStatus="+newStatus);
        if (this.gatt != gatt)
            return;
        Log.i("BleConnect","onConnectionStateChange0");
        if (newStatus == BluetoothProfile.STATE_CONNECTED) {

            if (status == 133) {

                state = 0;
                BleGattListener listener = this.listener;
                gatt.close();
                buffer.clear();
                uuids = null;
                this.gatt = null;
                notifyChar = null;
                writeChar = null;
                this.listener = null;

                if (listener != null) {
                    listener.onDisconnected(this);
                }
            } else {

                gatt.discoverServices();
            }
        } else if (newStatus == BluetoothProfile.STATE_DISCONNECTED) {

            state = 0;
            BleGattListener listener = this.listener;
            gatt.close();
            buffer.clear();
            uuids = null;
            this.gatt = null;
            notifyChar = null;
            writeChar = null;
            this.listener = null;

            if (listener != null) {
                listener.onDisconnected(this);
            }
        }
    }

    /**
     * Acts only while connecting. It needs both services and both characteristics, and enables
     * notifications locally and by writing the client characteristic configuration descriptor.
     */
    @Override
    synchronized public void onServicesDiscovered(BluetoothGatt gatt,
                                                  int status) {
        Log.i("BleConnect", "onServicesDiscovered=" + status);
        if (this.gatt != gatt)
            return;
        if (state != 2)
            return;
        Log.i("BleConnect", "onServicesDiscovered0");
        boolean bSuccess = true;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService service = gatt.getService(UUID
                    .fromString(uuids.serviceUuid));
            BluetoothGattService aService = gatt.getService(UUID
                    .fromString(uuids.alertServiceUuid));

            if ((service != null) && (aService!=null)) {
                BluetoothGattCharacteristic tmpNotifyChar = service
                        .getCharacteristic(UUID.fromString(uuids.charUuid));
                BluetoothGattCharacteristic tmpWriteChar = aService
                        .getCharacteristic(UUID.fromString(uuids.alertCharUuid));

                if (tmpNotifyChar != null && tmpWriteChar!=null) {
                    notifyChar = tmpNotifyChar;
                    gatt.setCharacteristicNotification(notifyChar, true);
                    BluetoothGattDescriptor cccd = notifyChar.getDescriptor(UUID
                            .fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    if (cccd != null) {
                        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(cccd);
                    }

                    writeChar = tmpWriteChar;

                    BluetoothDevice device = gatt.getDevice();
                    connectedDevice = new BleDevice();
                    connectedDevice.address = device.getAddress();
                    connectedDevice.name = device.getName();
                } else {
                    bSuccess = false;
                }
            } else {
                bSuccess = false;
            }
        } else {
            bSuccess = false;
        }
        if (bSuccess) {
            // State becomes ready before the callback, so the listener can send commands at once.
            state = 3;
            listener.onServicesReady(this, true);
        } else {
            // disconnect() clears the listener, so keep it for the failure report
            BleGattListener theListener = listener;
            // From state 2 this tears down right away and reports onDisconnected before the
            // failure result below.
            disconnect();
            if (theListener != null) {
                theListener.onServicesReady(this, false);
            }
            listener = null;
        }
    }

    @Override
    synchronized public void onCharacteristicRead(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
        Log.i("BleConnect", "onCharacteristicRead,"+System.currentTimeMillis());
        if (this.gatt != gatt)
            return;
        if (state != 3)
            return;
        if (characteristic == notifyChar) {
            byte[] arr = notifyChar.getValue();
            buffer.append(arr, arr.length);
        }
    }

    @Override
    synchronized public void onCharacteristicWrite(BluetoothGatt gatt,
                                                   BluetoothGattCharacteristic characteristic, int status) {
        Log.i("BleConnect", "onCharacteristicWrite,"+System.currentTimeMillis());
        if (this.gatt != gatt)
            return;
        if (state != 3)
            return;
        if (characteristic == writeChar) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (listener != null) {
                    listener.onWriteResult(this, true);
                }
            } else {
                if (listener != null) {
                    listener.onWriteResult(this, false);
                }
            }
        }
    }

    /**
     * Not synchronized on the client; the buffer's own lock covers append against the polling
     * drain.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        Log.i("BleConnect", "onCharacteristicChanged,"+System.currentTimeMillis());
        if (this.gatt != gatt)
            return;
        if (state != 3)
            return;
        if (characteristic == notifyChar) {
            byte[] arr = notifyChar.getValue();
            buffer.append(arr, arr.length);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    synchronized public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (this.gatt != gatt)
            return;
        if (state != 3)
            return;
        // Updates the derived signal fields of connectedDevice before telling the listener, so a
        // reader sees the new values.
        connectedDevice.setRssi(rssi);
        if (listener != null) {
            listener.onRssiRead(this);
        }
    }

    public interface BleGattListener {
        public void onServicesReady(BleGattClient client, boolean bSuccess);

        public void onWriteResult(BleGattClient client, boolean bSuccess);

        public void onDisconnected(BleGattClient client);

        public void onRssiRead(BleGattClient client);
    }

    /**
     * Growable FIFO of bytes, each stamped with the millisecond it was appended. Every method
     * locks the buffer, because the callback thread appends while ClickDetectThread drains.
     */
    static class TimestampedBuffer {
        private byte[] bytes = new byte[256];
        private long[] timestamps = new long[256];
        private int size = 0;

        synchronized void clear() {
            size = 0;
        }

        synchronized int drain(byte[] arr, long[] dstTimestamps) {
            // Example: with 45 stored and a 20-byte array, 20 are copied out, size becomes 25, and
            // the rest shift to the front.
            int len = Math.min(arr.length, size);
            System.arraycopy(bytes, 0, arr, 0, len);
            System.arraycopy(timestamps, 0, dstTimestamps, 0, len);
            size -= len;
            System.arraycopy(bytes, len, bytes, 0, size);
            System.arraycopy(timestamps, len, timestamps, 0, size);
            return len;
        }

        synchronized void append(byte[] arr, int len) {
            // Grows by exactly len, which is enough because free space was under len. Example:
            // capacity 256, size 250, len 10 gives 266, and 260 are used.
            if (bytes.length - size < len) {
                int newLen = bytes.length + len;
                byte[] tmp = new byte[newLen];
                System.arraycopy(bytes, 0, tmp, 0, size);
                bytes = tmp;
                long[] tmpTimestamps = new long[newLen];
                System.arraycopy(timestamps, 0, tmpTimestamps, 0, size);
                timestamps = tmpTimestamps;
            }
            System.arraycopy(arr, 0, bytes, size, len);
            long[] curTimestamps = new long[len];
            for (int i = 0; i < len; i++)
                curTimestamps[i] = System.currentTimeMillis();
            System.arraycopy(curTimestamps, 0, timestamps, size, len);
            size += len;
        }
    }

    /**
     * Forces cleanup when the stack has not reported a disconnect within 5 s. It does nothing if
     * connectSeq has moved on or state is no longer 1, and it calls the listener outside the lock.
     */
    class DisconnectTimeoutTask implements Runnable {

        int sessionId;

        DisconnectTimeoutTask(int sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
            BleGattListener theListener;
            synchronized (BleGattClient.this) {
                if (connectSeq != sessionId)
                    return;
                if (state != 1)
                    return;
                state = 0;
                theListener = listener;
                try {
                    gatt.close();
                } catch (Exception ex) {
                }
                buffer.clear();
                uuids = null;
                gatt = null;
                notifyChar = null;
                writeChar = null;
                listener = null;
            }

            if (theListener != null) {
                theListener.onDisconnected(BleGattClient.this);
            }
        }
    }

}
