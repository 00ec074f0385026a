/*
 * Request parameter that pairs a vehicle UUID and an sPID with one OLNSPMaintainSession, plus the
 * inherited ctx.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_net.OLNSPMaintainSession;

public class OLNReqFuncParamGroupCommitMaintainSession extends OLNReqFuncParam{
    public OLUuid vehicleUuid;
    public int sPID;
    public OLNSPMaintainSession session;
}
