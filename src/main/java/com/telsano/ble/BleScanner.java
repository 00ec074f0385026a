/*
 * Scans for Bluetooth LE devices whose name contains the BleAssistDeviceName string resource. It
 * keeps one BleDevice per address in devices, holding the latest RSSI, and reports each change to
 * a ScanListener. startScan resets the per-scan maps and list and registers this object as the LE
 * scan callback; stopScan unregisters it and drops the listener and GattUuids. As a
 * BluetoothGattCallback it also handles a GATT link. Once connected during a scan it discovers
 * services, checks them against gattConfig, adds the device, writes COMMAND_ANTI_LOST_OFF to the
 * alert characteristic, disconnects, and closes the client on disconnection.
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
import android.util.Log;

import com.telsano.playtour.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BleScanner extends BluetoothGattCallback implements BluetoothAdapter.LeScanCallback {
    private Context context;
    private BluetoothAdapter adapter;
    /**
     * True between a successful startScan and stopScan; onLeScan and addDevice ignore results
     * while it is false.
     */
    private boolean scanning = false;
    /**
     * UUIDs for the current scan. It is null outside a scan, which makes onServicesDiscovered skip
     * its checks and only disconnect.
     */
    private GattUuids gattConfig;
    private List<BleDevice> devices;
    private ScanListener scanListener;
    /**
     * Addresses seen in this scan; only key presence is tested, and each key maps to itself.
     */
    private HashMap<String, String> seenAddresses = new HashMap<>();
    /**
     * Latest RSSI per address, kept so addDevice can copy it onto a new BleDevice.
     */
    private HashMap<String, Integer> rssiByAddress = new HashMap<>();

    BleScanner(Context context, BluetoothAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.devices = new ArrayList<>();
    }

    /**
     * Returns false without changing anything if a scan is already running. Scan callbacks wait
     * for this monitor, so they see scanListener even though it is assigned after startLeScan.
     */
    synchronized boolean startScan(GattUuids gattConfig, ScanListener scanListener) {
        if (scanning) return false;
        seenAddresses.clear();
        rssiByAddress.clear();
        devices.clear();
        this.gattConfig = gattConfig;
        this.scanning = true;
        adapter.startLeScan(this);
        this.scanListener = scanListener;
        return true;
    }

    /**
     * Returns true only if a scan was running. With listener and config cleared, later GATT
     * callbacks notify no one and match no services. devices keeps its entries until the next
     * startScan.
     */
    synchronized boolean stopScan() {
        if (scanning) {
            scanListener = null;
            gattConfig = null;
            scanning = false;
            adapter.stopLeScan(this);
            return true;
        }
        return false;
    }

    /**
     * Returns the live list, which the next startScan clears.
     */
    List<BleDevice> getDevices() {
        return devices;
    }

    /**
     * Builds a BleDevice from the address, name and any recorded RSSI, appends it and notifies the
     * listener; it does nothing once scanning is false. It does not check devices for the address
     * itself.
     */
    private synchronized void addDevice(BluetoothDevice gatt) {
        if (scanning) {
            Integer rssi = rssiByAddress.get(gatt.getAddress());
            BleDevice device = new BleDevice();
            device.address = gatt.getAddress();
            device.name = gatt.getName();
            if (rssi != null) {
                device.setRssi(rssi);
            }
            devices.add(device);
            if (scanListener != null) {
                scanListener.onDeviceChanged(this);
            }
        }
    }

    @Override
    public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String name = device.getName();
        // The filter string is read from resources on every advertisement, and devices that report
        // no name never match.
        String BleAssistDeviceName = context.getResources().getString(R.string.BleAssistDeviceName);
        if (name != null && name.contains(BleAssistDeviceName) && scanning) {
            // An address already seen only has its RSSI refreshed, both in the map and on its
            // BleDevice, followed by one notification; it is not added again.
            if (seenAddresses.get(device.getAddress()) != null) {
                rssiByAddress.put(device.getAddress(), rssi);
                for (BleDevice d : devices)
                    if (d.address.equals(device.getAddress())) {
                        d.setRssi(rssi);
                        if (scanListener != null) {
                            scanListener.onDeviceChanged(this);
                        }
                        break;
                    }
                return;
            }
            Log.i("BleAssistWorkerSearch", "LeScane:" + device.getAddress() + "-" + device.getName());
            // RSSI is recorded before addDevice so the new BleDevice starts with it.
            rssiByAddress.put(device.getAddress(), rssi);
            seenAddresses.put(device.getAddress(), device.getAddress());
            addDevice(device);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // After connecting, services are discovered only while a scan runs; otherwise the link is
        // dropped at once.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.i("BleAssistWorkerSearch", "Connected");
            synchronized (this) {
                if (this.scanning) {
                    gatt.discoverServices();
                } else {
                    gatt.disconnect();
                }
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("BleAssistWorkerSearch", "DisConnected");
            // Every disconnection, whatever caused it, closes the client here.
            gatt.close();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        GattUuids config;
        synchronized (this) {
            // gattConfig is read once under the lock; the checks below use this local copy even if
            // stopScan clears the field meanwhile.
            config = gattConfig;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && config != null) {
            // Logs each service, characteristic and descriptor UUID and affects nothing else.
            for (BluetoothGattService gattService : gatt.getServices()) {
                UUID uuid = gattService.getUuid();
                gattService.toString();
                Log.i("Service", "uuid=" + uuid.toString());
                //打印出characteristic
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    String CharacteristicString = characteristic.getUuid().toString();
                    Log.i("Characteristic", CharacteristicString);
                    //进而这个Characteristic中取得descritor
                    for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                        //打印出descritor
                        Log.i("Descriptor", descriptor.getUuid().toString());
                    }
                }
            }
            // UUID.fromString throws IllegalArgumentException if a configured string is not a
            // valid UUID.
            BluetoothGattService firmwareService = gatt.getService(UUID.fromString(config.serviceUuid));
            BluetoothGattService lostService = gatt.getService(UUID.fromString(config.alertServiceUuid));

            if (firmwareService != null && lostService != null) {
                BluetoothGattCharacteristic firmwareChar = firmwareService.getCharacteristic(UUID.fromString(config.charUuid));
                BluetoothGattCharacteristic lostCharacteristic = lostService.getCharacteristic(UUID.fromString(config.alertCharUuid));
                Log.i("BleAssistWorkerSearch", "addDevice");
                // The device is added and the command written only when both characteristics
                // exist.
                if (firmwareChar != null && lostCharacteristic != null) {
                    addDevice(gatt.getDevice());

                    lostCharacteristic.setValue(BleGattClient.COMMAND_ANTI_LOST_OFF);
                    if (gatt.writeCharacteristic(lostCharacteristic)) {
                        // The link is dropped in onCharacteristicWrite once the write completes.
                        return;
                    }
                }
            }
        }
        // Reached whenever no write is pending, so the STATE_DISCONNECTED callback later closes the client.
        gatt.disconnect();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Disconnects whatever the write status was, which leads to the close in
        // onConnectionStateChange.
        gatt.disconnect();
    }

    /**
     * Called on each addition or RSSI change, while the scanner's monitor is held.
     */
    public interface ScanListener {
        void onDeviceChanged(BleScanner scanner);
    }
}
