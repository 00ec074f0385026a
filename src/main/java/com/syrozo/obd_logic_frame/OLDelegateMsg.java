package com.syrozo.obd_logic_frame;

/**
 * Filled by OBDLogic_Global_ParseDelegateMsg: the action id the Begin/Commit call was given and
 * its result.
 */
public class OLDelegateMsg
{
    public int     actionId;
    public int     finishRet;

    public OLDelegateMsg() {
       actionId     = 0;
       finishRet    = 0;
    }
}
