package com.syrozo.obd_logic_frame;

/**
 * Holder filled by the matching OBDLogic_Global_ParseDelegate* native; the Java side reads none of
 * its fields.
 */
public class OLDelegateDataUpdateMsg
{
}
