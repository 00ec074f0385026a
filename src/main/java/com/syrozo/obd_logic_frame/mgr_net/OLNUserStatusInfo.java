/*
 * Plain holder of a user's name, level, score, drive distance and drive time, with no conversion
 * logic.
 */
package com.syrozo.obd_logic_frame.mgr_net;

public class OLNUserStatusInfo {
	public String userName;
	public int    level;     //级别
	public int    score;     //积分
	public int    driveDistance;     //行车里程
	public int    driveTime;         //行车时间
}
