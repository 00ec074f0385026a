package com.syrozo.obd_logic_frame;

/**
 * One entry of the vehicle-type catalogue (brand, group or type), filled by the
 * OBDLogic_Global_GetVehicleType* natives.
 */
public class OLVehicleType
{
    public int     typeID;
    public String  name;
    public String  picFilePath;
}
