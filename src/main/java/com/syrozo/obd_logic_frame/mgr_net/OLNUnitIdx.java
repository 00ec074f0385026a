/*
 * Holds one unit's index data and maps it onto two model shapes. The skin pair converts to and
 * from AppUpdate. The unit pair wraps the shared base methods that fill or read any ItemEntry, and
 * the unit import also takes the owner name from the order number. OLNMyUnits calls the base
 * methods directly on its ItemDetail records.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.telsano.data.AppUpdate;
import com.telsano.data.ItemEntry;
import com.telsano.data.OrderNumber;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;

public class OLNUnitIdx {
    public OLUuid uuid ;
    public OLUuid parentUuid ;
    public int vehicleType ;
    public String title ;
    public String desc ;
    public int version ;
    public int parentVersion ;
    public String picId ;
    public String ownerName ;
    public int downloadCnt ;

    {
        // ownerName starts as an empty string, not null; only fromSkinModel and fromUnitModel
        // change it.
        ownerName = "" ;
    }

    /**
     * Writes neither downloadCnt nor ownerName to the AppUpdate, although fromSkinModel reads the
     * count from the download-size property.
     */
    public AppUpdate toSkinModel() {
        AppUpdate ret = new AppUpdate() ;
        ret.setAppId(OLMgrCtrl.GetCtrl().GetUuidToString(uuid));
        ret.setParentId(OLMgrCtrl.GetCtrl().GetUuidToString(parentUuid));
        ret.setTitle(title);
        ret.setDescription(desc);
        ret.setVersionType(vehicleType);
        ret.setVersionNumber(version);
        ret.setParentVersionNumber(parentVersion);
        ret.setIconUrl(picId);
        return ret ;
    }

    public void fromSkinModel(AppUpdate model) {
        if (model != null) {
            uuid = OLMgrCtrl.GetCtrl().GetUuidFromString(model.getAppId()) ;
            parentUuid = OLMgrCtrl.GetCtrl().GetUuidFromString(model.getParentId()) ;
            title = model.getTitle() ;
            desc = model.getDescription() ;
            if (model.getVersionType() != null) {
                vehicleType = model.getVersionType();
            } else {
                vehicleType = 0 ;
            }
            // Assigned straight to int, unlike vehicleType, which gets a null check and a fallback
            // of 0.
            version = model.getVersionNumber();
            parentVersion = model.getParentVersionNumber();
            picId = model.getIconUrl() ;
            downloadCnt = model.getDownloadSize() ;
            // The skin import always sets a fixed owner name instead of reading one from the
            // model.
            ownerName = "acmeobd" ;
        }
    }

    public OrderNumber toUnitModel() {
        OrderNumber ret = new OrderNumber() ;
        toBaseUnitModel(ret);
        return ret ;
    }

    /**
     * Reads the base fields first, then ownerName from the order number, which toUnitModel does
     * not write back.
     */
    public void fromUnitModel(OrderNumber model) {
        if (model != null) {
            fromBaseUnitModel(model) ;
            ownerName = model.getOrderNo() ;
        }
    }

    /**
     * Fills a record supplied by the caller, so ItemDetail and OrderNumber records share one
     * mapping. ownerName and downloadCnt are left out.
     */
    public void toBaseUnitModel(ItemEntry ret) {
        ret.setId(OLMgrCtrl.GetCtrl().GetUuidToString(uuid));
        ret.setParentId(OLMgrCtrl.GetCtrl().GetUuidToString(parentUuid));
        ret.setTitle(title);
        ret.setDescription(desc);
        ret.setVersionType(vehicleType);
        ret.setVersionNumber(version);
        ret.setParentVersionNumber(parentVersion);
        ret.setIcon(picId);
    }

    /**
     * Has no null check, unlike the other from methods, so callers must pass a non-null model.
     * downloadCnt comes from the display-style property, which toBaseUnitModel does not write.
     */
    public void fromBaseUnitModel(ItemEntry model) {
        uuid = OLMgrCtrl.GetCtrl().GetUuidFromString(model.getId()) ;
        parentUuid = OLMgrCtrl.GetCtrl().GetUuidFromString(model.getParentId()) ;
        title = model.getTitle() ;
        desc = model.getDescription() ;
        if (model.getVersionType() != null) {
            vehicleType = model.getVersionType();
        } else {
            vehicleType = 0 ;
        }
        version = model.getVersionNumber();
        parentVersion = model.getParentVersionNumber();
        picId = model.getIcon() ;
        downloadCnt = model.getDisplayStyle() ;
    }
}
