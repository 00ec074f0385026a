/*
 * GPS watch callbacks for position, satellite and status changes; the status constants are 0
 * disconnected, 1 connected and 2 positioned.
 */
package com.syrozo.obd_logic_frame;

public interface IOLDeviceGpsWatchDelegate {

	static int GPS_STATUS_DISCONNECT = 0;
	static int GPS_STATUS_CONNECT    = 1;
	static int GPS_STATUS_POS        = 2;

	public void OnGpsPositionInfoChanged(OLGpsPositionInfo positionInfo);
	public void OnGpsStarInfoChanged(OLGpsStarInfo starInfo);
	public void OnGpsStatusChanged(int gpsStatus);
}
