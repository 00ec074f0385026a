/*
 * Bridges Java to a native library for the logged-in user's data. The native methods query and
 * edit vehicles, connect to the selected vehicle, drive device file transfer and software update,
 * and run paged searches and commits of SP sessions. Results that arrive later come back through
 * postMsg, which wraps a message type and a long handle into an Android Message. The nested
 * handler then runs on the thread whose Looper it is bound to. It turns the handle into a delegate
 * object through AdapterGlobal and passes that object to the user manager reached through
 * OLMgrCtrl.
 */
package com.syrozo.obd_logic_frame.jni;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrozo.obd_logic_frame.OLDelegateDeviceFileOptMsg;
import com.syrozo.obd_logic_frame.OLDelegateGpsPositionInfoMsg;
import com.syrozo.obd_logic_frame.OLDelegateGpsStarInfoMsg;
import com.syrozo.obd_logic_frame.OLDelegateMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLDelegateStepMsg;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLDeviceTourRecordIdx;
import com.syrozo.obd_logic_frame.mgr_user.OLLastWarningInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLSPBulletin;
import com.syrozo.obd_logic_frame.mgr_user.OLSPGroup;
import com.syrozo.obd_logic_frame.mgr_user.OLSPMaintainSession;
import com.syrozo.obd_logic_frame.mgr_user.OLSPRepairSession;
import com.syrozo.obd_logic_frame.mgr_user.OLSPSuccorSession;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLUserStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleBaseInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDynaInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleMaintainInfo;

import java.util.Date;

/**
 * Each native method links only after its library has been loaded into the process, and calling
 * one before that throws UnsatisfiedLinkError. Most methods report success as a boolean and write
 * results into a caller-created argument instead of returning a new object.
 */
public class AdapterUser
{
	//====== 消息类型 =====
	
	static final int MSG_onPasswordUpdateFinished 		  	 = 1;
	/**
	 * These codes are the msgType values given to postMsg and matched in handleMessage. Codes 1 to
	 * 17 must stay distinct, because a duplicate value would send a message to the first case with
	 * that value.
	 */
	static final int MSG_onSearchSPBulletinsFinished 		 = 2;
	static final int MSG_onSearchSPBulletinsPicUpdated	 	 = 3;
	static final int MSG_onMaintainSessionCommitFinished  	 = 4;
	static final int MSG_onRepairSessionCommitFinished    	 = 5;
	static final int MSG_onSuccorSessionCommitFinished    	 = 6;
	static final int MSG_onSearchSPMaintainSessionsFinished  = 7;
	static final int MSG_onSearchSPRepairSessionsFinished    = 8;
	static final int MSG_onSearchSPSuccorSessionsFinished    = 9;
	static final int MSG_onDeviceFileOptMsg    				 = 10;
	static final int MSG_onDeviceSoftwareUpdateStep     	 = 11;
	static final int MSG_onDeviceSoftwareUpdateFinish   	 = 12;
	/**
	 * Codes 13 to 15 carry GPS updates, and codes 16 and 17 carry the steps and the end of a
	 * device debug test.
	 */
	static final int MSG_User_onGPSStatusChanged   	         = 13;
	static final int MSG_User_onGPSStarChanged   	         = 14;
	static final int MSG_User_onGPSPosChanged   	         = 15;
	static final int MSG_user_onDeviceDebugTestStep          = 16;
	static final int MSG_user_onDeviceDebugTestFinish        = 17;


	
	//======= 用户管理 信息查询 ======
	
	// 获取当前登录用户状态信息
	public native boolean OBDLogic_User_GetStatInfo(OLUserStatusInfo stat); 				// 用户状态
	/**
	 * The caller must allocate the OLUserSecondaryInfo passed in, because the method returns only
	 * a boolean.
	 */
	public native boolean OBDLogic_User_GetSecondaryInfo(OLUserSecondaryInfo secondInfo);   // 客户化信息
	public native boolean OBDLogic_User_SetSecondaryInfo(OLUserSecondaryInfo secondInfo);   // 设置客户化信息
	
	// 车辆信息 查询
	public native int OBDLogic_User_GetVehicleCount();   											 

