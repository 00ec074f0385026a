/*
 * Bridges a native library to Java for dashboard units, meters and skins. Most members are native
 * methods that search, download, edit, place and monitor these objects. MyMsgHandler moves
 * messages sent through postMsg onto the Looper thread that constructed this adapter. Each message
 * carries a code and a long. The handler turns the long into an OLDelegateSearchMsg or
 * OLDelegateDataUpdateMsg through AdapterGlobal, then passes it to the matching procCallback
 * method on OLMgrCtrl's mMgrVI. drawUnitPicToFile also reaches mMgrVI, but directly on the
 * caller's thread rather than through the handler.
 */
package com.syrozo.obd_logic_frame.jni;

import android.os.Handler;
import android.os.Message;

import com.syrozo.obd_logic_frame.OLDelegateDataUpdateMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorItem;
import com.syrozo.obd_logic_frame.OLMonitorItemValue;
import com.syrozo.obd_logic_frame.OLMonitorValue;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_vi.OLVIDashBoard;
import com.syrozo.obd_logic_frame.mgr_vi.OLVIMeter;
import com.syrozo.obd_logic_frame.mgr_vi.OLVIMeterBaseInfo;
import com.syrozo.obd_logic_frame.mgr_vi.OLVIMeterPosInfo;
import com.syrozo.obd_logic_frame.mgr_vi.OLVISkinIdxInfo;
import com.syrozo.obd_logic_frame.mgr_vi.OLVISkinInfo;
import com.syrozo.obd_logic_frame.mgr_vi.OLVIUnitIdxInfo;

import java.util.Date;

/**
 *
 *  仪表盘单元、仪表盘图元皮肤等基础数据接口
 *
 */

public class AdapterVI {

	/**
	 * Message codes passed as the first argument of postMsg and matched in MyMsgHandler. The
	 * values only need to be distinct within this class, because each adapter owns its own
	 * handler.
	 */
	final static int Msg_onSearchSkinsFinished = 1;
	final static int Msg_onSearchSkinsPicUpdated = 2;
	final static int Msg_onDownloadSkinFinished = 3;

	/**
	 * Codes 4 to 6 mirror the skin codes 1 to 3 for units, and each routes to its own procCallback
	 * method on mMgrVI.
	 */
	final static int Msg_onSearchUnitsFinished = 4;
	final static int Msg_onSearchUnitsPicUpdated = 5;
	final static int Msg_onDownloadUnitFinished = 6;

	/**
	 * The only code parsed as a data-update message rather than a search message.
	 */
	final static int Msg_OnMonitorUnitUpdated = 7;

	public boolean mNoProcUnitDataUpdatedMsg = false;

	/**
	 * Built with Handler's no-argument constructor while the adapter is being constructed, so it
	 * binds to that thread's Looper. Constructing the adapter on a thread without a Looper throws,
	 * and every handleMessage call runs on that thread.
	 */
	MyMsgHandler msgHandler = new MyMsgHandler();

