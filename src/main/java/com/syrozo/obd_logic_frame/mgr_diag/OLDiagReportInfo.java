/*
 * OLMgrDiag.GetRelReportInfo returns this, or null once uninit is being prepared.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import java.util.Date;

//诊断报告信息，由OBDLogic_Diag_GetRelReportInfo填写
public class OLDiagReportInfo
{
	public Date     beginTime;      //检测时间
	public boolean  isOK;           //是否通过检测
}
