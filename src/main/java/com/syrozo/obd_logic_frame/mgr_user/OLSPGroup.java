package com.syrozo.obd_logic_frame.mgr_user;

/**
 * A service provider group, filled by OBDLogic_User_GetSP.
 * The Java side reads none of its fields.
 */
public class OLSPGroup {
}
