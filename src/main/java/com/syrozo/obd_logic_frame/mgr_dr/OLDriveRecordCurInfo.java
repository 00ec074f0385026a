package com.syrozo.obd_logic_frame.mgr_dr;

import java.util.Date;

/**
 * Figures of the current (or added) tour, filled by OBDLogic_DR_GetCurTourInfo and
 * OBDLogic_DR_GetAddTourInfo.
 */
public class OLDriveRecordCurInfo {
	public Date beginTime = null;
	// 行驶距离(米)
	public int driveDistance = 0;
	// 行驶时间(秒)
	public int driveTime = 0;
	// 怠速时间(秒)
	public int idlingTime = 0;

	public void Clear() {
		beginTime = null;
		driveDistance = 0;
		driveTime = 0;
		idlingTime = 0;
	}
}
