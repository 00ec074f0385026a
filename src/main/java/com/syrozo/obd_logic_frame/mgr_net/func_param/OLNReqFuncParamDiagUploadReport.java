/*
 * Carries the inputs for uploading a diagnosis report and converts them to and from a MediaItem.
 * The outgoing path reads the report bytes from filePath and checks their length against fileSize.
 * The incoming path writes received bytes to a new temporary file and records its path.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.MediaItem;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_net.OLNDiagReport;

public class OLNReqFuncParamDiagUploadReport extends OLNReqFuncParam{
    public OLNDiagReport report;
    public OLUuid vehicleUuid;
    public OLUuid unitUuid;
    public String filePath;
    public int fileSize; // binary content size. used for checking.

    /**
     * Returns null unless all five fields are set and the file length equals fileSize; for
     * example, fileSize 2048 with a 2000-byte file gives null.
     */
    public MediaItem toInspectionReportModel(){
        MediaItem ret = null;
        if( (null == report)||(null == vehicleUuid)||(null == unitUuid)||(null == filePath)||(0 == fileSize)){
            return null;
        }
        byte[] binary = StaticUtil.readFile(filePath);
        if( (null != binary)&&(binary.length == fileSize) ){
            ret = report.toInspectionReportModel();
            ret.setBytes(binary);
        }
        return ret;
    }

    public void fromInspectionReportModel(MediaItem m){
        if(null == m){
            return;
        }
        if(null == report){
            report = new OLNDiagReport();
        }
        report.fromInspectionReportModel(m);
        byte[] binSample = m.getBytes();
        if((null != binSample)&&(binSample.length > 0)){
            // Each call builds a new name stamped with the current milliseconds and replaces
            // filePath; when there are no bytes, filePath keeps its old value.
            filePath = StaticUtil.createCurTmpFilePath(OLMgrCtrl.GetCtrl().mCtx, "diag_report"+System.currentTimeMillis());
            StaticUtil.writeFile(filePath, binSample);
        }
    }
}
