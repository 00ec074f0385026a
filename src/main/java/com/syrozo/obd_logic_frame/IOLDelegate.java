/*
 * Callback for an operation that has ended, carrying its result code.
 */
package com.syrozo.obd_logic_frame;

public interface IOLDelegate
{
    public void OnFinished(int finishRet);
}
