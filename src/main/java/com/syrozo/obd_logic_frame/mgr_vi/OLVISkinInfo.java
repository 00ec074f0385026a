package com.syrozo.obd_logic_frame.mgr_vi;

/**
 * A dashboard skin, filled by the OBDLogic_VI_Get*Skin* natives.
 * The Java side reads none of its fields.
 */
public class OLVISkinInfo {
}
