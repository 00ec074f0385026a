/*
 * Pairs a vehicle UUID with its unit UUIDs. hasUnit scans the array with IsEqual and skips null
 * entries; it returns false for a null array, a null argument or no match.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.syrozo.obd_logic_frame.OLUuid;

/**
 * The units one vehicle of the user has in use.
 */
public class OLNMyVehicleUnits {
    public OLUuid vehicleUuid ;
    public OLUuid[] unitUuids ;

    public boolean hasUnit(OLUuid unitUuid) {
        if (unitUuids == null || unitUuid == null) {
            return false ;
        }
        for (OLUuid uuid : unitUuids) {
            if (uuid != null && uuid.IsEqual(unitUuid)) {
                return true ;
            }
        }
        return false ;
    }
}
