/*
 * Request parameter that carries one file path besides the inherited ctx handle.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

public class OLNReqFuncParamDiagDownloadUnitPic extends OLNReqFuncParam{
    public String filePath;
}
