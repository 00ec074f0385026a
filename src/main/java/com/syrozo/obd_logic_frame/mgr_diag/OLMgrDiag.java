/*
 * Java-side front for the native diagnosis functions: each diagnosis call forwards to AdapterDiag,
 * but after prepareUninit it returns false, 0 or null without reaching native code. Init must run
 * before any diagnosis call, because the adapter reference is null until then and again after
 * Uninit. Fault-code clearing and report download each allow one request at a time, tracked as a
 * delegate and an action id. AdapterDiag's handler passes native messages to
 * procCallbackMsgClearTC and procCallbackMsgDownloadReportFinished, which forward a message only
 * when its id matches and a delegate is registered.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import android.content.Context;

import com.syrozo.obd_logic_frame.IOLDiagDelegate;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLDelegateDiagMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterDiag;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;

/**
 * 诊断的管理器
 *
 * The automatic check reports through the global messages (OnAutoDiagBegin/Step/Finish); clearing
 * the fault codes and downloading a report report to the delegate given to their Begin call.
 */
public class OLMgrDiag implements IOLMgr {

	private AdapterDiag mJniAdapterDiag = null;

	/**
	 * Once set, this flag stays set; nothing in this class clears it.
	 */
	private boolean mIsPrepareUninit = false;

	@Override
	public boolean Init(Context context) {
		// The adapter comes from JniCtrlLayer, and Init reports success in every case.
		mJniAdapterDiag = JniCtrlLayer.Create().mAdapterDiag;
		return true;
	}

	@Override
	public boolean Uninit()
	{
		// Only the adapter is dropped; the flag and any clear or download delegate keep their
		// values.
		mJniAdapterDiag = null;

		return true;
	}

	@Override
	public boolean memoryWarning() {
		return true;
	}
	
	@Override
	public void prepareUninit() {
		mIsPrepareUninit = true;
	}

	//
	// 自动检测
	//

	public boolean BeginAutoCheck() {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterDiag.OBDLogic_Diag_BeginAutoCheck();
	}

	public boolean EndAutoCheck() {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterDiag.OBDLogic_Diag_EndAutoCheck();
	}

	public int GetAutoDiagUnitCnt() {
		if( mIsPrepareUninit )
			return 0;
		
		return mJniAdapterDiag.OBDLogic_Diag_GetAutoDiagUnitCnt();
	}

	public OLUuid GetAutoDiagUnitUuidByIdx(int idx) {
		if( mIsPrepareUninit )
			return null;
		
		return mJniAdapterDiag.OBDLogic_Diag_GetAutoDiagUnitUuidByIdx(idx);
	}

	// 结束检测单元，报告ID写入outReportUuid
	public boolean EndCheckUnit(boolean isAbort, OLUuid outReportUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterDiag.OBDLogic_Diag_EndCheckUnit(isAbort, outReportUuid);
	}

	//
	// 清除故障码
	//

	/**
	 * One clear at a time, with the same id scheme as the searches of the other managers: a
	 * message whose actionId is not the current one is dropped.
	 */
	private IOLDiagDelegate mClearTCDelegate = null;
	private int mClearTCId = 1;

	public boolean BeginClearTC(IOLDiagDelegate delegate) {
		if( mIsPrepareUninit )
			return false;
		
		// A second Begin while one is registered is refused rather than replacing the delegate.
		if( mClearTCDelegate != null )
			return false;

		mClearTCDelegate = delegate;
		// The id is advanced before the native call so that messages still carrying an older id no
		// longer match. Starting from 1, the first Begin sends 2, a successful End moves it to 3,
		// and the next Begin sends 4.
		++mClearTCId;

		boolean ret = mJniAdapterDiag.OBDLogic_Diag_BeginClearTC(mClearTCId);
		// On failure the slot is freed so Begin can be tried again; the id keeps its advanced
		// value.
		if( ret == false )
			mClearTCDelegate = null;

		return ret;
	}

	public boolean EndClearTC() {
		if( mIsPrepareUninit )
			return false;
		
		// With no clear registered, End does nothing and reports success.
		if( mClearTCDelegate == null )
			return true;

		boolean ret = mJniAdapterDiag.OBDLogic_Diag_EndClearTC();
		// The id is advanced again so late messages from the finished clear are dropped. If the
		// native end fails, the delegate stays registered and every Begin returns false until an
		// End succeeds.
		if( ret == true ) {
			mClearTCDelegate = null;
			++mClearTCId;
		}

		return ret;
	}

