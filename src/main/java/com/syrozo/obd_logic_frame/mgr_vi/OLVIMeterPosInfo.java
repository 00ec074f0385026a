package com.syrozo.obd_logic_frame.mgr_vi;

/**
 * Position of a meter on its dashboard, given to OBDLogic_VI_CreateMeter.
 * The Java side reads none of its fields.
 */
public class OLVIMeterPosInfo {
}
