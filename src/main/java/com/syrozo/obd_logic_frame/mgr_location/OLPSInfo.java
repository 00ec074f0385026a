package com.syrozo.obd_logic_frame.mgr_location;

/**
 * Position sensor reading handed to OBDLogic_Loc_SetPosSensorCurInfo. Lon and lat in 1/100000
 * degree, speed in km/h, time in seconds. supportKind has bit n set for each kind n (1-7) given
 * to SetSupportKind, telling which fields hold a value.
 */
public class OLPSInfo {
	public int lon;
	public int lat;
	public int speed;
	public int direction;
	public int altitude;
	public int precision;
	public int time;
	public int enPosKind;
	public int supportKind;

	public void Clear() {
		lon = lat = speed = direction = altitude = precision = time = enPosKind = 0;
		supportKind = 0;
	}

	public void SetSupportKind(int kind) {
		supportKind |= (1 << kind);
	}
}
