/*
 * Request parameter that pairs a vehicle UUID with a file path, plus the inherited ctx handle.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.syrozo.obd_logic_frame.OLUuid;

public class OLNReqFuncParamUserUpdateVehiclePortrait extends OLNReqFuncParam{
    public OLUuid vehicleUuid;
    public String filePath;
}
