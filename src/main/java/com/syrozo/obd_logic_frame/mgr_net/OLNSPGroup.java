/*
 * Describes a service group read from a ProductInfo. Its hotlines and members are each filled by
 * their own class from an entry in the model's lists. fromSPModel only imports: it reads the type,
 * the position scaled to integers, a service-kind value taken from the status property and the
 * text fields. It then builds the hotline and member arrays.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.telsano.data.Location2;
import com.telsano.data.ProductInfo;
import com.telsano.data.Region;
import com.syrozo.obd_logic_frame.OLShapePoint;

import java.util.List;

public class OLNSPGroup {
    public static final int OLCBN_GROUP_NULL_ID = 0 ;

    /**
     * These are the values for groupType. fromSPModel copies the model's type without checking it,
     * so values outside this set pass through unchanged.
     */
    public static final int OLCBN_GROUP_TYPE_4S = 101 ;
    public static final int OLCBN_GROUP_TYPE_InsuranceAgent = 102 ;
    public static final int OLCBN_GROUP_TYPE_SuccorAgent = 103 ;
    public static final int OLCBN_GROUP_TYPE_WashVehicleAgent = 104 ;
    public static final int OLCBN_GROUP_TYPE_HairdressingAgent = 105 ;
    public static final int OLCBN_GROUP_TYPE_GasStation = 106 ;
    public static final int OLCBN_GROUP_TYPE_Parking = 107 ;
    public static final int OLCBN_GROUP_TYPE_Club = 108 ;
    public static final int OLCBN_GROUP_TYPE_RepairAgent = 109 ;
    public static final int OLCBN_GROUP_TYPE_RefitAgent = 110 ;
    public static final int OLCBN_GROUP_TYPE_Other = 999 ;

    /**
     * Each service kind is a distinct power of two, so several fit in one serviceKind value; for
     * example, MAINTAIN | SUCCOR is 1 | 8 = 9.
     */
    public static final int OLCBN_GROUP_SERVICE_KIND_MAINTAIN = 1 ; // 维修保养
    public static final int OLCBN_GROUP_SERVICE_KIND_REPAIR = 2 ; // 故障专修
    public static final int OLCBN_GROUP_SERVICE_KIND_INSURANCE = 4 ; // 车险专修
    public static final int OLCBN_GROUP_SERVICE_KIND_SUCCOR = 8 ; // 紧急救援
    public static final int OLCBN_GROUP_SERVICE_KIND_LONG_DIST_DIAGNOSE = 16 ; // 远程监控
    public static final int OLCBN_GROUP_SERVICE_KIND_DRIVE_CARD_YEAR_CHECK = 32 ; // 驾照年审
    public static final int OLCBN_GROUP_SERVICE_KIND_VEHICLE_YEAR_CHECK = 64 ; // 车辆年审

    public int id ;
    public int groupType ;
    public OLShapePoint pos ; // 位置
    public int serviceKind ; // 服务种类
    public String name ;
    public String addr ;
    public String logoId ;
    public OLNSPHotline[] hotlines ;
    public OLNSPGroupMember[] members ;

    public void fromSPModel(ProductInfo model) {
        if (model != null) {
            id = model.getId() ;
            groupType = model.getType() ;
            pos = new OLShapePoint() ;
            // Degrees are scaled by 100000 and truncated toward zero, keeping five decimals in an
            // int, so 116.407395 becomes 11640739. A null coordinate leaves that axis as the new
            // OLShapePoint sets it.
            if (model.getLongitude() != null) pos.x = (int)(model.getLongitude()*100000) ;
            if (model.getLatitude() != null) pos.y = (int)(model.getLatitude()*100000) ;
            serviceKind = model.getStatus() ;
            name = model.getName() ;
            addr = model.getAddress() ;
            logoId = model.getLabel() ;
            List<Region> regions = model.getStops() ;
            // Hotlines come from the model's stops list. When that list is null or empty the array
            // is not replaced, so a reused object keeps its earlier hotlines.
            if (regions != null && regions.size() > 0) {
                int hlCnt = regions.size() ;
                hotlines = new OLNSPHotline[hlCnt] ;
                for (int hIdx=0; hIdx<hlCnt; hIdx++) {
                    hotlines[hIdx] = new OLNSPHotline() ;
                    hotlines[hIdx].fromSPHotlineModel(regions.get(hIdx));
                }
            }
            // Members are built the same way from the locations list and keep the earlier array
            // when that list is empty.
            List<Location2> locations = model.getLocations() ;
            if (locations != null && locations.size() > 0) {
                int memCnt = locations.size() ;
                members = new OLNSPGroupMember[memCnt] ;
                for (int mIdx=0; mIdx<memCnt; mIdx++) {
                    members[mIdx] = new OLNSPGroupMember() ;
                    members[mIdx].fromSPWaiterModel(locations.get(mIdx)) ;
                }
            }
        }
    }
}
