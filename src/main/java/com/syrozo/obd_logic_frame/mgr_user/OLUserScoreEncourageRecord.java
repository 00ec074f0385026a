package com.syrozo.obd_logic_frame.mgr_user;

/**
 * One reward record of OLUserEncourageStatusInfo: what it was for and the points it added.
 */
public class OLUserScoreEncourageRecord {
	public String title;
	public int addScore;
}
