package com.syrozo.obd_logic_frame.mgr_user;

/**
 * A service-point session, committed and searched through the OBDLogic_User_*Session* natives.
 * The Java side reads none of its fields.
 */
public class OLSPSuccorSession {
}
