/*
 * Declares the global native API and loads the obd_logic library when the class is initialized. It
 * also turns pointers handed to postMsg into global messages for the control manager. postMsg
 * wraps a code and a native pointer in an Android Message. MyMsgHandler, bound to the Looper of
 * the constructing thread, decodes the pointer with OBDLogic_Global_ParseDelegateGlobalMsg into a
 * fresh OLDelegateGlobalMsg and forwards it to OLMgrCtrl's procCallbackMsg. The handler holds the
 * adapter only weakly, so messages still queued after the adapter is collected are discarded. The
 * Parse methods also serve other adapters, as AdapterFuel does with the search-message parser.
 */
package com.syrozo.obd_logic_frame.jni;

import android.os.Handler;
import android.os.Message;

import com.syrozo.obd_logic_frame.OLDataChunnelLogRecord;
import com.syrozo.obd_logic_frame.OLDelegateContinuousStatMsg;
import com.syrozo.obd_logic_frame.OLDelegateDataUpdateMsg;
import com.syrozo.obd_logic_frame.OLDelegateDeviceFileOptMsg;
import com.syrozo.obd_logic_frame.OLDelegateDiagMsg;
import com.syrozo.obd_logic_frame.OLDelegateGlobalMsg;
import com.syrozo.obd_logic_frame.OLDelegateGpsPositionInfoMsg;
import com.syrozo.obd_logic_frame.OLDelegateGpsStarInfoMsg;
import com.syrozo.obd_logic_frame.OLDelegateMsg;
import com.syrozo.obd_logic_frame.OLDelegateProportionStatMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLDelegateStepMsg;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.OLVehicleType;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;

import java.lang.ref.WeakReference;

public class AdapterGlobal {
	
	public native boolean OBDLogic_Global_Init(String paramApi,String dataDir,int thirdDevKind,int LangKind,int UnitKind);
	public native boolean OBDLogic_Global_Uninit();
	/**
	 * Static, so it can be called without any AdapterGlobal instance; that call still initializes
	 * the class, so the library load below has run first.
	 */
	public static native boolean OBDLogic_Global_Init_AppKind(int paramAppKind);
	public native boolean OBDLogic_Global_UseDefUnits();
	
	/**
	 * Lookups return only a success flag and take a caller-created OLVehicleType, the same shape
	 * as the Parse methods, whose passed object handleMessage reads after the call.
	 */
	public native boolean OBDLogic_Global_GetVehicleTypeBrandByIdx(int idx,OLVehicleType vehicleType);
	public native boolean OBDLogic_Global_GetVehicleTypeByGroupIdAndTypeIdx(int groupId,int typeIdx,OLVehicleType vehicleType);
	public native boolean OBDLogic_Global_GetVehicleTypeById(int id,OLVehicleType vehicleType);
	public native boolean OBDLogic_Global_GetVehicleTypeBrandById(int brandId,OLVehicleType vehicleType);
	public native boolean OBDLogic_Global_GetVehicleTypeGroupById(int groupId,OLVehicleType vehicleType);
	public native boolean OBDLogic_Global_GetVehicleTypeGroupByBrandIdAndGroupIdx(int brandId,int groupIdx,OLVehicleType vehicleType);
	public native int OBDLogic_Global_GetVehicleTypeBrandCnt();
	public native int OBDLogic_Global_GetVehicleTypeCntByGroupId(int groupId);
	public native int OBDLogic_Global_GetVehicleTypeGroupCntByBrandId(int brandId);
	
	public native void OBDLogic_Global_EnterBGRun();
	public native void OBDLogic_Global_EnterFGRun();
	public native void OBDLogic_Global_EnterBGPause();
	public native boolean OBDLogic_Global_IsBackground();
	
	public native boolean OBDLogic_Global_LogoutAccount();
	public native boolean OBDLogic_Global_LoginAccount(String account,String encodePswd);
	public native boolean OBDLogic_Global_Login3rdAccount(String token,String thirdDevKind);
	public native boolean OBDLogic_Global_RegisterAccount(String account,String lowPswd,OLUserSecondaryInfo secondaryInfo);
	
	public native boolean OBDLogic_Global_IsLogined();
	public native boolean OBDLogic_Global_IsChangedLoginedUserSkins();
	public native boolean OBDLogic_Global_IsOnlineLogined();
	public native String OBDLogic_Global_GetCurAccount();
	public native int OBDLogic_Global_GetLocalAccountCnt();
	public native String OBDLogic_Global_GetLocalAccountByIdx(int idx);
	
	public native boolean OBDLogic_Global_IsOnlyWifiUpload();
	public native void OBDLogic_Global_SetOnlyWifiUpload(boolean flag);
	
	public native void OBDLogic_Global_EnableUseDeviceGPS(boolean enable);
	
	public native boolean OBDLogic_Global_IsAccConnect();
	public native void OBDLogic_Global_SetAccConnect(boolean connect);
	public native void OBDLogic_Global_SetNetOn(boolean netOn );
	
