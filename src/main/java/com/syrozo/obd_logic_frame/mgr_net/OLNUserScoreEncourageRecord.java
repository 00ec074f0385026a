/*
 * Pairs a score item's title with the points it earned, copied from a NamedPoints. A null model
 * leaves both fields as they were.
 */
package com.syrozo.obd_logic_frame.mgr_net;

public class OLNUserScoreEncourageRecord {
	public String title;                    //项名
	public int    score;                    //获得分数
	public OLNUserScoreEncourageRecord() {
	}

	public void fromScoreBonusModel(com.telsano.data.NamedPoints m) {
		if (m!=null) {
			title = m.getName();
			score = m.getPoints();
		}
	}
}
