/*
 * Progress callbacks for a stepped operation: a ratio and title per step, then a result.
 */
package com.syrozo.obd_logic_frame;

public interface IOLStepDelegate
{
    public void OnStepFinished(int finishRet);
    public void OnStepSteped(int ratio, String stepTitle);
}
