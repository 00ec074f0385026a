/*
 * Request parameter that bundles arrays of picture, video and report data file paths, the report
 * infos, a vehicle type, an int vehicle date and a remark, with the inherited ctx.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.syrozo.obd_logic_frame.mgr_net.OLNDiagReport;

public class OLNReqFuncParamDiagUploadCheckSession extends OLNReqFuncParam{
    public String[] picFilePaths;
    public String[] vedioFilePaths;
    public String[] reportBinaryDataFilePaths;
    public OLNDiagReport[] reportInfos;
    public String vehicleType;
    public int vehicleDate;
    public String remark;
}
