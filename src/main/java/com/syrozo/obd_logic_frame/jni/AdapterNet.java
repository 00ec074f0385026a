/*
 * Moves each server request from native code onto the handler's thread and routes it by kind to
 * OLMgrNet. request() wraps the parameter object in a message. MyMsgHandler unwraps it, fetches
 * the network manager from OLMgrCtrl, and calls the one OLMgrNet method that matches reqKind,
 * passing only the parameter field for that kind. Results flow the other way through the native
 * *_OnFinished methods, which receive the request's ctx. mCurNetStatus sits apart from this path;
 * it is only stored and read through its two accessors.
 */
package com.syrozo.obd_logic_frame.jni;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_net.OLNDiagReport;
import com.syrozo.obd_logic_frame.mgr_net.OLNMyUnits;
import com.syrozo.obd_logic_frame.mgr_net.OLNSPBulletin;
import com.syrozo.obd_logic_frame.mgr_net.OLNSPGroup;
import com.syrozo.obd_logic_frame.mgr_net.OLNSPMaintainSession;
import com.syrozo.obd_logic_frame.mgr_net.OLNSPRepairSession;
import com.syrozo.obd_logic_frame.mgr_net.OLNSPSuccorSession;
import com.syrozo.obd_logic_frame.mgr_net.OLNTourInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNUnitIdx;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleDevice;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLMgrNet;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncsParam;

/**
 * JNI bridge for the server requests of the native library. The native side hands each request to
 * request(); OLMgrNet performs it over HTTP and reports back through the matching *_OnFinished
 * native, passing the request's ctx unchanged.
 */
public class AdapterNet {

	/**
	 * Network status as ServiceObd last reported it: 0 none, 1 mobile or other, 2 Wi-Fi.
	 */
	private int mCurNetStatus = 0;

	/**
	 * Returns the last value given to setCurNetStatus, or 0 if it was never called.
	 */
	public int getCurNetStatus() {
		return mCurNetStatus;
	}

	/**
	 * The value is stored as given with no range check, so any int passes through to
	 * getCurNetStatus.
	 */
	public void setCurNetStatus(int status) {
		mCurNetStatus = status;
	}

	/**
	 * This is the only message kind the handler acts on; a message with any other what is ignored.
	 */
	static final int Msg_onRequest = 1;

	/**
	 * As in the other adapters, the handler binds to the Looper of the constructing thread, so
	 * every request reaches OLMgrNet on that thread whichever thread the native side called from.
	 */
	MyMsgHandler msgHandler = new MyMsgHandler();

	/**
	 * Called by the native side with one request; reqKind selects the param field that is set.
	 */
	public void request(OLNReqFuncsParam funcsParam) {
		// The parameter object itself, not a copy, is carried in msg.obj. The native side must
		// therefore leave it unchanged until the handler has run on the Looper thread.
		msgHandler.obtainMessage(Msg_onRequest, funcsParam).sendToTarget();
	}

