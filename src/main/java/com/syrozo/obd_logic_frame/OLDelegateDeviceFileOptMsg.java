package com.syrozo.obd_logic_frame;

/**
 * Filled by OBDLogic_Global_ParseDelegateDeviceFileOptMsg. msgKind 0-5 selects the
 * IOLDeviceFileOptDelegate method: 0 stat received, 1 step, 2 file finished, 3 vehicle not
 * connected, 4 file deleted, 5 deleting.
 */
public class OLDelegateDeviceFileOptMsg
{
    public int     actionId;
    public int     msgKind;
    public int     finishRet;
    public int     fileId;
    public int     ratio;

    public OLDelegateDeviceFileOptMsg() {
       actionId     = 0;
       msgKind      = 0;
       finishRet    = 0;
       fileId       = 0;
       ratio        = 0;
    }
}
