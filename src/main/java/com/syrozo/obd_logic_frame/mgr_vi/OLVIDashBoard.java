package com.syrozo.obd_logic_frame.mgr_vi;

/**
 * The layout of a dashboard unit, read and written through OBDLogic_VI_Get/SetUnitDashBoard.
 * The Java side reads none of its fields.
 */
public class OLVIDashBoard {
}
