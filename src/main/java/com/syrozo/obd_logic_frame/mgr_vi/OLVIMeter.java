package com.syrozo.obd_logic_frame.mgr_vi;

/**
 * One meter of a dashboard unit, exchanged with the OBDLogic_VI_*Meter* natives.
 * The Java side reads none of its fields.
 */
public class OLVIMeter {
}