	/**
	 * Static, so it keeps no reference to the adapter. It looks up AdapterGlobal and the managers
	 * again on every message instead of holding them.
	 */
	static class MyMsgHandler extends  Handler{
		@Override
		public void handleMessage(Message msg) {
			AdapterGlobal pAdapterGlobal =  JniCtrlLayer.Create().mAdapterGlobal;
			switch (msg.what) {
				case Msg_onSearchSkinsFinished: {
					OLDelegateSearchMsg delegateSearchMsg = new OLDelegateSearchMsg();
					// msg.obj is the Long boxed by postMsg, and the (long) cast unboxes it. A
					// message built elsewhere with a non-Long obj throws ClassCastException, and
					// one with a null obj throws NullPointerException. Each case parses into a
					// freshly made message object, so no parsed state carries over from one
					// message to the next.
					pAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, delegateSearchMsg);
					OLMgrCtrl.GetCtrl().mMgrVI.procCallbackMsgSearchSkinsFinished(delegateSearchMsg);
				}
				break;
				case Msg_onSearchSkinsPicUpdated: {
					OLDelegateSearchMsg delegateSearchMsg = new OLDelegateSearchMsg();
					pAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, delegateSearchMsg);
					OLMgrCtrl.GetCtrl().mMgrVI.procCallbackMsgSearchSkinsPicUpdated(delegateSearchMsg);
				}
				break;
				case Msg_onDownloadSkinFinished: {
					OLDelegateSearchMsg delegateSearchMsg = new OLDelegateSearchMsg();
					pAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, delegateSearchMsg);
					OLMgrCtrl.GetCtrl().mMgrVI.procCallbackMsgDownloadSkinFinished(delegateSearchMsg);
				}
				break;
				case Msg_onSearchUnitsFinished: {
					OLDelegateSearchMsg delegateSearchMsg = new OLDelegateSearchMsg();
					pAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, delegateSearchMsg);
					OLMgrCtrl.GetCtrl().mMgrVI.procCallbackMsgSearchUnitsFinished(delegateSearchMsg);
				}
				break;
				case Msg_onSearchUnitsPicUpdated: {
					OLDelegateSearchMsg delegateSearchMsg = new OLDelegateSearchMsg();
					pAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, delegateSearchMsg);
					OLMgrCtrl.GetCtrl().mMgrVI.procCallbackMsgSearchUnitsPicUpdated(delegateSearchMsg);
				}
				break;
				case Msg_onDownloadUnitFinished: {
					OLDelegateSearchMsg delegateSearchMsg = new OLDelegateSearchMsg();
					pAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, delegateSearchMsg);
					OLMgrCtrl.GetCtrl().mMgrVI.procCallbackMsgDownloadUnitFinished(delegateSearchMsg);
				}
				break;
				case Msg_OnMonitorUnitUpdated: {
					OLDelegateDataUpdateMsg delegateDataUpdateMsg = new OLDelegateDataUpdateMsg();
					// Same flow as the search cases, except that ParseDelegateDataUpdateMsg fills
					// an OLDelegateDataUpdateMsg before it goes to
					// procCallbackMsgMonitorUnitUpdated.
					pAdapterGlobal.OBDLogic_Global_ParseDelegateDataUpdateMsg((long) msg.obj, delegateDataUpdateMsg);
					OLMgrCtrl.GetCtrl().mMgrVI.procCallbackMsgMonitorUnitUpdated(delegateDataUpdateMsg);
				}
				break;
				// Codes outside 1 to 7 are dropped without any callback.
				default:
					break;
			}
		}
	}

	//投递消息，由MyMsgHandler解析后分发给对应的管理器
	public void postMsg(int msg, long p1) {
		// obtainMessage(int, Object) boxes p1 into a Long stored in msg.obj, and sendToTarget
		// queues the message. This returns at once, and handling happens later on the handler's
		// thread in posting order. For example, postMsg(7, h) later runs
		// OBDLogic_Global_ParseDelegateDataUpdateMsg(h, ...) and then
		// procCallbackMsgMonitorUnitUpdated.
		msgHandler.obtainMessage(msg, p1).sendToTarget();
	}

	public void drawUnitPicToFile(OLUuid unitUuid, String filePath){
		// Runs synchronously, unlike postMsg, so mMgrVI's draw callback executes on whatever
		// thread calls this method.
		OLMgrCtrl.GetCtrl().mMgrVI.procCallBackDrawVIUnitToFile(unitUuid, filePath);
	}

