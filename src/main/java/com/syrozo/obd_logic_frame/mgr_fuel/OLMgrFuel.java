/*
 * Wraps the native fuel adapter as one of the IOLMgr managers. Init takes the adapter from
 * JniCtrlLayer.Create(), and GetCurTourInfo forwards to it. Once prepareUninit has run, queries
 * return false before Uninit drops the adapter.
 */
package com.syrozo.obd_logic_frame.mgr_fuel;

import android.content.Context;

import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterFuel;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;

/**
 * 油耗的管理器
 *
 * No Java caller starts a fuel sample or tour search, so the messages AdapterFuel hands on here
 * have no delegate waiting for them.
 */
public class OLMgrFuel implements IOLMgr {

	private AdapterFuel mJniAdapterFuel = null;

	/**
	 * Set by prepareUninit and never cleared here, so from then on every GetCurTourInfo call
	 * returns false without reaching the native side.
	 */
	private boolean mIsPrepareUninit = false;

	@Override
	public boolean Init(Context context) {
		mJniAdapterFuel = JniCtrlLayer.Create().mAdapterFuel;
		return true;
	}

	@Override
	public boolean Uninit()
	{
		mJniAdapterFuel = null;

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

	// 获取当前行程的油耗信息
	public boolean GetCurTourInfo(OLUuid vehicleUuid, OLFuelCurInfo curFuelInfo) {
		if( mIsPrepareUninit )
			return false;
		
		// The native call fills curFuelInfo in place, and its boolean result is passed straight
		// back.
		return mJniAdapterFuel.OBDLogic_Fuel_GetCurTourInfo(vehicleUuid, curFuelInfo);
	}

	public void procCallbackMsgSearchSamplesFinished(final OLDelegateSearchMsg msg) {
	}

	public void procCallbackMsgSearchToursFinished(final OLDelegateSearchMsg msg) {
	}

	public void procCallbackMsgDownloadTourFinished(final OLDelegateSearchMsg msg) {
	}
}
