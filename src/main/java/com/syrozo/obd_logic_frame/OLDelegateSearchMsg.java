/*
 * Every field starts at zero or false. OLMgrDiag compares actionId with its current download id
 * and passes only finishRet to the delegate.
 */
package com.syrozo.obd_logic_frame;

/**
 * Filled by OBDLogic_Global_ParseDelegateSearchMsg for search and download results.
 */
public class OLDelegateSearchMsg
{
    public int     actionId;
    public int     finishRet;
    public int     picUpdateIdx;
    public boolean isWholeFinished;

    public OLDelegateSearchMsg() {
       actionId        = 0;
       finishRet       = 0;
       picUpdateIdx    = 0;
       isWholeFinished = false;
    }
}