	/**
	 * Vehicles can be reached by position or by OLUuid, and GetVehicleIdx converts an ID into the
	 * position that GetVehicleInfoByIdx takes.
	 */
	public native boolean OBDLogic_User_GetVehicleInfoByIdx(int idx, OLVehicleInfo info);	 
	public native int OBDLogic_User_GetVehicleIdx(OLUuid vehicleID);               				     
	public native boolean OBDLogic_User_GetVehicleInfoById(OLUuid vehicleID, OLVehicleInfo info);
	
	// 车辆信息 修改
	public native boolean OBDLogic_User_AddVehicle(OLVehicleInfo info);													
	/**
	 * Every change is keyed by vehicle OLUuid and covers one section of the vehicle record, so
	 * editing one section leaves the methods for the other sections uncalled.
	 */
	public native boolean OBDLogic_User_DelVehicle(OLUuid vehicleID);														
	public native boolean OBDLogic_User_ModifyVehicleBaseInfo(OLUuid vehicleID, OLVehicleBaseInfo info);		
	public native boolean OBDLogic_User_ModifyVehicleDynaInfo(OLUuid vehicleID, OLVehicleDynaInfo info);		
	public native boolean OBDLogic_User_ModifyVehicleMaintainInfo(OLUuid vehicleID, OLVehicleMaintainInfo info);
	public native boolean OBDLogic_User_ModifyVehicleDeviceInfo(OLUuid vehicleID, OLVehicleDeviceInfo info);	
	
																													
	// 车辆连接
	public native boolean OBDLogic_User_SelCurVehicle(OLUuid vehicleID);
	/**
	 * Unlike the other connection calls, this returns the selected vehicle's OLUuid object rather
	 * than a boolean.
	 */
	public native OLUuid  OBDLogic_User_GetCurSelVehicle();		
	public native boolean OBDLogic_User_ConnectVehicle(); 
	public native boolean OBDLogic_User_DisconnectVehicle();
	public native boolean OBDLogic_User_IsCurVehicle(OLUuid vehicleID);
	public native boolean OBDLogic_User_IsConnectVehicle();
	public native boolean OBDLogic_User_IsConnectVehicleWithVehicle(OLUuid vehicleID);
	public native boolean OBDLogic_User_IsCurVehicleMOBD();
	public native boolean OBDLogic_User_IsVehicleMOBD(OLUuid vehicleID);
	public native boolean OBDLogic_User_IsCurVehicleLimited();
	public native boolean OBDLogic_User_IsVehicleLimited(OLUuid vehicleID);
	/**
	 * The status flag comes back as a plain int, while GetVehicleConnectStatus fills a caller-made
	 * OLConnectStatusContent and returns nothing.
	 */
	public native int OBDLogic_User_GetCurVehicleConnectStatusFlag();
	public native int OBDLogic_User_GetVehicleConnectStatusFlag(OLUuid vehicleID);
	public native void OBDLogic_User_GetVehicleConnectStatus(OLUuid vehicleID, OLConnectStatusContent status);
	/**
	 * Pause and resume form a pair that acts on the current connection, with no vehicle argument.
	 */
	public native boolean OBDLogic_User_VehiclePasueConnect();            	            // 联机暂停
	public native boolean OBDLogic_User_VehicleResumeConnect();          	                // 联机恢复
	public native boolean OBDLogic_User_IsOfficialDeviceUser();
	public native boolean OBDLogic_User_IsMOBDUser();
	/**
	 * Begin and End take no arguments; the GPS status, satellite and position updates are decoded
	 * by cases 13 to 15 of handleMessage.
	 */
	public native boolean OBDLogic_User_DeviceGPSWatchBegin();
	public native boolean OBDLogic_User_DeviceGPSWatchEnd();
	
	
	public native String OBDLogic_User_DeviceGetVersion(OLVehicleDeviceInfo deviceInfo);
	public native String OBDLogic_User_DeviceGetID(OLVehicleDeviceInfo deviceInfo);
	/**
	 * Progress and completion of the update are decoded by the MSG_onDeviceSoftwareUpdateStep and
	 * MSG_onDeviceSoftwareUpdateFinish cases, not by this boolean.
	 */
	public native boolean OBDLogic_User_DeviceSoftwareUpdate(OLVehicleDeviceInfo deviceInfo, String filePath, int option);
	public native boolean OBDLogic_User_DeviceEnableDebug(OLVehicleDeviceInfo deviceInfo, boolean enableDebug);
	
