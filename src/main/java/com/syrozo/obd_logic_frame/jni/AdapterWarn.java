/*
 * Bridges a native library to Java for warn units, in the same shape as AdapterVI. Native methods
 * search, download, edit and place the units, and MyMsgHandler moves posted messages onto the
 * Looper thread that constructed the adapter. postMsg queues a code and a long. The handler turns
 * the long into an OLDelegateSearchMsg through AdapterGlobal and passes it to mMgrWarn on
 * OLMgrCtrl. Only the search-finished and download-finished codes reach a callback.
 */
package com.syrozo.obd_logic_frame.jni;

import android.os.Handler;
import android.os.Message;

import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorItem;
import com.syrozo.obd_logic_frame.OLMonitorItemValue;
import com.syrozo.obd_logic_frame.OLMonitorValue;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarnDashBoard;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarnUnitIdxInfo;

import java.util.Date;

/**
 *
 *  报警单元接口
 *
 */

public class AdapterWarn {

	/**
	 * These values overlap AdapterVI's codes 1 and 2 without conflict, because each adapter has
	 * its own handler. Callers must post this class's constants to this class.
	 */
	final static int Msg_onSearchUnitsFinished = 1;
	final static int Msg_onDownloadUnitFinished = 2;

	/**
	 * Bound to the Looper of the thread that constructs the adapter, so callbacks run on that
	 * thread.
	 */
	MyMsgHandler msgHandler = new MyMsgHandler();

