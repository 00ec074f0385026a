package com.syrozo.obd_logic_frame.mgr_net.func_param;

/**
 * Base of the request parameters the native side hands to OLMgrNet. ctx is the native handle of
 * the request; OLMgrNet passes it back unchanged to the AdapterNet *_OnFinished call.
 */
public class OLNReqFuncParam {
    public long ctx;
}