	/**
	 * Returns a new OLLastWarningInfo instead of filling an argument.
	 */
	public native OLLastWarningInfo OBDLogic_User_GetLastWarningInfo(OLVehicleDeviceInfo deviceInfo);
	
	/**
	 * The steps and the end of the test are decoded by the MSG_user_onDeviceDebugTestStep and
	 * MSG_user_onDeviceDebugTestFinish cases.
	 */
	public native boolean OBDLogic_User_DeviceDebugTest(String cmd, OLVehicleDeviceInfo deviceInfo);
	public native boolean OBDLogic_User_DeviceSelfCheck(OLVehicleDeviceInfo deviceInfo);
	
	public native boolean OBDLogic_User_DeviceTestTFCard();
	
	/**
	 * Returns an int result code rather than a boolean; MSG_onPasswordUpdateFinished is the
	 * matching callback code.
	 */
	public native int OBDLogic_User_ModifyPassword(String oleUserPassword, String newUserPassword, int option);
	

	public native boolean OBDLogic_User_BTDeviceIsOpened();
	
	/**
	 * A file session runs Begin, then queries or transfers, then End. Its events are decoded by
	 * the MSG_onDeviceFileOptMsg case.
	 */
	public native boolean OBDLogic_User_DeviceFileOptBegin(int optType, OLVehicleDeviceInfo deviceInfo);
	public native boolean OBDLogic_User_DeviceFileOptRecvStat();
	public native void OBDLogic_User_DeviceFileOptEnd();
	
	/**
	 * Files can be looked up by position (Idx) or by their own id. The status, ratio and second
	 * getters take the id, and the two plural getters total across all listed files.
	 */
	public native int OBDLogic_User_DeviceFileOptGetNeedSyncFileCount();
	public native boolean OBDLogic_User_DeviceFileOptGetNeedSyncFileById(int id, OLDeviceTourRecordIdx tapf);
	public native boolean OBDLogic_User_DeviceFileOptGetNeedSyncFileByIdx(int idx, OLDeviceTourRecordIdx tapf);
	public native int OBDLogic_User_DeviceFileOptGetNeedSyncFileStatus(int id);
	public native int OBDLogic_User_DeviceFileOptGetNeedSyncFileRatio(int id);
	public native int OBDLogic_User_DeviceFileOptGetNeedSyncFileSyncedSecond(int id);
	public native int OBDLogic_User_DeviceFileOptGetNeedSyncFileRemainSecond(int id);
	public native int OBDLogic_User_DeviceFileOptGetNeedSyncFilesSyncedSecond();
	public native int OBDLogic_User_DeviceFileOptGetNeedSyncFilesRemainSecond();

	
	public native boolean OBDLogic_User_DeviceFileOptIsAllNeedSyncFileFinished();
	
	/**
	 * Sync and delete both take an array of the OLDeviceTourRecordIdx records obtained from the
	 * lookup methods above.
	 */
	public native boolean OBDLogic_User_DeviceFileOptSyncFiles(OLDeviceTourRecordIdx[] tapfs);
	public native boolean OBDLogic_User_DeviceFileOptDelFiles(OLDeviceTourRecordIdx[] tapfs);

	
	//======= SP 管理 =========
	public native boolean OBDLogic_User_HasSPByVehicle(OLUuid vehicleID);
	/**
	 * The caller allocates the OLSPGroup, which is filled for the given vehicle.
	 */
	public native boolean OBDLogic_User_GetSP(OLUuid vehicleID, OLSPGroup sp);

	// 公告、信息信息 管理
	public native boolean OBDLogic_User_SearchBulletinsBegin(OLUuid vehicleID, 
			                                     int option, Date beginTime, Date endTime, int wantCount);    
    /**
     * A bulletin search runs Begin (option, time range, wanted count), then Next, then End. All of
     * these take the vehicle ID that the Ret getters below also take.
     */
    public native boolean OBDLogic_User_SearchBulletinsNext(OLUuid vehicleID);
 	public native boolean OBDLogic_User_SearchBulletinsEnd(OLUuid vehicleID);
 	/**
 	 * These getters read the last search's time range, update time, record count and records, with
 	 * indexes running from 0 up to the count.
 	 */
 	public native Date OBDLogic_User_GetSearchBulletinsRetSearchBeginTime(OLUuid vehicleID);
 	public native Date OBDLogic_User_GetSearchBulletinsRetSearchEndTime(OLUuid vehicleID);
 	public native Date OBDLogic_User_GetSearchBulletinsRetUpdateTime(OLUuid vehicleID);
   	public native int  OBDLogic_User_GetSearchBulletinsRetRecordCnt(OLUuid vehicleID);
	public native OLSPBulletin OBDLogic_User_GetSearchBulletinsRetRecordByIdx(OLUuid vehicleID, int idx);

