package com.syrozo.obd_logic_frame.mgr_vi;

/**
 * Base settings of a meter, exchanged with the OBDLogic_VI_*Meter* natives.
 * The Java side reads none of its fields.
 */
public class OLVIMeterBaseInfo {
}
