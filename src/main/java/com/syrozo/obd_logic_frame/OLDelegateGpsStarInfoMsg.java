/*
 * Carries an action id, a result code and satellite info, which stays null until set.
 */
package com.syrozo.obd_logic_frame;

public class OLDelegateGpsStarInfoMsg
{
    public int             actionId;
    public int             finishRet;
    public OLGpsStarInfo   gpsStarInfo;    
    
    public OLDelegateGpsStarInfoMsg() {
       actionId     = 0;
       finishRet    = 0;
    }
}
