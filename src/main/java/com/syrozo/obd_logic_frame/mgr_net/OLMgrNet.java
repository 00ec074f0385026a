package com.syrozo.obd_logic_frame.mgr_net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;
import com.telsano.api.AuthApi;
import com.telsano.api.ExternalAccountApi;
import com.telsano.api.OwnerApi;
import com.telsano.api.SampleApi;
import com.telsano.api.VehicleApi;
import com.telsano.api.VehicleDeviceApi;
import com.telsano.data.Credentials;
import com.telsano.data.Identifier;
import com.telsano.data.RequestSignature;
import com.telsano.data.SecureValue;
import com.telsano.data.ServiceResult;
import com.telsano.data.UserProfile;
import com.telsano.data.VehicleInfo;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_dr.OLMgrDR;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParam;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamSampleDeleteSample;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUser3rdLogin;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserAddVehicle;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserDelVehicle;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserGetUserPortrait;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserGetVehiclePortrait;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserLogin;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserReg;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserRetrievePW;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserRetrievePWByCode;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserSyncUserInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdatePW;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateUserPortrait;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateUserSecdaryInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleBaseInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleDynaInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleMaintainInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehiclePortrait;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.entity.ContentType;

/**
 * Network manager. Each request builds an API model from its param object and attaches a callback
 * tagged with the request's WebFunc_* id. Init and Uninit bracket one traffic statistics window
 * that is stored through the stat DB.
 */
public class OLMgrNet implements IOLMgr
{
	public final static int WebFunc_UserRegister = 0;
	public final static int WebFunc_UserLogin = 1;
	public final static int WebFunc_UserLogoff = 2;
	public final static int WebFunc_UserUpdatePW = 3;
	public final static int WebFunc_UserUpdateUserSecdaryInfo = 4;
	public final static int WebFunc_UserUpdateUserPortrait = 5;
	public final static int WebFunc_UserGetUserPortrait = 6;
	public final static int WebFunc_UserGetVehiclePortrait = 7;
	public final static int WebFunc_UserUpdateVehicleBaseInfo = 8;
	public final static int WebFunc_UserUpdateVehiclePortrait = 9;
	public final static int WebFunc_UserDelVehicle = 10;
	public final static int WebFunc_UserAddVehicle = 11;
	public final static int WebFunc_UserUpdateVehicleMaintainInfo = 12;
	public final static int WebFunc_UserUpdateVehicleDynaInfo = 13;
	public final static int WebFunc_UserUpdateVehicleDeviceInfo = 14;
	public final static int WebFunc_UserSyncUserInfo = 15;
	public final static int WebFunc_SampleUploadSample  = 16;
	public final static int WebFunc_SampleSearchSamples = 17;
	public final static int WebFunc_SampleDownloadSample = 18;

	public final static int WebFunc_MBSearchSkin = 19;
	public final static int WebFunc_MBDownloadSkinPic = 20;
	public final static int WebFunc_MBDownLoadSkin = 21;
	public final static int WebFunc_MBSearchUnit= 22;
	public final static int WebFunc_MBDownloadUnitPic = 23;
	public final static int WebFunc_MBDownloadUnit = 24;
	public final static int WebFunc_MBUploadMyUnitPic = 25;
	public final static int WebFunc_MBGetMyUnitsSyncTime = 26;
	public final static int WebFunc_MBDownloadMyUnits = 27;
	public final static int WebFunc_MBUploadMyUnits = 28;

	public final static int WebFunc_DiagSearchUnit = 29;
	public final static int WebFunc_DiagDownloadUnitPic = 30;
	public final static int WebFunc_DiagDownloadUnit = 31;
	public final static int WebFunc_DiagUploadMyUnitPic = 32;
	public final static int WebFunc_DiagGetMyUnitsSyncTime = 33;
	public final static int WebFunc_DiagDownloadMyUnits = 34;
	public final static int WebFunc_DiagUploadMyUnits = 35;

