/*
 * Parcelable value holder for a scanned or connected device. setRssi derives signalPercent and a
 * 0–6 level from the raw RSSI. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.telsano.ble;

import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice implements Parcelable {

    public String name;

    public String address;

    public int signalPercent;

    public int rssi;

    public int level;

    public BleDevice() {
    }

    public BleDevice(Parcel source) {
        name = source.readString();
        address = source.readString();
        signalPercent = source.readInt();
        rssi = source.readInt();
        level = source.readInt();
    }

    /**
     * Example: rssi -75 gives 50 percent, and level (50/100*6) is 3. Level runs from 6 at 0
     * percent down to 0 at 100 percent.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
        signalPercent = toPercent(rssi);
        level = (int) ((100 - signalPercent) / 100.0 * 6);
    }

    /**
     * Clamps to the range -100..-50 before scaling to 0..100, so -40 gives 100. A reading of
     * exactly 0 is treated as the weakest signal, -100.
     */
    private int toPercent(int rssi) {
        int mRssi = rssi;
        if (rssi > -50) {
            if (rssi == 0)
                mRssi = -100;
            else
                mRssi = -50;
        } else if (rssi < -100) {
            mRssi = -100;
        }

        return (int) (((mRssi + 100) / 50.0) * 100);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(signalPercent);
        dest.writeInt(rssi);
        dest.writeInt(level);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel source) {
            return new BleDevice(source);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
