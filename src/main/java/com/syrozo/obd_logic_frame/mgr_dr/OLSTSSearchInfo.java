/*
 * Holds the time window and traversal cursor for a push query, and Clear zeroes all three.
 */
package com.syrozo.obd_logic_frame.mgr_dr;

/*
	推送时查询的数据使用的结构
*/
public class OLSTSSearchInfo {
	public int BeginTime;	// 起始时间戳
	public int EndTime;		// 结束时间戳
	public int SearchID;	// 推送查询遍历的ID，如果是第一次 可以填0

	public void Clear() {
		BeginTime = 0;
		EndTime = 0;
		SearchID = 0;
	}
}
