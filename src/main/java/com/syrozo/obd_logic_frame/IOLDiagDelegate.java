package com.syrozo.obd_logic_frame;

/**
 * Progress of a diagnosis started through OLMgrDiag (for example BeginClearTC).
 */
public interface IOLDiagDelegate
{
    public void OnDiagModeDiagBegined(String token);
    public void OnDiagModeDiagStepd(String token, int step);
    public void OnDiagFinished(int diagRet, OLUuid reportToken);
    public void OnDiagTraceDiagBegin();
    public void OnDiagTraceDiagUpdate();
}