	static class MyMsgHandler extends  Handler{
		@Override
		public void handleMessage(Message msg) {
			AdapterGlobal pAdapterGlobal =  JniCtrlLayer.Create().mAdapterGlobal;
			switch (msg.what) {
				case Msg_onSearchUnitsFinished:
				{
					OLDelegateSearchMsg delegateSearchMsg = new OLDelegateSearchMsg();
					// The (long) cast unboxes the Long that postMsg stored in msg.obj. A fresh
					// OLDelegateSearchMsg is parsed for each message.
					pAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long)msg.obj, delegateSearchMsg);
					OLMgrCtrl.GetCtrl().mMgrWarn.procCallbackMsgUnitsFinished(delegateSearchMsg);
					break;
				}
				case Msg_onDownloadUnitFinished:
				{
					OLDelegateSearchMsg delegateSearchMsg = new OLDelegateSearchMsg();
					pAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long)msg.obj, delegateSearchMsg);
					OLMgrCtrl.GetCtrl().mMgrWarn.procCallbackMsgDownloadUnitFinished(delegateSearchMsg);
					break;
				}

				// Any other code is dropped without a callback.
				default:
					break;
			}
		}
	}

	//投递消息，由MyMsgHandler解析后分发给对应的管理器
	public void postMsg(int msg, long p1) {
		// Boxes p1 as a Long in msg.obj and queues the message, so this returns before the manager
		// callback runs.
		msgHandler.obtainMessage(msg, p1).sendToTarget();
	}

	//#begin 解析Warn搜索结果

	//搜索报警单元
	public  native  boolean OBDLogic_Warn_BeginSearchUnits(int nSortKind, int nPage,int nPageSize);
	public  native  int OBDLogic_Warn_GetSearchUnitsLastSortKind();
	public  native  Date OBDLogic_Warn_GetSearchUnitsLastTime();
	public  native  boolean OBDLogic_Warn_HasSearchUnitsRet();
	public  native  int OBDLogic_Warn_GetSearchUnitsCnt();
	/**
	 * Takes a position and a caller-made OLWarnUnitIdxInfo as the result holder.
	 */
	public  native  boolean OBDLogic_Warn_GetSearchUnitIdxInfoByIdx(int nIdx, OLWarnUnitIdxInfo unitIdxInfo);
	public  native  int OBDLogic_Warn_NextSearchUnits();
	public  native  boolean OBDLogic_Warn_EndSearchUnits();

	//#end

	//#begin 解析Warn下载结果
	//下载单元
	public  native boolean OBDLogic_Warn_BeginDownloadUnit(OLUuid unitUUID, int nNetPoint);
	public  native boolean OBDLogic_Warn_EndDownloadUnit();

	//#end

	//#begin 表盘报警单元的创建以及修改管理

	public  native OLUuid OBDLogic_Warn_CreateUnit(OLWarnDashBoard dashBoard, String title, String desc, int nVehicleTypr);

	/**
	 * The getter and setter share one argument order: unit UUID, then the OLWarnDashBoard.
	 */
	public  native boolean OBDLogic_Warn_GetUnitDashBoard(OLUuid unitUUID, OLWarnDashBoard  dashBoard);
	public  native boolean OBDLogic_Warn_SetUnitDashBoard(OLUuid unitUUID, OLWarnDashBoard  dashBoard);
	/**
	 * Unit index info can be reached by position or by UUID.
	 */
	public  native boolean OBDLogic_Warn_GetUnitIdxInfoByIdx(int nIdx,OLWarnUnitIdxInfo  unitIdxInfo);
	public  native boolean OBDLogic_Warn_GetUnitIdxInfo(OLUuid unitUUID,OLWarnUnitIdxInfo  unitIdxInfo);

	public  native boolean OBDLogic_Warn_SetUnitDesc(OLUuid unitUUID,String desc);
	public  native boolean OBDLogic_Warn_SetUnitTitle(OLUuid unitUUID, String title);
	public  native boolean OBDLogic_Warn_SetUnitVehicleType(OLUuid unitUUID,int nVehicleType);

	public  native boolean OBDLogic_Warn_UseUnit(OLUuid unitUUID);
	public  native boolean OBDLogic_Warn_ShareUnit(OLUuid unitUUID);
	public  native boolean OBDLogic_Warn_UnshareUnit(OLUuid unitUUID);

	//#end

	//#begin 表盘下载管理

	public  native int OBDLogic_Warn_GetUnitCnt();
	public  native boolean OBDLogic_Warn_HasUnit(OLUuid unitUUID);
	public  native boolean OBDLogic_Warn_IsUseParentUnit(OLUuid unitUUID);
	public  native boolean OBDLogic_Warn_IsShareUnit(OLUuid unitUUID);
	public  native boolean OBDLogic_Warn_RemoveUnit(OLUuid unitUUID);

	//#end

	//#begin 车辆表盘管理

	public  native int OBDLogic_Warn_GetUnitCntInVehicle(OLUuid vehicleUUID);
	public  native boolean OBDLogic_Warn_HasUnitInVehicle(OLUuid unitUUID, OLUuid vehicleUUID);
	public  native boolean OBDLogic_Warn_RemoveUnitInVehicle(OLUuid unitUUID, OLUuid vehicleUUID);

	/**
	 * The position comes first here, but OBDLogic_Warn_InsertUnitToVehicleByPos takes it last,
	 * after the unit and vehicle UUIDs.
	 */
	public  native boolean OBDLogic_Warn_GetUnitIdxInfoByUnitIdxInVehicle(int nPos, OLUuid vehicleUUID,OLWarnUnitIdxInfo  unitIdxInfo);
	public  native boolean OBDLogic_Warn_InsertUnitToVehicleByPos(OLUuid unitUUID, OLUuid vehicleUUID,int nPos);

	/**
	 * These take a vehicle type int instead of a vehicle UUID, with the unit UUID last.
	 */
	public  native boolean OBDLogic_Warn_ReplaceUnitByPosInVehicle(int nPos, int nVehicleType, OLUuid unitUUID);
	public  native boolean OBDLogic_Warn_ExchangeUnitByPosInVehicle(int nPos, int nVehicleType, OLUuid unitUUID);

	public  native boolean OBDLogic_Warn_GetNumberMonitorItemMinValueByItemId(int itemId, OLMonitorValue value);
	public  native boolean OBDLogic_Warn_GetNumberMonitorItemMaxValueByItemId(int itemId, OLMonitorValue value);
	/**
	 * Returns the array directly rather than filling a holder.
	 */
	public	native OLMonitorItemValue []  OBDLogic_Warn_GetMonitorItemsInEnumByItemId(int itemID);


	/**
	 * The only value conversion here is keyed by item ID alone, and it fills outValue.
	 */
	public  native boolean OBDLogic_Warn_MonitorValueToMonitorItemValueByItemID(int  itemId, OLMonitorValue value, OLMonitorItemValue outValue);
	public native int		OBDLogic_Warn_GetRawMonitorItemCnt();
	public native boolean	OBDLogic_Warn_GetRawMonitorItemByItemId(int itemId, OLMonitorItem item);
	public native boolean	OBDLogic_Warn_GetRawMonitorItemByItemIdx(int nIdx,  OLMonitorItem item);

	public  native  boolean OBDLogic_Warn_IsUnitItemSupport(int itemID);

	//#end

}
