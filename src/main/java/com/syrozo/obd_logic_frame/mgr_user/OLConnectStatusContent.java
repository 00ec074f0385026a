package com.syrozo.obd_logic_frame.mgr_user;

/**
 * Connection status of a vehicle: status 0 idle, 1 building the channel, 2 connecting,
 * 3 connected; statusContent is the text shown for it.
 */
public class OLConnectStatusContent {
	public int status;
	public String statusContent;

	public void Clear(){
		status = 0;
		statusContent = null;
	}

	public void CopyTo(OLConnectStatusContent dst){
		dst.status = status;
		dst.statusContent = statusContent;
	}
}
