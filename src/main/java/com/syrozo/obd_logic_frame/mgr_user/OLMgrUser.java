/*
 * Wraps the native user adapter taken in Init and exposes account, vehicle selection and
 * connection, service-point search and commit, device debug, GPS watch, device-file sync and
 * software-update calls to Java callers, then routes native callback messages back to the
 * delegates those calls stored. Almost every call first checks mIsPrepareUninit and returns false,
 * 0, null or -24 instead of reaching native code. Asynchronous calls store a delegate, bump a
 * per-operation counter and pass it to native code as an action id. The matching procCallbackMsg
 * method forwards a message only when its actionId equals the current counter, so messages from
 * superseded or ended operations are dropped. Password retrieval goes through the network manager
 * rather than the native adapter, and inner callback classes report to a shared IOLDelegateBack.
 */
package com.syrozo.obd_logic_frame.mgr_user;

import android.content.Context;
import android.util.Log;

import com.telsano.data.Contact;
import com.telsano.data.EncodedEntry;
import com.telsano.data.Message2;
import com.telsano.http.ApiError;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.IODeviceDebugTestDelegate;
import com.syrozo.obd_logic_frame.IOLDelegate;
import com.syrozo.obd_logic_frame.IOLDelegateBack;
import com.syrozo.obd_logic_frame.IOLDeviceFileOptDelegate;
import com.syrozo.obd_logic_frame.IOLDeviceGpsWatchDelegate;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.IOLStepDelegate;
import com.syrozo.obd_logic_frame.OLDelegateDeviceFileOptMsg;
import com.syrozo.obd_logic_frame.OLDelegateMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLDelegateStepMsg;
import com.syrozo.obd_logic_frame.OLGpsPositionInfo;
import com.syrozo.obd_logic_frame.OLGpsStarInfo;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterUser;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.OLMgrNet;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserRetrievePW;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserRetrievePWByCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The expected lifecycle is Init, then any calls, then prepareUninit, then Uninit. prepareUninit
 * makes the guarded methods stop touching native code before Uninit drops the adapter reference.
 */
public class OLMgrUser implements IOLMgr{
	private static String LOG_FILTER = "OLMgrNet";
	/**
	 * Every query and command forwards to this adapter, and none of them checks it for null. Init
	 * must therefore have run before any method other than the lifecycle ones.
	 */
	private AdapterUser mJniAdapterUser = null;
	
	@Override
	public boolean Init(Context context){
		mJniAdapterUser = JniCtrlLayer.Create().mAdapterUser;
		return true;
	}
	@Override
	public boolean Uninit(){
		mJniAdapterUser = null;
		return true;
	}
	
	@Override
	public boolean memoryWarning() {
		return true;
	}
	
	/**
	 * Only prepareUninit assigns this flag, and nothing here sets it back to false. Once it is
	 * set, the manager stays in its neutral-return mode for the rest of its life.
	 */
	private boolean mIsPrepareUninit = false;
	
	@Override
	public void prepareUninit(){
		mIsPrepareUninit = true;
	}
	
	/**
	 * Fills the caller's object through native code. When uninit is pending, it returns false
	 * without touching the object, so callers should check the result before reading the fields.
	 */
	public boolean GetSecondaryInfo(OLUserSecondaryInfo secondaryInfo){
		if(mIsPrepareUninit)
			return false;
		return mJniAdapterUser.OBDLogic_User_GetSecondaryInfo(secondaryInfo);
	}
	public boolean SetSecondaryInfo(OLUserSecondaryInfo secondaryInfo){
		if(mIsPrepareUninit)
			return false;
		return mJniAdapterUser.OBDLogic_User_SetSecondaryInfo(secondaryInfo);
	}
	public boolean GetStatInfo(OLUserStatusInfo statusInfo){
		if(mIsPrepareUninit)
			return false;
		return mJniAdapterUser.OBDLogic_User_GetStatInfo(statusInfo);
	}
	public boolean GetOBDLogic_User_IsMOBDUser(){
		if(mIsPrepareUninit)
			return false;
		return mJniAdapterUser.OBDLogic_User_IsMOBDUser();
	}
	public boolean GetOBDLogic_User_IsOfficialDeviceUser(){
		if(mIsPrepareUninit)
			return false;
		return mJniAdapterUser.OBDLogic_User_IsOfficialDeviceUser();
	}	
	
	/**
	 * This delegate and id pair belong to the single pending password change. The counter starts
	 * at 1 and is incremented before each request, so the first request carries id 2 and the next
	 * carries 3.
	 */
	IOLDelegate mPasswordUpdateDelegate = null;
	int mPasswordUpdateId = 1;
	/**
	 * Returns the native result code. While uninit is pending it returns -24 directly, without
	 * storing the delegate or changing the id.
	 */
	public int ModifyPassword(String oldPassword, String newPassword, IOLDelegate pwdDlgt){
		if(mIsPrepareUninit)
			return -24;
		
		mPasswordUpdateDelegate = pwdDlgt;
		++mPasswordUpdateId;		
		int nRet = mJniAdapterUser.OBDLogic_User_ModifyPassword(oldPassword, newPassword, mPasswordUpdateId);	
		// A native -24 drops the stored delegate, the same code this method returns for a pending
		// uninit. Any other code keeps the delegate until procCallbackMsgPasswordUpdateFinished
		// sees the matching id.
		if (nRet == -24) {
			mPasswordUpdateDelegate = null;
		}
		return nRet;
	}
	
	public OLLastWarningInfo getLastWarningInfo(OLVehicleDeviceInfo pDevInfoSrc){
		return mJniAdapterUser.OBDLogic_User_GetLastWarningInfo(pDevInfoSrc);
	}
	
	/**
	 * Callers pair this count with GetVehicleInfoByIdx. During uninit it reports 0, so a loop over
	 * the indexes runs no iterations.
	 */
	public int GetVehicleCount(){
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_GetVehicleCount();
	}
	
	public boolean  GetTFCardIsVaild(){
		return mJniAdapterUser.OBDLogic_User_DeviceTestTFCard();
	}
	
