package com.syrozo.obd_logic_frame;

import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;

/**
 * Filled by OBDLogic_Global_ParseDelegateGlobalMsg; msgKind selects the event that
 * OLMgrCtrl.procCallbackMsg hands on, and only the fields of that event are set.
 */
public class OLDelegateGlobalMsg
{
    public int     msgKind;
    public int     ret;
    public boolean bOnline;
    public OLUserEncourageStatusInfo userEncourageStatusInfo;
    public int     vehicleStatus;
    public String  statusContent;
    public OLUuid  vehicleUuid;
    public int     warnKind;
    public OLUuid  unitUuid;
    public String  autoDiagContent;
    public int     autoDiagPercent;
    public OLUuid  autoDiagReport;
    public OLTourSample tourInfo;
}
