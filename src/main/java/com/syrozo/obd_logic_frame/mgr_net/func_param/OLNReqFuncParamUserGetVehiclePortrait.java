/*
 * Request parameter that carries a portrait ID and a file path with the inherited ctx.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

public class OLNReqFuncParamUserGetVehiclePortrait extends OLNReqFuncParam{
    public String portraitID;
    public String filePath;
}
