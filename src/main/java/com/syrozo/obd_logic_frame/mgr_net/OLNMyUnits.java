/*
 * Holds a set of units as parallel arrays and converts them to and from a list of ItemDetail
 * records. Export reads each unit's binary data back from the file at the same index and checks it
 * against the recorded size. It then joins the ids of the vehicles that list that unit into one
 * comma string. Import writes each record's bytes to a new temp file and records the path and
 * size. It also turns the per-unit comma strings around into one vehicle entry per distinct
 * vehicle id.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.telsano.data.ItemDetail;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OLNMyUnits {
    /**
     * unitIdxs, unitAttrs, unitBinaryDataFilePaths and unitBinaryDataFileSizes are parallel, so
     * entry i of each describes the same unit. toListMyUnitModel walks all of them by the length
     * of unitIdxs.
     */
    public OLNUnitIdx[] unitIdxs ;
    public int[] unitAttrs ;
    public String[] unitBinaryDataFilePaths ;
    public int[] unitBinaryDataFileSizes ;
    /**
     * Vehicle-to-unit links are kept apart from the per-unit arrays, and a unit's vehicles are
     * found by scanning every entry here.
     */
    public OLNMyVehicleUnits[] unitVehicleInfos ;

    {
        // The arrays start empty rather than null, so exporting a fresh object gives an empty
        // list, not null.
        unitIdxs = new OLNUnitIdx[0] ;
        unitAttrs = new int[0] ;
        unitBinaryDataFilePaths = new String[0] ;
        unitBinaryDataFileSizes = new int[0] ;
        unitVehicleInfos = new OLNMyVehicleUnits[0] ;
    }

    /**
     * Returns null rather than a partial list if any unit fails the size check or any step throws.
     * It also returns null when unitIdxs is null.
     */
    public List<ItemDetail> toListMyUnitModel() {
        List<ItemDetail> ret = null ;
        if (unitIdxs != null) {
            ret = new ArrayList<ItemDetail>() ;
            try {
                int listLen = unitIdxs.length ;
                for (int idx=0; idx<listLen; idx++) {
                    byte[] bytes = StaticUtil.readFile(unitBinaryDataFilePaths[idx]) ;
                    // The whole result is dropped when a file is empty or its length differs from
                    // the size recorded on import. For example, a recorded size of 512 with 500
                    // bytes read returns null.
                    if ((bytes.length != unitBinaryDataFileSizes[idx]) || (bytes.length == 0)) {
                        ret = null ;
                        break ;
                    }
                    ItemDetail curUnitModel = new ItemDetail() ;
                    curUnitModel.setStatus(unitAttrs[idx]) ;
                    curUnitModel.setBytes(bytes) ;
                    // Copies the id, parent id, title, description, version fields and icon from
                    // the index entry onto the same record.
                    unitIdxs[idx].toBaseUnitModel(curUnitModel) ;
                    // Vehicle ids
                    String vehicleIdList = "" ;
                    if (unitVehicleInfos != null) {
                        for (int infoIdx = 0; infoIdx<unitVehicleInfos.length; infoIdx++) {
                            OLNMyVehicleUnits oneInfo = unitVehicleInfos[infoIdx] ;
                            // Each vehicle entry listing this unit's uuid appends its own uuid,
                            // with a comma only between ids. A unit linked to vehicles A and B
                            // gets "A,B", in the order of unitVehicleInfos.
                            if (oneInfo.hasUnit(unitIdxs[idx].uuid)) {
                                if (vehicleIdList.length() != 0) {
                                    vehicleIdList += "," ;
                                }
                                vehicleIdList += OLMgrCtrl.GetCtrl().GetUuidToString(oneInfo.vehicleUuid) ;
                            }
                        }
                    }
                    // The joined vehicle ids travel in the version-string property, which
                    // fromListMyUnitModel splits on commas.
                    curUnitModel.setVersionString(vehicleIdList); ;
                    ret.add(curUnitModel) ;
                }
            } catch (Exception ex) {
                // Any exception, for example a failed read or a parallel array shorter than
                // unitIdxs, discards the partial list and returns null.
                ret = null ;
            }
        }
        return ret ;
    }

    /**
     * Replaces all five arrays from the list, and a null list leaves the object unchanged. Each
     * call writes every record's bytes to a newly named temp file.
     */
    public void fromListMyUnitModel(List<ItemDetail> model) {
        if ((model != null)) {
            int listLen = model.size() ;
            unitIdxs = new OLNUnitIdx[listLen] ;
            unitAttrs = new int[listLen] ;
            unitBinaryDataFilePaths = new String[listLen] ;
            unitBinaryDataFileSizes = new int[listLen] ;
            // Maps each vehicle id string to the ids of every unit that names it. For example,
            // unit U1 with "A,B" and U2 with "B" give A→[U1] and B→[U1,U2].
            Map<String, ArrayList<String>> vehicleUnit = new HashMap<String, ArrayList<String>>() ;
            for (int idx=0; idx<listLen; idx++) {
                ItemDetail curModel = model.get(idx) ;
                unitIdxs[idx] = new OLNUnitIdx();
                unitIdxs[idx].fromBaseUnitModel(curModel) ;
                unitAttrs[idx] = curModel.getStatus() ;
                // The name joins the current time in milliseconds with the list index, so the
                // entries of one call get distinct file names.
                unitBinaryDataFilePaths[idx] = StaticUtil.createCurTmpFilePath(OLMgrCtrl.GetCtrl().mCtx, "unitFile"+System.currentTimeMillis()+"_"+idx) ;
                StaticUtil.writeFile(unitBinaryDataFilePaths[idx], curModel.getBytes()) ;
                // Null bytes are recorded as size 0.
                unitBinaryDataFileSizes[idx] = (curModel.getBytes() != null) ? curModel.getBytes().length : 0 ;
                String vehicleIdList = curModel.getVersionString() ;
                if ((vehicleIdList != null) && (vehicleIdList.length() != 0)) {
                    String[] vehicleIds = vehicleIdList.split(",") ;
                    for (int vIdx=0; (vehicleIds != null) && (vIdx<vehicleIds.length); vIdx++) {
                        if (vehicleUnit.containsKey(vehicleIds[vIdx])) {
                            vehicleUnit.get(vehicleIds[vIdx]).add(curModel.getId()) ;
                        } else {
                            ArrayList<String> unitIds = new ArrayList<String>() ;
                            unitIds.add(curModel.getId()) ;
                            vehicleUnit.put(vehicleIds[vIdx], unitIds) ;
                        }
                    }
                }
            }
            // Builds one vehicle entry per distinct id, ordered by HashMap iteration, so the order
            // need not follow the input.
            unitVehicleInfos = new OLNMyVehicleUnits[vehicleUnit.size()] ;
            int vIdx = 0 ;
            for (String vehicleKey : vehicleUnit.keySet()) {
                ArrayList<String> curUnitIds = vehicleUnit.get(vehicleKey) ;
                unitVehicleInfos[vIdx] = new OLNMyVehicleUnits() ;
                unitVehicleInfos[vIdx].vehicleUuid = OLMgrCtrl.GetCtrl().GetUuidFromString(vehicleKey) ;
                unitVehicleInfos[vIdx].unitUuids = new OLUuid[curUnitIds.size()] ;
                for (int uIdx=0; uIdx<curUnitIds.size(); uIdx++) {
                    unitVehicleInfos[vIdx].unitUuids[uIdx] = OLMgrCtrl.GetCtrl().GetUuidFromString(curUnitIds.get(uIdx)) ;
                }
                vIdx++ ;
            }
        }
    }
}