	public final static int WebFunc_DiagUploadReport = 36;
	public final static int WebFunc_DiagSearchReports = 37;
	public final static int WebFunc_DiagDownloadReport = 38;


	public final static int WebFunc_WarnSearchUnit = 39;
	public final static int WebFunc_WarnDownloadUnitPic = 40;
	public final static int WebFunc_WarnDownloadUnit = 41;
	public final static int WebFunc_WarnUploadMyUnitPic = 42;
	public final static int WebFunc_WarnGetMyUnitsSyncTime = 43;
	public final static int WebFunc_WarnDownloadMyUnits = 44;
	public final static int WebFunc_WarnUploadMyUnits = 45;

	//按时间段统计百公里油耗
	public final static int WebFunc_StatGetFuelSamples = 46;

	//按时间段统计行程
	public final static int WebFunc_StatGetTourSamples = 47;

	public final static int WebFunc_GroupSearchMyGroups = 48;
	public final static int WebFunc_GroupDownloadLogo = 49;
	public final static int WebFunc_GroupDownloadMemberPhoto = 50;
	public final static int WebFunc_GroupGetBulletins = 51;
	public final static int WebFunc_GroupDownloadBulletinPic = 52;

	public final static int WebFunc_GroupCommitMaintainSession = 53;
	public final static int WebFunc_GroupCommitRepairSession = 54;
	public final static int WebFunc_GroupCommitSuccorSession = 55;

	public final static int WebFunc_GroupQueryMaintainSessions = 56;
	public final static int WebFunc_GroupQueryRepairSessions = 57;
	public final static int WebFunc_GroupQuerySuccorSessions = 58;

	public final static int WebFunc_NotifyGetNotify = 59;		// 通知
	public final static int WebFunc_NotifyDownloadPic = 60;		// 通知

	public final static int WebFunc_SearchDeviceVersion = 61;	// 查询硬件版本 
	
	public final static int WebFunc_DownloadDeviceSoftware = 62;	// 下载硬件软件
	
	public final static int WebFunc_RetrievePW = 63;	// 重置密码邮件
	
	public final static int WebFunc_SampleDeleteSample = 64;	// 删除行程
	
	public final static int WebFunc_UserLogin2 = 65;	// 外帐号登录
	
	/**
	 * Always one past the highest id, and it sizes the per-function stat arrays. Append a new id
	 * after WebFunc_UserLogin2 and point this at it, or the new id indexes past the arrays and
	 * Uninit skips it.
	 */
	public final static int WebFunc_Count = (WebFunc_UserLogin2 + 1);
	
	/**
	 * These are indexed by WebFunc_* id and are static, so all instances share them. Nothing shown
	 * here resets them, so they are written out as they stand in Uninit.
	 */
	public static long[] mInitFuncStatSendBytes = new long[WebFunc_Count];
	public static long[] mInitFuncStatRecvBytes = new long[WebFunc_Count];

	/**
	 * This is static and set only by Init. Uninit reads it for the traffic counters, so Init must
	 * run first.
	 */
	private static Context mCtx = null;
	private static String LOG_FILTER = OLMgrNet.class.getSimpleName();

	SQLiteDatabase mLocalDB;

    public static String LastErrorReg = "";
	public static String LastErrorLogin = "";

    private boolean mIsResumed = true;
    
    public void onResume() {
    	mIsResumed = true;
    }
    
    public void onPause() {
    	mIsResumed = false;
    }

    private boolean mIsPrepareUninit = false;
    
    private long mInitStatSendBytes = 0;
    private long mInitStatRecvBytes = 0;
    
    private long mInitStatBeginTime = 0;
    private long mInitStatEndTime = 0;
    
	@Override
	public boolean Init(Context ctx)
	{
		mCtx = ctx;

		initStatDB();

		// These are baseline readings. Uninit subtracts them to get this session's traffic.
		mInitStatSendBytes = StaticUtilNet.getTrafficeSendMsg(mCtx);
		mInitStatRecvBytes = StaticUtilNet.getTrafficeRecvMsg(mCtx);
		
		// Begin and end start equal, and Uninit moves the end time forward.
		mInitStatBeginTime = mInitStatEndTime = (new Date()).getTime();
		
		return true;
	}