//#begin 解析VI搜索结果
	//搜索仪表盘Unit
	public native boolean OBDLogic_VI_BeginSearchUnits(int nSortKind, int nMaxPageIdx, int nPageSize);
	/**
	 * The accessors for the unit search take no search handle, so they all act on whatever search
	 * state the native side currently holds.
	 */
	public native int OBDLogic_VI_GetSearchUnitsLastSortKind();
	public native Date OBDLogic_VI_GetSearchUnitsLastTime();
	public native boolean OBDLogic_VI_HasSearchUnitsRet();
	public native int OBDLogic_VI_GetSearchUnitsCnt();
	/**
	 * Takes a position and a caller-made OLVIUnitIdxInfo as the result holder, and reports the
	 * outcome as a boolean. The skin search below uses the same position-plus-holder shape.
	 */
	public native boolean OBDLogic_VI_GetSearchUnitIdxInfoByIdx(int pos, OLVIUnitIdxInfo rlt);
	public native int OBDLogic_VI_NextSearchUnits();
	public native boolean OBDLogic_VI_EndSearchUnits();
	public native void OBDLogic_VI_SearchUnitsSetDrawPicCallBack();//设置仪表盘绘制回调

	//搜索仪表盘皮肤
	public native boolean OBDLogic_VI_BeginSearchSkins(int nSortKind, int nMaxPageIdx, int nPageSize);
	public native int OBDLogic_VI_GetSearchSkinsLastSortKind();
	public native Date OBDLogic_VI_GetSearchSkinsLastTime();
	public native boolean OBDLogic_VI_HasSearchSkinsRet();
	public native int OBDLogic_VI_GetSearchSkinsCnt();
	public native boolean OBDLogic_VI_GetSearchSkinIdxInfoByIdx(int pos, OLVISkinIdxInfo skinIdxInfo);
	/**
	 * Unlike the position form above, this reaches skin index info by UUID, with no search
	 * position needed.
	 */
	public native boolean OBDLogic_VI_GetSkinIdxInfo(OLUuid skinUuid, OLVISkinIdxInfo skinIdxInfo);
	public native int OBDLogic_VI_NextSearchSkins();
	public native boolean OBDLogic_VI_EndSearchSkins();
//#end

//#begin 解析VI下载结果
	//下载单元
	public native boolean OBDLogic_VI_BeginDownloadUnit(OLUuid unitUuid, int nNetPoint);
	public native boolean OBDLogic_VI_EndDownloadUnit();

	//下载皮肤
	public native boolean OBDLogic_VI_BeginDownloadSkin(OLUuid skinUuid, int nNetPoint);
	public native boolean OBDLogic_VI_EndDownloadSkin();
//#end

//#begin 表盘图元单元的创建以及修改管理

	//创建图元、单元
	public native OLUuid OBDLogic_VI_CreateMeter(OLVIMeterPosInfo posInfo,
												 int graphicType,
												 int nStyleMask,
												 boolean bIsReal,
												 int nMeterKind,
												 OLUuid unitUuid);

	/**
	 * Returns the new unit's OLUuid directly rather than filling a holder object.
	 */
	public native OLUuid OBDLogic_VI_CreateUnit(OLVIDashBoard dashBoard, String unitCode, String unitName, int nVehicleType);


	public native boolean OBDLogic_VI_GetMeterSkin(OLUuid unitUuid, OLUuid meterUuid, OLVISkinInfo skinInfo);

	/**
	 * These return int, while the setters below return boolean.
	 */
	public native int OBDLogic_VI_BeginEditUnit();
	public native int OBDLogic_VI_EndEditUnit();


	/**
	 * The getter and setter share one argument order: unit UUID first, then the OLVIDashBoard.
	 */
	public native boolean OBDLogic_VI_SetUnitDashBoard(OLUuid unitUuid, OLVIDashBoard dashBoard);
	public native boolean OBDLogic_VI_GetUnitDashBoard(OLUuid  unitUuid, OLVIDashBoard dashBoard);
	public native boolean OBDLogic_VI_GetUnitSkin(OLUuid  unitUuid, OLVISkinInfo skinInfo);


	public native boolean OBDLogic_VI_SetUnitSamplePic(OLUuid  unitUuid, String picFileName);
	public native boolean OBDLogic_VI_SetUnitDesc(OLUuid  unitUuid,String desc);
	public native boolean OBDLogic_VI_SetUnitTitle(OLUuid  unitUuid, String title);
	public native boolean OBDLogic_VI_SetUnitVehicleType(OLUuid  unitUuid, int nVehicleType);

	public native boolean OBDLogic_VI_UseUnit(OLUuid  unitUuid);
	public native boolean OBDLogic_VI_UseSkin(OLUuid  skinUuid);
	public native boolean OBDLogic_VI_ShareUnit(OLUuid  unitUuid);
	public native boolean OBDLogic_VI_UnshareUnit(OLUuid  unitUuid);

