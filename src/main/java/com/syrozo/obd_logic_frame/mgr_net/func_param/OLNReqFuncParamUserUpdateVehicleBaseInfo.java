/*
 * Wraps a vehicle's base info and converts it to a VehicleInfo through that object, returning null
 * when baseInfo is unset.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.VehicleInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleBaseInfo;

public class OLNReqFuncParamUserUpdateVehicleBaseInfo extends OLNReqFuncParam{
    public OLNVehicleBaseInfo baseInfo;

    public VehicleInfo toVehicleFundamentalModel(){
        return baseInfo == null ? null :baseInfo.toVehicleFundamentalModel();
    }
}