	@Override
	public boolean Uninit()
	{
		Date date = new Date();

		Log.i("vehiclemgr", "OLMgrNet uninit");

		// This is traffic since Init. For example, 5000 bytes sent at Init and 7500 at Uninit
		// store 2500.
		long sendBytes = StaticUtilNet.getTrafficeSendMsg(mCtx) - mInitStatSendBytes;
		long recvBytes = StaticUtilNet.getTrafficeRecvMsg(mCtx) - mInitStatRecvBytes;
		
		mInitStatEndTime = date.getTime();
		
		// One total row is written, then one row for every function id over the same time window.
		// A function with no traffic still gets a row.
		insertStateToTotalstateTable(mInitStatBeginTime, mInitStatEndTime, sendBytes, recvBytes);
			
		for (int i = 0; i < WebFunc_Count; i++)
		{
			insertStateToFuncStateTable(i, mInitStatBeginTime, mInitStatEndTime, mInitFuncStatSendBytes[i], mInitFuncStatRecvBytes[i]);
		}	
	
		// This must come after both inserts, because they write through the stat DB this closes.
		uninitStatDB();

		return true;
	}

	@Override
	public boolean memoryWarning()
	{
		return true;
	}
	
	/**
	 * This only sets the flag. No request is cancelled here.
	 */
	@Override
	public void prepareUninit() {
		mIsPrepareUninit = true;
	}

	public void UserRegister(final OLNReqFuncParamUserReg param)
	{
		Log.i(LOG_FILTER, "UserRegister");

		ServiceResult m = param.toOwnerSignupModel();

		UserRegisterCB cb = new OLMgrNet.UserRegisterCB(param);
		// The kind is the WebFunc_* id this request is counted under.
		cb.setKind(WebFunc_UserRegister);
		
		OwnerApi.getOwner(m, cb);
	}

	public void UserLogin(final OLNReqFuncParamUserLogin param)
	{
		Log.i(LOG_FILTER, "UserLogin");

		SecureValue m = param.toLogonModel();

		UserLoginCB cb = new OLMgrNet.UserLoginCB(param);
		cb.setKind(WebFunc_UserLogin);

		int appType = StaticUtil.APP_TYPE;
		// When APP_TYPE is 1, the value is overwritten with the name and loginYunJing is used.
		// Every other type sends the model unchanged to login.
		if (appType == 1)
		{
			m.setValue(m.getName());
			AuthApi.loginYunJing(m, cb);
		}
		else
		{
			AuthApi.login(m, cb);
		}
	}

	public void User3rdLogin(final OLNReqFuncParamUser3rdLogin param)
	{
		RequestSignature m = param.toLogon2Model();

		UserLogin2CB cb = new OLMgrNet.UserLogin2CB(param);
		cb.setKind(WebFunc_UserLogin2);

		AuthApi.loginExternal(m, cb);
	}
	
	/**
	 * Logoff makes no API call. It reports completion from a worker thread after a short delay.
	 */
	public void UserLogoff(final OLNReqFuncParam param)
	{
		Log.i(LOG_FILTER, "UserLogoff");
		
		new DemoLogoffThread(param).start();
	}
	
	class DemoLogoffThread extends Thread {
		OLNReqFuncParam mParam;
		
		DemoLogoffThread(OLNReqFuncParam param)
		{
			mParam = param;
		}
		
		@Override
		public void run() {
			super.run();
			// This gives the worker thread a Looper, so code reached from the finish callback can
			// create a Handler on it.
			Looper.prepare();

			try {
				// If this sleep is interrupted, the interrupt is only logged and completion is
				// still reported.
				sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Result code 0 is always passed, so logoff never reports an error.
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetUserLogoff_OnFinished(mParam.ctx, 0);
		}
	}	
	
