/*
 * Carries an action id, a result code and a GPS position, which stays null until set.
 */
package com.syrozo.obd_logic_frame;

public class OLDelegateGpsPositionInfoMsg
{
    public int             actionId;
    public int             finishRet;
    public OLGpsPositionInfo    gpspositionInfo;    
    
    public OLDelegateGpsPositionInfoMsg() {
       actionId     = 0;
       finishRet    = 0;
    }
    
}
