/*
 * Converts a diagnosis result to and from a MediaItem, field by field: both ids become UUID
 * strings through the controller, the check time becomes a Date, the pass flag is stored as
 * playable, the title as type and the tick count as duration.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.telsano.data.MediaItem;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;

import java.util.Date;

public class OLNDiagReport {
    public OLUuid uuid ;
    public OLUuid unit_uuid ;
    public int checkTime ;
    public boolean isPassed ;
    public String title ;
    public int spendTickCount ;

    public MediaItem toInspectionReportModel() {
        MediaItem ret = new MediaItem() ;
        ret.setId(OLMgrCtrl.GetCtrl().GetUuidToString(uuid)) ;
        ret.setUrl(OLMgrCtrl.GetCtrl().GetUuidToString(unit_uuid)) ;
        // checkTime is in seconds, and multiplying by 1000L keeps the product in long, so
        // 2,000,000,000 s gives 2,000,000,000,000 ms instead of overflowing int.
        ret.setTimestamp(new Date(checkTime*1000L)) ;
        ret.setPlayable(isPassed) ;
        ret.setType(title) ;
        ret.setDuration(spendTickCount) ;
        return ret ;
    }

    public void fromInspectionReportModel(MediaItem model) {
        if (model != null) {
            uuid = OLMgrCtrl.GetCtrl().GetUuidFromString(model.getId()) ;
            unit_uuid = OLMgrCtrl.GetCtrl().GetUuidFromString(model.getUrl()) ;
            Date date_check = model.getTimestamp() ;
            if (date_check != null) {
                // Drops the remainder to get whole seconds (1999 ms gives 1), and a null timestamp
                // leaves the previous checkTime in place.
                checkTime = (int)(date_check.getTime()/1000) ;
            }
            isPassed = model.getPlayable() ;
            title = model.getType() ;
            spendTickCount = model.getDuration() ;
        }
    }
}