	public void UserUpdatePW(final OLNReqFuncParamUserUpdatePW param)
	{
		Log.i(LOG_FILTER, "UserUpdatePW");

		Credentials m = param.toChangePasswordModel();

		UserUpdatePWCB cb = new OLMgrNet.UserUpdatePWCB(param);
		cb.setKind(WebFunc_UserUpdatePW);

		OwnerApi.changePassword(m, cb);
	}

	/**
	 * The caller supplies the callback, and no kind is set here. This request is not tagged with a
	 * WebFunc_* id in this method.
	 */
	public void UserRetrievePW(final OLNReqFuncParamUserRetrievePW param, final OLMgrUser.UserRetrievePWCB cb)
	{
		Log.i(LOG_FILTER, "UserUpdatePW");

		AuthApi.retrievePassword(param.toOwnerCredentialModel(), cb);
	}

	public void UserRetrievePWByCode(final OLNReqFuncParamUserRetrievePWByCode param, final OLMgrUser.UserRetrievePWByCodeCB cb)
	{
		Log.i(LOG_FILTER, "UserUpdatePW");

		AuthApi.resetPassword(param.toResetPasswordModel(), cb);
	}

	public void UserUpdateUserSecdaryInfo(final OLNReqFuncParamUserUpdateUserSecdaryInfo param)
	{
		Log.i(LOG_FILTER, "UserUpdateUserSecdaryInfo");

		UserProfile m = param.toOwnerModel();

		UserUpdateSecInfoCB cb = new OLMgrNet.UserUpdateSecInfoCB(param);
		cb.setKind(WebFunc_UserUpdateUserSecdaryInfo);

		OwnerApi.updateOwner(m, cb);
	}

	public void UserUpdateUserPortrait(final OLNReqFuncParamUserUpdateUserPortrait param)
	{
		Log.i(LOG_FILTER, "UserUpdateUserPortrait");

		// The upload is always labelled image/png, whatever file filePath names.
		ContentType ct = ContentType.create("image/png");

		UserUpdateUserPortraitCB cb = new OLMgrNet.UserUpdateUserPortraitCB(param);
		cb.setKind(WebFunc_UserUpdateUserPortrait);

		OwnerApi.uploadAvatar(param.filePath, ct, cb);
	}

	public void UserGetUserPortrait(final OLNReqFuncParamUserGetUserPortrait param)
	{
		Log.i(LOG_FILTER, "UserGetUserPortrait");

		UserGetUserPortraitCB cb = new OLMgrNet.UserGetUserPortraitCB(param);
		cb.setKind(WebFunc_UserGetUserPortrait);

		OwnerApi.getAvatar(param.portraitID, cb);
	}

	public void UserGetVehiclePortrait(final OLNReqFuncParamUserGetVehiclePortrait param)
	{
		Log.i(LOG_FILTER, "UserGetVehiclePortrait");

		UserGetVehiclePortraitCB cb = new OLMgrNet.UserGetVehiclePortraitCB(param);
		cb.setKind(WebFunc_UserGetVehiclePortrait);
		
		VehicleApi.getAvatar(param.portraitID, cb);
	}

	public void UserUpdateVehicleBaseInfo(final OLNReqFuncParamUserUpdateVehicleBaseInfo param)
	{
		Log.i(LOG_FILTER, "UserUpdateVehicleBaseInfo");

		VehicleInfo vi = param.toVehicleFundamentalModel();

		UserUpdateVehicleBaseInfoCB cb = new OLMgrNet.UserUpdateVehicleBaseInfoCB(param);
		cb.setKind(WebFunc_UserUpdateVehicleBaseInfo);

		VehicleApi.uploadFundamental(vi, cb);
	}

	public void UserUpdateVehiclePortrait(final OLNReqFuncParamUserUpdateVehiclePortrait param)
	{
		Log.i(LOG_FILTER, "UserUpdateVehiclePortrait");

		// The vehicle APIs take the UUID in string form, not the OLUuid.
		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
		ContentType ct = ContentType.create("image/png");

		UserUpdateVehiclePortraitCB cb = new UserUpdateVehiclePortraitCB(param);
		cb.setKind(WebFunc_UserUpdateVehiclePortrait);

		VehicleApi.uploadAvatar(id, param.filePath, ct, cb);
	}

