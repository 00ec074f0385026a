package com.syrozo.obd_logic_frame.mgr_user;

/**
 * Reward status after a login or a tour: the records of points added and whether the user rose
 * to a new level.
 */
public class OLUserEncourageStatusInfo {
	public boolean isUpLevel;
	public int level;
	public OLUserScoreEncourageRecord[] encourageRecords;
}