	public boolean GetVehicleInfoByIdx(int nIdx, OLVehicleInfo vehicleInfo){
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_GetVehicleInfoByIdx(nIdx, vehicleInfo);
	}
	public boolean GetVehicleInfoById(OLUuid uuidVehicle, OLVehicleInfo vehicleInfo){
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_GetVehicleInfoById(uuidVehicle, vehicleInfo);
	}
	public int GetVehicleIdx(OLUuid uuidVehicle){
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_GetVehicleIdx(uuidVehicle);
	}
	public boolean AddVehicle(OLVehicleInfo vehicleInfo){
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_AddVehicle(vehicleInfo);
	}
	public boolean DelVehicle(OLUuid uuidVehicle){
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_DelVehicle(uuidVehicle);
	}
	public boolean ModifyVehicleBaseInfo(OLUuid uuidVehicle, OLVehicleBaseInfo vehicleBaseInfo){
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_ModifyVehicleBaseInfo(uuidVehicle, vehicleBaseInfo);
	}
	public boolean ModifyVehicleDynaInfo(OLUuid uuidVehicle, OLVehicleDynaInfo vehicleDynaInfo){
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_ModifyVehicleDynaInfo(uuidVehicle, vehicleDynaInfo);
	}
	public boolean ModifyVehicleMaintainInfo(OLUuid uuidVehicle, OLVehicleMaintainInfo vehicleMaintainInfo){
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_ModifyVehicleMaintainInfo(uuidVehicle, vehicleMaintainInfo);
	}
	public boolean ModifyVehicleDeviceInfo(OLUuid uuidVehicle, OLVehicleDeviceInfo vehicleDeviceInfo){
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_ModifyVehicleDeviceInfo(uuidVehicle, vehicleDeviceInfo);
	}
	/**
	 * Sends NotifyVehicleSelChanged only when the native selection succeeds and the new id differs
	 * from the previous one. For example, selecting vehicle A twice in a row notifies only the
	 * first time.
	 */
	public boolean SelCurVehicle(OLUuid uuidVehicle){
		if(mIsPrepareUninit)
			return false;
		// The old selection must be read before the native call. Reading it afterwards would
		// always see the new vehicle and suppress the notification.
		OLUuid oldUuid = GetCurSelVehicle();
		boolean bRet = mJniAdapterUser.OBDLogic_User_SelCurVehicle(uuidVehicle);
		if(bRet && uuidVehicle.IsEqual(oldUuid) == false)
			OLMgrCtrl.GetCtrl().NotifyVehicleSelChanged();
		return bRet;
	}
	
	public OLUuid GetCurSelVehicle(){
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetCurSelVehicle();
	}
	public boolean IsCurVehicle(OLUuid uuidVehicle){
		// Compares the native current selection against the argument, so the result changes as
		// soon as SelCurVehicle succeeds.
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_GetCurSelVehicle().IsEqual(uuidVehicle);
	}
	
	
	//--------------------------------------------step handle---------------
	private List<IOLStepDelegate> mStepDelegates = new ArrayList<IOLStepDelegate>();
	/**
	 * Registers a listener for software-update progress and finish. The contains check uses
	 * equals, so adding the same delegate twice still yields one notification per event.
	 */
	public void addIOLStepDelegate(IOLStepDelegate para){
		if(!mStepDelegates.contains(para)){
			mStepDelegates.add(para);
		}
	}
	public void removeIOLStepDelegate(IOLStepDelegate para){
		mStepDelegates.remove(para);
	}
	
	/**
	 * Runs the native connect synchronously and brackets it with two log lines under the
	 * BLUETOOTH_CONNECT tag, so the elapsed time shows in the log. With the "SSSS" pattern,
	 * milliseconds are zero-padded to four digits; for example, 12 ms prints as 0012.
	 */
	public boolean ConnectVehicle(){
		if(mIsPrepareUninit)
			return false;
		SimpleDateFormat format=new SimpleDateFormat("HH:mm:ss.SSSS");
		Log.i("BLUETOOTH_CONNECT",  "jni connect begin:" + format.format(new Date()));	
		boolean bResult = mJniAdapterUser.OBDLogic_User_ConnectVehicle();
		Log.i("BLUETOOTH_CONNECT",  "jni connect finish:" + format.format(new Date()));	
		return bResult;
	}
	/**
	 * The order of steps matters. First the Bluetooth manager's force-exit flag is raised. If the
	 * Bluetooth setting is on, Bluetooth is put in manual mode and disabled. Then the native
	 * disconnect runs, and afterwards Bluetooth is re-enabled and manual mode is lifted. The
	 * force-exit flag is cleared last.
	 */
	public boolean DisconnectVehicle(){
		if(mIsPrepareUninit)
			return false;
		Log.i(LOG_FILTER, "DisconnectVehicle begin ");
		OLMgrCtrl.GetCtrl().mMgrBluetooth.setForceExit(true);
		if (OLMgrCtrl.GetCtrl().SettingIsBluetoothOpen()) {
			OLMgrCtrl.GetCtrl().mMgrBluetooth.bluetoothForceManal(true);
			OLMgrCtrl.GetCtrl().mMgrBluetooth.bluetoothDisable();
		}
		Log.i(LOG_FILTER, "DisconnectVehicle 0 ");
		boolean bResult = mJniAdapterUser.OBDLogic_User_DisconnectVehicle();
		SimpleDateFormat format=new SimpleDateFormat("HH:mm:ss.SSSS");
		Log.i("BLUETOOTH_CONNECT", "jni disconnect finish:" + format.format(new Date()));
		Log.i(LOG_FILTER, "DisconnectVehicle 1 :" + bResult);
		if(OLMgrCtrl.GetCtrl().SettingIsBluetoothOpen()) {
			OLMgrCtrl.GetCtrl().mMgrBluetooth.bluetoothEnable();
			OLMgrCtrl.GetCtrl().mMgrBluetooth.bluetoothForceManal(false);
		}
		Log.i(LOG_FILTER, "DisconnectVehicle 2 ");
		// The vehicle is marked idle only when the native disconnect reported success. Any
		// exception from that step is swallowed, so the final setForceExit(false) still runs.
		if(bResult) {
			try {
				OLMgrCtrl.GetCtrl().SetVehicleIdle();
			} catch(Exception e) {
			}
		}
		Log.i(LOG_FILTER, "DisconnectVehicle 3");
		OLMgrCtrl.GetCtrl().mMgrBluetooth.setForceExit(false);
		Log.i(LOG_FILTER, "DisconnectVehicle end");
		return bResult;
	}
	public boolean IsConnectVehicle(){
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_IsConnectVehicle();
	}
	/**
	 * Reports a connection only for the currently selected vehicle. For any other id it returns
	 * false without asking native code about the connection.
	 */
	public boolean IsConnectVehicle(OLUuid uuidVehicle){
		if(mIsPrepareUninit)
			return false;
		OLUuid curUuid = mJniAdapterUser.OBDLogic_User_GetCurSelVehicle();
		if(curUuid.IsEqual(uuidVehicle)){
			return mJniAdapterUser.OBDLogic_User_IsConnectVehicle();
		}
		
		return false;
	}
	/**
	 * This overload fills a caller-supplied status object. The int overload below returns a status
	 * flag instead, and it returns 0 while uninit is pending.
	 */
	public void GetVehicleConnectStatus(OLUuid uuidVehicle, OLConnectStatusContent pContentRet){
		if(mIsPrepareUninit)
			return;
		mJniAdapterUser.OBDLogic_User_GetVehicleConnectStatus(uuidVehicle, pContentRet);
	}
	public int GetVehicleConnectStatus(OLUuid uuidVehicle) {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_GetVehicleConnectStatusFlag(uuidVehicle);
	}
	public int GetCurVehicleConnectStatus() {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_GetCurVehicleConnectStatusFlag();
	}
	public boolean BTDeviceIsOpened() {
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_BTDeviceIsOpened();
	}
	public boolean IsVehicleLimited(OLUuid uuidVehicle) {
		if(!mIsPrepareUninit)
			return false;
		return false;
	}
	public boolean IsCurVehicleLimited() {
		return false;
	}
	
