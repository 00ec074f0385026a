/*
 * JNI bridge for diagnosis: it declares the native methods for the automatic check, fault-code
 * clearing and reports, and it turns messages posted by native code into manager callbacks. The
 * native side calls postMsg with a message kind and a long handle. MyMsgHandler, running on its
 * Looper thread, has AdapterGlobal parse that handle into a message object and passes the object
 * to OLMgrDiag's matching procCallbackMsg method. That method then checks the action id that was
 * given to the Begin call.
 */
package com.syrozo.obd_logic_frame.jni;

import android.os.Handler;
import android.os.Message;

import com.syrozo.obd_logic_frame.OLDelegateDiagMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_diag.OLDiagModeReportItemValue;
import com.syrozo.obd_logic_frame.mgr_diag.OLDiagReportInfo;
import com.syrozo.obd_logic_frame.mgr_diag.OLDiagTCInfo;

/**
 *
 *  诊断接口
 *
 */
public class AdapterDiag {

	/**
	 * Message kinds used with postMsg: 1 carries clear-fault-code progress, 2 carries the end of a
	 * report download.
	 */
	final static int Msg_onClearTCMsg = 1;
	final static int Msg_onDownloadReportFinished = 2;

	/**
	 * As in the other adapters, the handler binds to the Looper of the constructing thread, and
	 * the diag manager callbacks run on that thread.
	 */
	MyMsgHandler msgHandler = new MyMsgHandler();

	static class MyMsgHandler extends  Handler{
		@Override
		public void handleMessage(Message msg) {
			// The handler is static, so it reaches the parser and the diag manager through
			// JniCtrlLayer.Create() and OLMgrCtrl.GetCtrl() instead of through its enclosing
			// AdapterDiag.
			AdapterGlobal pAdapterGlobal =  JniCtrlLayer.Create().mAdapterGlobal;
			switch (msg.what) {
				case Msg_onClearTCMsg:
				{
					OLDelegateDiagMsg delegateDiagMsg = new OLDelegateDiagMsg();
					// msg.obj holds the boxed Long from postMsg; the cast unboxes it to the native
					// handle that the parser reads.
					pAdapterGlobal.OBDLogic_Global_ParseDelegateDiagMsg((long)msg.obj, delegateDiagMsg);
					OLMgrCtrl.GetCtrl().mMgrDiag.procCallbackMsgClearTC(delegateDiagMsg);
					break;
				}
				case Msg_onDownloadReportFinished:
				{
					OLDelegateSearchMsg delegateSearchMsg = new OLDelegateSearchMsg();
					pAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long)msg.obj, delegateSearchMsg);
					OLMgrCtrl.GetCtrl().mMgrDiag.procCallbackMsgDownloadReportFinished(delegateSearchMsg);
					break;
				}

				default:
					break;
			}
		}
	}

	//投递消息，由MyMsgHandler解析后分发给对应的管理器
	public void postMsg(int msg, long p1) {
		// obtainMessage autoboxes p1 into a Long. sendToTarget only queues the message, so
		// dispatch happens later on the handler's thread, not inside the native call.
		msgHandler.obtainMessage(msg, p1).sendToTarget();
	}

	//#begin 自动检测
	public  native boolean OBDLogic_Diag_BeginAutoCheck();
	public  native boolean OBDLogic_Diag_EndAutoCheck();
	public  native int OBDLogic_Diag_GetAutoDiagUnitCnt();
	public  native OLUuid OBDLogic_Diag_GetAutoDiagUnitUuidByIdx(int nIdx);
	public  native boolean OBDLogic_Diag_EndCheckUnit(boolean isAbort, OLUuid outReportUuid);
	//#end

	//#begin 清除故障码
	public  native boolean OBDLogic_Diag_BeginClearTC(int actionId);
	public  native boolean OBDLogic_Diag_EndClearTC();
	//#end

	//#begin 诊断报告
	public  native boolean OBDLogic_Diag_BeginRelReport(OLUuid vehicleUuid, OLUuid unitUuid, OLUuid reportUuid);
	public  native boolean OBDLogic_Diag_EndRelReport();
	public  native OLDiagReportInfo OBDLogic_Diag_GetRelReportInfo();
	public  native int OBDLogic_Diag_GetModeReportTCCount(int nMode);
	public  native OLDiagTCInfo OBDLogic_Diag_GetModeReportTCInfo(int nMode, int nIdx);
	public  native int OBDLogic_Diag_GetRelModeReportItemCnt(int nMode);
	public  native OLDiagModeReportItemValue OBDLogic_Diag_GetRelModeReportItemValue(int nMode, int nIdx);

	/**
	 * As with the clear, actionId lets OLMgrDiag ignore finish messages from an earlier download.
	 */
	public  native boolean OBDLogic_Diag_BeginDownloadReport(OLUuid reportUuid, OLUuid vehicleUuid, OLUuid unitUuid, int actionId);
	public  native boolean OBDLogic_Diag_EndDownloadReport();
	//#end
}
