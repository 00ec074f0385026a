package com.syrozo.obd_logic_frame.mgr_user;

import java.util.Date;

/**
 * One trip file on the OBD device, as listed for the device file sync.
 */
public class OLDeviceTourRecordIdx {
	public int recordId;
	public Date beginTime;
	public String fileName;
	public int gujiSpendSecond;

	public void Clear(){
		recordId = 0;
		beginTime = null;
		fileName = null;
		gujiSpendSecond = 0;
	}
}
