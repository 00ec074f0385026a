/*
 * Single completion callback carrying an action id, a result text and a result object.
 */
package com.syrozo.obd_logic_frame;

public interface IOLDelegateBack
{
    public void OnFinished(int actionId, String resultInfo, Object resultObj);
}