	/**
	 * Reports the result of the retrieve-password request to ioBack. Here getSuccess() is what
	 * marks success. On success the Message2 data is passed on with code 0. Otherwise the code is
	 * -21 when the network is down and -1 when it is up, together with the API error message if
	 * there is one. An exception while reading the response maps to the same two codes with no
	 * data.
	 */
	public class UserRetrievePWCB extends OLMgrNet.WebBaseCB<Contact, Message2>{

		@Override
		public void completed(HttpResult<Contact, Message2> response) {
			// While uninit is pending, the response is discarded and ioBack is never called, so
			// the requester receives no result at all.
			if(mIsPrepareUninit)			
				return;
			int retCode = 0;
			String message = "";
			Message2 msg2 = null;
			try{
				String sResult = response.getSuccess() ? "Ok" : "Fail";
				Log.i(LOG_FILTER, "UserRetrievePWCB completed " + sResult);
				if (response.getSuccess()) {// ok
					msg2 = response.getData();
				} else {// fail
					ApiError error = response.getApiError();
					if (error != null) {
						message = error.getMessage().toString();
					}
					Log.i(LOG_FILTER, "UserRegister error " + message);
					// -21 when the network is not connected, -1 otherwise
					if (!OLMgrNet.isNetworkConnected()) {
						retCode = -21;
					} else {
						retCode = -1;
					}
				}
			} catch (Exception e) {
				// Covers failures while reading the response, including a null message inside
				// ApiError. The code is picked by the same network test as the failure branch, and
				// the message stays empty.
				retCode = OLMgrNet.isNetworkConnected() ? -1 : -21;
				e.printStackTrace();
			}

			// On success, the code stays 0 and the message stays empty, and msg2 carries the
			// response data.
			ioBack.OnFinished(retCode, message, msg2);
		}
		
	}
	/**
	 * Handles the reply to the verification-code password reset. The result goes to ioBack with
	 * code 0 on success, or with -21 or -1 depending on network state on failure, and the data
	 * argument is always null.
	 */
	public class UserRetrievePWByCodeCB extends OLMgrNet.WebBaseCB<EncodedEntry, Void>{

		@Override
		public void completed(HttpResult<EncodedEntry, Void> response) {
			if(mIsPrepareUninit)
				return;
			int retCode = 0;
			String message = "";
			try {
				String sResult = response.getSuccess() ? "Ok" : "Fail";
				Log.i(LOG_FILTER, "UserRetrievePWCB completed " + sResult);
				// A successful reply carries no payload here. Leaving this branch empty reports
				// code 0 with an empty message.
				if (response.getSuccess()) {// ok

				} else {// fail
					ApiError error = response.getApiError();
					if (error != null) {
						// The error text is parsed as JSON, and the "model.vcode.code" entry under
						// "modelState" is pulled out with its bracket-and-quote wrapper stripped.
						// For example, an entry of ["abc"] becomes abc.
						message = error.toString();
						try {
							JSONObject errArray = new JSONObject(message).getJSONObject("modelState");
							message = errArray.getString("model.vcode.code");
							message = message.replace("[\"", "");
							message = message.replace("\"]", "");
						} catch (Exception e) {
						}

					}
					Log.i(LOG_FILTER, "UserRegister error " + message);
					// -21 when the network is not connected, -1 otherwise
					if (!OLMgrNet.isNetworkConnected()) {
						retCode = -21;
					} else {
						retCode = -1;
					}
				}
			} catch (Exception e) {
				retCode = OLMgrNet.isNetworkConnected() ? -1 : -21;
				e.printStackTrace();
			}
			ioBack.OnFinished(retCode, message, null);
		}
		
	}
	/**
	 * These callback instances are replaced on every request. Only the reference to the latest
	 * callback of each kind is kept.
	 */
	private UserRetrievePWCB vcodeCB;
	private UserRetrievePWByCodeCB vcodeBycodeCB;
	/**
	 * Holds the delegate of the most recent retrieve request of either kind. Both callback classes
	 * report to whatever it holds when their response arrives, not to the delegate that was
	 * current when their request started.
	 */
	private IOLDelegateBack ioBack;

