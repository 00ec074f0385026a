/*
 * Holds a user's level, score, drive totals and per-item score records, all filled in one pass
 * from a Section by fromOwnerScoreModel. Each entry of the Section's branch list becomes one
 * OLNUserScoreEncourageRecord, which fills itself through its own fromScoreBonusModel.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import java.util.List;

public class OLNUserEncourageStatusInfo {
	public  String                     userName;
	public boolean                     isUpLevel;                              //是否升级
	public int                         level;                                  //级别
	public int                         score;                                  //积分
	public int                         driveDistance;                          //行车里程
	public int                         driveTime;                              //行车时间
	public OLNUserScoreEncourageRecord coreEncourageRecords[];                 //积分项记录

	/**
	 * A null model leaves every field unchanged, while a null page, mileage or time on a real
	 * model becomes 0.
	 */
	public void fromOwnerScoreModel(com.telsano.data.Section m) {
		if (m!=null) {
			isUpLevel     = m.getUnread();
			level         = m.getLevel();

			if (m.getPage() == null) {
				score     = 0;
			} else {
				score     = m.getPage();
			}

			if (m.getMileage() == null) {
				driveDistance = 0;
			} else {
				// Casting to long and then to int keeps only the low 32 bits, so a model value
				// outside the int range does not survive.
				driveDistance = (int)(long)m.getMileage();
			}

			if (m.getTime() == null) {
				driveTime = 0;
			} else {
				driveTime = (int)(long)m.getTime();
			}

			List<com.telsano.data.NamedPoints> ps = m.getBranches();

			if (ps!=null) {
				// A null branch list keeps any earlier array, and an empty list gives a
				// zero-length array.
				coreEncourageRecords = new OLNUserScoreEncourageRecord[ps.size()];

				for (int i=0; i<ps.size(); i++) {
					coreEncourageRecords[i] = new OLNUserScoreEncourageRecord();
					coreEncourageRecords[i].fromScoreBonusModel(ps.get(i));
				}
			}

			userName = m.getName();
		}
	}
}