	// 维护预约操作
	public native boolean OBDLogic_User_SearchMaintainSessionsBegin(OLUuid vehicleID, 
			                                                        int option, Date beginTime, Date endTime, int count);    
    /**
     * The maintain search follows the same Begin/Next/End and Ret getter pattern as bulletins; its
     * completion code is MSG_onSearchSPMaintainSessionsFinished.
     */
    public native boolean OBDLogic_User_SearchMaintainSessionsNext(OLUuid vehicleID);
 	public native boolean OBDLogic_User_SearchMaintainSessionsEnd(OLUuid vehicleID);
 	public native Date OBDLogic_User_GetSearchMaintainSessionsRetSearchBeginTime(OLUuid vehicleID);
 	public native Date OBDLogic_User_GetSearchMaintainSessionsRetSearchEndTime(OLUuid vehicleID);
 	public native Date OBDLogic_User_GetSearchMaintainSessionsRetUpdateTime(OLUuid vehicleID);
    public native int  OBDLogic_User_GetSearchMaintainSessionsRetRecordCnt(OLUuid vehicleID);
	public native OLSPMaintainSession OBDLogic_User_GetSearchMaintainSessionsRetRecordByIdx(OLUuid vehicleID, int idx);

	/**
	 * A commit is decoded later by the MSG_onMaintainSessionCommitFinished case; the meaning of
	 * option is not shown here.
	 */
	public native boolean OBDLogic_User_CommitMaintainSession(OLSPMaintainSession sess, OLUuid vehicleID, int option);
	
	// 维修预约操作
	public native boolean OBDLogic_User_SearchRepairSessionsBegin(OLUuid vehicleID, 
            int option, Date beginTime, Date endTime, int count);    
	/**
	 * The repair search mirrors the maintain search; its completion code is
	 * MSG_onSearchSPRepairSessionsFinished, and MSG_onRepairSessionCommitFinished follows a
	 * commit.
	 */
	public native boolean OBDLogic_User_SearchRepairSessionsNext(OLUuid vehicleID);
	public native boolean OBDLogic_User_SearchRepairSessionsEnd(OLUuid vehicleID);
	public native Date OBDLogic_User_GetSearchRepairSessionsRetSearchBeginTime(OLUuid vehicleID);
	public native Date OBDLogic_User_GetSearchRepairSessionsRetSearchEndTime(OLUuid vehicleID);
	public native Date OBDLogic_User_GetSearchRepairSessionsRetUpdateTime(OLUuid vehicleID);
	public native int  OBDLogic_User_GetSearchRepairSessionsRetRecordCnt(OLUuid vehicleID);
	public native OLSPRepairSession OBDLogic_User_GetSearchRepairSessionsRetRecordByIdx(OLUuid vehicleID, int idx);
	
	public native boolean OBDLogic_User_CommitRepairSession(OLSPRepairSession sess, OLUuid vehicleID, int option);

	// 救援预约操作
	public native boolean OBDLogic_User_SearchSuccorSessionsBegin(OLUuid vehicleID, 
            int option, Date beginTime, Date endTime, int count);    
	/**
	 * The succor search mirrors the maintain search; its completion code is
	 * MSG_onSearchSPSuccorSessionsFinished, and MSG_onSuccorSessionCommitFinished follows a
	 * commit.
	 */
	public native boolean OBDLogic_User_SearchSuccorSessionsNext(OLUuid vehicleID);
	public native boolean OBDLogic_User_SearchSuccorSessionsEnd(OLUuid vehicleID);
	public native Date OBDLogic_User_GetSearchSuccorSessionsRetSearchBeginTime(OLUuid vehicleID);
	public native Date OBDLogic_User_GetSearchSuccorSessionsRetSearchEndTime(OLUuid vehicleID);
	public native Date OBDLogic_User_GetSearchSuccorSessionsRetUpdateTime(OLUuid vehicleID);
	public native int  OBDLogic_User_GetSearchSuccorSessionsRetRecordCnt(OLUuid vehicleID);
	public native OLSPSuccorSession OBDLogic_User_GetSearchSuccorSessionsRetRecordByIdx(OLUuid vehicleID, int idx);
	
