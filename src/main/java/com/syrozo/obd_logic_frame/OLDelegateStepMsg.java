/*
 * Carries an action id, a result code, a ratio and a step title, which starts null.
 */
package com.syrozo.obd_logic_frame;

public class OLDelegateStepMsg
{
    public int     actionId;
    public int     finishRet;
    public int     ratio;
    public String  stepTitle;
    
    public OLDelegateStepMsg() {
       actionId     = 0;
       finishRet    = 0;
       ratio        = 0;
    }
}