	//
	// 诊断报告
	//

	public boolean BeginRelReport(OLUuid vehicleUuid, OLUuid unitUuid, OLUuid reportUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterDiag.OBDLogic_Diag_BeginRelReport(vehicleUuid, unitUuid, reportUuid);
	}

	public boolean EndRelReport() {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterDiag.OBDLogic_Diag_EndRelReport();
	}

	public OLDiagReportInfo GetRelReportInfo() {
		if( mIsPrepareUninit )
			return null;
		
		return mJniAdapterDiag.OBDLogic_Diag_GetRelReportInfo();
	}

	public int GetModeReportTCCount(int mode) {
		if( mIsPrepareUninit )
			return 0;
		
		return mJniAdapterDiag.OBDLogic_Diag_GetModeReportTCCount(mode);
	}

	public OLDiagTCInfo GetModeReportTCInfo(int mode, int idx) {
		if( mIsPrepareUninit )
			return null;
		
		return mJniAdapterDiag.OBDLogic_Diag_GetModeReportTCInfo(mode, idx);
	}

	public int GetRelModeReportItemCnt(int mode) {
		if( mIsPrepareUninit )
			return 0;
		
		return mJniAdapterDiag.OBDLogic_Diag_GetRelModeReportItemCnt(mode);
	}

	public OLDiagModeReportItemValue GetRelModeReportItemValue(int mode, int idx) {
		if( mIsPrepareUninit )
			return null;
		
		return mJniAdapterDiag.OBDLogic_Diag_GetRelModeReportItemValue(mode, idx);
	}

	/**
	 * Downloads use the same single-request and id scheme as the clear above.
	 */
	private IOLSearchDelegate mDownloadReportDelegate = null;
	private int mDownloadReportId = 1;

	public boolean BeginDownloadReport(OLUuid reportUuid, OLUuid vehicleUuid, OLUuid unitUuid, IOLSearchDelegate delegate) {
		if( mIsPrepareUninit )
			return false;
		
		if( mDownloadReportDelegate != null )
			return false;

		mDownloadReportDelegate = delegate;
		// This follows the same order as the clear: advance the id, then start the native download
		// under the new id.
		++mDownloadReportId;

		boolean ret = mJniAdapterDiag.OBDLogic_Diag_BeginDownloadReport(reportUuid, vehicleUuid, unitUuid, mDownloadReportId);
		if( ret == false )
			mDownloadReportDelegate = null;

		return ret;
	}

	public boolean EndDownloadReport() {
		if( mIsPrepareUninit )
			return false;
		
		if( mDownloadReportDelegate == null )
			return true;

		boolean ret = mJniAdapterDiag.OBDLogic_Diag_EndDownloadReport();
		// As with the clear, a failed native end keeps the slot taken, and later Begin calls are
		// refused.
		if( ret == true ) {
			mDownloadReportDelegate = null;
			++mDownloadReportId;
		}

		return ret;
	}

	//
	// 回调处理
	//

	public void procCallbackMsgClearTC(final OLDelegateDiagMsg msg) {
		if( mIsPrepareUninit )
			return;
		
		// Messages with an older id, or arriving after End, are dropped. A finished message (kind
		// 3) does not clear the delegate, so EndClearTC is still needed before the next Begin.
		if( msg.actionId != mClearTCId || mClearTCDelegate == null )
			return;

		switch (msg.msgKind) {
			case 1:
				mClearTCDelegate.OnDiagModeDiagBegined(msg.token);
				break;
			case 2:
				mClearTCDelegate.OnDiagModeDiagStepd(msg.token, msg.step);
				break;
			case 3:
				mClearTCDelegate.OnDiagFinished(msg.finishRet, msg.reportUuid);
				break;
			case 4:
				mClearTCDelegate.OnDiagTraceDiagBegin();
				break;
			case 5:
				mClearTCDelegate.OnDiagTraceDiagUpdate();
				break;
			default:
				break;
		}
	}

	public void procCallbackMsgDownloadReportFinished(final OLDelegateSearchMsg msg) {
		if( mIsPrepareUninit )
			return;
		
		// Only the finish result is passed on, and this class never calls OnSearchPicUpdate. The
		// slot stays taken until EndDownloadReport succeeds.
		if( msg.actionId == mDownloadReportId && mDownloadReportDelegate != null ) {
			mDownloadReportDelegate.OnSearchFinished(msg.finishRet);
		}
	}
}
