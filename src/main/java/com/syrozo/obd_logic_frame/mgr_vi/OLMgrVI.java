package com.syrozo.obd_logic_frame.mgr_vi;

import android.content.Context;

import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.OLDelegateDataUpdateMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterVI;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;

/**
 * 仪表盘（皮肤、单元）的管理器
 *
 * No Java caller starts a skin or unit search or download, so the messages AdapterVI hands on
 * here have no delegate waiting for them.
 */
public class OLMgrVI implements IOLMgr {

	private AdapterVI mJniAdapterVI = null;

	private boolean mIsPrepareUninit = false;

	@Override
	public boolean Init(Context context) {
		mJniAdapterVI = JniCtrlLayer.Create().mAdapterVI;
		return true;
	}

	@Override
	public boolean Uninit()
	{
		mJniAdapterVI = null;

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

	// 根据皮肤ID获取皮肤索引信息
	public boolean GetSkinIdxInfo(OLUuid skinUuid, OLVISkinIdxInfo skinIdxInfo) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterVI.OBDLogic_VI_GetSkinIdxInfo(skinUuid, skinIdxInfo);
	}

	// 根据索引获取已下载皮肤的索引信息
	public boolean GetSkinIdxInfoByIdx(int idx, OLVISkinIdxInfo skinIdxInfo) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterVI.OBDLogic_VI_GetSkinIdxInfoByIdx(idx, skinIdxInfo);
	}

	public void procCallbackMsgSearchSkinsFinished(final OLDelegateSearchMsg msg) {
	}

	public void procCallbackMsgSearchSkinsPicUpdated(final OLDelegateSearchMsg msg) {
	}

	public void procCallbackMsgDownloadSkinFinished(final OLDelegateSearchMsg msg) {
	}

	public void procCallbackMsgSearchUnitsFinished(final OLDelegateSearchMsg msg) {
	}

	public void procCallbackMsgSearchUnitsPicUpdated(final OLDelegateSearchMsg msg) {
	}

	public void procCallbackMsgDownloadUnitFinished(final OLDelegateSearchMsg msg) {
	}

	public void procCallbackMsgMonitorUnitUpdated(final OLDelegateDataUpdateMsg msg) {
	}

	/**
	 * The native side asks for a unit's picture while it lists units; no Java code draws units.
	 */
	public void procCallBackDrawVIUnitToFile(OLUuid unitUuid, String filePath) {
	}
}