	/**
	 * Sends the logon name and mobile number through the network manager. While uninit is pending
	 * it returns without sending anything, and back is never called.
	 */
	public void UserRetrievePW(String logonName, String mobile, IOLDelegateBack back){
		if(mIsPrepareUninit)
			return;
		OLNReqFuncParamUserRetrievePW pw = new OLNReqFuncParamUserRetrievePW();
		pw.logonName = logonName;
		pw.mobile = mobile;
		this.vcodeCB = new UserRetrievePWCB();
		this.ioBack = back;
		OLMgrCtrl.GetCtrl().mMgrNet.UserRetrievePW(pw, vcodeCB);
	}
	/**
	 * Takes a Message2 as vcode, the same type UserRetrievePWCB hands to ioBack on success, and
	 * sends it with the new password.
	 */
	public void UserRetrievePWByCode(String logonName, String newPassword, Message2 vcode, IOLDelegateBack back){
		if(mIsPrepareUninit)
			return;
		OLNReqFuncParamUserRetrievePWByCode byCode = new OLNReqFuncParamUserRetrievePWByCode();
		byCode.logonName = logonName;
		byCode.password = newPassword;
		byCode.vcode = vcode;
		this.vcodeBycodeCB = new UserRetrievePWByCodeCB();
		this.ioBack = back;
		OLMgrCtrl.GetCtrl().mMgrNet.UserRetrievePWByCode(byCode, vcodeBycodeCB);
	}
	
	public boolean IsVehicleMOBD(OLUuid uuidVehicle) {
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_IsVehicleMOBD(uuidVehicle);
	}
	
	public boolean IsCurVehicleMOBD() {
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_IsCurVehicleMOBD();
	}
	
	//-----------------------服务站--------------
	public boolean HasSPByVehicle(OLUuid uuidVehicle) {
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_HasSPByVehicle(uuidVehicle);
	}
	public boolean GetSP(OLUuid vehicle, OLSPGroup spGroup) {
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_GetSP(vehicle, spGroup);
	}
	
