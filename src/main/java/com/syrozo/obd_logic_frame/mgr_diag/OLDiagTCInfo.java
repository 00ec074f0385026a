package com.syrozo.obd_logic_frame.mgr_diag;

//诊断逻辑输出参数，针对诊断追踪的代码诊断信息
public class OLDiagTCInfo
{
	//通用成员 -------------------------------------------------------------------------------------
	public int   	code; 				//故障码

	/**
	 * Plain holder with no Parcelable support; all strings start null and code starts at 0.
	 */
	public String 	codeTitle; 			//标题
	public String 	reason; 			//发生的原因，考虑多语言
	public String 	baseDesc; 			//基础信息， 可以是html格式描述
	public String 	phenomena; 			//发生的现象
	public String 	resolution; 		//处理建议
	public String 	detailDesc; 		//详细信息， 可以是html格式描述
}
