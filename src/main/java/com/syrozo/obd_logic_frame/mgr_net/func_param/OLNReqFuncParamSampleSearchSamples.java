/*
 * Request parameter holding a vehicle UUID, an offset and limit, and a begin and end Date, plus
 * the inherited ctx.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.syrozo.obd_logic_frame.OLUuid;

import java.util.Date;

public class OLNReqFuncParamSampleSearchSamples extends OLNReqFuncParam{
    public OLUuid vehicleUuid;
    public int offset;
    public int limit;
    public Date beginTime;
    public Date endTime;
}