//#end


//#begin 表盘下载管理
	public native int OBDLogic_VI_GetUnitCnt();
	public native boolean OBDLogic_VI_HasUnit(OLUuid  unitUuid);
	public native boolean OBDLogic_VI_GetUnitIdxInfo(OLUuid  unitUuid, OLVIUnitIdxInfo  unitInfo);
	public native int OBDLogic_VI_GetUnitKind(OLUuid  unitUuid);
	public native boolean OBDLogic_VI_GetUnitIdxInfoByIdx(int nIdx, OLVIUnitIdxInfo  unitInfo);
	public native boolean OBDLogic_VI_IsUseParentUnit(OLUuid  unitUuid);
	public native boolean OBDLogic_VI_IsShareUnit(OLUuid unitUuid);
	public native boolean OBDLogic_VI_RemoveUnit(OLUuid  unitUuid);
//#end

//#begin 车辆表盘管理
	public native int OBDLogic_VI_GetUnitCntInVehicle(OLUuid vehicleUuid);
	public native boolean OBDLogic_VI_HasUnitInVehicle(OLUuid unitUuid, OLUuid vehicleUuid);
	public native boolean OBDLogic_VI_RemoveUnitInVehicle(OLUuid unitUuid, OLUuid vehicleUuid);
	public native boolean OBDLogic_VI_IsMeterShowedInUnit(OLUuid  unitUuid, OLUuid meterUUID);
	public native boolean OBDLogic_VI_IsMeterStatValueShowedInUnit(OLUuid  unitUuid,int nStatItemId, OLUuid meterUUID);
	public native boolean OBDLogic_VI_IsMeterUnitShowedInUnit(OLUuid  unitUuid, OLUuid meterUUID);
	public native boolean OBDLogic_VI_IsMeterTitleShowedInUnit(OLUuid  unitUuid, OLUuid meterUUID);
	public native String OBDLogic_VI_GetMeterShowUnitInUnit(OLUuid  unitUuid, OLUuid meterUUID);
	public native String OBDLogic_VI_GetMeterShowTitleInUnit(OLUuid  unitUuid, OLUuid meterUUID);
	public native int OBDLogic_VI_GetMeterCntInUnit(OLUuid  unitUuid);
	/**
	 * The position comes first here, before the unit UUID.
	 */
	public native boolean OBDLogic_VI_GetMeterInfoByMeterIdxInUnit(int nPos, OLUuid  unitUuid, OLVIMeter  meterInfo);
	public native boolean OBDLogic_VI_GetMeterInfoInUnit(OLUuid unitUuid, OLUuid meterUuid,  OLVIMeter meterInfo);
	public native boolean OBDLogic_VI_GetMeterPosInfoInUnit(OLUuid unitUuid, OLUuid meterUuid,  OLVIMeterPosInfo posInfo);
	/**
	 * The setter puts the meter UUID last, after the position info, whereas the getter above takes
	 * it second. Both UUIDs are OLUuid, so swapping them compiles without error. Keep the unit
	 * first.
	 */
	public native boolean OBDLogic_VI_SetMeterPosInfoInUnit(OLUuid unitUuid, OLVIMeterPosInfo  posInfo, OLUuid meterUuid);
	/**
	 * From here through OBDLogic_VI_ExchangeMeterInUnit, the unit UUID comes first and the meter
	 * UUID (or both meter UUIDs) last.
	 */
	public native boolean OBDLogic_VI_IsMeterSupportGraphicTypeInUnit(OLUuid  unitUuid,int graphicType, OLUuid meterUUID);
	public native boolean OBDLogic_VI_IsMeterSupportStatValueInUnit(OLUuid  unitUuid, int nStatItemId, OLUuid meterUUID );
	public native int OBDLogic_VI_GetMeterGraphicTypeInUnit(OLUuid  unitUuid, OLUuid meterUUID);
	public native int OBDLogic_VI_GetMeterSupportGraphicTypeCntInUnit(OLUuid  unitUuid, OLUuid meterUUID);
	public native int OBDLogic_VI_GetMeterSupportGraphicTypeByIdxInUnit(OLUuid  unitUuid,int nIdx, OLUuid meterUUID);
	public native boolean OBDLogic_VI_SetMeterGraphicTypeInUnit(OLUuid unitUuid,int graphicType, OLUuid meterUUID);
	public native boolean OBDLogic_VI_ReplaceMeterByPosInUnit(OLUuid unitUuid, int nPos, OLUuid meterUUID);
	public native boolean OBDLogic_VI_SetMeterBaseInfoInUnit(OLUuid unitUuid,OLVIMeterBaseInfo meterInfo, OLUuid meterUUID);
	public native boolean OBDLogic_VI_SetMeterShowdedInUnit(OLUuid unitUuid, boolean bShowed, OLUuid meterUUID);
	public native boolean OBDLogic_VI_SetMeterStatValueShowedInUnit(OLUuid  unitUuid, int nStatItemId, boolean bShowed, OLUuid meterUUID);
	public native boolean OBDLogic_VI_SetMeterUnitShowedInUnit(OLUuid unitUuid, boolean bShowed, OLUuid meterUUID);
	public native boolean OBDLogic_VI_SetMeterTitleShowedInUnit(OLUuid unitUuid, boolean bShowed, OLUuid meterUUID);
	public native boolean OBDLogic_VI_RemoveMeterInUnit(OLUuid  unitUuid, OLUuid meterUUID);
	public native boolean OBDLogic_VI_ExchangeMeterInUnit(OLUuid  unitUuid, OLUuid meterUUID1, OLUuid meterUUID2);
	/**
	 * The unit index comes first, then the vehicle UUID, then the result holder.
	 */
	public native boolean OBDLogic_VI_GetUnitIdxInfoByUnitIdxInVehicle(int nUnitIdx, OLUuid vehicleUuid,  OLVIUnitIdxInfo  unitInfo);
	public native boolean OBDLogic_VI_InsertUnitToVehicle(OLUuid unitUuid, OLUuid vehicleUuid, int nPos);

	/**
	 * These two take a position and a vehicle type int instead of a vehicle UUID, with the unit
	 * UUID last.
	 */
	public native boolean OBDLogic_VI_ReplaceUnitByPosInVehicle(int nPos, int nVehicleType,  OLUuid unitUuid);
	public native boolean OBDLogic_VI_ExchangeUnitByPosInVehicle(int nPos, int nVehicleType, OLUuid unitUuid);
	/**
	 * This start call and the outer variant below each take an interval, but
	 * OBDLogic_VI_EndMonitorUnit takes no arguments at all.
	 */
	public native boolean OBDLogic_VI_BeginMonitorUnit(OLUuid  unitUuid, int nInterval);

	/**
	 * These two take the vehicle UUID first and the unit second, which is the reverse of
	 * OBDLogic_VI_HasUnitInVehicle.
	 */
	public native Date OBDLogic_VI_GetUnitBeginTimeInVehicle(OLUuid  vehicle, OLUuid unitUuid);
	public native Date OBDLogic_VI_GetUnitEndTimeInVehicle(OLUuid  vehicle, OLUuid unitUuid);
	/**
	 * Takes both a position and a meter UUID, with the result holder last.
	 */
	public native boolean OBDLogic_VI_GetUnitMeterStatValueInVehicle(OLUuid vehicleUuid, OLUuid unitUuid, int nIdx, OLUuid meterUuid, OLMonitorValue statValue);
	public native boolean OBDLogic_VI_ClearUnitInVehicle(OLUuid vehicleUuid, OLUuid unitUuid);

	/**
	 * Identifies the source by a device path string rather than a unit UUID.
	 */
	public native boolean OBDLogic_VI_BeginOuterMonitorUnit(String devicePath, int nInterval);
	public native boolean OBDLogic_VI_EndMonitorUnit();


	//车辆皮肤管理
	public native int OBDLogic_VI_GetSkinCntInVehicle(OLUuid vehicleUuid);
	public native boolean OBDLogic_VI_HasSkinInVehicle(OLUuid skinUuid, OLUuid vehicleUuid);
	/**
	 * Skin placement follows the unit placement signatures: skin UUID, then vehicle UUID, then
	 * position.
	 */
	public native boolean OBDLogic_VI_InsertSkinToVehicle(OLUuid skinUuid, OLUuid vehicleUuid, int nPos);
	public native boolean OBDLogic_VI_RemoveSkinInVehicle(OLUuid skinUuid, OLUuid vehicleUuid);
	/**
	 * Like the unit versions, these take a position and a vehicle type, with the skin UUID last.
	 */
	public native boolean OBDLogic_VI_ExchangeSkinByPosInVehicle(int nPos, int nVehicleType, OLUuid skinUuid);
	public native boolean OBDLogic_VI_ReplaceSkinByPosInVehicle(int nPos, int nVehicleType, OLUuid skinUuid);


	//皮肤管理
	public native int OBDLogic_VI_GetSkinCnt();
	public native boolean OBDLogic_VI_HasSkin(OLUuid skin);
	public native boolean OBDLogic_VI_RemoveSkin(OLUuid skin);
	public  native boolean OBDLogic_VI_IsUseParentSkin(OLUuid skin);
	public  native boolean OBDLogic_VI_GetSkinIdxInfoByIdx(int idx, OLVISkinIdxInfo skinIdxInfo);
	public  native boolean OBDLogic_VI_GetSkinInfo(OLUuid skinUuid,OLVISkinInfo skinInfo);
	public  native boolean OBDLogic_VI_GetSkinIdxInfoByIdxInVehicle(int nIndex, OLUuid vehicleUUID,OLVISkinIdxInfo skinIdxInfo);
	public  native boolean OBDLogic_VI_GetNumberMonitorItemMinValueByItemId(int itemId,OLMonitorValue value);
	public  native boolean OBDLogic_VI_GetNumberMonitorItemMaxValueByItemId(int itemId,OLMonitorValue value);
	/**
	 * Returns an OLMonitorItemValue array directly rather than filling a holder.
	 */
	public  native OLMonitorItemValue[] OBDLogic_VI_GetMonitorItemsInEnumByItemId(int itemID);
	public  native boolean OBDLogic_VI_IsSupportGraphicTypeByItemId(int id, int graphicId);

	/**
	 * Keyed by a raw item ID and returns an int directly.
	 */
	public native int  OBDLogic_VI_GetRawDoubleValueGetBaseMonitorHoldDecimalBitCnt(int nRawItemID);

	/**
	 * This and the next two convert an OLMonitorValue into an OLMonitorItemValue. They differ in
	 * how the source is identified: by unit and meter UUIDs, by item ID, or by item ID plus an
	 * OLVIMeterBaseInfo. Each fills its last argument.
	 */
	public  native boolean OBDLogic_VI_MeterMonitorValueToMonitorItemValue(OLUuid unitID, OLUuid meterID,OLMonitorValue value, OLMonitorItemValue itemValueRlt);

	public  native boolean OBDLogic_VI_MonitorValueToMonitorItemValueByItemID(int itemID,OLMonitorValue  value, OLMonitorItemValue outValueRlt);

	public  native boolean OBDLogic_VI_MonitorValueToMonitorItemValueByItemIDByMeterBaseInfo(int itemID, OLVIMeterBaseInfo meterBaseInfo,OLMonitorValue  value, OLMonitorItemValue outValueRlt);

	//获取所有基础数据单元
	public  native  int OBDLogic_VI_GetRawMonitorItemCnt();
	/**
	 * Raw monitor items can be looked up by item ID or by index. The index form pairs with
	 * OBDLogic_VI_GetRawMonitorItemCnt.
	 */
	public  native  boolean OBDLogic_VI_GetRawMonitorItemByItemId(int itemId, OLMonitorItem item);
	public  native  boolean OBDLogic_VI_GetRawMonitorItemByItemIdx(int nIdx, OLMonitorItem item);
	public  native  boolean OBDLogic_VI_IsUnitItemSupport(int itemID);

}
