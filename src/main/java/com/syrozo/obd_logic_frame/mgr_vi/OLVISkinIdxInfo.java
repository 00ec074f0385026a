package com.syrozo.obd_logic_frame.mgr_vi;

import com.syrozo.obd_logic_frame.OLUuid;

/**
 * Index entry of a dashboard skin, filled by the OBDLogic_VI_*SkinIdxInfo* natives.
 */
public class OLVISkinIdxInfo {
    public OLUuid uuid;                            // 皮肤ID

    public OLVISkinIdxInfo() {
        uuid = new OLUuid();
    }
}
