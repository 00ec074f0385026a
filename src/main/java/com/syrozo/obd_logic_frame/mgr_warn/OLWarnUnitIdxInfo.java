package com.syrozo.obd_logic_frame.mgr_warn;

import com.syrozo.obd_logic_frame.OLUuid;

/**
 * Index entry of a warning unit, filled by the OBDLogic_Warn_*UnitIdxInfo* natives.
 */
public class OLWarnUnitIdxInfo {
	public OLUuid uuid;
	public OLUuid parentUuid;
	public String title;

	public OLWarnUnitIdxInfo() {
		uuid = new OLUuid();
		parentUuid = new OLUuid();
		title = "";
	}
}
