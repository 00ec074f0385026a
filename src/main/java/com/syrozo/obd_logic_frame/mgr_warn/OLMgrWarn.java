/*
 * Front end for the warning subsystem that forwards nearly every call to the native AdapterWarn
 * obtained in Init, covering raw monitor items, warning units, their sharing, remote search and
 * download, and where units sit in each vehicle. Every query and command first checks
 * mIsPrepareUninit and returns a neutral value (0, false, null or -1) once prepareUninit has run,
 * so callers during shutdown never reach the adapter. Unit search and unit download are
 * asynchronous: Begin stores one delegate and a fresh action id, the native layer later posts an
 * OLDelegateSearchMsg that the procCallbackMsg methods match against that id, and End releases the
 * delegate. RemoveUnit and RemoveUnitInVehicle also update per-account settings through OLMgrCtrl
 * before the native removal.
 */
package com.syrozo.obd_logic_frame.mgr_warn;

import android.content.Context;

import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorItem;
import com.syrozo.obd_logic_frame.OLMonitorItemValue;
import com.syrozo.obd_logic_frame.OLMonitorValue;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterWarn;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.util.Date;

/**
 * 智能提醒的管理器
 *
 */
public class OLMgrWarn implements IOLMgr {
	
	/**
	 * Two GPS-derived item ids that GetWarnIsUnitItemSupport reports as supported without asking
	 * the native layer; IsUnitItemSupport makes no such exception.
	 */
	private static final int OBD2CI_WUID_APPLY_AccSpeedByGps = 4111;
	private static final int OBD2CI_WUID_APPLY_DistByGps = 4112;

	/**
	 * Native bridge; null before Init and after Uninit.
	 */
	private AdapterWarn mJniAdapterWarn = null;

	/**
	 * Shutdown flag set by prepareUninit; nothing in this class resets it, so once true every
	 * query and command below short-circuits.
	 */
	private boolean mIsPrepareUninit = false;

	@Override
	public boolean Init(Context context) {
		// Init must run before any other call, since every forwarding method dereferences this
		// adapter.
		mJniAdapterWarn = JniCtrlLayer.Create().mAdapterWarn;
		return true;
	}

	@Override
	public boolean Uninit()
	{
		// After this the forwarding methods rely on the mIsPrepareUninit check to return before
		// touching the adapter.
		mJniAdapterWarn = null;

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
	// 监控项目相关
	//

	// 获取原始监控项目的数量
	public int GetRawMonitorItemCnt() {
		if( mIsPrepareUninit )
			return 0;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetRawMonitorItemCnt();
	}

	// 判定监控项目是否支持
	public boolean GetWarnIsUnitItemSupport(int wuid)	{
		if( mIsPrepareUninit )
			return false;

		// GPS-based items count as supported whatever the native layer says, e.g. wuid 4111
		// returns true at once while any other wuid goes to OBDLogic_Warn_IsUnitItemSupport.
		if( wuid == OBD2CI_WUID_APPLY_AccSpeedByGps || wuid == OBD2CI_WUID_APPLY_DistByGps )
			return true;
		
		return mJniAdapterWarn.OBDLogic_Warn_IsUnitItemSupport(wuid);
	}

	// 根据项目索引返回原始监控项目
	public boolean GetRawMonitorItemByItemIdx(int itemIdx, OLMonitorItem monitorItem) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetRawMonitorItemByItemIdx(itemIdx, monitorItem);
	}

