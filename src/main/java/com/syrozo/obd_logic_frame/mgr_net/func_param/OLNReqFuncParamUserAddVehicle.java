/*
 * Wraps one vehicle's info for an add-vehicle request; toVehicleModel delegates to it and gives
 * null when it is unset.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.DriveSnapshot;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleInfo;

public class OLNReqFuncParamUserAddVehicle extends OLNReqFuncParam{
    public OLNVehicleInfo vehicleInfo;

    public DriveSnapshot toVehicleModel(){
        return vehicleInfo == null ? null :vehicleInfo.toVehicleModel();
    }
}
