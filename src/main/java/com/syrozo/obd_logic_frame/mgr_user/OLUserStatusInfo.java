package com.syrozo.obd_logic_frame.mgr_user;

/**
 * User status, filled by OBDLogic_User_GetStatInfo.
 * The Java side reads none of its fields.
 */
public class OLUserStatusInfo {
}
