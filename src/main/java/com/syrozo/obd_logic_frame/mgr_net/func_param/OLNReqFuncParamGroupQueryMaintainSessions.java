/*
 * Paged query parameter: a vehicle UUID, an sPID, a start index, a count, and an int begin and end
 * time.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.syrozo.obd_logic_frame.OLUuid;

public class OLNReqFuncParamGroupQueryMaintainSessions extends OLNReqFuncParam{
    public OLUuid vehicleUuid;
    public int sPID;
    public int startIdx;
    public int getCnt;
    public int beginTime;
    public int endTime;
}
