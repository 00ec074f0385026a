/*
 * Callbacks for environment initialization, teardown, and a JNI exception.
 */
package com.syrozo.obd_logic_frame;

public interface IEnvListener
{
    void onInited();
    void onUninited();
    void happenJniException();
}
