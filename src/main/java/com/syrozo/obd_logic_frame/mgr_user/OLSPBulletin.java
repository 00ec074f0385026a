package com.syrozo.obd_logic_frame.mgr_user;

/**
 * A bulletin of a service provider, returned by OBDLogic_User_GetSearchBulletinsRetRecordByIdx.
 * The Java side reads none of its fields.
 */
public class OLSPBulletin {
}