	/**
	 * The class is static, so it holds no reference to its AdapterNet and reaches the network
	 * manager through OLMgrCtrl instead.
	 */
	static class MyMsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != Msg_onRequest)
				return;

			// This cast matches what request() stored; Msg_onRequest messages carry nothing else
			// in obj.
			OLNReqFuncsParam funcsParam = (OLNReqFuncsParam) msg.obj;
			// The manager is read again for each message, so a request queued during start-up or
			// shutdown sees the manager as it is when dispatched, not as it was when queued.
			OLMgrNet mgrNet = OLMgrCtrl.GetCtrl().mMgrNet;
			// Requests that come before the managers exist, or after they are gone, are dropped.
			if (mgrNet == null)
				return;

			// Each case reads only the parameter field for its own kind, and every other field in
			// funcsParam is ignored. Filling a field that does not match reqKind therefore has no
			// effect.
			switch (funcsParam.reqKind) {
				case OLNReqFuncsParam.REQ_KIND_UserRegister:
					mgrNet.UserRegister(funcsParam.paramUserReg);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserLogin:
					mgrNet.UserLogin(funcsParam.paramUserLogin);
					break;
				// The kind constant is UserLogin3rd, while the OLMgrNet method is User3rdLogin;
				// both names must be kept as they are.
				case OLNReqFuncsParam.REQ_KIND_UserLogin3rd:
					mgrNet.User3rdLogin(funcsParam.paramUserLogin3rd);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserLogoff:
					mgrNet.UserLogoff(funcsParam.paramUserLogoff);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserUpdatePW:
					mgrNet.UserUpdatePW(funcsParam.paramUserUpdatePW);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserUpdateUserSecdaryInfo:
					mgrNet.UserUpdateUserSecdaryInfo(funcsParam.paramUserUpdateUserSecdaryInfo);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserUpdateUserPortrait:
					// This parameter field is spelled with a capital P, unlike its neighbours.
					mgrNet.UserUpdateUserPortrait(funcsParam.ParamUserUpdateUserPortrait);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserGetUserPortrait:
					mgrNet.UserGetUserPortrait(funcsParam.paramUserGetUserPortrait);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserGetVehiclePortrait:
					mgrNet.UserGetVehiclePortrait(funcsParam.paramUserGetVehiclePortrait);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleBaseInfo:
					mgrNet.UserUpdateVehicleBaseInfo(funcsParam.paramUserUpdateVehicleBaseInfo);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserUpdateVehiclePortrait:
					mgrNet.UserUpdateVehiclePortrait(funcsParam.paramUserUpdateVehiclePortrait);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserDelVehicle:
					mgrNet.UserDelVehicle(funcsParam.paramUserDelVehicle);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserAddVehicle:
					mgrNet.UserAddVehicle(funcsParam.paramUserAddVehicle);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleMaintainInfo:
					mgrNet.UserUpdateVehicleMaintainInfo(funcsParam.paramUserUpdateVehicleMaintainInfo);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleDynaInfo:
					mgrNet.UserUpdateVehicleDynaInfo(funcsParam.paramUserUpdateVehicleDynaInfo);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleDeviceInfo:
					mgrNet.UserUpdateVehicleDeviceInfo(funcsParam.paramUserUpdateVehicleDeviceInfo);
					break;
				case OLNReqFuncsParam.REQ_KIND_UserSyncUserInfo:
					mgrNet.UserSyncUserInfo(funcsParam.paramUserSyncUserInfo);
					break;
				case OLNReqFuncsParam.REQ_KIND_SampleUploadSample:
					mgrNet.SampleUploadSample(funcsParam.paramSampleUploadSample);
					break;
				case OLNReqFuncsParam.REQ_KIND_SampleSearchSamples:
					mgrNet.SampleSearchSamples(funcsParam.paramSampleSearchSamples);
					break;
				case OLNReqFuncsParam.REQ_KIND_DiagUploadReport:
					mgrNet.DiagUploadReport(funcsParam.paramDiagUploadReport);
					break;
				case OLNReqFuncsParam.REQ_KIND_GroupCommitMaintainSession:
					mgrNet.GroupCommitMaintainSession(funcsParam.paramGroupCommitMaintainSession);
					break;
				case OLNReqFuncsParam.REQ_KIND_GroupCommitRepairSession:
					mgrNet.GroupCommitRepairSession(funcsParam.paramGroupCommitRepairSession);
					break;
				case OLNReqFuncsParam.REQ_KIND_GroupCommitSuccorSession:
					mgrNet.GroupCommitSuccorSession(funcsParam.paramGroupCommitSuccorSession);
					break;
				case OLNReqFuncsParam.REQ_KIND_GroupQueryMaintainSessions:
					mgrNet.GroupQueryMaintainSessions(funcsParam.paramGroupQueryMaintainSessions);
					break;
				case OLNReqFuncsParam.REQ_KIND_GroupQueryRepairSessions:
					mgrNet.GroupQueryRepairSessions(funcsParam.paramGroupQueryRepairSessions);
					break;
				case OLNReqFuncsParam.REQ_KIND_GroupQuerySuccorSessions:
					mgrNet.GroupQuerySuccorSessions(funcsParam.paramGroupQuerySuccorSessions);
					break;
				case OLNReqFuncsParam.REQ_KIND_NotifyGetNotify:
					mgrNet.NotifyGetNotify(funcsParam.paramNotifyGetNotify);
					break;
				case OLNReqFuncsParam.REQ_KIND_NotifyDownloadPic:
					mgrNet.NotifyDownloadPic(funcsParam.paramNotifyDownloadPic);
					break;
				case OLNReqFuncsParam.REQ_KIND_SearchDeviceVersion:
					mgrNet.SearchDeviceVersion(funcsParam.paramSearchDeviceVersion);
					break;
				case OLNReqFuncsParam.REQ_KIND_DownloadDeviceSoftware:
					mgrNet.DownloadDeviceSoftware(funcsParam.paramDownloadDeviceSoftware);
					break;
				// The kind constant DiagUpdateLoadSession routes to DiagUploadCheckSession, using
				// paramDiagUploadCheckSession.
				case OLNReqFuncsParam.REQ_KIND_DiagUpdateLoadSession:
					mgrNet.DiagUploadCheckSession(funcsParam.paramDiagUploadCheckSession);
					break;
				// Any reqKind without a case is logged under the tag vehiclemgr and dropped;
				// OLMgrNet is not called, so this handler starts no request for it.
				default:
					Log.i("vehiclemgr", "AdapterNet request kind not handled: " + funcsParam.reqKind);
					break;
			}
		}
	}

	/**
	 * The native library binds these methods by exact name and signature. Renaming one, or
	 * changing a parameter type or order, needs the same change on the native side, or the call
	 * fails to link at run time.
	 */
	public native void OBDLogicNetDiagDownloadMyUnits_OnFinished(long ctx, int rc, OLNMyUnits data);
	public native void OBDLogicNetDiagDownloadReport_OnFinished(long ctx, int rc);
	public native void OBDLogicNetDiagDownloadUnitPic_OnFinished(long ctx, int rc);
	public native void OBDLogicNetDiagDownloadUnit_OnFinished(long ctx, int rc);
	public native void OBDLogicNetDiagGetMyUnitsSyncTime_OnFinished(long ctx, int rc, int timeRet);
	/**
	 * Search completions return a count, a start index and the array of entries for that page.
	 */
	public native void OBDLogicNetDiagSearchReports_OnFinished(long ctx, int rc, int dataCount, int startIdx, OLNDiagReport[] data);
	public native void OBDLogicNetDiagSearchUnit_OnFinished(long ctx, int rc, int dataCount, int startIdx, OLNUnitIdx[] data);
	public native void OBDLogicNetDiagUploadCheckSession_OnFinished(long ctx, int rc);
	/**
	 * _OnSteped reports the ratio of an upload still in progress, and _OnFinished closes the same
	 * ctx.
	 */
	public native void OBDLogicNetDiagUploadCheckSession_OnSteped(long ctx, int ratio);
	public native void OBDLogicNetDiagUploadMyUnitPic_OnFinished(long ctx, int rc, String url);
	public native void OBDLogicNetDiagUploadMyUnits_OnFinished(long ctx, int rc, int apiVersion);
	public native void OBDLogicNetDiagUploadReport_OnFinished(long ctx, int rc);
	public native void OBDLogicNetGroupCommitMaintainSession_OnFinished(long ctx, int rc);
	public native void OBDLogicNetGroupCommitRepairSession_OnFinished(long ctx, int rc);
	public native void OBDLogicNetGroupCommitSuccorSession_OnFinished(long ctx, int rc);
	public native void OBDLogicNetGroupDownloadBulletinPic_OnFinished(long ctx, int rc);
	public native void OBDLogicNetGroupDownloadLogo_OnFinished(long ctx, int rc);
	public native void OBDLogicNetGroupDownloadMemberPhoto_OnFinished(long ctx, int rc);
	public native void OBDLogicNetGroupGetBulletins_OnFinished(long ctx, int rc, int totalCount, int startPos, OLNSPBulletin[] bulletins);
	public native void OBDLogicNetGroupQueryMaintainSessions_OnFinished(long ctx, int rc, int totalCount, int startPos, OLNSPMaintainSession[] spMaintainSessions);
	public native void OBDLogicNetGroupQueryRepairSessions_OnFinished(long ctx, int rc, int totalCount, int startPos, OLNSPRepairSession[] spRepairSessions);
	public native void OBDLogicNetGroupQuerySuccorSessions_OnFinished(long ctx, int rc, int totalCount, int startPos, OLNSPSuccorSession[] spSuccorSessions);
	public native void OBDLogicNetGroupSearchMyGroups_OnFinished(long ctx, int rc, OLNSPGroup mygroup);
	public native void OBDLogicNetMBDownLoadSkin_OnFinished(long ctx, int rc);
	public native void OBDLogicNetMBDownloadMyUnits_OnFinished(long ctx, int rc, OLNMyUnits data);
	public native void OBDLogicNetMBDownloadSkinPic_OnFinished(long ctx, int rc);
	public native void OBDLogicNetMBDownloadUnitPic_OnFinished(long ctx, int rc);
	public native void OBDLogicNetMBDownloadUnit_OnFinished(long ctx, int rc);
	public native void OBDLogicNetMBGetMyUnitsSyncTime_OnFinished(long ctx, int rc, int timeRet);
	public native void OBDLogicNetMBSearchSkin_OnFinished(long ctx, int rc, int totalCount, int startIdx, OLNUnitIdx[] unitIdxs);
	public native void OBDLogicNetMBSearchUnit_OnFinished(long ctx, int rc, int totalCount, int startIdx, OLNUnitIdx[] unitIdxs);
	public native void OBDLogicNetMBUploadMyUnitPic_OnFinished(long ctx, int rc, String dataJsonCmp);
	public native void OBDLogicNetMBUploadMyUnits_OnFinished(long ctx, int rc, int apiVersion);
	public native void OBDLogicNetSampleDownloadSample_OnFinished(long ctx, int rc);
	public native void OBDLogicNetSampleSearchSamples_OnFinished(long ctx, int rc, int totalCount, OLNTourInfo[] infoList);
	public native void OBDLogicNetSampleUploadSample_OnFinished(long ctx, int rc);
	public native void OBDLogicNetStatGetFuelSamples_OnFinished(long ctx, int rc, float avgFuel, float totalFuel);
	public native void OBDLogicNetStatGetTourSamples_OnFinished(long ctx, int rc);
	/**
	 * Completions of user and vehicle changes also hand back the encourage status object and an
	 * int update time, next to the changed record.
	 */
	public native void OBDLogicNetUserAddVehicle_OnFinished(long ctx, int rc, OLNVehicleDevice device, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetUserDelVehicle_OnFinished(long ctx, int rc, int updateTime);
	public native void OBDLogicNetUserGetUserPortrait_OnFinished(long ctx, int rc);
	public native void OBDLogicNetUserGetVehiclePortrait_OnFinished(long ctx, int rc);
	public native void OBDLogicNetUserLogin_OnFinished(long ctx, int rc, OLNUserSecondaryInfo secondaryInfo, OLNVehicleInfo[] retVehicleInfos, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetUserLogoff_OnFinished(long ctx, int rc);
	/**
	 * Unlike its neighbours, this name has no underscore before OnFinished, and the native binding
	 * uses it exactly as spelled.
	 */
	public native void OBDLogicNetUserRegisterOnFinished(long ctx, int rc, OLNVehicleDevice[] retDeviceInfos, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetUserSyncUserInfo_OnFinished(long ctx, int rc, OLNVehicleDevice[] resVehicleDevices, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetUserUpdatePW_OnFinished(long ctx, int rc);
	public native void OBDLogicNetUserUpdateUserPortrait_OnFinished(long ctx, int rc, String imagURL, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetUserUpdateUserSecdaryInfo_OnFinished(long ctx, int rc, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetUserUpdateVehicleBaseInfo_OnFinished(long ctx, int rc, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetUserUpdateVehicleDeviceInfo_OnFinished(long ctx, int rc, OLNVehicleDevice device, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetUserUpdateVehicleDynaInfo_OnFinished(long ctx, int rc, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetUserUpdateVehicleMaintainInfo_OnFinished(long ctx, int rc, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetUserUpdateVehiclePortrait_OnFinished(long ctx, int rc, String resPortraitName, OLNUserEncourageStatusInfo status, int updateTime);
	public native void OBDLogicNetWarnDownloadMyUnits_OnFinished(long ctx, int rc, OLNMyUnits myUnits);
	public native void OBDLogicNetWarnDownloadUnitPic_OnFinished(long ctx, int rc);
	public native void OBDLogicNetWarnDownloadUnit_OnFinished(long ctx, int rc);
	public native void OBDLogicNetWarnGetMyUnitsSyncTime_OnFinished(long ctx, int rc, int timestamp);
	public native void OBDLogicNetWarnSearchUnit_OnFinished(long ctx, int rc, int knownCount, int startIdx, OLNUnitIdx[] units);
	public native void OBDLogicNetWarnUploadMyUnitPic_OnFinished(long ctx, int rc, String url);
	public native void OBDLogicNetWarnUploadMyUnits_OnFinished(long ctx, int rc, int ts);
}
