/*
 * OLMgrDiag.GetRelModeReportItemValue returns this per index, or null once uninit is being
 * prepared.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

//诊断报告中某模式下一个检查项的结果，由OBDLogic_Diag_GetRelModeReportItemValue返回
public class OLDiagModeReportItemValue
{
	public boolean  isOk;           //该项是否正常
}
