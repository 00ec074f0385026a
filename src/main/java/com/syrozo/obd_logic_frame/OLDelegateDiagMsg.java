package com.syrozo.obd_logic_frame;

/**
 * Filled by OBDLogic_Global_ParseDelegateDiagMsg for the messages AdapterDiag posts. msgKind
 * selects the IOLDiagDelegate method: 1 mode diagnosis begun, 2 step, 3 finished, 4 trace begun,
 * 5 trace updated.
 */
public class OLDelegateDiagMsg
{
    public int     actionId;
    public int     msgKind;
    public int     finishRet;
    public String  token;
    public int     step;
    public OLUuid  reportUuid;
}