	// 根据项目ID返回原始监控项目
	public boolean GetRawMonitorItemByItemId(int itemId, OLMonitorItem monitorItem) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetRawMonitorItemByItemId(itemId, monitorItem);
	}

	// 根据项目ID获取该项目的最小值
	public boolean GetNumberMonitorItemMinValueByItemId(int itemId, OLMonitorValue value) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetNumberMonitorItemMinValueByItemId(itemId, value);
	}

	// 根据项目ID获取该项目的最大值
	public boolean GetNumberMonitorItemMaxValueByItemId(int itemId, OLMonitorValue value) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetNumberMonitorItemMaxValueByItemId(itemId, value);
	}

	// 根据项目ID返回该项目所有“枚举值”对应的文本描述
	public OLMonitorItemValue[] GetMonitorItemsInEnumByItemId(int itemId) {
		if( mIsPrepareUninit )
			return null;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetMonitorItemsInEnumByItemId(itemId);
	}

	// 根据项目ID将MonitorValue转换为MonitorItemValue
	public boolean MonitorValueToMonitorItemValueByItemID(int itemId, OLMonitorValue monitorValue, OLMonitorItemValue outItemValue) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_MonitorValueToMonitorItemValueByItemID(itemId, monitorValue, outItemValue);
	}

	//
	// 智能提醒中心管理的“智能提醒单位”相关
	//

	public OLUuid CreateUnit(final OLWarnDashBoard dashBoard, String titleName, String descInfo, int vehicleTypeBit) {
		if( mIsPrepareUninit )
			return null;
		
		return mJniAdapterWarn.OBDLogic_Warn_CreateUnit(dashBoard, titleName, descInfo, vehicleTypeBit);
	}

	public int GetUnitCnt() {
		if( mIsPrepareUninit )
			return 0;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetUnitCnt();
	}

	public boolean GetUnitIdxInfoByIdx(int idx, OLWarnUnitIdxInfo ret) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetUnitIdxInfoByIdx(idx, ret);
	}

	public boolean GetUnitIdxInfo(OLUuid unitUuid, OLWarnUnitIdxInfo ret) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetUnitIdxInfo(unitUuid, ret);
	}

	// 根据父Uuid获取单位索引信息
	public boolean GetUnitIdxInfoByParentUuid(OLUuid parentUuid, OLWarnUnitIdxInfo ret) {
		if( mIsPrepareUninit )
			return false;
		
		// Linear scan over all units that reuses ret as scratch: with 3 units and a match at index
		// 1 it makes two lookups and returns true with ret holding unit 1; with no match ret keeps
		// the last unit read, or is untouched when the count is 0.
		int unitCnt = mJniAdapterWarn.OBDLogic_Warn_GetUnitCnt();
		for (int unitIdx = 0; unitIdx < unitCnt; unitIdx++) {
			mJniAdapterWarn.OBDLogic_Warn_GetUnitIdxInfoByIdx(unitIdx, ret);
			if (ret.parentUuid.IsEqual(parentUuid)) {
				return true;
			}
		}

		return false;
	}

	public boolean GetUnitDashBoard(OLUuid unitUuid, OLWarnDashBoard ret) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetUnitDashBoard(unitUuid, ret);
	}

	public boolean RemoveUnit(OLUuid unitUuid) {
		if( mIsPrepareUninit )
			return false;
		
		// Before the native removal, sets the warn-unit guide setting to true for this unit in
		// every vehicle of the current account; any exception from these settings calls is
		// swallowed so the native removal still runs.
		try {
			String accountName = OLMgrCtrl.GetCtrl().GetCurAccount();

			OLVehicleInfo vehicleInfo = new OLVehicleInfo();
			int vehicleCnt = OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleCount();
			for( int vehicleIdx = 0; vehicleIdx < vehicleCnt; ++vehicleIdx )	{
				OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoByIdx(vehicleIdx, vehicleInfo);
				OLMgrCtrl.GetCtrl().mSetting.setWarnUnitGuide(accountName, vehicleInfo.uuid, unitUuid, true);
			}
		} catch(Exception e) {
		}
		
		return mJniAdapterWarn.OBDLogic_Warn_RemoveUnit(unitUuid);
	}

	public boolean ShareUnit(OLUuid unitUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_ShareUnit(unitUuid);
	}

	public boolean UnshareUnit(OLUuid unitUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_UnshareUnit(unitUuid);
	}

	public boolean IsShareUnit(OLUuid unitUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_IsShareUnit(unitUuid);
	}

	public boolean SetUnitDashBoard(OLUuid unitUuid, OLWarnDashBoard dashBoard) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_SetUnitDashBoard(unitUuid, dashBoard);
	}

	public boolean SetUnitTitle(OLUuid unitUuid, String titleName) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_SetUnitTitle(unitUuid, titleName);
	}

	public boolean SetUnitDesc(OLUuid unitUuid, String descInfo) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_SetUnitDesc(unitUuid, descInfo);
	}

	public boolean SetUnitVehicleType(OLUuid unitUuid, int vehicleTypeBit) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_SetUnitVehicleType(unitUuid, vehicleTypeBit);
	}

	public boolean HasUnit(OLUuid unitUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_HasUnit(unitUuid);
	}

	public boolean IsUseParentUnit(OLUuid parentUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_IsUseParentUnit(parentUuid);
	}

	/**
	 * Delegate of the single search allowed at a time; non-null means a search is open, and
	 * BeginSearchUnits refuses to start another.
	 */
	private IOLSearchDelegate mSearchUnitsDelegate = null;
	/**
	 * Action id passed to the native search; bumped on each Begin and on each successful End, so a
	 * finish message from an earlier search no longer matches.
	 */
	private int mSearchUnitsId = 1;

	public boolean BeginSearchUnits(int unitKind, int sortKind, IOLSearchDelegate delegate) {
		if( mIsPrepareUninit )
			return false;
		
		if( mSearchUnitsDelegate != null )
			return false;

		// The delegate is claimed and the id bumped before the native call, e.g. the first search
		// runs with id 2; if the native start fails the delegate is released but the id stays
		// advanced.
		mSearchUnitsDelegate = delegate;		
		++mSearchUnitsId;

		boolean ret = mJniAdapterWarn.OBDLogic_Warn_BeginSearchUnits(unitKind, sortKind, mSearchUnitsId);
		if (ret == false) {
			mSearchUnitsDelegate = null;
		}

		return ret;
	}

	public int NextSearchUnits()
	{
		if( mIsPrepareUninit )
			return -1;
		
		// Returns -1 when no search is open, otherwise the native progress value.
		if( mSearchUnitsDelegate == null )
			return -1;

		int progress = mJniAdapterWarn.OBDLogic_Warn_NextSearchUnits();

		return progress;
	}

	public boolean EndSearchUnits() {
		if( mIsPrepareUninit )
			return false;
		
		// Ending when nothing is open counts as success.
		if( mSearchUnitsDelegate == null )
			return true;

		boolean ret = mJniAdapterWarn.OBDLogic_Warn_EndSearchUnits();
		// Only a successful native end frees the slot; the bump (e.g. 2 to 3) makes a late finish
		// message for id 2 be ignored, and the next Begin uses 4.
		if (ret) {
			mSearchUnitsDelegate = null;
			++mSearchUnitsId;
		}

		return ret;
	}

	public boolean HasSearchUnitsRet() {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_HasSearchUnitsRet();
	}

	public int GetSearchUnitsCnt() {
		if( mIsPrepareUninit )
			return 0;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetSearchUnitsCnt();
	}

	public boolean GetSearchUnitIdxInfoByIdx(int idx, OLWarnUnitIdxInfo unitIdxInfo) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetSearchUnitIdxInfoByIdx(idx, unitIdxInfo);
	}

	public Date GetSearchUnitsLastTime() {
		if( mIsPrepareUninit )
			return null;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetSearchUnitsLastTime();
	}

	public int GetSearchUnitsLastSortKind() {
		if( mIsPrepareUninit )
			return 0;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetSearchUnitsLastSortKind();
	}

	/**
	 * Download slot and id, handled like the search pair above but with no Next step.
	 */
	private IOLSearchDelegate mDownloadUnitDelegate = null;
	private int mDownloadUnitId = 1;

	public boolean BeginDownloadUnit(OLUuid requestUnitUuid, IOLSearchDelegate delegate) {
		if( mIsPrepareUninit )
			return false;
		
		if( mDownloadUnitDelegate != null )
			return false;

		mDownloadUnitDelegate = delegate;
		++mDownloadUnitId;

		boolean ret = mJniAdapterWarn.OBDLogic_Warn_BeginDownloadUnit(requestUnitUuid, mDownloadUnitId);
		if( ret == false )
			mDownloadUnitDelegate = null;

		return ret;
	}

	public boolean EndDownloadUnit() {
		if( mIsPrepareUninit )
			return false;
		
		// As with EndSearchUnits, ending with no open download returns true, and the slot is freed
		// only when the native end succeeds.
		if( mDownloadUnitDelegate == null )
			return true;

		boolean ret = mJniAdapterWarn.OBDLogic_Warn_EndDownloadUnit();
		if( ret == true ) {
			mDownloadUnitDelegate = null;
			++mDownloadUnitId;
		}

		return ret;
	}

	//
	// 车辆与智能提醒单位之间的相关关系
	//

	public boolean UseUnit(OLUuid unitUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_UseUnit(unitUuid);
	}
	
	// 获取车辆中智能提醒单位的数量
	public int GetUnitCntInVehicle(OLUuid vehicleUuid) {
		if( mIsPrepareUninit )
			return 0;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetUnitCntInVehicle(vehicleUuid);
	}

	// 获取车辆中指定“智能提醒单位”的索引信息
	public boolean GetUnitIdxInfoByUnitIdxInVehicle(int unitIdx, OLUuid vehicleUuid, OLWarnUnitIdxInfo unitIdxInfo) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_GetUnitIdxInfoByUnitIdxInVehicle(unitIdx, vehicleUuid, unitIdxInfo);
	}

	// 判定车辆中是否存在指定的“智能提醒单位”
	public boolean HasUnitInVehicle(OLUuid vehicleUuid, OLUuid unitUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_HasUnitInVehicle(vehicleUuid, unitUuid);
	}

	// 向车辆中插入指定位置的“智能提醒单位”
	public boolean InsertUnitToVehicleByPos(OLUuid vehicleUuid, OLUuid unitUuid,  int index) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_InsertUnitToVehicleByPos(vehicleUuid, unitUuid, index);
	}

	// 从车辆中删除指定的“智能提醒单位”
	public boolean RemoveUnitInVehicle(OLUuid unitUuid, OLUuid vehicleUuid) {
		if( mIsPrepareUninit )
			return false;
		
		// Sets the guide setting true for this unit in just this vehicle before removing it,
		// ignoring exceptions from the settings calls; note the argument order here is unit then
		// vehicle.
		try {
			String accountName = OLMgrCtrl.GetCtrl().GetCurAccount();
			OLMgrCtrl.GetCtrl().mSetting.setWarnUnitGuide(accountName, vehicleUuid, unitUuid, true);
		} catch(Exception e) {
		}
		
		return mJniAdapterWarn.OBDLogic_Warn_RemoveUnitInVehicle(unitUuid, vehicleUuid);
	}

	// 从车辆中交换两个“智能提醒单位”的位置
	public boolean ExchangeUnitByPosInVehicle(int indexA, int indexB, OLUuid vehicleUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_ExchangeUnitByPosInVehicle(indexA, indexB, vehicleUuid);
	}

	// 从车辆中替换“智能提醒单位”
	public boolean ReplaceUnitByPosInVehicle(int srcIndex, int dstIndex, OLUuid vehicleUuid) {
		if( mIsPrepareUninit )
			return false;
		
		return mJniAdapterWarn.OBDLogic_Warn_ReplaceUnitByPosInVehicle(srcIndex, dstIndex, vehicleUuid);
	}

	//
	// 处理回调消息
	//

	public void procCallbackMsgUnitsFinished(final OLDelegateSearchMsg msg) {
		if( mIsPrepareUninit )
			return;
		
		// Dispatches only when the message carries the current search id, so results from an ended
		// or superseded search are dropped.
		if( msg.actionId == mSearchUnitsId ) {
			mSearchUnitsDelegate.OnSearchFinished(msg.finishRet);
		}
	}

	public void procCallbackMsgDownloadUnitFinished(final OLDelegateSearchMsg msg) {
		if( mIsPrepareUninit )
			return;
		
		// Same id match, against the current download.
		if( msg.actionId == mDownloadUnitId ) {
			mDownloadUnitDelegate.OnSearchFinished(msg.finishRet);
		}
	}

	//
	// 内部使用
	//
	public boolean IsUnitItemSupport(int wuid) {
		if( mIsPrepareUninit )
			return false;
		
		// Unlike GetWarnIsUnitItemSupport, asks the native layer for every wuid, the GPS-based
		// ones included.
		return mJniAdapterWarn.OBDLogic_Warn_IsUnitItemSupport(wuid);
	}
}
