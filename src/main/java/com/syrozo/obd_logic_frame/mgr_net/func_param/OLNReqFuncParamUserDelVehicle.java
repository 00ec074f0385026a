/*
 * Request parameter that adds a single vehicle UUID to the inherited ctx handle.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.syrozo.obd_logic_frame.OLUuid;

public class OLNReqFuncParamUserDelVehicle extends OLNReqFuncParam{
    public OLUuid vehicleUuid;
}