	/**
	 * Tracks the one active bulletin search. A non-null delegate means a search is open, and the
	 * id tags its callback messages.
	 */
	IOLSearchDelegate mSearchSPBulletinsDelegate = null;
	int mSearchSPBulletinsId = 1;
	public boolean SearchBulletinsBegin(OLUuid uuidVehicle, int nCond, 
			Date beginTime, Date endTime, IOLSearchDelegate searchDelegate) {
		if(mIsPrepareUninit)
			return false;	
		
		// Only one bulletin search may be open at a time. A second Begin fails until
		// SearchBulletinsEnd succeeds.
		if(mSearchSPBulletinsDelegate != null)
			return false;
		mSearchSPBulletinsDelegate = searchDelegate;
		++mSearchSPBulletinsId;
		boolean bR = mJniAdapterUser.OBDLogic_User_SearchBulletinsBegin(
				uuidVehicle, nCond, beginTime, endTime, mSearchSPBulletinsId);
		// On a native failure the delegate is cleared, so a later Begin is not blocked by a search
		// that never started.
		if(!bR)
			mSearchSPBulletinsDelegate = null;
		
		return bR;
	}
	/**
	 * Next fails unless a search is open. The tag is passed straight through to native code.
	 */
	public boolean SearchBulletinsNext(OLUuid tag) {
		if(mIsPrepareUninit)
			return false;		
		if(mSearchSPBulletinsDelegate == null)
			return false;
		return mJniAdapterUser.OBDLogic_User_SearchBulletinsNext(tag);
	}
	/**
	 * Unlike the maintain, repair and succor End methods, this one returns false when no search is
	 * open.
	 */
	public boolean SearchBulletinsEnd(OLUuid tag) {
		if(mIsPrepareUninit)
			return false;
		if(mSearchSPBulletinsDelegate == null)
			return false;
		
		if(mJniAdapterUser.OBDLogic_User_SearchBulletinsEnd(tag)) {
			mSearchSPBulletinsDelegate = null;
			// Bumping the id after a successful end makes any late finished or picture message for
			// this search fail the id check and get dropped.
			++mSearchSPBulletinsId;
			return true;
		} else {
			return false;
		}
	}	
	/**
	 * The result getters are keyed by the search tag and do not require an open search. Only the
	 * uninit flag short-circuits them.
	 */
	public int GetSearchBulletinsRetRecordCnt(OLUuid tag) {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_GetSearchBulletinsRetRecordCnt(tag);
	}
	public OLSPBulletin GetSearchBulletinsRetRecordByIdx(OLUuid tag, int nIdx) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchBulletinsRetRecordByIdx(tag, nIdx);
	}
	public Date GetSearchBulletinsRetUpdateTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchBulletinsRetUpdateTime(tag);
	}
	public Date GetSearchBulletinsRetSearchBeginTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchBulletinsRetSearchBeginTime(tag);
	}
	public Date GetSearchBulletinsRetSearchEndTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchBulletinsRetSearchEndTime(tag);
	}
	
	//------------维保维修------
	IOLDelegate mSpMaintainSessionCommintDelegate = null;
	int mSpMaintainSessionCommitId = 1;
	/**
	 * The id is bumped before the native call even if the commit fails. A failed commit therefore
	 * leaves the previous delegate in place, but messages for that earlier commit no longer match
	 * the id.
	 */
	public boolean CommitMaintainSession(OLSPMaintainSession session, OLUuid tag, 
			IOLDelegate commitDelegate) {
		if(mIsPrepareUninit)
			return false;
		++mSpMaintainSessionCommitId;
		if(mJniAdapterUser.OBDLogic_User_CommitMaintainSession(
				session, tag, mSpMaintainSessionCommitId)) {
			mSpMaintainSessionCommintDelegate = commitDelegate;
			return true;
		}
		return false;
	}
	
	IOLDelegate mSpRepairSessionCommintDelegate = null;
	int mSpRepairSessionCommitId = 1;
	/**
	 * Follows the same id-then-delegate pattern as CommitMaintainSession, with its own counter and
	 * delegate.
	 */
	public boolean CommitRepairSession(OLSPRepairSession session, OLUuid tag, 
			IOLDelegate commitDelegate) {
		if(mIsPrepareUninit)
			return false;
		++mSpRepairSessionCommitId;
		if(mJniAdapterUser.OBDLogic_User_CommitRepairSession(
				session, tag, mSpRepairSessionCommitId)) {
			mSpRepairSessionCommintDelegate = commitDelegate;
			return true;
		}
		return false;
	}
	
	//---------------救援------------------
	IOLDelegate mSpSuccorSessionCommintDelegate = null;
	int mSpSuccorSessionCommitId = 1;
	/**
	 * Follows the same pattern again for succor sessions, so the three commit kinds can be
	 * outstanding at the same time.
	 */
	public boolean CommitSuccorSession(OLSPSuccorSession session, OLUuid tag, 
			IOLDelegate commitDelegate) {
		if(mIsPrepareUninit)
			return false;
		++mSpSuccorSessionCommitId;
		if(mJniAdapterUser.OBDLogic_User_CommitSuccorSession(
				session, tag, mSpSuccorSessionCommitId)) {
			mSpSuccorSessionCommintDelegate = commitDelegate;
			return true;
		}
		return false;
	}
	
	//---------------回记录查询维保维修相关--------------
	IOLSearchDelegate mSearchSPMaintainSessionsDelegate = null; 
	int mSearchSPMaintainSessionsId = 1;
	/**
	 * Same open-once rule as the bulletin search, with a separate delegate and counter. A maintain
	 * search and a bulletin search can be open together.
	 */
	public boolean SearchMaintainSessionsBeginByVehicle(OLUuid uuidVehicle, int timeFilterType, 
			Date beginTime, Date endTime, IOLSearchDelegate searchDelegate) {
		if(mIsPrepareUninit)
			return false;
		
		if(mSearchSPMaintainSessionsDelegate != null)
			return false;
		mSearchSPMaintainSessionsDelegate = searchDelegate;
		++mSearchSPMaintainSessionsId;
		if(mJniAdapterUser.OBDLogic_User_SearchMaintainSessionsBegin(uuidVehicle, timeFilterType,
				beginTime, endTime, mSearchSPMaintainSessionsId)) {
			return true;
		} else {
			mSearchSPMaintainSessionsDelegate = null;
			return false;
		}
	}
	
	public boolean SearchMaintainSessionsNext(OLUuid tag) {
		if(mIsPrepareUninit)
			return false;
		
		if(mSearchSPMaintainSessionsDelegate == null)
			return false;
		
		return mJniAdapterUser.OBDLogic_User_SearchMaintainSessionsNext(tag);
	}
	public boolean SearchMaintainSessionsEnd(OLUuid tag) {
		if(mIsPrepareUninit)
			return false;
		// Returns true when no maintain search is open, so calling End twice is not reported as an
		// error. The repair and succor searches behave the same way.
		if(mSearchSPMaintainSessionsDelegate == null)
			return true;
		boolean bR = mJniAdapterUser.OBDLogic_User_SearchMaintainSessionsEnd(tag);
		if(bR) {
			mSearchSPMaintainSessionsDelegate = null;
			++mSearchSPMaintainSessionsId;
		}
		return bR;
	}	
	public int GetSearchMaintainSessionsRetRecordCnt(OLUuid tag) {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_GetSearchMaintainSessionsRetRecordCnt(tag);
	}
	public OLSPMaintainSession GetSearchMaintainSessionsRetRecordByIdx(OLUuid tag, int nIdx) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchMaintainSessionsRetRecordByIdx(tag, nIdx);
	}
	public Date GetSearchMaintainSessionsRetUpdateTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchMaintainSessionsRetUpdateTime(tag);
	}
	public Date GetSearchMaintainSessionsRetSearchBeginTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchMaintainSessionsRetSearchBeginTime(tag);
	}
	public Date GetSearchMaintainSessionsRetSearchEndTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchMaintainSessionsRetSearchEndTime(tag);
	}
	
	IOLSearchDelegate mSearchSPRepairSessionsDelegate = null; 
	int mSearchSPRepairSessionsId = 1;
	/**
	 * Mirrors SearchMaintainSessionsBeginByVehicle for repair sessions.
	 */
	public boolean SearchRepairSessionsBegin(OLUuid uuidVehicle, int timeFilterType, Date beginTime, 
			Date endTime, IOLSearchDelegate searchDelegate) {
		if(mIsPrepareUninit)
			return false;
		
		if(mSearchSPRepairSessionsDelegate != null)
			return false;
		mSearchSPRepairSessionsDelegate = searchDelegate;
		++mSearchSPRepairSessionsId;
		if(mJniAdapterUser.OBDLogic_User_SearchRepairSessionsBegin(uuidVehicle, timeFilterType,
				beginTime, endTime, mSearchSPRepairSessionsId)) {
			return true;
		} else {
			mSearchSPRepairSessionsDelegate = null;
			return false;
		}
	}

	public boolean SearchRepairSessionsNext(OLUuid tag) {
		if(mIsPrepareUninit)
			return false;
		if(mSearchSPRepairSessionsDelegate == null)
			return false;
		return mJniAdapterUser.OBDLogic_User_SearchRepairSessionsNext(tag);
	}
	
	public boolean SearchRepairSessionsEnd(OLUuid tag) {
		if(mIsPrepareUninit)
			return false;
		if(mSearchSPRepairSessionsDelegate == null)
			return true;
		boolean bR = mJniAdapterUser.OBDLogic_User_SearchRepairSessionsEnd(tag);
		if(bR) {
			mSearchSPRepairSessionsDelegate = null;
			++mSearchSPRepairSessionsId;
		}
		return bR;
	}

	
	public int GetSearchRepairSessionsRetRecordCnt(OLUuid tag) {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_GetSearchRepairSessionsRetRecordCnt(tag);
	}
	public OLSPRepairSession GetSearchRepairSessionsRetRecordByIdx(OLUuid tag, int nIdx) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchRepairSessionsRetRecordByIdx(tag, nIdx);
	}
	public Date GetSearchRepairSessionsRetUpdateTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchRepairSessionsRetUpdateTime(tag);
	}
	public Date GetSearchRepairSessionsRetSearchBeginTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchRepairSessionsRetSearchBeginTime(tag);
	}
	public Date GetSearchRepairSessionsRetSearchEndTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchRepairSessionsRetSearchEndTime(tag);
	}
	
	IOLSearchDelegate mSearchSPSuccorSessionsDelegate = null; 
	int mSearchSPSuccorSessionsId = 1;
	/**
	 * Mirrors SearchMaintainSessionsBeginByVehicle for succor sessions.
	 */
	public boolean SearchSuccorSessionsBegin(OLUuid uuidVehicle, int timeFilterType, Date beginTime, 
			Date endTime, IOLSearchDelegate searchDelegate) {
		if(mIsPrepareUninit)
			return false;
		
		if(mSearchSPSuccorSessionsDelegate != null)
			return false;
		mSearchSPSuccorSessionsDelegate = searchDelegate;
		++mSearchSPSuccorSessionsId;
		if(mJniAdapterUser.OBDLogic_User_SearchSuccorSessionsBegin(uuidVehicle, timeFilterType,
				beginTime, endTime, mSearchSPSuccorSessionsId)) {
			return true;
		} else {
			mSearchSPSuccorSessionsDelegate = null;
			return false;
		}
	}

	public boolean SearchSuccorSessionsNext(OLUuid tag) {
		if(mIsPrepareUninit)
			return false;
		if(mSearchSPSuccorSessionsDelegate == null)
			return false;
		return mJniAdapterUser.OBDLogic_User_SearchSuccorSessionsNext(tag);
	}
	public boolean SearchSuccorSessionsEnd(OLUuid tag) {
		if(mIsPrepareUninit)
			return false;
		if(mSearchSPSuccorSessionsDelegate == null)
			return true;
		boolean bR = mJniAdapterUser.OBDLogic_User_SearchSuccorSessionsEnd(tag);
		if(bR) {
			mSearchSPSuccorSessionsDelegate = null;
			++mSearchSPSuccorSessionsId;
		}
		return bR;
	}	
	
	public int GetSearchSuccorSessionsRetRecordCnt(OLUuid tag) {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_GetSearchSuccorSessionsRetRecordCnt(tag);
	}
	public OLSPSuccorSession GetSearchSuccorSessionsRetRecordByIdx(OLUuid tag, int nIdx) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchSuccorSessionsRetRecordByIdx(tag, nIdx);
	}
	public Date GetSearchSuccorSessionsRetUpdateTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchSuccorSessionsRetUpdateTime(tag);
	}
	public Date GetSearchSuccorSessionsRetSearchBeginTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchSuccorSessionsRetSearchBeginTime(tag);
	}
	public Date GetSearchSuccorSessionsRetSearchEndTime(OLUuid tag) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_GetSearchSuccorSessionsRetSearchEndTime(tag);
	}
	
	//--------------------------debug test---------------------------------------
	public boolean DeviceSelfCheck(OLVehicleDeviceInfo devInfo) {
		// These device queries are direct native calls with no delegate. The String getters return
		// null while uninit is pending.
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_DeviceSelfCheck(devInfo);
	}
	public String DeviceGetVersion(OLVehicleDeviceInfo devInfo) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_DeviceGetVersion(devInfo);
	}
	public String DeviceGetID(OLVehicleDeviceInfo devInfo) {
		return mIsPrepareUninit ? null : mJniAdapterUser.OBDLogic_User_DeviceGetID(devInfo);
	}
	public boolean DeviceEnableDebug(OLVehicleDeviceInfo devInfo, boolean bEnable) {
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_DeviceEnableDebug(devInfo, bEnable);
	}
	public boolean PauseConnect() {
		// Pause and resume act on the vehicle connection through native code and return its result
		// as is.
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_VehiclePasueConnect();
	}
	public boolean ResumeConnect() {
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_VehicleResumeConnect();
	}
	
	//--------------------------device file sync---------------------------------
	IOLDeviceFileOptDelegate mDeviceFileOptDelegate = null;
	int mDeviceFileOptId = 1;
	/**
	 * Fails while another file session is open. The delegate is stored and the id bumped before
	 * the native call, and both are rolled back only by clearing the delegate if native code
	 * refuses.
	 */
	public boolean DeviceFileOptBegin(IOLDeviceFileOptDelegate para, OLVehicleDeviceInfo devInfo) {
		if(mIsPrepareUninit)
			return false;
		
		if(mDeviceFileOptDelegate != null)
			return false;
		mDeviceFileOptDelegate = para;
		++mDeviceFileOptId;
		
		boolean bR = mJniAdapterUser.OBDLogic_User_DeviceFileOptBegin(mDeviceFileOptId, devInfo);
		if(!bR) {
			mDeviceFileOptDelegate = null;
		}
		return bR;
	}
	/**
	 * Unlike the search End methods, this clears the delegate and bumps the id whatever native
	 * code does, so late file messages are always dropped after End.
	 */
	public void DeviceFileOptEnd() {
		if(mIsPrepareUninit)
			return;
		if(mDeviceFileOptDelegate == null)
			return;
		mJniAdapterUser.OBDLogic_User_DeviceFileOptEnd();
		mDeviceFileOptDelegate = null;
		++mDeviceFileOptId;
	}
	
	public boolean DeviceFileOptRecvStat() {
		// Receiving the file statistics, syncing and deleting all require an open session. The
		// count and progress getters below only check the uninit flag.
		return mIsPrepareUninit || mDeviceFileOptDelegate == null ? false : mJniAdapterUser.OBDLogic_User_DeviceFileOptRecvStat();
	}
	public int DeviceFileOptGetNeedSyncFileCount() {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_DeviceFileOptGetNeedSyncFileCount();
	}
	public boolean DeviceFileOptGetNeedSyncFileByIdx(int nIdx, OLDeviceTourRecordIdx idxRet) {
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_DeviceFileOptGetNeedSyncFileByIdx(nIdx, idxRet);
	}
	public boolean DeviceFileOptGetNeedSyncFileById(int Id, OLDeviceTourRecordIdx idxRet) {
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_DeviceFileOptGetNeedSyncFileById(Id, idxRet);
	}
	public int DeviceFileOptGetNeedSyncFileStatus(int nIdx) {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_DeviceFileOptGetNeedSyncFileStatus(nIdx);
	}
	public int DeviceFileOptGetNeedSyncFileRatio(int nIdx) {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_DeviceFileOptGetNeedSyncFileRatio(nIdx);
	}
	public int DeviceFileOptGetNeedSyncFileRemainSecond(int nIdx) {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_DeviceFileOptGetNeedSyncFileRemainSecond(nIdx);
	}
	public int DeviceFileOptGetNeedSyncFileSyncedSecond(int nIdx) {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_DeviceFileOptGetNeedSyncFileSyncedSecond(nIdx);
	}
	public int DeviceFileOptGetNeedSyncFilesRemainSecond() {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_DeviceFileOptGetNeedSyncFilesRemainSecond();
	}
	
	public int DeviceFileOptGetNeedSyncFilesSyncedSecond() {
		return mIsPrepareUninit ? 0 : mJniAdapterUser.OBDLogic_User_DeviceFileOptGetNeedSyncFilesSyncedSecond();
	}
	
	
	public boolean DeviceFileOptIsAllNeedSyncFileFinished() {
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_DeviceFileOptIsAllNeedSyncFileFinished();
	}
	
	public boolean DeviceFileOptSyncFiles(OLDeviceTourRecordIdx[] listIds) {
		// Passes the chosen record indexes to native code. Progress then arrives through the step,
		// finished and deleted message kinds.
		return mIsPrepareUninit || mDeviceFileOptDelegate == null ? false : mJniAdapterUser.OBDLogic_User_DeviceFileOptSyncFiles(listIds);
	}
	public boolean DeviceFileOptDelFiles(OLDeviceTourRecordIdx[] listIds) {
		return mIsPrepareUninit || mDeviceFileOptDelegate == null ? false : mJniAdapterUser.OBDLogic_User_DeviceFileOptDelFiles(listIds);
	}
	
	IOLDeviceGpsWatchDelegate mDeviceGpsWatchDelegate = null;
	/**
	 * The watch delegate is stored before the native begin call and replaces any earlier one. GPS
	 * status, star and position messages go to it.
	 */
	public boolean DeviceGpsWatchBegin(IOLDeviceGpsWatchDelegate para) {
		if(mIsPrepareUninit)
			return false;
		mDeviceGpsWatchDelegate = para;
		return mJniAdapterUser.OBDLogic_User_DeviceGPSWatchBegin();
	}
	
	/**
	 * Clearing the delegate before the native end makes the null checks in the GPS callbacks drop
	 * anything that arrives during or after the end.
	 */
	public boolean DeviceGpsWatchEnd() {
		if(mIsPrepareUninit)
			return false;
		mDeviceGpsWatchDelegate = null;
		return mJniAdapterUser.OBDLogic_User_DeviceGPSWatchEnd();
	}
	
	IODeviceDebugTestDelegate mDeviceDebugTestDelegate = null;
	/**
	 * Replaces any earlier debug-test delegate. Step messages reach it until the finish message
	 * clears it.
	 */
	public boolean DeviceDebugTest(String cmd, IODeviceDebugTestDelegate para, OLVehicleDeviceInfo devInfo) {
		if(mIsPrepareUninit)
			return false;
		mDeviceDebugTestDelegate = para;
		return mJniAdapterUser.OBDLogic_User_DeviceDebugTest(cmd, devInfo);
	}
	
	//-----------------------设备升级-------------------------------------------
	public boolean deviceSoftwareUpdate(OLVehicleDeviceInfo pDevInfoSrc,
			String filePath) {
		// Takes no delegate. Progress and completion fan out to every listener added with
		// addIOLStepDelegate.
		return mIsPrepareUninit ? false : mJniAdapterUser.OBDLogic_User_DeviceSoftwareUpdate(pDevInfoSrc, filePath, 1);
	}
	
	//--------------------------------------------------------------------------
	
	
	public void procCallbackMsgPasswordUpdateFinished(final OLDelegateMsg msg){
		if(mIsPrepareUninit)
			return;
		// Only a message whose id matches the latest request reaches the delegate, which is
		// cleared after one call. An older request's message is ignored.
		if(msg.actionId == mPasswordUpdateId){
			mPasswordUpdateDelegate.OnFinished(msg.finishRet);
			mPasswordUpdateDelegate = null;
		}
	}

	public void procCallbackMsgSearchSPBulletinsFinished(OLDelegateSearchMsg msg) {
		if(mIsPrepareUninit)
			return;
		// A finished message does not clear the search delegate. Only SearchBulletinsEnd does, so
		// the caller must End before starting a new bulletin search.
		if(msg.actionId == mSearchSPBulletinsId) {
			mSearchSPBulletinsDelegate.OnSearchFinished(msg.finishRet);
		}
	}		
	
	public void procCallbackMsgSearchSPBulletinsPicUpdated(OLDelegateSearchMsg msg) {
		if(mIsPrepareUninit)
			return;
		// Picture updates use the same id check. They can still arrive after the finished message,
		// as long as End has not been called.
		if(msg.actionId == mSearchSPBulletinsId) {
			mSearchSPBulletinsDelegate.OnSearchPicUpdate(msg.picUpdateIdx, msg.isWholeFinished);
		}
	}
	
	public void procCallbackMsgMaintainSessionCommitFinished(OLDelegateMsg msg) {
		if(mIsPrepareUninit)
			return;
		// The delegate is called once and cleared. The id itself is left unchanged until the next
		// commit bumps it.
		if(msg.actionId == mSpMaintainSessionCommitId) {
			mSpMaintainSessionCommintDelegate.OnFinished(msg.finishRet);
			mSpMaintainSessionCommintDelegate = null;
		}
	}
	
	public void procCallbackMsgRepairSessionCommitFinished(OLDelegateMsg msg) {
		if(mIsPrepareUninit)
			return;
		if(msg.actionId == mSpRepairSessionCommitId) {
			mSpRepairSessionCommintDelegate.OnFinished(msg.finishRet);
			mSpRepairSessionCommintDelegate = null;
		}
	}
	public void procCallbackMsgSuccorSessionCommitFinished(OLDelegateMsg msg) {
		if(mIsPrepareUninit)
			return;
		if(msg.actionId == mSpSuccorSessionCommitId) {
			mSpSuccorSessionCommintDelegate.OnFinished(msg.finishRet);
			mSpSuccorSessionCommintDelegate = null;
		}
	}
	
	public void procCallbackMsgSearchSPMaintainSessionsFinished(OLDelegateSearchMsg msg) {
		if(mIsPrepareUninit)
			return;
		// As with bulletins, finishing leaves the search open. The delegate stays set until
		// SearchMaintainSessionsEnd succeeds.
		if(msg.actionId == mSearchSPMaintainSessionsId) {
				mSearchSPMaintainSessionsDelegate.OnSearchFinished(msg.finishRet);
		}
	}
	public void procCallbackMsgSearchSPRepairSessionsFinished(OLDelegateSearchMsg msg) {
		if(mIsPrepareUninit)
			return;
		if(msg.actionId == mSearchSPRepairSessionsId) {
				mSearchSPRepairSessionsDelegate.OnSearchFinished(msg.finishRet);
		}
	}
	public void procCallbackMsgSearchSPSuccorSessionsFinished(OLDelegateSearchMsg msg) {
		if(mIsPrepareUninit)
			return;
		if(msg.actionId == mSearchSPSuccorSessionsId) {
				mSearchSPSuccorSessionsDelegate.OnSearchFinished(msg.finishRet);
		}
	}	
	
	public void procCallbackMsgGpsStatusChanged(int status) {
		if(mIsPrepareUninit)
			return;
		// GPS messages carry no action id, so any message that arrives while a watch delegate is
		// set is forwarded to it.
		if(mDeviceGpsWatchDelegate != null) 
			mDeviceGpsWatchDelegate.OnGpsStatusChanged(status);
	}
	public void proCallbackMsgDebugTestOnStep(int testCmd, int progress) {
		if(mIsPrepareUninit)
			return;
		if(mDeviceDebugTestDelegate != null) 
			mDeviceDebugTestDelegate.OnStep(testCmd, progress);
	}
	public void proCallbackMsgDebugTestOnFinish(int testCmd) {
		if(mIsPrepareUninit)
			return;
		// The finish message is forwarded once and then drops the delegate, so later step messages
		// for the same test are ignored.
		if(mDeviceDebugTestDelegate != null) {
			mDeviceDebugTestDelegate.OnFinish(testCmd);
			mDeviceDebugTestDelegate = null;
		}
	}
	
	public void procCallbackMsgGpsStarInfoChanged(OLGpsStarInfo starInfo) {
		if(mIsPrepareUninit)
			return;
		if(mDeviceGpsWatchDelegate != null) 
			mDeviceGpsWatchDelegate.OnGpsStarInfoChanged(starInfo);
	}
	
	public void procCallbackMsgGpsPositionInfo(OLGpsPositionInfo positionInfo) {
		if(mIsPrepareUninit)
			return;
		if(mDeviceGpsWatchDelegate != null) 
			mDeviceGpsWatchDelegate.OnGpsPositionInfoChanged(positionInfo);
	}
	
	
	public void procCallbackMsgDeviceFileOptFileMsg(OLDelegateDeviceFileOptMsg msg) {
		if(mIsPrepareUninit)
			return;
		// Messages from a session that ended or was replaced fail this id check. Kinds 0 to 5 map
		// to the six delegate callbacks, and any other kind is silently ignored.
		if(msg.actionId == mDeviceFileOptId) {
			switch(msg.msgKind) {
			case 0:mDeviceFileOptDelegate.OnFileStatRecved(msg.finishRet);break;
			case 1:mDeviceFileOptDelegate.OnSyncFileProcStep(msg.fileId, msg.ratio);break;
			case 2:mDeviceFileOptDelegate.OnSyncFileFinished(msg.fileId, msg.finishRet);break;
			case 3:mDeviceFileOptDelegate.OnVehicleNotConnected();break;
			case 4:mDeviceFileOptDelegate.OnSyncFileDeled(msg.fileId, msg.finishRet);break;
			case 5:mDeviceFileOptDelegate.OnSyncFileDeling(msg.fileId);break;
			}
		}
	}
	public void procCallBackMsgDeviceSoftwareUpdateFinish(final OLDelegateMsg msg){
		if(mIsPrepareUninit)
			return;
		// Every registered step listener gets the finish result, in the order it was added.
		for(int i=0;i<mStepDelegates.size(); i++){
			mStepDelegates.get(i).OnStepFinished(msg.finishRet);
		}
	}
	public void procCallBackMsgDeviceSoftwareUpdateStep(final OLDelegateStepMsg msg){
		if(mIsPrepareUninit)
			return;
		// Every registered step listener receives the progress ratio and title of each step, in
		// the order it was added.
		for(int i=0;i<mStepDelegates.size(); i++){
			mStepDelegates.get(i).OnStepSteped(msg.ratio, msg.stepTitle);
		}
	}

}