	public void UserDelVehicle(final OLNReqFuncParamUserDelVehicle param)
	{
		Log.i(LOG_FILTER, "UserDelVehicle");

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);

		UserDelVehicleCB cb = new OLMgrNet.UserDelVehicleCB(param);
		cb.setKind(WebFunc_UserDelVehicle);

		VehicleApi.getVehicleTime(id, cb);
	}

	public void UserAddVehicle(final OLNReqFuncParamUserAddVehicle param)
	{
		Log.i(LOG_FILTER, "UserAddVehicle");

		UserAddVehicleCB cb = new OLMgrNet.UserAddVehicleCB(param);
		cb.setKind(WebFunc_UserAddVehicle);
		
		VehicleApi.queryVehicles(param.toVehicleModel(), cb);
	}

	public void UserUpdateVehicleMaintainInfo(final OLNReqFuncParamUserUpdateVehicleMaintainInfo param)
	{
		Log.i(LOG_FILTER, "UserUpdateVehicleMaintainInfo");

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);

		UserUpdateVehicleMaintainInfoCB cb = new OLMgrNet.UserUpdateVehicleMaintainInfoCB(param);
		cb.setKind(WebFunc_UserUpdateVehicleMaintainInfo);

		VehicleApi.uploadMaintenance(id, param.info.toVehicleMaintenanceModel(), cb);
	}

	public void UserUpdateVehicleDynaInfo(final OLNReqFuncParamUserUpdateVehicleDynaInfo param)
	{
		Log.i(LOG_FILTER, "UserUpdateVehicleDynaInfo");

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);

		UserUpdateVehicleDynaInfoCB cb = new OLMgrNet.UserUpdateVehicleDynaInfoCB(param);
		cb.setKind(WebFunc_UserUpdateVehicleDynaInfo);

		VehicleApi.uploadDynamic(id, param.info.toVehicleDynamicModel(), cb);
	}

	public void UserUpdateVehicleDeviceInfo(final OLNReqFuncParamUserUpdateVehicleDeviceInfo param)
	{
		Log.i(LOG_FILTER, "UserUpdateVehicleDeviceInfo");

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);

		UserUpdateVehicleDeviceInfoCB cb = new OLMgrNet.UserUpdateVehicleDeviceInfoCB(param);
		cb.setKind(WebFunc_UserUpdateVehicleDeviceInfo);

		VehicleDeviceApi.bindVehicleDevice(id, param.info.toVehicleDeviceBindingModel(), cb);
	}

	public void UserSyncUserInfo(final OLNReqFuncParamUserSyncUserInfo param)
	{
		Log.i(LOG_FILTER, "UserSyncUserInfo");
		
		UserSyncUserInfoCB cb = new OLMgrNet.UserSyncUserInfoCB(param);
		cb.setKind(WebFunc_UserSyncUserInfo);

		OwnerApi.syncOwner(param.toOwnerSyncModel(), cb);
	}
	
	/**
	 * This is the result interface for the external-account calls. Exactly one Finish or Fail
	 * method is called per request.
	 */
	public interface IDelegateExtAccountCB {
		public void onGetInfoFinish(Map<String, String> accounts);
		public void onGetInfoFail(String error);
		
		public void onRemoveAccountFinish();
		public void onRemoveAccountFail(String error);
		
		public void onAddAccountFinish(String type, String id);
		public void onAddAccountFail(String error);
	}
	
	public final void Get3rdUserInfo(IDelegateExtAccountCB callback) {
		ExternalAccountApi.listExternalAccounts(new Get3rdUserInfoCB(callback));
	}
	
	public void Remove3rdAccount(String type, String id, IDelegateExtAccountCB callback) {
		ExternalAccountApi.getExternalAccountTime(type, id, new RemoveExtAccountCB(callback));
	}
	
	public void Add3rdAccount(String type, String id, IDelegateExtAccountCB callback) {
		AddExtAccountCB cb = new AddExtAccountCB(callback);
		Identifier i = new Identifier();
		i.setType(type);
		i.setId(id);
		ExternalAccountApi.createExternalAccount(i, cb);
	}

	/**
	 * The caller supplies the callback, and only its kind is set here.
	 */
	public void DeleteSample(final OLNReqFuncParamSampleDeleteSample param, OLMgrDR.SampleDeleteSampleCB cb)
	{
		Log.i(LOG_FILTER, "DeleteSample");

		cb.setKind(WebFunc_SampleDeleteSample);

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleId);
		// The ids are joined with commas, and the trailing comma is cut off below. For example,
		// ids a and b build "a,b," and send "a,b".
		StringBuffer sb = new StringBuffer("");
		for (OLUuid uuid : param.sampleIds) {
			sb.append(OLMgrCtrl.GetCtrl().GetUuidToString(uuid));
			sb.append(",");
		}
	     
		// This requires at least one sample id. With an empty list the buffer is "", and
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		SampleApi.deleteSample(id, sb.toString().substring(0, sb.toString().length()-1), cb);
	}
	
	private class Get3rdUserInfoCB extends WebBaseCB<Void, List<Identifier>> {
		IDelegateExtAccountCB callback;

		Get3rdUserInfoCB(IDelegateExtAccountCB callback) {
			this.callback = callback;
		}
		
	    @Override
		public void completed(HttpResult<Void, List<Identifier>> r) {
			// The success path is taken only when getFromCache() is true. Any other result goes to
			// onGetInfoFail.
			if (r.getFromCache()) {
				List<Identifier> extAccounts = r.getData();
				// The map is keyed by account type. If two accounts share a type, the later id
				// replaces the earlier one.
				Map<String, String> accounts = new HashMap<String, String>();
				for (Identifier i : extAccounts) {
					accounts.put(i.getType(), i.getId());
				}
	        	callback.onGetInfoFinish(accounts);
			}
			else {
				try {
					// The header message is preferred. If reading it throws, for instance when
					// there are no headers, the error's message is used instead.
					callback.onGetInfoFail(r.getHeaders().getMessage());
				}
				catch (Exception e) {
					callback.onGetInfoFail(r.getError().getMessage());
				}
			}
		}
	}
	
	private class RemoveExtAccountCB extends WebBaseCB<Void, Date> {
		IDelegateExtAccountCB callback;

		RemoveExtAccountCB(IDelegateExtAccountCB callback) {
			this.callback = callback;
		}
		
	    @Override
		public void completed(HttpResult<Void, Date> r) {
			// As in Get3rdUserInfoCB, only getFromCache() true counts as success.
			if (r.getFromCache()) {
	        	callback.onRemoveAccountFinish();
			}
			else {
				try {
					// The header message is tried first. If that throws, it falls back to the
					// error message.
					callback.onRemoveAccountFail(r.getHeaders().getMessage());
				}
				catch (Exception e) {
					callback.onRemoveAccountFail(r.getError().getMessage());
				}
			}
		}
	}
	
	private class AddExtAccountCB extends WebBaseCB<Identifier, Void> {
		IDelegateExtAccountCB callback;

		AddExtAccountCB(IDelegateExtAccountCB callback) {
			this.callback = callback;
		}
		
	    @Override
		public void completed( HttpResult<Identifier, Void> r) {
			if (r.getFromCache()) {
				// The response body is Void, so the type and id reported come from the request
				// that was sent.
				Identifier i = r.getRequest();
	        	callback.onAddAccountFinish(i.getType(), i.getId());
			}
			else {
				try {
					// The header message is tried first. If that throws, it falls back to the
					// error message.
					callback.onAddAccountFail(r.getHeaders().getMessage());
				}
				catch (Exception e) {
					callback.onAddAccountFail(r.getError().getMessage());
				}
			}
		}
	}
}
