/*
 * Request parameter that adds a single file path to the inherited ctx handle.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

public class OLNReqFuncParamGroupDownloadLogo extends OLNReqFuncParam{
    public String filePath;
}
