/*
 * Builds an ItemsPayload for syncing user info: the owner model from secInfo, plus one vehicle
 * model for each entry in vehicles.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.DriveSnapshot;
import com.telsano.data.ItemsPayload;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleInfo;

import java.util.ArrayList;
import java.util.List;

public class OLNReqFuncParamUserSyncUserInfo extends OLNReqFuncParam{
    public OLNUserSecondaryInfo secInfo;
    public OLNVehicleInfo[] vehicles;

    public ItemsPayload toOwnerSyncModel() {
        ItemsPayload items = new ItemsPayload();
        // secInfo must be set, because nothing checks it for null before this call.
        items.setInfo( secInfo.toOwnerModel() );
        // When vehicles is null, the payload still gets an empty list rather than none.
        List<DriveSnapshot> vList = new ArrayList<>();
        if( null != vehicles ){
            for( int i = 0; i < vehicles.length; ++i ){
                vList.add( vehicles[i].toVehicleModel() );
            }
        }
        items.setItems(vList);
        return items;
    }
}
