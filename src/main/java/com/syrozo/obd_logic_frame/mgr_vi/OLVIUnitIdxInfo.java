package com.syrozo.obd_logic_frame.mgr_vi;

/**
 * Index entry of a dashboard unit, filled by the OBDLogic_VI_*UnitIdxInfo* natives.
 * The Java side reads none of its fields.
 */
public class OLVIUnitIdxInfo {
}
