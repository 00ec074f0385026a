/*
 * Converts maintenance data to and from a Statistics model, where minutes holds the last service
 * distance, min speed the distance interval in thousands, and max speed the time interval in
 * 30-day months.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import java.util.Date;

public class OLNVehicleMaintainInfo {
	public Date lastDate;
	public int  lastDist; //上次保养里程
	public int  distSpan; //保养里程间隔
	public int  timeSpan; //保养时间间隔（秒）
	public boolean  isAwoked;

	public com.telsano.data.Statistics toVehicleMaintenanceModel() {
		com.telsano.data.Statistics m = new com.telsano.data.Statistics();

		m.setDate      (lastDate);
		m.setMinutes   (lastDist);
		// Integer division drops the remainder, so a distSpan of 15500 is sent as 15 and comes
		// back as 15000.
		m.setMinSpeed  (distSpan/1000);
		//秒换算为月，每月按30天计
		m.setMaxSpeed  (timeSpan/30/3600/24);
		m.setRecorded  (isAwoked);

		return m;
	}

	public void fromVehicleMaintenanceModel(com.telsano.data.Statistics m) {
		if (m!=null) {
			lastDate = m.getDate();

			if (m.getMinutes ()==null) {
				lastDist = 0;
			} else {
				lastDist = m.getMinutes();
			}

			if (m.getMinSpeed ()==null) {
				distSpan = 0;
			} else {
				distSpan = m.getMinSpeed()*1000;
			}

			if (m.getMaxSpeed ()==null) {
				timeSpan = 0;
			} else {
				// Multiplying back to seconds goes past the int range for any month count above
				// 828.
				timeSpan = m.getMaxSpeed()*30*3600*24;
			}

			if (m.getRecorded()==null) {
				isAwoked = false;
			} else {
				isAwoked = m.getRecorded();
			}
		}
	}

	public OLNVehicleMaintainInfo() {
	}
}
