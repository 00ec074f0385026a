/*
 * Holds the vehicle id and sample ids for a delete; it extends no base class.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.syrozo.obd_logic_frame.OLUuid;

public class OLNReqFuncParamSampleDeleteSample {
    public OLUuid vehicleId;
    public OLUuid[] sampleIds;
}
