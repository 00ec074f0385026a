/*
 * Request parameter with no fields of its own; only the inherited ctx is carried.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

public class OLNReqFuncParamWarnUploadMyUnitPic extends OLNReqFuncParam{
}
