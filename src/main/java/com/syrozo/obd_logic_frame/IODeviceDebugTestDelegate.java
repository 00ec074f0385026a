/*
 * Progress callbacks for a debug test action, with three step constants, 0 to 2.
 */
package com.syrozo.obd_logic_frame;

public interface IODeviceDebugTestDelegate
{
    static int CONNECTTING  = 0;
    static int TESTTING     = 1;
    static int RECV_FILE    = 2;
    
    public void OnStep(int actionID, int step);
    public void OnFinish(int actionID);
}
