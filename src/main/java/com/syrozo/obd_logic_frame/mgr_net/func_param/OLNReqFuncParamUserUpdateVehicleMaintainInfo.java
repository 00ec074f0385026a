/*
 * Request parameter that pairs a vehicle UUID with one OLNVehicleMaintainInfo, plus the inherited
 * ctx.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleMaintainInfo;

public class OLNReqFuncParamUserUpdateVehicleMaintainInfo extends OLNReqFuncParam{
    public OLUuid vehicleUuid;
    public OLNVehicleMaintainInfo info;
}
