/*
 * Default service and characteristic UUID strings that BleGattClient looks up after discovery; the
 * public fields can be overwritten.
 */
package com.telsano.ble;

public class GattUuids {

    public String alertServiceUuid = "00001802-0000-1000-8000-00805f9b34fb";
    public String alertCharUuid = "00002a06-0000-1000-8000-00805f9b34fb";

    public String serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb";

    public String charUuid = "0000ffe1-0000-1000-8000-00805f9b34fb";

}
