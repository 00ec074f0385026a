/*
 * Holds one device GPS fix as integers; toString joins longitude, latitude, speed and direction
 * with commas.
 */
package com.syrozo.obd_logic_frame.mgr_location;

public class OLDeviceGPSInfo {
	public int mLon;
	public int mLat;
	public int mSpeed;
	public int mDir;
	@Override
	public String toString() {
		return mLon + "," + mLat + "," + mSpeed + ","
				+ mDir;
	}

}