	public native boolean OBDLogic_User_CommitSuccorSession(OLSPSuccorSession sess, OLUuid vehicleID, int option);
	

	//=========================================================================================
	//=========================================================================================
	
	MyMsgHandler msgHandler = new MyMsgHandler();
	/**
	 * msgHandler is built by Handler's no-argument constructor when AdapterUser is constructed, so
	 * it binds to the Looper of the constructing thread, which must have one or construction
	 * throws. postMsg itself may be called from any thread.
	 */
	public void postMsg(int msgType, long param)
	{
		// obtainMessage reuses a pooled Message and boxes param into a Long stored in msg.obj;
		// sendToTarget queues it on msgHandler's Looper, so the work runs there later rather than
		// now.
		msgHandler.obtainMessage(msgType, param).sendToTarget();
	}

	/**
	 * Static, so it holds no reference to an AdapterUser; it reaches its collaborators through
	 * JniCtrlLayer.Create() and OLMgrCtrl.GetCtrl() each time.
	 */
	static class MyMsgHandler extends Handler
	{
		MyMsgHandler() { }
		
		@Override
	    public void handleMessage(Message msg)
	    {
			// Looked up on every message rather than cached, so each message uses whatever
			// AdapterGlobal the JniCtrlLayer returned by Create() holds at that moment.
			AdapterGlobal mAdapterGlobal = JniCtrlLayer.Create().mAdapterGlobal;
			
			// Every case follows three steps: create an empty delegate object, have AdapterGlobal
			// parse the handle into it, then forward it to the user manager. A code that no case
			// matches is ignored.
			switch (msg.what)
			{
			case MSG_onPasswordUpdateFinished:
				{
					OLDelegateMsg dmsg = new OLDelegateMsg();
					// (long) msg.obj unboxes the Long that postMsg stored; a message sent with any
					// other obj type would throw ClassCastException here.
					mAdapterGlobal.OBDLogic_Global_ParseDelegateMsg((long) msg.obj, dmsg); 
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgPasswordUpdateFinished(dmsg);
				}
				break;
			case MSG_onSearchSPBulletinsFinished:
				{
					OLDelegateSearchMsg dmsg = new OLDelegateSearchMsg();
					// Both this case and the picture-update case below use the search delegate
					// parser, and only the manager callback differs.
					mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, dmsg); 
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgSearchSPBulletinsFinished(dmsg);
				}
				break;
			case MSG_onSearchSPBulletinsPicUpdated:
				{
					OLDelegateSearchMsg dmsg = new OLDelegateSearchMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, dmsg); 
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgSearchSPBulletinsPicUpdated(dmsg);
				}
				break;
			case MSG_onMaintainSessionCommitFinished:
				{
					OLDelegateMsg dmsg = new OLDelegateMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateMsg((long) msg.obj, dmsg); 
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgMaintainSessionCommitFinished(dmsg);
				}
				break;
			case MSG_onRepairSessionCommitFinished:
				{
					OLDelegateMsg dmsg = new OLDelegateMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateMsg((long) msg.obj, dmsg); 
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgRepairSessionCommitFinished(dmsg);
				}
				break;
			case MSG_onSuccorSessionCommitFinished:
				{
					OLDelegateMsg dmsg = new OLDelegateMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateMsg((long) msg.obj, dmsg); 
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgSuccorSessionCommitFinished(dmsg);
				}
				break;
			case MSG_onSearchSPMaintainSessionsFinished:
				{
					OLDelegateSearchMsg dmsg = new OLDelegateSearchMsg();
					// The three SP session search results share one parse step and differ only in
					// the manager method called.
					mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, dmsg);
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgSearchSPMaintainSessionsFinished(dmsg);
				}
				break;
			case MSG_onSearchSPRepairSessionsFinished:
				{
					OLDelegateSearchMsg dmsg = new OLDelegateSearchMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, dmsg);
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgSearchSPRepairSessionsFinished(dmsg);
				}
				break;
			case MSG_onSearchSPSuccorSessionsFinished:
				{
					OLDelegateSearchMsg dmsg = new OLDelegateSearchMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((long) msg.obj, dmsg);
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgSearchSPSuccorSessionsFinished(dmsg);
				}
				break;
			case MSG_onDeviceFileOptMsg:
				{
					OLDelegateDeviceFileOptMsg dmsg = new OLDelegateDeviceFileOptMsg();
					// The file operation delegate has its own parse method and type, unlike the
					// plain and search delegates used above.
					mAdapterGlobal.OBDLogic_Global_ParseDelegateDeviceFileOptMsg((long) msg.obj, dmsg);
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgDeviceFileOptFileMsg(dmsg);
				}
				break;
			case MSG_onDeviceSoftwareUpdateStep:
				{
					OLDelegateStepMsg dmsg = new OLDelegateStepMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateStepMsg((long) msg.obj, dmsg);
					// Logs each progress ratio under the tag SoftwareUpdateStep before forwarding,
					// for example the text "40" for a ratio of 40.
					Log.d("SoftwareUpdateStep", "" + dmsg.ratio);
					OLMgrCtrl.GetCtrl().mMgrUser.procCallBackMsgDeviceSoftwareUpdateStep(dmsg);
				}
				break;
			case MSG_onDeviceSoftwareUpdateFinish:
				{
					OLDelegateMsg dmsg = new OLDelegateMsg();
					// The finish case reuses the plain delegate parser, so the manager receives an
					// OLDelegateMsg rather than a step object.
					mAdapterGlobal.OBDLogic_Global_ParseDelegateMsg((long) msg.obj, dmsg);
					OLMgrCtrl.GetCtrl().mMgrUser.procCallBackMsgDeviceSoftwareUpdateFinish(dmsg);
				}
				break;
			case MSG_User_onGPSStatusChanged:
				{
					OLDelegateStepMsg dmsg = new OLDelegateStepMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateStepMsg((long) msg.obj, dmsg);
					// GPS status travels in the ratio field of a step delegate, so a ratio of 2
					// here reaches the manager as status 2.
					int gpsStatus = dmsg.ratio;
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgGpsStatusChanged(gpsStatus);
				}
				break;
			case MSG_User_onGPSStarChanged:
				{
					OLDelegateGpsStarInfoMsg dmsg = new OLDelegateGpsStarInfoMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateGpsStarInfo((long) msg.obj, dmsg);
					// Only the gpsStarInfo field is forwarded, not the whole delegate object.
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgGpsStarInfoChanged(dmsg.gpsStarInfo);
				}
				break;
			case MSG_User_onGPSPosChanged:
				{
					OLDelegateGpsPositionInfoMsg dmsg = new OLDelegateGpsPositionInfoMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateGpsPositionInfo((long) msg.obj, dmsg);
					// As with satellite info, only the position field gpspositionInfo reaches the
					// manager.
					OLMgrCtrl.GetCtrl().mMgrUser.procCallbackMsgGpsPositionInfo(dmsg.gpspositionInfo);
				}
				break;
			case MSG_user_onDeviceDebugTestStep:{
					OLDelegateStepMsg dmsg = new OLDelegateStepMsg();
					mAdapterGlobal.OBDLogic_Global_ParseDelegateStepMsg((long) msg.obj, dmsg);
					// The step's finishRet and ratio are passed as two separate values instead of
					// the delegate object.
					OLMgrCtrl.GetCtrl().mMgrUser.proCallbackMsgDebugTestOnStep(dmsg.finishRet, dmsg.ratio);
				}
				break;
			case MSG_user_onDeviceDebugTestFinish:{
				OLDelegateMsg dmsg = new OLDelegateMsg();
				mAdapterGlobal.OBDLogic_Global_ParseDelegateMsg((long) msg.obj, dmsg);
				// Only finishRet is forwarded from the parsed delegate.
				OLMgrCtrl.GetCtrl().mMgrUser.proCallbackMsgDebugTestOnFinish(dmsg.finishRet);
			}
			default:
				break;
			}
	    }
	}
}