	public native boolean OBDLogic_Global_DataChunnelLogIsEnabled();
	public native void OBDLogic_Global_DataChunnelLogEnable(boolean enable);
	public native boolean OBDLogic_Global_DataChunnelLogBeginIter();
	public native boolean OBDLogic_Global_DataChunnelLogGetRecordByIdx(int idx,OLDataChunnelLogRecord record);
	public native boolean OBDLogic_Global_DataChunnelLogDelRecord(OLDataChunnelLogRecord record);
	public native boolean OBDLogic_Global_DataChunnelLogDelRecordByIdx(int idx);
	public native boolean OBDLogic_Global_DataChunnelLogDelAllRecord();
	public native boolean OBDLogic_Global_DataChunnelLogEndIter();
	public native int OBDLogic_Global_DataChunnelLogGetRecordCount();
	public native String OBDLogic_Global_DataChunnelLogGetRecordFilePathByRecord(OLDataChunnelLogRecord record);
	public native String OBDLogic_Global_DataChunnelLogGetRecordFilePathByIdx(int idx);
	public native String OBDLogic_Global_DataChunnelLogExtendsInfo();
	 
	public native void OBDLogic_Global_Init_APPServerLocal(int appServerLocal);
	
	public native void OBDLogic_Global_EnableAutoSyncDeviceFile(boolean enable);
	public native int OBDLogic_Global_DeviceEnableForceObdProtocol(boolean enableForce,int protocolId);
	
	public native String OBDLogic_Global_CreateUuid();
	public native OLUuid OBDLogic_Global_GetUuidFromString(String idStr);
	public native String OBDLogic_Global_GetUuidToString(OLUuid toParseObjUuid);
	/**
	 * Each Parse method takes the pointer value as delivered through postMsg plus a caller-created
	 * object; both handlers here allocate that object fresh, pass it in, and read it only
	 * afterwards.
	 */
	public native void OBDLogic_Global_ParseDelegateMsg(long msgInfoPtr,OLDelegateMsg msg);
	public native void OBDLogic_Global_ParseDelegateSearchMsg(long msgInfoPtr,OLDelegateSearchMsg msgSearch);
	public native void OBDLogic_Global_ParseDelegateStepMsg(long msgInfoPtr,OLDelegateStepMsg msgStep);
	public native void OBDLogic_Global_ParseDelegateDiagMsg(long msgInfoPtr,OLDelegateDiagMsg msgDiag);
	public native void OBDLogic_Global_ParseDelegateGlobalMsg(long msgInfoPtr,OLDelegateGlobalMsg msgGlobal);
	public native void OBDLogic_Global_ParseDelegateDataUpdateMsg(long msgInfoPtr,OLDelegateDataUpdateMsg msgDataUpdate);
	public native void OBDLogic_Global_ParseDelegateContinuousStatMsg(long msgInfoPtr,OLDelegateContinuousStatMsg msgContinuousStat);
	public native void OBDLogic_Global_ParseDelegateProportionStatMsg(long msgInfoPtr,OLDelegateProportionStatMsg msgProportionStat);
	public native void OBDLogic_Global_ParseDelegateDeviceFileOptMsg(long msgInfoPtr,OLDelegateDeviceFileOptMsg msgDeviceFileOpt);
	
	public native void OBDLogic_Global_ParseDelegateGpsStarInfo(long msgInfoPtr,OLDelegateGpsStarInfoMsg msg);
	public native void OBDLogic_Global_ParseDelegateGpsPositionInfo(long msgInfoPtr,OLDelegateGpsPositionInfoMsg msg);

	/**
	 * Returns nothing, so any transformed position can reach the caller only through the passed
	 * OLShapePoint.
	 */
	public native void OBDLogic_Global_PosTransform(OLShapePoint pos);
	/**
	 * @功能:判断某一属性项是否有单位
	 * @参数说明:
	 * 	@监控项id@
	 * @返回值说明:
	 * 	@true 有单位
	 * 	@false 没有单位
	 */
	public native boolean OBDLogic_Warn_IsUnitItemSupport(int item_id);
	
	/**
	 * The code goes into msg.what, but handleMessage never reads it, so every posted pointer is
	 * parsed as a global message whatever code is passed; the long is boxed into msg.obj for the
	 * later cast.
	 */
	public void postMsg(int senoMsg,long msgInfoPtr)
	{
		msgHandler.obtainMessage(senoMsg,msgInfoPtr).sendToTarget();
	}
	static {
		// Runs once on class initialization, before any native method of this class can be bound;
		// native methods of the other adapters in this package resolve against libraries loaded by
		// the same class loader, so they depend on this load having happened.
		System.loadLibrary("obd_logic");
	}
	
	/**
	 * Constructed along with this adapter, so it attaches to the constructing thread's Looper.
	 */
	MyMsgHandler msgHandler = new MyMsgHandler(this);	
	static class MyMsgHandler extends Handler
	{
		/**
		 * Weak so that queued messages do not keep the adapter reachable; get() returns null once
		 * it has been collected.
		 */
		WeakReference<AdapterGlobal>mJniLayer;
		MyMsgHandler(AdapterGlobal layer)
		{
			mJniLayer = new WeakReference<AdapterGlobal>(layer);
		}
		@Override
		public void handleMessage(Message msg)
		{
			AdapterGlobal mAdapter = mJniLayer.get();
			// Without the adapter the pointer cannot be parsed, so the message is dropped before
			// reaching the control manager.
			if(null==mAdapter) return;
			
			// Fresh object per message, passed to the native parse before procCallbackMsg receives
			// it.
			OLDelegateGlobalMsg msgInfo = new OLDelegateGlobalMsg();
			mAdapter.OBDLogic_Global_ParseDelegateGlobalMsg((Long)msg.obj,msgInfo);
			OLMgrCtrl.GetCtrl().procCallbackMsg(msgInfo);
		}
	};
}
