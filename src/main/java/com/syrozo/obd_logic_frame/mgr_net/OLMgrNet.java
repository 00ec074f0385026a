/*
 * Sends the app's account, vehicle, sample, diagnosis, unit, skin and group requests to a remote
 * service and passes each outcome to native code, while counting the network traffic of each
 * request kind. Each request method turns its param object into an API model and tags a WebBaseCB
 * subclass with setKind, which takes a traffic baseline, then starts an asynchronous API call.
 * When the library calls completed, the callback adds its traffic delta to the static per-id
 * arrays and, unless the app is paused, maps the HttpResult to native data and a result code. The
 * callbacks defined here that carry a WebFunc id return at once after prepareUninit. A few paths
 * work differently: UserLogoff and DiagUploadCheckSession run their own threads, the
 * external-account methods answer an IDelegateExtAccountCB, and the password-retrieval calls take
 * their callback from OLMgrUser. Uninit writes the accumulated counters into a SQLite file, and
 * the getState* methods sum that file's rows over a time range.
 */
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
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.telsano.data.MediaItem;
import com.telsano.data.Notice2;
import com.telsano.api.InspectionApi;
import com.telsano.api.LiveInspectionApi;
import com.telsano.api.MaintenanceApi;
import com.telsano.api.RepairApi;
import com.telsano.api.RescueApi;
import com.telsano.http.ApiError;
import com.syrozo.obd_logic_frame.jni.AdapterNet;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagUploadCheckSession;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDownloadDeviceSoftware;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupCommitRepairSession;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupCommitSuccorSession;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupQueryMaintainSessions;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupQueryRepairSessions;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupQuerySuccorSessions;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamNotifyDownloadPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamNotifyGetNotify;
import java.util.ArrayList;
import org.apache.http.StatusLine;
import com.telsano.data.CheckedRecord;
import com.telsano.data.FlagResponse;
import com.telsano.data.MeasuredRecord;
import com.telsano.data.Notice;
import com.telsano.data.TimedRecord;
import com.telsano.http.BatchResponse;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupCommitMaintainSession;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupDownloadBulletinPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupDownloadLogo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupDownloadMemberPhoto;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupGetBulletins;
import com.telsano.data.ItemDetail;
import com.telsano.data.OrderNumber;
import com.telsano.data.ProductInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagDownloadReport;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupSearchMyGroups;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamStatGetFuelSamples;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamStatGetTourSamples;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamWarnDownloadUnit;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamWarnDownloadUnitPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamWarnSearchUnit;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamWarnUploadMyUnitPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamWarnUploadMyUnits;
import org.apache.http.entity.mime.content.ContentBody;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagDownloadUnit;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagDownloadUnitPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagSearchReports;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagSearchUnit;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagUploadMyUnitPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagUploadMyUnits;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagUploadReport;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamMBUploadMyUnits;
import com.telsano.data.AppUpdate;
import com.telsano.data.DriveRecord;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamMBDownLoadSkin;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamMBDownloadSkinPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamMBDownloadUnit;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamMBDownloadUnitPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamMBSearchSkin;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamMBSearchUnit;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamMBUploadMyUnitPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamSampleDownloadSample;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamSampleSearchSamples;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamSampleUploadSample;
import com.telsano.data.DataSection;
import com.telsano.data.DriveSnapshot;
import com.telsano.data.Endpoint;
import com.telsano.data.ItemsPayload;
import com.telsano.data.Section;
import com.telsano.data.Statistics;
import com.telsano.data.Trace;
import com.telsano.data.ResultBundle;
import org.json.JSONObject;

/**
 * Network manager. Each request builds an API model from its param object and attaches a callback
 * tagged with the request's WebFunc_* id. Init and Uninit bracket one traffic statistics window
 * that is stored through the stat DB. The nested callbacks hand each HTTP result to one native
 * *_OnFinished call of JniCtrlLayer's net adapter, with the request's ctx and rc 0 for success, -21
 * when the network is down and -1 for any other failure.
 */
public class OLMgrNet implements IOLMgr
{
	/**
	 * Request ids serve as indices into mInitFuncStatSendBytes and mInitFuncStatRecvBytes and as
	 * the funcno column of the funcstate table. Each one must therefore be unique and lie in 0 to
	 * WebFunc_Count - 1. Renumbering an id changes how rows already stored in netStat.db3 are read
	 * back by getStateSendBytesFromFuncstateTable and getStateRecvBytesFromFuncstateTable.
	 */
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

	/**
	 * GroupCommitRepairSession through GroupQuerySuccorSessions pass these values to setKind as
	 * the literals 54 to 58, not by name. Renumbering these constants would leave those requests
	 * counted under the old slots.
	 */
	public final static int WebFunc_GroupCommitMaintainSession = 53;
	public final static int WebFunc_GroupCommitRepairSession = 54;
	public final static int WebFunc_GroupCommitSuccorSession = 55;

	public final static int WebFunc_GroupQueryMaintainSessions = 56;
	public final static int WebFunc_GroupQueryRepairSessions = 57;
	public final static int WebFunc_GroupQuerySuccorSessions = 58;

	/**
	 * Ids 59 to 62 are still written to funcstate by Uninit, one row each, like every other id.
	 */
	public final static int WebFunc_NotifyGetNotify = 59;		// 通知
	public final static int WebFunc_NotifyDownloadPic = 60;		// 通知

	public final static int WebFunc_SearchDeviceVersion = 61;	// 查询硬件版本 
	
	public final static int WebFunc_DownloadDeviceSoftware = 62;	// 下载硬件软件
	
	public final static int WebFunc_RetrievePW = 63;	// 重置密码邮件
	
	public final static int WebFunc_SampleDeleteSample = 64;	// 删除行程
	
	/**
	 * Highest id in use; User3rdLogin tags UserLogin2CB with it, so third-party logins are counted
	 * apart from WebFunc_UserLogin even though both report through the same native login callback.
	 */
	public final static int WebFunc_UserLogin2 = 65;	// 外帐号登录
	
	/**
	 * Sized from the last id: 65 + 1 = 66 slots. A new id placed after WebFunc_UserLogin2 must
	 * become the base of this sum, or onPreFinished indexes past the arrays and throws
	 * ArrayIndexOutOfBoundsException when that request completes.
	 */
	public final static int WebFunc_Count = (WebFunc_UserLogin2 + 1);
	
	/**
	 * Per-id sent-byte totals, added to by WebBaseCB.onPreFinished from whichever thread runs
	 * completed. Being static, they are shared by every OLMgrNet instance. Init and Uninit do not
	 * reset them, so each Uninit writes the totals gathered since the arrays were created, not
	 * only those of the current window.
	 */
	public static long[] mInitFuncStatSendBytes = new long[WebFunc_Count];
	/**
	 * Received-byte counterpart of mInitFuncStatSendBytes, with the same indexing by request id
	 * and the same lifetime.
	 */
	public static long[] mInitFuncStatRecvBytes = new long[WebFunc_Count];

	/**
	 * Static so that the static isNetworkConnected can reach it. Init assigns it, so Init must
	 * have run before any callback calls isNetworkConnected, which reads the system connectivity
	 * service through it.
	 */
	private static Context mCtx = null;
	private static String LOG_FILTER = OLMgrNet.class.getSimpleName();

	/**
	 * Handle to netStat.db3, opened by initStatDB and set back to null by uninitStatDB. Every
	 * insert and every getState* query checks it for null first; while it is null, inserts do
	 * nothing and queries return 0.
	 */
	SQLiteDatabase mLocalDB;

    /**
     * Written by UserRegisterCB when a registration fails or throws: the JSON message field of the
     * API error, else the filtered error text, else an empty string. A successful registration
     * leaves the previous value in place.
     */
    public static String LastErrorReg = "";
	public static String LastErrorLogin = "";

    /**
     * Cleared by onPause and set by onResume. A callback that completes while it is false still
     * records its traffic but returns before any *_OnFinished call, so native code never receives
     * a result for that request.
     */
    private boolean mIsResumed = true;
    
    /**
     * Only flips the flag; requests already sent keep running and are judged against the flag when
     * they complete, not when they were sent.
     */
    public void onResume() {
    	mIsResumed = true;
    }
    
    public void onPause() {
    	mIsResumed = false;
    }

    /**
     * Set by prepareUninit and not cleared anywhere in this class. Once true, the WebFunc
     * callbacks return on entry, before traffic accounting and before any native call.
     */
    private boolean mIsPrepareUninit = false;
    
    /**
     * Traffic counter readings taken in Init. Uninit subtracts them from fresh readings to get the
     * bytes of this window only.
     */
    private long mInitStatSendBytes = 0;
    private long mInitStatRecvBytes = 0;
    
    /**
     * Window bounds in epoch milliseconds from Date.getTime(). Init sets both to the same start
     * time; Uninit moves the end before storing the window.
     */
    private long mInitStatBeginTime = 0;
    private long mInitStatEndTime = 0;
    
	/**
	 * mCtx is assigned first because initStatDB builds its file path from it and
	 * isNetworkConnected reads it later. Returns true even when the statistics file could not be
	 * opened; mLocalDB then stays null and the statistics writes in Uninit become no-ops.
	 */
	@Override
	public boolean Init(Context ctx)
	{
		mCtx = ctx;

		initStatDB();

		// Baselines for this window. For example, a send reading of 5,000 here and 12,000 at
		// Uninit stores 7,000 sent bytes in the totalstate row.
		mInitStatSendBytes = StaticUtilNet.getTrafficeSendMsg(mCtx);
		mInitStatRecvBytes = StaticUtilNet.getTrafficeRecvMsg(mCtx);
		
		mInitStatBeginTime = mInitStatEndTime = (new Date()).getTime();
		
		return true;
	}

	/**
	 * Closes the statistics window. It writes one totalstate row with the traffic delta since
	 * Init, then one funcstate row for each id, 66 in all, with the same begin and end times. Ids
	 * never used get rows with zero bytes. Always returns true; insert failures are only printed.
	 */
	@Override
	public boolean Uninit()
	{
		Date date = new Date();

		Log.i("vehiclemgr", "OLMgrNet uninit");

		long sendBytes = StaticUtilNet.getTrafficeSendMsg(mCtx) - mInitStatSendBytes;
		long recvBytes = StaticUtilNet.getTrafficeRecvMsg(mCtx) - mInitStatRecvBytes;
		
		mInitStatEndTime = date.getTime();
		
		insertStateToTotalstateTable(mInitStatBeginTime, mInitStatEndTime, sendBytes, recvBytes);
			
		// One row per id from 0 to WebFunc_Count - 1, each carrying the static per-id totals at
		// this moment.
		for (int i = 0; i < WebFunc_Count; i++)
		{
			insertStateToFuncStateTable(i, mInitStatBeginTime, mInitStatEndTime, mInitFuncStatSendBytes[i], mInitFuncStatRecvBytes[i]);
		}	
	
		// Must come after the inserts: uninitStatDB nulls mLocalDB, and every later insert would
		// then silently do nothing.
		uninitStatDB();

		return true;
	}

	/**
	 * Nothing is released on a low-memory signal; the method returns true unconditionally.
	 */
	@Override
	public boolean memoryWarning()
	{
		return true;
	}
	
	/**
	 * Only raises mIsPrepareUninit. Requests already in flight still run, but their WebFunc
	 * callbacks then drop the result without recording traffic or calling native code.
	 */
	@Override
	public void prepareUninit() {
		mIsPrepareUninit = true;
	}

	/**
	 * Builds the signup model and sends it through OwnerApi.getOwner. The callback is tagged
	 * before the call, so setKind's traffic baseline is taken before any byte of this request. The
	 * outcome reaches native code only through UserRegisterCB.
	 */
	public void UserRegister(final OLNReqFuncParamUserReg param)
	{
		Log.i(LOG_FILTER, "UserRegister");

		ServiceResult m = param.toOwnerSignupModel();

		UserRegisterCB cb = new OLMgrNet.UserRegisterCB(param);
		cb.setKind(WebFunc_UserRegister);
		
		OwnerApi.getOwner(m, cb);
	}

	/**
	 * Sends the logon model through one of two AuthApi entry points, chosen by
	 * StaticUtil.APP_TYPE. Both report to UserLoginCB under WebFunc_UserLogin.
	 */
	public void UserLogin(final OLNReqFuncParamUserLogin param)
	{
		Log.i(LOG_FILTER, "UserLogin");

		SecureValue m = param.toLogonModel();

		UserLoginCB cb = new OLMgrNet.UserLoginCB(param);
		cb.setKind(WebFunc_UserLogin);

		int appType = StaticUtil.APP_TYPE;
		// With APP_TYPE 1, the model's value is overwritten with its name before loginYunJing, so
		// that call receives the name in both fields. Any other APP_TYPE sends the model unchanged
		// to AuthApi.login.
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

	/**
	 * External-account login. The signature model from the param goes to AuthApi.loginExternal,
	 * and UserLogin2CB, tagged WebFunc_UserLogin2, reports through the same native login callback
	 * as UserLogin.
	 */
	public void User3rdLogin(final OLNReqFuncParamUser3rdLogin param)
	{
		RequestSignature m = param.toLogon2Model();

		UserLogin2CB cb = new OLMgrNet.UserLogin2CB(param);
		cb.setKind(WebFunc_UserLogin2);

		AuthApi.loginExternal(m, cb);
	}
	
	/**
	 * Sends no request. A DemoLogoffThread reports completion to native code on its own thread, so
	 * this method returns before that report arrives.
	 */
	public void UserLogoff(final OLNReqFuncParam param)
	{
		Log.i(LOG_FILTER, "UserLogoff");
		
		new DemoLogoffThread(param).start();
	}
	
	/**
	 * Worker that waits about 300 ms and then calls OBDLogicNetUserLogoff_OnFinished with the
	 * param's ctx and rc 0. An interrupt during the sleep is printed, and the report still
	 * follows.
	 */
	class DemoLogoffThread extends Thread {
		OLNReqFuncParam mParam;
		
		DemoLogoffThread(OLNReqFuncParam param)
		{
			mParam = param;
		}
		
		@Override
		public void run() {
			super.run();
			// Looper.prepare attaches a Looper to this worker thread. loop() is never entered, so
			// no queued message is dispatched on it.
			Looper.prepare();

			try {
				sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetUserLogoff_OnFinished(mParam.ctx, 0);
		}
	}	
	
	/**
	 * Sends the change-password model through OwnerApi.changePassword. UserUpdatePWCB turns the
	 * outcome into 0, -1 or -21.
	 */
	public void UserUpdatePW(final OLNReqFuncParamUserUpdatePW param)
	{
		Log.i(LOG_FILTER, "UserUpdatePW");

		Credentials m = param.toChangePasswordModel();

		UserUpdatePWCB cb = new OLMgrNet.UserUpdatePWCB(param);
		cb.setKind(WebFunc_UserUpdatePW);

		OwnerApi.changePassword(m, cb);
	}

	/**
	 * Unlike the other user requests, the callback comes from OLMgrUser and goes straight to
	 * AuthApi.retrievePassword without a setKind call here, so no per-id traffic baseline is taken
	 * in this method.
	 */
	public void UserRetrievePW(final OLNReqFuncParamUserRetrievePW param, final OLMgrUser.UserRetrievePWCB cb)
	{
		Log.i(LOG_FILTER, "UserUpdatePW");

		AuthApi.retrievePassword(param.toOwnerCredentialModel(), cb);
	}

	/**
	 * Same pattern as UserRetrievePW for the code-based reset: the OLMgrUser callback is passed to
	 * AuthApi.resetPassword unchanged, and no kind is set here.
	 */
	public void UserRetrievePWByCode(final OLNReqFuncParamUserRetrievePWByCode param, final OLMgrUser.UserRetrievePWByCodeCB cb)
	{
		Log.i(LOG_FILTER, "UserUpdatePW");

		AuthApi.resetPassword(param.toResetPasswordModel(), cb);
	}

	/**
	 * Uploads the owner model built from the secondary info through OwnerApi.updateOwner.
	 * UserUpdateSecInfoCB returns the refreshed score status and its start time in seconds.
	 */
	public void UserUpdateUserSecdaryInfo(final OLNReqFuncParamUserUpdateUserSecdaryInfo param)
	{
		Log.i(LOG_FILTER, "UserUpdateUserSecdaryInfo");

		UserProfile m = param.toOwnerModel();

		UserUpdateSecInfoCB cb = new OLMgrNet.UserUpdateSecInfoCB(param);
		cb.setKind(WebFunc_UserUpdateUserSecdaryInfo);

		OwnerApi.updateOwner(m, cb);
	}

	/**
	 * Uploads the file at param.filePath as image/png through OwnerApi.uploadAvatar. The content
	 * type is fixed whatever the file holds. The reply's DataSection carries the stored image
	 * reference read by UserUpdateUserPortraitCB.
	 */
	public void UserUpdateUserPortrait(final OLNReqFuncParamUserUpdateUserPortrait param)
	{
		Log.i(LOG_FILTER, "UserUpdateUserPortrait");

		ContentType ct = ContentType.create("image/png");

		UserUpdateUserPortraitCB cb = new OLMgrNet.UserUpdateUserPortraitCB(param);
		cb.setKind(WebFunc_UserUpdateUserPortrait);

		OwnerApi.uploadAvatar(param.filePath, ct, cb);
	}

	/**
	 * Fetches the avatar bytes named by param.portraitID; UserGetUserPortraitCB writes them to the
	 * param's file path.
	 */
	public void UserGetUserPortrait(final OLNReqFuncParamUserGetUserPortrait param)
	{
		Log.i(LOG_FILTER, "UserGetUserPortrait");

		UserGetUserPortraitCB cb = new OLMgrNet.UserGetUserPortraitCB(param);
		cb.setKind(WebFunc_UserGetUserPortrait);

		OwnerApi.getAvatar(param.portraitID, cb);
	}

	/**
	 * Same as UserGetUserPortrait but through VehicleApi; UserGetVehiclePortraitCB writes the
	 * bytes to the param's file path.
	 */
	public void UserGetVehiclePortrait(final OLNReqFuncParamUserGetVehiclePortrait param)
	{
		Log.i(LOG_FILTER, "UserGetVehiclePortrait");

		UserGetVehiclePortraitCB cb = new OLMgrNet.UserGetVehiclePortraitCB(param);
		cb.setKind(WebFunc_UserGetVehiclePortrait);
		
		VehicleApi.getAvatar(param.portraitID, cb);
	}

	/**
	 * Sends the vehicle's fundamental model through VehicleApi.uploadFundamental. The callback
	 * reports the returned score status and its start time in seconds.
	 */
	public void UserUpdateVehicleBaseInfo(final OLNReqFuncParamUserUpdateVehicleBaseInfo param)
	{
		Log.i(LOG_FILTER, "UserUpdateVehicleBaseInfo");

		VehicleInfo vi = param.toVehicleFundamentalModel();

		UserUpdateVehicleBaseInfoCB cb = new OLMgrNet.UserUpdateVehicleBaseInfoCB(param);
		cb.setKind(WebFunc_UserUpdateVehicleBaseInfo);

		VehicleApi.uploadFundamental(vi, cb);
	}

	/**
	 * The vehicle is addressed by the string form of param.vehicleUuid produced by OLMgrCtrl, and
	 * the file at param.filePath is sent as image/png.
	 */
	public void UserUpdateVehiclePortrait(final OLNReqFuncParamUserUpdateVehiclePortrait param)
	{
		Log.i(LOG_FILTER, "UserUpdateVehiclePortrait");

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
		ContentType ct = ContentType.create("image/png");

		UserUpdateVehiclePortraitCB cb = new UserUpdateVehiclePortraitCB(param);
		cb.setKind(WebFunc_UserUpdateVehiclePortrait);

		VehicleApi.uploadAvatar(id, param.filePath, ct, cb);
	}

	/**
	 * Deletes the vehicle whose id is the string form of param.vehicleUuid. UserDelVehicleCB
	 * reports the returned Date as seconds.
	 */
	public void UserDelVehicle(final OLNReqFuncParamUserDelVehicle param)
	{
		Log.i(LOG_FILTER, "UserDelVehicle");

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);

		UserDelVehicleCB cb = new OLMgrNet.UserDelVehicleCB(param);
		cb.setKind(WebFunc_UserDelVehicle);

		VehicleApi.deleteVehicle(id, cb);
	}

	/**
	 * Sends the request's vehicle model through VehicleApi.queryVehicles. UserAddVehicleCB answers
	 * with the device taken from the request plus the returned score status.
	 */
	public void UserAddVehicle(final OLNReqFuncParamUserAddVehicle param)
	{
		Log.i(LOG_FILTER, "UserAddVehicle");

		UserAddVehicleCB cb = new OLMgrNet.UserAddVehicleCB(param);
		cb.setKind(WebFunc_UserAddVehicle);
		
		VehicleApi.queryVehicles(param.toVehicleModel(), cb);
	}

	/**
	 * The maintenance model comes from param.info and the target vehicle from param.vehicleUuid.
	 * The dynamic-info and device-info updates below follow the same pattern.
	 */
	public void UserUpdateVehicleMaintainInfo(final OLNReqFuncParamUserUpdateVehicleMaintainInfo param)
	{
		Log.i(LOG_FILTER, "UserUpdateVehicleMaintainInfo");

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);

		UserUpdateVehicleMaintainInfoCB cb = new OLMgrNet.UserUpdateVehicleMaintainInfoCB(param);
		cb.setKind(WebFunc_UserUpdateVehicleMaintainInfo);

		VehicleApi.uploadMaintenance(id, param.info.toVehicleMaintenanceModel(), cb);
	}

	/**
	 * Dynamic-info upload for the vehicle in param.vehicleUuid through VehicleApi.uploadDynamic,
	 * with the model built from param.info.
	 */
	public void UserUpdateVehicleDynaInfo(final OLNReqFuncParamUserUpdateVehicleDynaInfo param)
	{
		Log.i(LOG_FILTER, "UserUpdateVehicleDynaInfo");

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);

		UserUpdateVehicleDynaInfoCB cb = new OLMgrNet.UserUpdateVehicleDynaInfoCB(param);
		cb.setKind(WebFunc_UserUpdateVehicleDynaInfo);

		VehicleApi.uploadDynamic(id, param.info.toVehicleDynamicModel(), cb);
	}

	/**
	 * Binds the device described by param.info to the vehicle through
	 * VehicleDeviceApi.bindVehicleDevice. The callback hands param.info back to native code
	 * whatever the outcome.
	 */
	public void UserUpdateVehicleDeviceInfo(final OLNReqFuncParamUserUpdateVehicleDeviceInfo param)
	{
		Log.i(LOG_FILTER, "UserUpdateVehicleDeviceInfo");

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);

		UserUpdateVehicleDeviceInfoCB cb = new OLMgrNet.UserUpdateVehicleDeviceInfoCB(param);
		cb.setKind(WebFunc_UserUpdateVehicleDeviceInfo);

		VehicleDeviceApi.bindVehicleDevice(id, param.info.toVehicleDeviceBindingModel(), cb);
	}

	/**
	 * Sends the owner sync model. When the sync succeeds, UserSyncUserInfoCB echoes each vehicle's
	 * device from the request.
	 */
	public void UserSyncUserInfo(final OLNReqFuncParamUserSyncUserInfo param)
	{
		Log.i(LOG_FILTER, "UserSyncUserInfo");
		
		UserSyncUserInfoCB cb = new OLMgrNet.UserSyncUserInfoCB(param);
		cb.setKind(WebFunc_UserSyncUserInfo);

		OwnerApi.syncOwner(param.toOwnerSyncModel(), cb);
	}
	
	/**
	 * Receiver for the external-account calls. The completed methods below call the Finish method
	 * on success and the Fail method with a message otherwise. They do no mIsResumed or
	 * prepareUninit check, and a cancelled request calls neither, since WebBaseCB.cancelled is
	 * empty.
	 */
	public interface IDelegateExtAccountCB {
		public void onGetInfoFinish(Map<String, String> accounts);
		public void onGetInfoFail(String error);
		
		public void onRemoveAccountFinish();
		public void onRemoveAccountFail(String error);
		
		public void onAddAccountFinish(String type, String id);
		public void onAddAccountFail(String error);
	}
	
	/**
	 * Lists the linked external accounts; Get3rdUserInfoCB flattens the reply into a type-to-id
	 * map. No setKind call is made, so this traffic is not counted under any id.
	 */
	public final void Get3rdUserInfo(IDelegateExtAccountCB callback) {
		ExternalAccountApi.listExternalAccounts(new Get3rdUserInfoCB(callback));
	}
	
	/**
	 * Deletes the account identified by type and id. The outcome goes to onRemoveAccountFinish or
	 * onRemoveAccountFail.
	 */
	public void Remove3rdAccount(String type, String id, IDelegateExtAccountCB callback) {
		ExternalAccountApi.deleteExternalAccount(type, id, new RemoveExtAccountCB(callback));
	}
	
	/**
	 * Wraps type and id in an Identifier request body. On success AddExtAccountCB reads them back
	 * from the request, not from the reply.
	 */
	public void Add3rdAccount(String type, String id, IDelegateExtAccountCB callback) {
		AddExtAccountCB cb = new AddExtAccountCB(callback);
		Identifier i = new Identifier();
		i.setType(type);
		i.setId(id);
		ExternalAccountApi.createExternalAccount(i, cb);
	}

	/**
	 * Deletes several samples of one vehicle in one call, with the sample uuids joined into one
	 * comma-separated string. The callback belongs to OLMgrDR; this method only tags it with
	 * WebFunc_SampleDeleteSample.
	 */
	public void DeleteSample(final OLNReqFuncParamSampleDeleteSample param, OLMgrDR.SampleDeleteSampleCB cb)
	{
		Log.i(LOG_FILTER, "DeleteSample");

		cb.setKind(WebFunc_SampleDeleteSample);

		String id = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleId);
		StringBuffer sb = new StringBuffer("");
		// For ids a and b this builds "a,b,"; the trailing comma is cut in the call below.
		for (OLUuid uuid : param.sampleIds) {
			sb.append(OLMgrCtrl.GetCtrl().GetUuidToString(uuid));
			sb.append(",");
		}
	     
		// substring drops the last character, turning "a,b," into "a,b". param.sampleIds needs at
		// least one entry: with none, the end index is -1 and substring throws
		// StringIndexOutOfBoundsException.
		SampleApi.deleteSample(id, sb.toString().substring(0, sb.toString().length()-1), cb);
	}
	
	/**
	 * Turns the returned Identifier list into a map keyed by account type. Unlike the WebFunc
	 * callbacks, it records no traffic and does not check the pause or uninit flags.
	 */
	private class Get3rdUserInfoCB extends WebBaseCB<Void, List<Identifier>> {
		IDelegateExtAccountCB callback;

		Get3rdUserInfoCB(IDelegateExtAccountCB callback) {
			this.callback = callback;
		}
		
	    @Override
		public void completed(HttpResult<Void, List<Identifier>> r) {
			// The success path is taken only when getSuccess() is true. Any other result goes to
			// onGetInfoFail.
			if (r.getSuccess()) {
				List<Identifier> extAccounts = r.getData();
				Map<String, String> accounts = new HashMap<String, String>();
				// HashMap.put replaces earlier entries, so when two accounts share a type only the
				// later id in the list survives.
				for (Identifier i : extAccounts) {
					accounts.put(i.getType(), i.getId());
				}
	        	callback.onGetInfoFinish(accounts);
			}
			else {
				// When getApiError() returns null, getMessage throws and the catch falls back to
				// the transport error's message.
				try {
					callback.onGetInfoFail(r.getApiError().getMessage());
				}
				catch (Exception e) {
					callback.onGetInfoFail(r.getError().getMessage());
				}
			}
		}
	}
	
	/**
	 * Reports the deletion outcome only; the Date in the reply is not read.
	 */
	private class RemoveExtAccountCB extends WebBaseCB<Void, Date> {
		IDelegateExtAccountCB callback;

		RemoveExtAccountCB(IDelegateExtAccountCB callback) {
			this.callback = callback;
		}
		
	    @Override
		public void completed(HttpResult<Void, Date> r) {
			// As in Get3rdUserInfoCB, only getSuccess() true counts as success.
			if (r.getSuccess()) {
	        	callback.onRemoveAccountFinish();
			}
			else {
				// Same two-level message fallback as Get3rdUserInfoCB: the API error first, the
				// transport error if that throws.
				try {
					callback.onRemoveAccountFail(r.getApiError().getMessage());
				}
				catch (Exception e) {
					callback.onRemoveAccountFail(r.getError().getMessage());
				}
			}
		}
	}
	
	/**
	 * The reply body is Void, so on success the type and id handed to onAddAccountFinish come from
	 * the request object that HttpResult carries.
	 */
	private class AddExtAccountCB extends WebBaseCB<Identifier, Void> {
		IDelegateExtAccountCB callback;

		AddExtAccountCB(IDelegateExtAccountCB callback) {
			this.callback = callback;
		}
		
	    @Override
		public void completed( HttpResult<Identifier, Void> r) {
			if (r.getSuccess()) {
				Identifier i = r.getRequest();
	        	callback.onAddAccountFinish(i.getType(), i.getId());
			}
			else {
				try {
					callback.onAddAccountFail(r.getApiError().getMessage());
				}
				catch (Exception e) {
					callback.onAddAccountFail(r.getError().getMessage());
				}
			}
		}
	}


    /**
     * Creates a maintenance appointment for the vehicle (the string form of param.vehicleUuid)
     * with param.sPID. The session converts itself into the appointment model.
     */
    public void GroupCommitMaintainSession(OLNReqFuncParamGroupCommitMaintainSession param)
    {
        Log.i(LOG_FILTER, "GroupCommitMaintainSession");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        GroupCommitMaintainSessionCB cb = new GroupCommitMaintainSessionCB(param);
        cb.setKind(WebFunc_GroupCommitMaintainSession);
        MaintenanceApi.createAppointment(vehicleId, param.sPID, param.session.toAppointmentModel(),
                cb);
    }

    /**
     * The literal 54 equals WebFunc_GroupCommitRepairSession. The repair appointment reuses the
     * session's appointment-model conversion.
     */
    public void GroupCommitRepairSession(OLNReqFuncParamGroupCommitRepairSession param)
    {
        Log.i(LOG_FILTER, "GroupCommitRepairSession");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        GroupCommitRepairSessionCB cb = new GroupCommitRepairSessionCB(param);
        cb.setKind(54);
        RepairApi.createRepairAppointment(vehicleId, param.sPID, param.session.toAppointmentModel(),
                cb);
    }

    /**
     * The literal 55 is WebFunc_GroupCommitSuccorSession. Here the session is converted into a
     * rescue-request model for RescueApi.
     */
    public void GroupCommitSuccorSession(OLNReqFuncParamGroupCommitSuccorSession param)
    {
        Log.i(LOG_FILTER, "GroupCommitSuccorSession");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        GroupCommitSuccorSessionCB cb = new GroupCommitSuccorSessionCB(param);
        cb.setKind(55);
        RescueApi.createRescueRequest(vehicleId, param.sPID, param.session.toRescueRequestModel(),
                cb);
    }

    /**
     * Paged query, from param.startIdx for param.getCnt entries, limited to a time range. Kind 56
     * is WebFunc_GroupQueryMaintainSessions.
     */
    public void GroupQueryMaintainSessions(OLNReqFuncParamGroupQueryMaintainSessions param)
    {
        Log.i(LOG_FILTER, "GroupQueryMaintainSessions");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        GroupQueryMaintainSessionsCB cb = new GroupQueryMaintainSessionsCB(param);
        cb.setKind(56);
        // beginTime and endTime are in seconds and are scaled to the milliseconds Date expects.
        // The 1000L literal makes the product long: 3,000,000 s becomes 3,000,000,000 ms, which is
        // above the int maximum of 2,147,483,647.
        MaintenanceApi.listAppointments(vehicleId, param.sPID, param.startIdx,
                param.getCnt, new Date(param.beginTime * 1000L),
                new Date(param.endTime * 1000L), cb);
    }

    /**
     * Same paging and seconds-to-milliseconds scaling as GroupQueryMaintainSessions, sent to
     * RepairApi under kind 57.
     */
    public void GroupQueryRepairSessions(OLNReqFuncParamGroupQueryRepairSessions param)
    {
        Log.i(LOG_FILTER, "GroupQueryRepairSessions");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        GroupQueryRepairSessionsCB cb = new GroupQueryRepairSessionsCB(param);
        cb.setKind(57);
        RepairApi.listRepairAppointments(vehicleId, param.sPID, param.startIdx, param.getCnt,
                new Date(param.beginTime * 1000L), new Date(param.endTime * 1000L),
                cb);
    }

    /**
     * RescueApi counterpart under kind 58. GroupQuerySuccorSessionsCB turns its results into
     * OLNSPSuccorSession objects.
     */
    public void GroupQuerySuccorSessions(OLNReqFuncParamGroupQuerySuccorSessions param)
    {
        Log.i(LOG_FILTER, "GroupQuerySuccorSessions");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        GroupQuerySuccorSessionsCB cb = new GroupQuerySuccorSessionsCB(param);
        cb.setKind(58);
        RescueApi.listRescueRequests(vehicleId, param.sPID, param.startIdx, param.getCnt,
                new Date(param.beginTime * 1000L), new Date(param.endTime * 1000L),
                cb);
    }

    public void NotifyGetNotify(OLNReqFuncParamNotifyGetNotify param)
    {
        Log.i(LOG_FILTER, "NotifyGetNotify");
    }

    public void NotifyDownloadPic(OLNReqFuncParamNotifyDownloadPic param)
    {
        Log.i(LOG_FILTER, "NotifyDownloadPic");
    }

    public void SearchDeviceVersion(OLNReqFuncParam param)
    {
        Log.i(LOG_FILTER, "SearchDeviceVersion");
    }

    public void DownloadDeviceSoftware(OLNReqFuncParamDownloadDeviceSoftware param)
    {
        Log.i(LOG_FILTER, "DownloadDeviceSoftware");
    }

    /**
     * Sends the check session on its own thread: pictures and videos first, then the reports.
     */
    public void SampleUploadSample(OLNReqFuncParamSampleUploadSample param)
    {
        Log.i(LOG_FILTER, "SampleUploadSample");

        // Uploads one sample for the vehicle in param.vehicleUuid; SampleUploadSampleCB reports
        // only a result code.
        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        SampleUploadSampleCB cb = new SampleUploadSampleCB(param);
        cb.setKind(WebFunc_SampleUploadSample);
        SampleApi.createSample(vehicleId, param.toSampleModel(), cb);
    }

    /**
     * Lists samples for a vehicle with offset and limit paging. The begin and end times are passed
     * on exactly as the param holds them, with no seconds conversion here.
     */
    public void SampleSearchSamples(OLNReqFuncParamSampleSearchSamples param)
    {
        Log.i(LOG_FILTER, "SampleSearchSamples");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        SampleSearchSamplesCB cb = new SampleSearchSamplesCB(param);
        cb.setKind(WebFunc_SampleSearchSamples);
        SampleApi.listSamples(vehicleId, param.offset, param.limit, param.beginTime, param.endTime, cb);
    }

    /**
     * Submits one inspection report model for the vehicle; DiagUploadReportCB returns only the
     * code.
     */
    public void DiagUploadReport(OLNReqFuncParamDiagUploadReport param)
    {
        Log.i(LOG_FILTER, "DiagUploadReport");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        DiagUploadReportCB cb = new DiagUploadReportCB(param);
        cb.setKind(WebFunc_DiagUploadReport);
        InspectionApi.submitReport(vehicleId, param.toInspectionReportModel(), cb);
    }

    /**
     * Returns at once. The check-session upload and its progress steps run on a
     * DiagCheckSessionSendThread, which reports through OBDLogicNetDiagUploadCheckSession_OnSteped
     * and _OnFinished.
     */
    public void DiagUploadCheckSession(OLNReqFuncParamDiagUploadCheckSession param)
    {
        Log.i(LOG_FILTER, "DiagUploadCheckSession");

        new DiagCheckSessionSendThread(param).start();
    }

    /**
     * Opens netStat.db3 in the work path, and creates it with the totalstate and funcstate tables
     * when the read-write open fails. Any other exception is printed and closes the handle, which
     * turns statistics off until the next Init.
     */
    private void initStatDB()
    {
        String statDBPath = StaticUtil.GetWorkPath(mCtx) + "/netStat.db3";
        try
        {
            try
            {
                // A missing file makes this throw SQLiteCantOpenDatabaseException, which leaves
                // mLocalDB null and selects the create branch. The tables are created only on that
                // branch, so an existing file is expected to already hold them.
                mLocalDB = SQLiteDatabase.openDatabase(statDBPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteCantOpenDatabaseException e)
            {
                // 不作处理
            }

            if (null == mLocalDB)
            {
                // 创建数据库并打开
                mLocalDB = SQLiteDatabase.openOrCreateDatabase(statDBPath, null);
                if (null != mLocalDB)
                {
                    // 创建数据库表格
                    mLocalDB.execSQL("create table totalstate" +
                            "(id integer primary key," +    // 自增长ID
                            "begintime long," +             // 开始时间
                            "endtime long," +               // 结束时间
                            "sendbytes long," +             // 发送字节数
                            "recvbytes long)");             // 接收字节数

                    mLocalDB.execSQL("create table funcstate" +
                            "(id integer primary key," +    // 自增长ID
                            "funcno integer," +             // 功能号
                            "begintime long," +             // 开始时间
                            "endtime long," +               // 结束时间
                            "sendbytes long," +             // 发送字节数
                            "recvbytes long)");             // 接收字节数
                }

            }
        } catch (Exception e)
        {
            e.printStackTrace();

            // Leaves mLocalDB null after a failure, so later inserts and queries skip the database
            // instead of throwing.
            uninitStatDB();
        }
    }

    /**
     * Closes the handle when it is open, then sets mLocalDB to null even if close threw, so later
     * inserts and queries see null and do nothing.
     */
    private void uninitStatDB()
    {
        Log.i("vehiclemgr", "OLMgrNet uninitStatDB begin");
        try
        {
            if (null != mLocalDB && mLocalDB.isOpen())
            {
                Log.i("vehiclemgr", "OLMgrNet uninitStatDB isOpen suc");

                mLocalDB.close();
            }
            Log.i("vehiclemgr", "OLMgrNet uninitStatDB finish");
        } catch (Exception e)
        {
            Log.e("vehiclemgr", "OLMgrNet uninitStatDB error");
            e.printStackTrace();
        }
        mLocalDB = null;
    }

    /**
     * Writes one window row. The null first value lets SQLite assign the integer primary key, and
     * the bound arguments fill begin, end, sent and received in that order.
     */
    private void insertStateToTotalstateTable(long beginTime, long endTime, long sendBytes, long recvBytes)
    {
        if (null != mLocalDB)
        {
            try
            {
                Object[] args = new Object[]{
                        beginTime, endTime, sendBytes, recvBytes
                };

                mLocalDB.execSQL("insert into totalstate values(null,?,?,?,?)",
                        args);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the totalstate insert with funcNo first. The statement has five placeholders after
     * the null id, matching the six columns of funcstate.
     */
    private void insertStateToFuncStateTable(int funcNo, long beginTime, long endTime, long sendBytes, long recvBytes)
    {
        if (null != mLocalDB)
        {
            try
            {
                Object[] args = new Object[]{
                        funcNo, beginTime, endTime, sendBytes, recvBytes
                };

                mLocalDB.execSQL("insert into funcstate values(null,?,?,?,?,?)",        // 注意字段值个数
                        args);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums the sent bytes of windows whose begin time lies in [beginTime, endTime). A window that
     * began before beginTime is left out even if it ended inside the range. For example, windows
     * beginning at 1,000 and 5,000 ms with 300 and 200 bytes, queried over [1,000, 5,000), give
     * 300. Returns 0 when the database is not open or the query throws.
     */
    public long getStateSendBytesFromTotalstateTable(Date beginTime, Date endTime)
    {
        long sendBytesTotal = 0;
        if (null != mLocalDB)
        {
            try
            {
                String sqlStr =
                        "select sum(sendbytes) as bytestotal from totalstate where begintime >= "
                                + beginTime.getTime()
                                + " and begintime < " + endTime.getTime();
                // The times are concatenated into the SQL as numbers from Date.getTime(). A null
                // Date throws NullPointerException while the string is built, and the catch turns
                // that into a 0 result.
                Cursor cursor = mLocalDB.rawQuery(sqlStr, null);
                if (cursor.moveToFirst())
                {
                    sendBytesTotal = cursor.getLong(0);
                }
                cursor.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return sendBytesTotal;
    }

    /**
     * Received-bytes twin of getStateSendBytesFromTotalstateTable, with the same half-open range
     * and the same 0 fallback.
     */
    public long getStateRecvBytesFromTotalstateTable(Date beginTime, Date endTime)
    {
        long recvBytesTotal = 0;
        if (null != mLocalDB)
        {
            try
            {
                String sqlStr =
                        "select sum(recvbytes) as bytestotal from totalstate where begintime >= "
                                + beginTime.getTime()
                                + " and begintime < " + endTime.getTime();
                Cursor cursor = mLocalDB.rawQuery(sqlStr, null);
                if (cursor.moveToFirst())
                {
                    recvBytesTotal = cursor.getLong(0);
                }
                cursor.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return recvBytesTotal;
    }

    /**
     * Per-id version. It adds funcno = funcNo to the range filter; since Uninit writes one row per
     * id per window, this sums one id across the windows that began in the range.
     */
    public long getStateSendBytesFromFuncstateTable(int funcNo, Date beginTime, Date endTime)
    {
        long sendBytesTotal = 0;
        if (null != mLocalDB)
        {
            try
            {
                String sqlStr =
                        "select sum(sendbytes) as bytestotal " +
                                "from funcstate where begintime >= "
                                + beginTime.getTime() +
                                " and begintime < " + endTime.getTime() +
                                " and funcno=" + funcNo;
                Cursor cursor = mLocalDB.rawQuery(sqlStr, null);
                if (cursor.moveToFirst())
                {
                    sendBytesTotal = cursor.getLong(0);
                }
                cursor.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return sendBytesTotal;
    }

    /**
     * Received-bytes twin of the per-id send query, with the same filter and 0 fallback.
     */
    public long getStateRecvBytesFromFuncstateTable(int funcNo, Date beginTime, Date endTime)
    {
        long recvBytesTotal = 0;
        if (null != mLocalDB)
        {
            try
            {
                String sqlStr =
                        "select sum(recvbytes) as bytestotal " +
                                "from funcstate where begintime >= "
                                + beginTime.getTime() +
                                " and begintime < " + endTime.getTime() +
                                " and funcno=" + funcNo;
                Cursor cursor = mLocalDB.rawQuery(sqlStr, null);
                if (cursor.moveToFirst())
                {
                    recvBytesTotal = cursor.getLong(0);
                }
                cursor.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return recvBytesTotal;
    }

    // 判断是否联网
    public static boolean isNetworkConnected()
    {
        // True when an active network is connected or still connecting, so a link that is being
        // set up counts as up. Callbacks use false to choose -21 over -1. Reads mCtx, which Init
        // sets.
        ConnectivityManager manager = (ConnectivityManager) mCtx
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isConnectedOrConnecting());
    }

    // 诊断检测会话回传线程
    class DiagCheckSessionSendThread extends Thread
    {
        /**
         * Supplies the file path arrays, the report data and the session fields. The thread reads
         * these arrays while it runs, so their contents at that time are what gets sent.
         */
        OLNReqFuncParamDiagUploadCheckSession mParam;

        /**
         * Result slots for the uploaded names, one per input path and in the same order. The
         * constructor sizes them; they stay empty when the param has no paths, so the matching
         * loop in realRun does nothing. sendSession sends both arrays as they are.
         */
        String[] mVedioURLs = new String[0];
        String[] mPicURLs = new String[0];

        DiagCheckSessionSendThread(OLNReqFuncParamDiagUploadCheckSession param)
        {
            mParam = param;

            if (null != mParam.vedioFilePaths)
            {
                // Every slot starts null, which is what the retry loops in realRun test.
                mVedioURLs = new String[mParam.vedioFilePaths.length];
            }

            if (null != mParam.picFilePaths)
            {
                mPicURLs = new String[mParam.picFilePaths.length];
            }
        }

        /**
         * realRun makes blocking API calls; running them on this thread lets
         * DiagUploadCheckSession return at once.
         */
        @Override
        public void run()
        {
            super.run();
            // As in DemoLogoffThread, a Looper is attached but loop() is never entered.
            Looper.prepare();

            // 耗时操作
            realRun();
        }

        void demoRun()
        {
            AdapterNet mAdapterNet = JniCtrlLayer.Create().mAdapterNet;

            int fileCount = mVedioURLs.length + mPicURLs.length + 1;
            float stepPercent = 100.f / fileCount;
            float step = 0;
            // 发送图片文件
            for (int i = 0; i < mPicURLs.length; ++i)
            {
                try
                {
                    Thread.sleep(1000);
                } catch (Exception e)
                {
                    // 不作处理
                }

                step += stepPercent;
                if (step > 100.f)
                    step = 100.f;

                // 返回获取进度（百分比）
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);
            }
            // 发送录像文件
            for (int i = 0; i < mVedioURLs.length; ++i)
            {
                try
                {
                    Thread.sleep(1000);
                } catch (Exception e)
                {
                    // 不作处理
                }

                step += stepPercent;
                if (step > 100.f)
                    step = 100.f;

                // 返回获取进度（百分比）
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);
            }

            // 返回获取进度（百分比）
            try
            {
                Thread.sleep(1000);
            } catch (Exception e)
            {
                // 不作处理
            }
            mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, 100);

            try
            {
                Thread.sleep(1000);
            } catch (Exception e)
            {
                // 不作处理
            }
            mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, 0);
        }

        /**
         * Uploads pictures, then videos, then the reports, then the session record, and sends a
         * progress step after each. It stops at the first failure with _OnFinished rc -1. That -1
         * is sent whatever the network state, so this path never reports -21. A full run ends with
         * _OnFinished rc 0.
         */
        void realRun()
        {
            AdapterNet mAdapterNet = JniCtrlLayer.Create().mAdapterNet;

            // Two extra steps cover the reports and the session. Example: 2 pictures and 1 video
            // give 5 steps of 20%, reported as 20, 40, 60, 80 and 100.
            int fileCount = mVedioURLs.length + mPicURLs.length + 2;
            float stepPercent = 100.f / fileCount;
            float step = 0;
            // 发送图片文件
            for (int i = 0; i < mPicURLs.length; ++i)
            {
                // Each slot is tried up to three times while it stays null. A slot still null
                // after the third attempt aborts the whole upload.
                int reSendCount = 0;
                while (reSendCount < 3 && mPicURLs[i] == null)
                {
                    mPicURLs[i] = sendFile("image/jpeg", mParam.picFilePaths[i], "jpg");
                    ++reSendCount;
                }
                // Aborting here skips the remaining files, the reports and the session record; the
                // native side gets no further progress step.
                if (mPicURLs[i] == null)
                {
                    // 返回获取网络终止，校验错误
                    mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, -1);
                    return;
                }

                step += stepPercent;
                // The clamp keeps float rounding from pushing the reported percentage above 100.
                if (step > 100.f)
                    step = 100.f;

                // 返回获取进度（百分比）
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);
            }
            // 发送录像文件
            for (int i = 0; i < mVedioURLs.length; ++i)
            {
                int reSendCount = 0;
                // Same three-try rule as for pictures, filling mVedioURLs in the order of
                // vedioFilePaths.
                while (reSendCount < 3 && mVedioURLs[i] == null)
                {
                    mVedioURLs[i] = sendFile("video/mpeg4", mParam.vedioFilePaths[i], "mp4");
                    ++reSendCount;
                }
                // A video failure aborts just as a picture failure does, after all pictures were
                // already done.
                if (mVedioURLs[i] == null)
                {
                    // 返回获取网络终止，校验错误
                    mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, -1);
                    return;
                }

                step += stepPercent;
                if (step > 100.f)
                    step = 100.f;

                // 返回获取进度（百分比）
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);
            }

            // 发送会话
            String sessionId = OLMgrCtrl.GetCtrl().CreateUuid();
            // 发送车检报告数据
            if (!sendReports(sessionId))
            {
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, -1);
                return;
            }

            // The reports were accepted. The session record below carries the same sessionId, so
            // it is created only after its reports went through.
            step += stepPercent;
            if (step > 100.f)
                step = 100.f;
            // 返回获取进度（百分比）
            mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);

            // 发送检测会话
            if (!sendSession(sessionId))
            {
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, -1);
                return;
            }

            step += stepPercent;
            if (step > 100.f)
                step = 100.f;
            // 返回获取进度（百分比）
            mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);

            // Reached only when every file, the reports and the session record succeeded.
            mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, 0);
        }

        // 仅生成目标文件名，不执行上传
        String sendFile(String contentType, String srcFilePath, String desFileType)
        {
            String desFileURL = OLMgrCtrl.GetCtrl().CreateUuid() + "." + desFileType;

            return desFileURL;
        }

        /**
         * Synchronous upload on this worker thread. Each report model gets the bytes of the file
         * at the same index in reportBinaryDataFilePaths, so that array must be at least as long
         * as reportInfos. With no reports nothing is sent and true is returned.
         */
        boolean sendReports(String sessionId)
        {
            boolean ret = false;
            HttpResult<List<MediaItem>, Void> res = null;

            if (null == mParam.reportInfos || mParam.reportInfos.length == 0)
                return true;

            ArrayList<MediaItem> items = new ArrayList<MediaItem>();

            for (int i = 0; i < mParam.reportInfos.length; ++i)
            {
                // The report's model is built first and its byte content attached after, in the
                // same order as reportInfos.
                MediaItem item = mParam.reportInfos[i].toInspectionReportModel();
                item.setBytes(
                        StaticUtil.readFile(
                                mParam.reportBinaryDataFilePaths[i]));
                items.add(item);
            }

            try
            {
                // uploadReports returns its HttpResult directly, unlike the callback-based calls
                // elsewhere, and its traffic is not added to any per-id slot.
                res = LiveInspectionApi.uploadReports(sessionId, items);
                String ok = (res.getSuccess()) ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "LiveInspectionService saveReports completed " + ok);

                // ret stays false unless getSuccess() returns true. An exception also leaves it
                // false, which makes realRun finish with -1.
                if (res.getSuccess())
                    ret = true;
                else
                    printError1(res);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Builds the session record from the param and the URL arrays filled by realRun and sends
         * it synchronously; returns true only when getSuccess() is true. vehicleDate is sent as
         * its decimal text, so 7 becomes "7".
         */
        boolean sendSession(String sessionId)
        {
            boolean ret = false;
            HttpResult<Notice2, Void> res = null;

            Notice2 notice = new Notice2();
            notice.setId(sessionId);                    // ID
            notice.setTimestamp(new Date());            // 提交时间
            notice.setTitle(mParam.vehicleType);        // 车型
            notice.setCategory(Integer.toString(mParam.vehicleDate));      // 车龄
            notice.setMessage(mParam.remark);           // 备注
            notice.setPictures(mPicURLs);               // 图片URL串
            notice.setVideos(mVedioURLs);               // 录像URL串
            
            try
            {
                // Like uploadReports, this call blocks this thread until the reply arrives, and
                // its failure is logged through printError0.
                res = LiveInspectionApi.createLiveInspection(notice);
                String ok = (res.getSuccess()) ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "LiveInspectionService Save completed " + ok);

                // Same result rule as sendReports: true only when getSuccess() is true, false on
                // any exception.
                if (res.getSuccess())
                    ret = true;
                else
                    printError0(res);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Logs, in order, the status code, transport error, API error, response text, content type
         * and length, with a null marker for each missing part. The output matches
         * WebBaseCB.printError for a result that has no callback object.
         */
        protected void printError0(HttpResult<Notice2, Void> res)
        {
            ApiError headers = res.getApiError();
            Error error = res.getError();
            StatusLine statusLine = res.getStatusLine();

            if (statusLine != null)
            {
                Log.i(LOG_FILTER, "StatusLineCode= " + statusLine.getStatusCode());
            } else
            {
                Log.i(LOG_FILTER, "StatusLineCode null");
            }
            if (error != null)
            {
                String msgStr = error.toString();
                Log.i(LOG_FILTER, "Error= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "Error null");
            }
            if (headers != null)
            {
                String msgStr = headers.toString();
                Log.i(LOG_FILTER, "HttpJsonError= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "HttpJsonError null");
            }
            String msgStr = res.getText();
            if (msgStr != null)
            {
                Log.i(LOG_FILTER, "ResponseString= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "ResponseString null");
            }
            ContentType contentType = res.getContentType();
            if (contentType != null)
            {
                Log.i(LOG_FILTER, "ResponseContentType= " + contentType.toString());
            } else
            {
                Log.i(LOG_FILTER, "ResponseContentType null");
            }
            Log.i(LOG_FILTER, "ResponseContentLength= " + res.getContentLength());
        }

        /**
         * printError0's twin for the result type of the reports upload, with identical output.
         */
        protected void printError1(HttpResult<List<MediaItem>, Void> res)
        {
            ApiError headers = res.getApiError();
            Error error = res.getError();
            StatusLine statusLine = res.getStatusLine();

            if (statusLine != null)
            {
                Log.i(LOG_FILTER, "StatusLineCode= " + statusLine.getStatusCode());
            } else
            {
                Log.i(LOG_FILTER, "StatusLineCode null");
            }
            if (error != null)
            {
                String msgStr = error.toString();
                Log.i(LOG_FILTER, "Error= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "Error null");
            }
            if (headers != null)
            {
                String msgStr = headers.toString();
                Log.i(LOG_FILTER, "HttpJsonError= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "HttpJsonError null");
            }
            String msgStr = res.getText();
            if (msgStr != null)
            {
                Log.i(LOG_FILTER, "ResponseString= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "ResponseString null");
            }
            ContentType contentType = res.getContentType();
            if (contentType != null)
            {
                Log.i(LOG_FILTER, "ResponseContentType= " + contentType.toString());
            } else
            {
                Log.i(LOG_FILTER, "ResponseContentType null");
            }
            Log.i(LOG_FILTER, "ResponseContentLength= " + res.getContentLength());
        }
    }

    // Error codes reported to the native layer: 0 ok, -1 request failed, -21 no network.
    private class GroupQuerySuccorSessionsCB extends WebBaseCB<Void, BatchResponse<CheckedRecord>> {
        /**
         * Result handler for GroupQuerySuccorSessions. It converts each returned rescue record
         * into an OLNSPSuccorSession and passes the server's total count, a start position of 0
         * and the array to native code.
         */
        OLNReqFuncParamGroupQuerySuccorSessions mParam;

        GroupQuerySuccorSessionsCB(OLNReqFuncParamGroupQuerySuccorSessions param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<CheckedRecord>> result) {
            // Gate order shared by the callbacks below. After prepareUninit nothing runs;
            // otherwise the traffic is recorded first, and only then is a paused app's result
            // dropped.
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            if (!mIsResumed)
                return;
            OLNSPSuccorSession[] spSuccorSessions = null;
            int errorCode, totalCount = 0, startPos = 0;
            try {
                errorCode = 0;
                totalCount = 0;
                startPos = 0;
                String suc = result.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupQuerySuccorSessions completed " + suc);
                // A true getSuccess() is the only success signal used here; any other result
                // goes down the failure path.
                if (result.getSuccess()) {
                    BatchResponse<CheckedRecord> batchResponse = result.getData();
                    // totalCount is the batch's own count field, passed apart from the array
                    // length.
                    totalCount = batchResponse.getCount();
                    List<CheckedRecord> rescueRequestInfos = batchResponse.getItems();
                    spSuccorSessions = new OLNSPSuccorSession[rescueRequestInfos.size()];
                    for (int i = 0; i < rescueRequestInfos.size(); i++) {
                        spSuccorSessions[i] = new OLNSPSuccorSession();
                        spSuccorSessions[i].fromRescueRequestInfo(rescueRequestInfos.get(i));
                    }
                } else {
                    // The network state chooses between the two failure codes, and printError logs
                    // the result either way.
                    if (isNetworkConnected()) {
                        printError(result);
                        errorCode = -1;
                    }

                    else {
                        printError(result);
                        errorCode = -21;
                    }
                }
            } catch (Exception ex) {
                // Exceptions, including those from a null batch or item list, get the same
                // network-based code as a failed request.
                if (isNetworkConnected()) {
                    errorCode = -1;
                    ex.printStackTrace();
                } else {
                    errorCode = -21;
                    ex.printStackTrace();
                }
            }
            // After a failed request spSuccorSessions stays null and totalCount 0.
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupQuerySuccorSessions_OnFinished(
                    mParam.ctx, errorCode, totalCount, startPos, spSuccorSessions);
        }
    }

    /**
     * Repair counterpart: each returned FlagResponse becomes an OLNSPRepairSession through
     * fromAppointmentInfo. Codes and gating follow GroupQuerySuccorSessionsCB, with startPos
     * always 0.
     */
    private class GroupQueryRepairSessionsCB extends WebBaseCB<Void, BatchResponse<FlagResponse>> {
        OLNReqFuncParamGroupQueryRepairSessions mParam;

        GroupQueryRepairSessionsCB(OLNReqFuncParamGroupQueryRepairSessions param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<FlagResponse>> result) {
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            if (!mIsResumed)
                return;
            OLNSPRepairSession[] spRepairSessions = null;
            int errorCode, totalCount = 0, startPos = 0;
            try {
                errorCode = 0;
                totalCount = 0;
                startPos = 0;
                String suc = result.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupQueryRepairSessions completed " + suc);
                if (result.getSuccess()) {
                    BatchResponse<FlagResponse> appointmentInfos =
                            result.getData();
                    totalCount = appointmentInfos.getCount();
                    List<FlagResponse> appointmentInfoList =
                            appointmentInfos.getItems();
                    spRepairSessions = new OLNSPRepairSession[appointmentInfoList.size()];
                    for (int i = 0; i < appointmentInfoList.size(); i++) {
                        spRepairSessions[i] = new OLNSPRepairSession();
                        spRepairSessions[i].fromAppointmentInfo(appointmentInfoList.get(i));
                    }
                } else{
                    if (isNetworkConnected()) {
                        errorCode = -1;
                        printError(result);
                    } else{
                        printError(result);
                        errorCode = -21;
                    }
                }
            } catch (Exception ex) {
                if (isNetworkConnected())
                    errorCode = -1;
                else
                    errorCode = -21;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupQueryRepairSessions_OnFinished(
                    mParam.ctx, errorCode, totalCount, startPos, spRepairSessions);
        }
    }

    /**
     * Maintenance counterpart, identical in flow to GroupQueryRepairSessionsCB, with
     * OLNSPMaintainSession as the target type.
     */
    private class GroupQueryMaintainSessionsCB extends WebBaseCB<Void, BatchResponse<FlagResponse>> {
        OLNReqFuncParamGroupQueryMaintainSessions mParam;

        GroupQueryMaintainSessionsCB(OLNReqFuncParamGroupQueryMaintainSessions param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<FlagResponse>> result) {
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            if (!mIsResumed)
                return;
            OLNSPMaintainSession[] spMaintainSessions = null;
            int errorCode, totalCount = 0, startPos = 0;
            try {
                errorCode = 0;
                totalCount = 0;
                startPos = 0;
                String suc = result.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupQueryMaintainSessions completed " + suc);
                if (result.getSuccess()) {
                    BatchResponse<FlagResponse> appointmentInfos =
                            result.getData();
                    totalCount = appointmentInfos.getCount();
                    List<FlagResponse> appointmentInfoList =
                            appointmentInfos.getItems();
                    spMaintainSessions = new OLNSPMaintainSession[appointmentInfoList.size()];
                    for (int i = 0; i < appointmentInfoList.size(); i++) {
                        spMaintainSessions[i] = new OLNSPMaintainSession();
                        spMaintainSessions[i].fromAppointmentInfo(appointmentInfoList.get(i));
                    }
                } else{
                    if (isNetworkConnected()) {
                        errorCode = -1;
                        printError(result);
                    } else{
                        printError(result);
                        errorCode = -21;
                    }
                }
            } catch (Exception ex) {
                if (isNetworkConnected())
                    errorCode = -1;
                else
                    errorCode = -21;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupQueryMaintainSessions_OnFinished(
                    mParam.ctx, errorCode, totalCount, startPos, spMaintainSessions);
        }
    }

    /**
     * Reports only a code for a rescue submission; the returned record is not read.
     */
    private class GroupCommitSuccorSessionCB extends WebBaseCB<MeasuredRecord, Void> {
        OLNReqFuncParamGroupCommitSuccorSession mParam;

        GroupCommitSuccorSessionCB(OLNReqFuncParamGroupCommitSuccorSession param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<MeasuredRecord, Void> result) {
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            if (!mIsResumed)
                return;
            int errorCode;
            try {
                errorCode = 0;
                String suc = result.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupCommitSuccorSession completed " + suc);
                if (result.getSuccess())
                    errorCode = 0;
                else{
                    if (isNetworkConnected()) {
                        errorCode = -1;
                        printError(result);
                    } else{
                        printError(result);
                        errorCode = -21;
                    }
                }
            } catch (Exception ex) {
                if (isNetworkConnected())
                    errorCode = -1;
                else
                    errorCode = -21;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupCommitSuccorSession_OnFinished(
                    mParam.ctx, errorCode);
        }
    }

    /**
     * Repair submission result: 0 on success, the returned record ignored, and the network decides
     * between -1 and -21 otherwise.
     */
    private class GroupCommitRepairSessionCB extends WebBaseCB<TimedRecord, Void> {
        OLNReqFuncParamGroupCommitRepairSession mParam;

        GroupCommitRepairSessionCB(OLNReqFuncParamGroupCommitRepairSession param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<TimedRecord, Void> result) {
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            if (!mIsResumed)
                return;
            int errorCode;
            try {
                errorCode = 0;
                String suc = result.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupCommitRepairSession completed " + suc);
                if (result.getSuccess())
                    errorCode = 0;
                else{
                    if (isNetworkConnected()) {
                        errorCode = -1;
                        printError(result);
                    } else{
                        printError(result);
                        errorCode = -21;
                    }
                }
            } catch (Exception ex) {
                if (isNetworkConnected())
                    errorCode = -1;
                else
                    errorCode = -21;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupCommitRepairSession_OnFinished(
                    mParam.ctx, errorCode);
        }
    }

    /**
     * Maintenance submission result, with the same shape as the repair one.
     */
    private class GroupCommitMaintainSessionCB extends WebBaseCB<TimedRecord, Void> {
        OLNReqFuncParamGroupCommitMaintainSession mParam;

        GroupCommitMaintainSessionCB(OLNReqFuncParamGroupCommitMaintainSession param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<TimedRecord, Void> result) {
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            if (!mIsResumed)
                return;
            int errorCode;
            try {
                errorCode = 0;
                String suc = result.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupCommitMaintainSession completed " + suc);
                if (result.getSuccess())
                    errorCode = 0;
                else{
                    if (isNetworkConnected()) {
                        errorCode = -1;
                        printError(result);
                    } else{
                        printError(result);
                        errorCode = -21;
                    }
                }
            } catch (Exception ex) {
                if (isNetworkConnected())
                    errorCode = -1;
                else
                    errorCode = -21;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupCommitMaintainSession_OnFinished(
                    mParam.ctx, errorCode);
        }
    }

    /**
     * On success the body is written to param.filePath, and the code becomes whatever
     * StaticUtil.writeFile returns. A null or empty body is only logged and still passed to
     * writeFile.
     */
    private class GroupDownloadBulletinPicCB extends WebBaseCB<Void, byte[]> {
        OLNReqFuncParamGroupDownloadBulletinPic mParam;

        GroupDownloadBulletinPicCB(OLNReqFuncParamGroupDownloadBulletinPic param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> result) {
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            if (!mIsResumed)
                return;
            int errorCode;
            try {
                errorCode = 0;
                String suc = result.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupDownloadBulletinPic completed " + suc);
                if (result.getSuccess()) {
                    byte[] bytes = result.getBody();
                    if ((null == bytes) || (bytes.length <= 0))
                        Log.i(LOG_FILTER, "Bytes null");
                    errorCode = StaticUtil.writeFile(mParam.filePath, bytes);
                } else{
                    if (isNetworkConnected()) {
                        errorCode = -1;
                        printError(result);
                    } else {
                        printError(result);
                        errorCode = -21;
                    }
                }
            } catch (Exception ex) {
                if (isNetworkConnected())
                    errorCode = -1;
                else
                    errorCode = -21;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupDownloadBulletinPic_OnFinished(
                    mParam.ctx, errorCode);
        }
    }

    /**
     * Converts each returned Notice into an OLNSPBulletin; startPos is always 0 and totalCount is
     * the batch count.
     */
    private class GroupGetBulletinsCB extends WebBaseCB<Void, BatchResponse<Notice>> {
        OLNReqFuncParamGroupGetBulletins mParam;

        GroupGetBulletinsCB(OLNReqFuncParamGroupGetBulletins param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<Notice>> result) {
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            if (!mIsResumed)
                return;
            OLNSPBulletin[] bulletins = null;
            int errorCode, totalCount = 0, startPos = 0;
            try {
                errorCode = 0;
                startPos = totalCount = 0;
                String suc = result.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupGetBulletins completed " + suc);
                if (result.getSuccess()) {
                    BatchResponse<Notice> proclamationModels =
                            result.getData();
                    totalCount = proclamationModels.getCount();
                    List<Notice> proclamationModelList =
                            proclamationModels.getItems();
                    bulletins = new OLNSPBulletin[proclamationModelList.size()];
                    for (int i = 0; i < proclamationModelList.size(); i++) {
                        bulletins[i] = new OLNSPBulletin();
                        bulletins[i].fromSPProclamationModel(proclamationModelList.get(i));
                    }
                } else{
                    if (isNetworkConnected()) {
                        errorCode = -1;
                        printError(result);
                    } else{
                        printError(result);
                        errorCode = -21;
                    }
                }
            } catch (Exception ex) {
                if (isNetworkConnected())
                    errorCode = -1;
                else
                    errorCode = -21;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupGetBulletins_OnFinished(
                    mParam.ctx, errorCode, totalCount, startPos, bulletins);
        }
    }

    /**
     * Member-photo download, with the same write-to-file rule as GroupDownloadBulletinPicCB, into
     * param.filePath.
     */
    private class GroupDownloadMemberPhotoCB extends WebBaseCB<Void, byte[]> {
        OLNReqFuncParamGroupDownloadMemberPhoto mParam;

        GroupDownloadMemberPhotoCB(OLNReqFuncParamGroupDownloadMemberPhoto param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> result) {
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            if (!mIsResumed)
                return;
            int errorCode;
            try {
                errorCode = 0;
                String suc = result.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupDownloadMemberPhoto completed " + suc);
                if (result.getSuccess()) {
                    byte[] bytes = result.getBody();
                    if ((null == bytes) || (bytes.length <= 0))
                        Log.i(LOG_FILTER, "Bytes null");
                    errorCode = StaticUtil.writeFile(mParam.filePath, bytes);
                } else{
                    if (isNetworkConnected()) {
                        errorCode = -1;
                        printError(result);
                    } else{
                        printError(result);
                        errorCode = -21;
                    }
                }
            } catch (Exception ex) {
                if (isNetworkConnected())
                    errorCode = -1;
                else
                    errorCode = -21;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupDownloadMemberPhoto_OnFinished(
                    mParam.ctx, errorCode);
        }
    }

    /**
     * Logo download, with the same flow; the bytes go to param.filePath.
     */
    private class GroupDownloadLogoCB extends WebBaseCB<Void, byte[]> {
        OLNReqFuncParamGroupDownloadLogo mParam;

        GroupDownloadLogoCB(OLNReqFuncParamGroupDownloadLogo param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> result) {
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            if (!mIsResumed)
                return;
            int errorCode;
            try {
                errorCode = 0;
                String suc = result.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupDownloadLogo completed " + suc);
                if (result.getSuccess()) {
                    byte[] bytes = result.getBody();
                    if ((null == bytes) || (bytes.length <= 0))
                        Log.i(LOG_FILTER, "Bytes null");
                    errorCode = StaticUtil.writeFile(mParam.filePath, bytes);
                } else{
                    if (isNetworkConnected()) {
                        errorCode = -1;
                        printError(result);
                    } else{
                        printError(result);
                        errorCode = -21;
                    }
                }
            } catch (Exception ex) {
                if (isNetworkConnected())
                    errorCode = -1;
                else
                    errorCode = -21;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupDownloadLogo_OnFinished(
                    mParam.ctx, errorCode);
        }
    }

	
	// Group API
	private class GroupSearchMyGroupsCB extends WebBaseCB<Void,List<ProductInfo>>
	{
		/**
		 * Reports at most one group: only the first ProductInfo is converted. A null or empty list
		 * leaves mygroup null while errCode stays 0, so native code sees success without a group.
		 */
		OLNReqFuncParamGroupSearchMyGroups mParam;
		GroupSearchMyGroupsCB(OLNReqFuncParamGroupSearchMyGroups param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, List<ProductInfo>> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			OLNSPGroup mygroup=null;
			try	{
				String s="Ok";
				// getSuccess() acts as the success flag here. False is handled as a failed
				// request; true is handled as a result to unpack.
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "GroupSearchMyGroups completed "+s);
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					List<ProductInfo> models=result.getData();
					if(models!=null && models.size()>=1){
						mygroup=new OLNSPGroup();
						mygroup.fromSPModel(models.get(0));
					}
				}
			}catch(Exception e){
				// The conditional picks -1 when the network is up and -21 when it is down,
				// matching the explicit branches elsewhere.
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupSearchMyGroups_OnFinished(mParam.ctx, errCode, mygroup);
		}
	}
	
	
	// DS API
	private class StatGetTourSamplesCB extends WebBaseCB<Void,byte[]>
	{
		/**
		 * Writes the returned bytes to param.sampleBinaryDataFilePath and reports writeFile's
		 * code. Both branches of the byte check call writeFile; the empty one only logs first.
		 */
		OLNReqFuncParamStatGetTourSamples mParam;
		StatGetTourSamplesCB(OLNReqFuncParamStatGetTourSamples param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, byte[]> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			try	{
				String s="Ok";
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "StatGetTourSamples completed "+s);
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					byte[] bytes=result.getBody();
					if(bytes!=null && bytes.length>0){
						errCode=StaticUtil.writeFile(mParam.sampleBinaryDataFilePath, bytes);
					}else{
						Log.i(LOG_FILTER, "Bytes null");
						errCode=StaticUtil.writeFile(mParam.sampleBinaryDataFilePath, bytes);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetStatGetTourSamples_OnFinished(mParam.ctx, errCode);
		}
	}
	
	/**
	 * Same file handling as StatGetTourSamplesCB, into the same param field name.
	 */
	private class StatGetFuelSamplesCB extends WebBaseCB<Void,byte[]>
	{
		OLNReqFuncParamStatGetFuelSamples mParam;
		StatGetFuelSamplesCB(OLNReqFuncParamStatGetFuelSamples param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, byte[]> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			try	{
				String s="Ok";
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "StatGetFuelSamples completed "+s);
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					byte[] bytes=result.getBody();
					if(bytes!=null && bytes.length>0){
						errCode=StaticUtil.writeFile(mParam.sampleBinaryDataFilePath, bytes);
					}else{
						Log.i(LOG_FILTER, "Bytes null");
						errCode=StaticUtil.writeFile(mParam.sampleBinaryDataFilePath, bytes);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			// The two float arguments are always 0.0f here; only errCode carries information to
			// native code.
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetStatGetFuelSamples_OnFinished(mParam.ctx, errCode, 0.0f, 0.0f);
		}
	}
	
	
	// Warn API
	private class WarnUploadMyUnitsCB extends WebBaseCB<List<ItemDetail>,Date>
	{
		/**
		 * On success reports the returned Date as whole seconds; 1,234,567 ms becomes 1,234. A
		 * null Date throws, and the catch reports -1 or -21.
		 */
		OLNReqFuncParamWarnUploadMyUnits mParam;
		WarnUploadMyUnitsCB(OLNReqFuncParamWarnUploadMyUnits param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<List<ItemDetail>, Date> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			int ts=0;
			try	{
				String s="Ok";
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "WarnUploadMyUnits completed "+s);
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					ts=(int)(result.getData().getTime()/1000);
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnUploadMyUnits_OnFinished(mParam.ctx, errCode, ts);
		}
	}
	
	/**
	 * Wraps the whole returned list in one OLNMyUnits. The param is a plain OLNReqFuncParam, since
	 * only its ctx is used.
	 */
	private class WarnDownloadMyUnitsCB extends WebBaseCB<Void,List<ItemDetail>>
	{
		OLNReqFuncParam mParam;
		WarnDownloadMyUnitsCB(OLNReqFuncParam param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, List<ItemDetail>> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			OLNMyUnits myUnits=null;
			try	{
				String s="Ok";
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "WarnDownloadMyUnits completed "+s);
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					List<ItemDetail> list=result.getData();
					myUnits=new OLNMyUnits();
					myUnits.fromListMyUnitModel(list);
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnDownloadMyUnits_OnFinished(mParam.ctx, errCode, myUnits);
		}
	}
	
	/**
	 * Unlike WarnUploadMyUnitsCB, a null Date is accepted: the timestamp stays 0 and errCode stays
	 * 0.
	 */
	private class WarnGetMyUnitsSyncTimeCB extends WebBaseCB<Void,Date>
	{
		OLNReqFuncParam mParam;
		WarnGetMyUnitsSyncTimeCB(OLNReqFuncParam param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, Date> result)
		{
			if(mIsPrepareUninit)
				return;
			
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			int timestamp=0;
			try	{
				String s="Ok";
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "WarnGetMyUnitsSyncTime completed "+s);
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					if(result.getData() != null){
						timestamp=(int)(result.getData().getTime()/1000);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnGetMyUnitsSyncTime_OnFinished(mParam.ctx, errCode, timestamp);
		}
	}
	
	/**
	 * On success the string returned by the server is passed on as url; on failure url stays null.
	 */
	private class WarnUploadMyUnitPicCB extends WebBaseCB<Map<String, ContentBody>,String>
	{
		OLNReqFuncParamWarnUploadMyUnitPic mParam;
		WarnUploadMyUnitPicCB(OLNReqFuncParamWarnUploadMyUnitPic param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Map<String, ContentBody>, String> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			String url=null;
			try	{
				String s="Ok";
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "WarnUploadMyUnitPic completed "+s);
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					url=result.getData();
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnUploadMyUnitPic_OnFinished(mParam.ctx, errCode, url);
		}
	}
	
	/**
	 * Writes the body to param.dataFilePath; the code comes from writeFile, and an empty body is
	 * still written.
	 */
	private class WarnDownloadUnitCB extends WebBaseCB<Void,byte[]>
	{
		OLNReqFuncParamWarnDownloadUnit mParam;
		WarnDownloadUnitCB(OLNReqFuncParamWarnDownloadUnit param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, byte[]> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			try	{
				String s="Ok";
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "WarnDownloadUnit completed "+s);
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					byte[] bytes=result.getBody();
					if(bytes!=null && bytes.length>0){
						errCode=StaticUtil.writeFile(mParam.dataFilePath, bytes);
					}else{
						Log.i(LOG_FILTER, "Bytes null");
						errCode=StaticUtil.writeFile(mParam.dataFilePath, bytes);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnDownloadUnit_OnFinished(mParam.ctx, errCode);
		}
	}
	
	/**
	 * Picture variant of WarnDownloadUnitCB, writing to param.filePath.
	 */
	private class WarnDownloadUnitPicCB extends WebBaseCB<Void,byte[]>
	{
		OLNReqFuncParamWarnDownloadUnitPic mParam;
		WarnDownloadUnitPicCB(OLNReqFuncParamWarnDownloadUnitPic param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, byte[]> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			try	{
				String s="Ok";
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "WarnDownloadUnitPic completed "+s);
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					byte[] bytes=result.getBody();
					if(bytes!=null && bytes.length>0){
						errCode=StaticUtil.writeFile(mParam.filePath, bytes);
					}else{
						Log.i(LOG_FILTER, "Bytes null");
						errCode=StaticUtil.writeFile(mParam.filePath, bytes);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnDownloadUnitPic_OnFinished(mParam.ctx, errCode);
		}
	}
	
	/**
	 * Converts each OrderNumber into an OLNUnitIdx; knownCount is the batch count and the start
	 * position is always 0.
	 */
	private class WarnSearchUnitCB extends WebBaseCB<Void,BatchResponse<OrderNumber>>
	{
		OLNReqFuncParamWarnSearchUnit mParam;
		WarnSearchUnitCB(OLNReqFuncParamWarnSearchUnit param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, BatchResponse<OrderNumber>> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			int knownCount=0;
			OLNUnitIdx[] units=null;
			try	{
				String s="Ok";
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "WarnSearchUnit completed "+s);
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					BatchResponse<OrderNumber> br=result.getData();
					knownCount=br.getCount();
					List<OrderNumber> list=br.getItems();
					units=new OLNUnitIdx[list.size()];
					for(int i=0;i<list.size();i++){
						units[i]=new OLNUnitIdx();
						units[i].fromUnitModel(list.get(i));
					}
				}
			}catch (Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnSearchUnit_OnFinished(mParam.ctx, errCode,knownCount,0,units);
		}
	}
	
	
	// Diag
	private class DiagDownloadReportCB extends WebBaseCB<Void,byte[]>
	{
		/**
		 * Writes the report body to param.filePath, with the same empty-body handling as the other
		 * downloads.
		 */
		OLNReqFuncParamDiagDownloadReport mParam;
		DiagDownloadReportCB(OLNReqFuncParamDiagDownloadReport param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, byte[]> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			try	{
				String s="Ok";
				if(!result.getSuccess())
					s="Fail";
				Log.i(LOG_FILTER, "DiagDownloadReport completed "+s);
				
				if(result.getSuccess() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					byte[] bytes=result.getBody();
					if(bytes!=null && bytes.length>0){
						errCode=StaticUtil.writeFile(mParam.filePath, bytes);
					}else{
						Log.i(LOG_FILTER, "Bytes null");
						errCode=StaticUtil.writeFile(mParam.filePath, bytes);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagDownloadReport_OnFinished(mParam.ctx, errCode);
		}
	}

    /**
     * Turns each MediaItem into an OLNDiagReport. errorCode starts at -21, but every path that
     * reaches the native call assigns it first.
     */
    private class DiagSearchReportsCB extends WebBaseCB<Void, BatchResponse<MediaItem>> {
        OLNReqFuncParamDiagSearchReports mParam;

        DiagSearchReportsCB(OLNReqFuncParamDiagSearchReports paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<MediaItem>> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = -21;
            int dataCount = 0;
            OLNDiagReport[] dataRet = null;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagSearchReports completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    BatchResponse<MediaItem> apiResult = result.getData();
                    dataCount = apiResult.getCount();
                    List<MediaItem> models = apiResult.getItems();
                    dataRet = new OLNDiagReport[models.size()];
                    for (int i = 0; i < models.size(); ++i) {
                        dataRet[i] = new OLNDiagReport();
                        dataRet[i].fromInspectionReportModel(models.get(i));
                    }
                    errorCode = 0;
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagSearchReports_OnFinished(mParam.ctx, errorCode,
                    dataCount, 0, dataRet);
        }
    }

    /**
     * Code-only result for DiagUploadReport; the submitted MediaItem is not read back.
     */
    private class DiagUploadReportCB extends WebBaseCB<MediaItem, Void> {
        OLNReqFuncParamDiagUploadReport mParam;

        DiagUploadReportCB(OLNReqFuncParamDiagUploadReport paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<MediaItem, Void> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = -21;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagUploadReport completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    errorCode = 0;
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagUploadReport_OnFinished(mParam.ctx, errorCode);
        }
    }

    /**
     * Returns the server Date as seconds under the name apiVersion. A null Date throws into the
     * catch, which sets apiVersion back to 0, so a failed or throwing call always reports 0.
     */
    private class DiagUploadMyUnitsCB extends WebBaseCB<List<ItemDetail>, Date> {
        OLNReqFuncParamDiagUploadMyUnits mParam;

        DiagUploadMyUnitsCB(OLNReqFuncParamDiagUploadMyUnits paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<List<ItemDetail>, Date> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = 0;
            int apiVersion = 0;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagUploadMyUnits completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    Date apiResult = result.getData();
                    apiVersion = (int) (apiResult.getTime() / 1000);
                    errorCode = 0;
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                apiVersion = 0;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagUploadMyUnits_OnFinished(mParam.ctx, errorCode,
                    apiVersion);
        }
    }

    /**
     * Diag twin of WarnDownloadMyUnitsCB: the whole list goes into one OLNMyUnits.
     */
    private class DiagDownloadMyUnitsCB extends WebBaseCB<Void, List<ItemDetail>> {
        OLNReqFuncParam mParam;

        DiagDownloadMyUnitsCB(OLNReqFuncParam paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<Void, List<ItemDetail>> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = -21;
            OLNMyUnits dataRet = null;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagDownloadMyUnits completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    List<ItemDetail> apiResult = result.getData();
                    dataRet = new OLNMyUnits();
                    dataRet.fromListMyUnitModel(apiResult);
                    errorCode = 0;
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagDownloadMyUnits_OnFinished(mParam.ctx, errorCode,
                    dataRet);
        }
    }

    /**
     * Diag twin of WarnGetMyUnitsSyncTimeCB, with the same null-Date rule giving 0 and code 0.
     */
    private class DiagGetMyUnitsSyncTimeCB extends WebBaseCB<Void, Date> {
        OLNReqFuncParam mParam;

        DiagGetMyUnitsSyncTimeCB(OLNReqFuncParam paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<Void, Date> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = 0;
            int timeRet = 0;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagGetMyUnitsSyncTime completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    Date apiResult = result.getData();
                    if (null != apiResult) {
                        timeRet = (int) (apiResult.getTime() / 1000);
                    }
                    errorCode = 0;
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                        ;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                timeRet = 0;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagGetMyUnitsSyncTime_OnFinished(mParam.ctx, errorCode,
                    timeRet);
        }
    }

    /**
     * Diag twin of WarnUploadMyUnitPicCB; the catch also resets url to null.
     */
    private class DiagUploadMyUnitPicCB extends WebBaseCB<Map<String, ContentBody>, String> {
        OLNReqFuncParamDiagUploadMyUnitPic mParam;

        DiagUploadMyUnitPicCB(OLNReqFuncParamDiagUploadMyUnitPic paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<Map<String, ContentBody>, String> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = -21;
            String url = null;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagUploadMyUnitPic completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    String apiResult = result.getData();
                    url = apiResult;
                    errorCode = 0;
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                url = null;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagUploadMyUnitPic_OnFinished(mParam.ctx, errorCode,
                    url);
        }
    }

    /**
     * Diag unit download into param.dataFilePath, with the code from writeFile.
     */
    private class DiagDownloadUnitCB extends WebBaseCB<Void, byte[]> {
        OLNReqFuncParamDiagDownloadUnit mParam;

        DiagDownloadUnitCB(OLNReqFuncParamDiagDownloadUnit paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = -21;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagDownloadUnit completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    byte[] bytes = result.getBody();
                    if (null == bytes || bytes.length <= 0) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    errorCode = StaticUtil.writeFile(mParam.dataFilePath, bytes);
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagDownloadUnit_OnFinished(mParam.ctx, errorCode);
        }
    }

    /**
     * Diag unit-picture download into param.filePath.
     */
    private class DiagDownloadUnitPicCB extends WebBaseCB<Void, byte[]> {
        OLNReqFuncParamDiagDownloadUnitPic mParam;

        DiagDownloadUnitPicCB(OLNReqFuncParamDiagDownloadUnitPic paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = -21;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagDownloadUnitPic completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    byte[] bytes = result.getBody();
                    if (null == bytes || bytes.length <= 0) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    errorCode = StaticUtil.writeFile(mParam.filePath, bytes);
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagDownloadUnitPic_OnFinished(mParam.ctx, errorCode);
        }
    }

    /**
     * Diag twin of WarnSearchUnitCB: OrderNumber items become OLNUnitIdx, with the batch count and
     * a start position of 0.
     */
    private class DiagSearchUnitCB extends WebBaseCB<Void, BatchResponse<OrderNumber>> {
        OLNReqFuncParamDiagSearchUnit mParam;

        DiagSearchUnitCB(OLNReqFuncParamDiagSearchUnit paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<OrderNumber>> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = -21;
            int dataCount = 0;
            OLNUnitIdx[] dataRet = null;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagSearchUnit completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    BatchResponse<OrderNumber> apiResult = result.getData();
                    dataCount = apiResult.getCount();
                    List<OrderNumber> models = apiResult.getItems();
                    dataRet = new OLNUnitIdx[models.size()];
                    for (int i = 0; i < models.size(); ++i) {
                        dataRet[i] = new OLNUnitIdx();
                        dataRet[i].fromUnitModel(models.get(i));
                    }
                    errorCode = 0;
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                        ;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagSearchUnit_OnFinished(mParam.ctx, errorCode,
                    dataCount, 0, dataRet);
        }
    }

    /**
     * MB twin of DiagUploadMyUnitsCB: the server Date is converted to seconds, and a null Date
     * throws into the catch, which reports 0.
     */
    private class MBUploadMyUnitsCB extends WebBaseCB<List<ItemDetail>, Date> {
        OLNReqFuncParamMBUploadMyUnits mParam;

        MBUploadMyUnitsCB(OLNReqFuncParamMBUploadMyUnits paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<List<ItemDetail>, Date> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = 0;
            int apiVersion = 0;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "MBUploadMyUnits completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    Date apiResult = result.getData();
                    apiVersion = (int) (apiResult.getTime() / 1000);
                    errorCode = 0;
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                        ;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                apiVersion = 0;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetMBUploadMyUnits_OnFinished(mParam.ctx, errorCode,
                    apiVersion);
        }
    }

    /**
     * MB twin of DiagDownloadMyUnitsCB.
     */
    private class MBDownloadMyUnitsCB extends WebBaseCB<Void, List<ItemDetail>> {
        OLNReqFuncParam mParam;

        MBDownloadMyUnitsCB(OLNReqFuncParam paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<Void, List<ItemDetail>> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = -21;
            OLNMyUnits dataRet = null;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "MBDownloadMyUnits completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    List<ItemDetail> apiResult = result.getData();
                    dataRet = new OLNMyUnits();
                    dataRet.fromListMyUnitModel(apiResult);
                    errorCode = 0;
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetMBDownloadMyUnits_OnFinished(mParam.ctx, errorCode,
                    dataRet);
        }
    }

    /**
     * MB twin of DiagGetMyUnitsSyncTimeCB, where a null Date still yields code 0.
     */
    private class MBGetMyUnitsSyncTimeCB extends WebBaseCB<Void, Date> {
        OLNReqFuncParam mParam;

        MBGetMyUnitsSyncTimeCB(OLNReqFuncParam paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<Void, Date> result) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            int errorCode = 0;
            int timeRet = 0;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.getSuccess() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "MBGetMyUnitsSyncTime completed " + completedStatus);
                if (result.getSuccess() == true) { // OK
                    Date apiResult = result.getData();
                    if (null != apiResult) {
                        timeRet = (int) (apiResult.getTime() / 1000);
                    }
                    errorCode = 0;
                } else {
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                        ;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                timeRet = 0;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetMBGetMyUnitsSyncTime_OnFinished(mParam.ctx, errorCode,
                    timeRet);
        }
    }

    /**
     * Converts each AppUpdate into an OLNUnitIdx through fromSkinModel, so skins and units share
     * the native index type.
     */
    private class MBSearchSkinCB extends WebBaseCB<Void, BatchResponse<AppUpdate>> {

        OLNReqFuncParamMBSearchSkin mParam;

        MBSearchSkinCB(OLNReqFuncParamMBSearchSkin aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<AppUpdate>> resp) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            if (!mIsResumed) {
                return;
            }

            int finishResult;
            int totalCount = 0;
            OLNUnitIdx[] idx = null;

            try {
                // A true getSuccess() is the only success path in these callbacks; every other
                // response counts as failure.
                String result = resp.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBSearchSkin completed " + result);
                if (resp.getSuccess()) {
                    BatchResponse<AppUpdate> batch = resp.getData();
                    totalCount = batch.getCount();
                    List<AppUpdate> modelList = batch.getItems();
                    idx = new OLNUnitIdx[modelList.size()];
                    for (int i = 0; i < modelList.size(); i++) {
                        idx[i] = new OLNUnitIdx();
                        idx[i].fromSkinModel(modelList.get(i));
                    }
                    finishResult = 0;
                } else {
                    printError(resp);
                    // Starts at the offline code and raises it to -1 when the network is up; the
                    // MB and Sample callbacks below repeat this two-step choice.
                    finishResult = -21;
                    if (isNetworkConnected() == true) {
                        finishResult = -1;
                    }
                    totalCount = 0;
                }
            } catch (Exception e) {
                finishResult = -21;
                if (isNetworkConnected() == true) {
                    finishResult = -1;
                }
                e.printStackTrace();
            }

            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetMBSearchSkin_OnFinished(
                    mParam.ctx,
                    finishResult,
                    totalCount,
                    0,
                    idx);
        }
    }

    /**
     * Skin download into param.dataFilePath, with the code from writeFile.
     */
    private class MBDownLoadSkinCB extends WebBaseCB<Void, byte[]> {

        OLNReqFuncParamMBDownLoadSkin mParam;

        MBDownLoadSkinCB(OLNReqFuncParamMBDownLoadSkin aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> resp) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            if (!mIsResumed) {
                return;
            }

            int finishResult;

            try {
                String result = resp.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBDownLoadSkin completed " + result);
                if (resp.getSuccess()) {
                    byte[] bytes = resp.getBody();
                    if (bytes == null || bytes.length <= 0) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    finishResult = StaticUtil.writeFile(
                            mParam.dataFilePath,
                            bytes);
                } else {
                    printError(resp);
                    finishResult = -21;
                    if (isNetworkConnected() == true) {
                        finishResult = -1;
                    }
                }
            } catch (Exception e) {
                finishResult = -21;
                if (isNetworkConnected() == true) {
                    finishResult = -1;
                }
                e.printStackTrace();
            }

            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetMBDownLoadSkin_OnFinished(mParam.ctx, finishResult);
        }
    }

    /**
     * Skin picture into param.filePath.
     */
    private class MBDownloadSkinPicCB extends WebBaseCB<Void, byte[]> {

        OLNReqFuncParamMBDownloadSkinPic mParam;

        MBDownloadSkinPicCB(OLNReqFuncParamMBDownloadSkinPic aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> resp) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            if (!mIsResumed) {
                return;
            }

            int finishResult;

            try {
                String result = resp.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBDownloadSkinPic completed " + result);
                if (resp.getSuccess()) {
                    byte[] bytes = resp.getBody();
                    if (bytes == null || bytes.length <= 0) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    finishResult = StaticUtil.writeFile(
                            mParam.filePath,
                            bytes);
                } else {
                    printError(resp);
                    finishResult = -21;
                    if (isNetworkConnected() == true) {
                        finishResult = -1;
                    }
                }
            } catch (Exception e) {
                finishResult = -21;
                if (isNetworkConnected() == true) {
                    finishResult = -1;
                }
                e.printStackTrace();
            }

            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetMBDownloadSkinPic_OnFinished(mParam.ctx, finishResult);
        }
    }

    /**
     * MB unit search, with the same conversion as DiagSearchUnitCB.
     */
    private class MBSearchUnitCB extends WebBaseCB<Void, BatchResponse<OrderNumber>> {

        OLNReqFuncParamMBSearchUnit mParam;

        MBSearchUnitCB(OLNReqFuncParamMBSearchUnit aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<OrderNumber>> resp) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            if (!mIsResumed) {
                return;
            }

            int finishResult;
            int totalCount = 0;
            OLNUnitIdx[] idx = null;

            try {
                String result = resp.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBSearchUnit completed " + result);
                if (resp.getSuccess()) {
                    BatchResponse<OrderNumber> batch = resp.getData();
                    totalCount = batch.getCount();
                    List<OrderNumber> modelList = batch.getItems();

                    idx = new OLNUnitIdx[modelList.size()];
                    for (int i = 0; i < modelList.size(); i++) {
                        idx[i] = new OLNUnitIdx();
                        idx[i].fromUnitModel(modelList.get(i));
                    }
                    finishResult = 0;
                } else {
                    printError(resp);
                    finishResult = -21;
                    if (isNetworkConnected() == true) {
                        finishResult = -1;
                    }
                    totalCount = 0;
                }
            } catch (Exception e) {
                finishResult = -21;
                if (isNetworkConnected() == true) {
                    finishResult = -1;
                }
                e.printStackTrace();
            }

            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetMBSearchUnit_OnFinished(
                    mParam.ctx,
                    finishResult,
                    totalCount,
                    0,
                    idx);
        }

    }

    /**
     * MB unit download into param.dataFilePath.
     */
    private class MBDownloadUnitCB extends WebBaseCB<Void, byte[]> {

        OLNReqFuncParamMBDownloadUnit mParam;

        MBDownloadUnitCB(OLNReqFuncParamMBDownloadUnit aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> resp) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            if (!mIsResumed) {
                return;
            }

            int finishResult;

            try {
                String result = resp.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBDownloadUnit completed " + result );
                if (resp.getSuccess()) {
                    byte[] bytes = resp.getBody();
                    if (bytes == null || bytes.length <= 0) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    finishResult = StaticUtil.writeFile(
                            mParam.dataFilePath,
                            bytes);
                } else {
                    printError(resp);
                    finishResult = -21;
                    if (isNetworkConnected() == true) {
                        finishResult = -1;
                    }
                }
            } catch (Exception e) {
                finishResult = -21;
                if (isNetworkConnected() == true) {
                    finishResult = -1;
                }
                e.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetMBDownloadUnit_OnFinished(mParam.ctx, finishResult);
        }
    }

    /**
     * MB unit picture into param.filePath.
     */
    private class MBDownloadUnitPicCB extends WebBaseCB<Void, byte[]> {

        OLNReqFuncParamMBDownloadUnitPic mParam;

        MBDownloadUnitPicCB(OLNReqFuncParamMBDownloadUnitPic aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> resp) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            if (!mIsResumed) {
                return;
            }

            int finishResult;

            try {
                String result = resp.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBDownloadUnitPic completed " + result );
                if (resp.getSuccess()) {
                    byte[] bytes = resp.getBody();
                    if (bytes == null || bytes.length <= 0) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    finishResult = StaticUtil.writeFile(
                            mParam.filePath,
                            bytes);
                } else {
                    printError(resp);
                    finishResult = -21;
                    if (isNetworkConnected() == true) {
                        finishResult = -1;
                    }
                }
            } catch (Exception e) {
                finishResult = -21;
                if (isNetworkConnected() == true) {
                    finishResult = -1;
                }
                e.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetMBDownloadUnitPic_OnFinished(mParam.ctx, finishResult);
        }
    }

    /**
     * Passes the returned string on as dataJsonCmp; it stays null on failure.
     */
    private class MBUploadMyUnitPicCB extends WebBaseCB<Map<String, ContentBody>, String> {

        OLNReqFuncParamMBUploadMyUnitPic mParam;

        MBUploadMyUnitPicCB(OLNReqFuncParamMBUploadMyUnitPic aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<Map<String, ContentBody>, String> resp) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            if (!mIsResumed) {
                return;
            }

            int finishResult;
            String dataJsonCmp = null;

            try {
                String result = resp.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBUploadMyUnitPic completed " + result );
                if (resp.getSuccess()) {
                    dataJsonCmp = resp.getData();
                    finishResult = 0;
                } else {
                    printError(resp);
                    finishResult = -21;
                    if (isNetworkConnected() == true) {
                        finishResult = -1;
                    }
                }
            } catch (Exception e) {
                finishResult = -21;
                if (isNetworkConnected() == true) {
                    finishResult = -1;
                }
                e.printStackTrace();
            }

            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetMBUploadMyUnitPic_OnFinished(
                    mParam.ctx,
                    finishResult,
                    dataJsonCmp);
        }
    }

    /**
     * Converts DriveRecord items into OLNTourInfo. The native call takes no start position, only
     * the count and the array.
     */
    private class SampleSearchSamplesCB extends WebBaseCB<Void, BatchResponse<DriveRecord>> {

        OLNReqFuncParamSampleSearchSamples mParam;

        SampleSearchSamplesCB(OLNReqFuncParamSampleSearchSamples aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<DriveRecord>> resp) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            if (!mIsResumed) {
                return;
            }

            int finishResult;
            int totalCount = 0;
            OLNTourInfo[] infoList = null;

            try {
                String result = resp.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "SampleSearchSamples completed " + result);
                if (resp.getSuccess()) {
                    BatchResponse<DriveRecord> batch = resp.getData();
                    totalCount = batch.getCount();
                    List<DriveRecord> modelList = batch.getItems();
                    infoList = new OLNTourInfo[modelList.size()];
                    for (int i = 0; i < modelList.size(); i++) {
                        infoList[i] = new OLNTourInfo();
                        infoList[i].fromSampleModel(modelList.get(i));
                    }
                    finishResult = 0;
                } else {
                    printError(resp);
                    finishResult = -21;
                    if (isNetworkConnected() == true) {
                        finishResult = -1;
                    }
                    // Both are reset on a failed request, so native code gets 0 and null.
                    totalCount = 0;
                    infoList = null;
                }
            } catch (Exception e) {
                finishResult = -21;
                if (isNetworkConnected() == true) {
                    finishResult = -1;
                }
                e.printStackTrace();
            }

            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetSampleSearchSamples_OnFinished(
                    mParam.ctx,
                    finishResult,
                    totalCount,
                    infoList);
        }

    }

    /**
     * Writes the sample body to param.binaryDataFilePath, with the code from writeFile.
     */
    private class SampleDownloadSampleCB extends WebBaseCB<Void, byte[]> {

        OLNReqFuncParamSampleDownloadSample mParam;

        SampleDownloadSampleCB(OLNReqFuncParamSampleDownloadSample aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> resp) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            if (!mIsResumed) {
                return;
            }

            int finishResult;

            try {
                String result = resp.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "SampleDownloadSample completed " + result);
                if (resp.getSuccess()) {
                    byte[] bytes = resp.getBody();
                    if (bytes == null || bytes.length <= 0) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    finishResult = StaticUtil.writeFile(
                            mParam.binaryDataFilePath,
                            bytes);
                } else {
                    printError(resp);
                    finishResult = -21;
                    if (isNetworkConnected() == true) {
                        finishResult = -1;
                    }
                }
            } catch (Exception e) {
                finishResult = -21;
                if (isNetworkConnected() == true) {
                    finishResult = -1;
                }
                e.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetSampleDownloadSample_OnFinished(mParam.ctx, finishResult);
        }

    }

    /**
     * Code-only result for SampleUploadSample.
     */
    private class SampleUploadSampleCB extends WebBaseCB<DriveRecord, Void> {

        OLNReqFuncParamSampleUploadSample mParam;

        SampleUploadSampleCB(OLNReqFuncParamSampleUploadSample aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<DriveRecord, Void> resp) {
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            if (!mIsResumed) {
                return;
            }

            int finishResult;

            try {
                String result = resp.getSuccess() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "SampleUploadSample completed " + result );
                if (resp.getSuccess()) {
                    finishResult = 0;
                } else {
                    printError(resp);
                    finishResult = -21;
                    if (isNetworkConnected() == true) {
                        finishResult = -1;
                    }
                }
            } catch (Exception e) {
                finishResult = -21;
                if (isNetworkConnected() == true) {
                    finishResult = -1;
                }
                e.printStackTrace();
            }

            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetSampleUploadSample_OnFinished(mParam.ctx, finishResult);
        }
    }

    /**
     * On success reports the score status converted from the returned Section and that Section's
     * start time in seconds. A null start time throws, and the catch then reports -1 or -21.
     */
    private class UserUpdateVehicleBaseInfoCB extends WebBaseCB<VehicleInfo, Section> {
        OLNReqFuncParamUserUpdateVehicleBaseInfo mParam;

        UserUpdateVehicleBaseInfoCB(
                OLNReqFuncParamUserUpdateVehicleBaseInfo param
        ) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<VehicleInfo, Section> result) {
            // Same gating as the other callbacks, written the other way round: onPreFinished runs
            // only while uninit is not being prepared.
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            if (!mIsResumed) {
                // 当前App不在前台运行
                return;
            }
            int rc = -21;
            int resTimestamp = 0;
            OLNUserEncourageStatusInfo resUserEncourageStatusInfo = null;
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                // getSuccess() alone decides success here. True is logged as Ok and takes the
                // success branch.
                Log.i(LOG_FILTER, "UserUpdateVehicleBaseInfo completed " + ((result.getSuccess()) ? "Ok" : "Fail"));
                if (result.getSuccess()) {
                    final Section encourageStatusInfo = result.getData();
                    resUserEncourageStatusInfo = new OLNUserEncourageStatusInfo();
                    resUserEncourageStatusInfo.fromOwnerScoreModel(encourageStatusInfo);
                    // Integer division truncates: 1,700,000,999 ms becomes 1,700,000 s.
                    resTimestamp = (int) (encourageStatusInfo.getStartTime().getTime() / 1000);
                    rc = 0;
                } else {
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;
                    }
                    printError(result);
                }
            } catch(Exception ex) {
                if(!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            adapterNet.OBDLogicNetUserUpdateVehicleBaseInfo_OnFinished(
                    mParam.ctx,
                    rc,
                    resUserEncourageStatusInfo,
                    resTimestamp
            );
        }
    }

    /**
     * Maintenance-info counterpart of UserUpdateVehicleBaseInfoCB, with the same outputs.
     */
    private class UserUpdateVehicleMaintainInfoCB extends WebBaseCB<Statistics, Section> {
        OLNReqFuncParamUserUpdateVehicleMaintainInfo mParam;

        UserUpdateVehicleMaintainInfoCB(
                OLNReqFuncParamUserUpdateVehicleMaintainInfo param
        ) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Statistics, Section> result) {
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            if (!mIsResumed) {
                // 当前App不在前台运行
                return;
            }
            int rc = -21;
            int resTimestamp = 0;
            OLNUserEncourageStatusInfo resUserEncourageStatusInfo = null;
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                Log.i(LOG_FILTER, "UserUpdateVehicleMaintainInfo completed " + ((result.getSuccess()) ? "Ok" : "Fail"));
                if (result.getSuccess()) {
                    final Section encourageStatusInfo = result.getData();
                    resUserEncourageStatusInfo = new OLNUserEncourageStatusInfo();
                    resUserEncourageStatusInfo.fromOwnerScoreModel(encourageStatusInfo);
                    resTimestamp = (int) (encourageStatusInfo.getStartTime().getTime() / 1000);
                    rc = 0;
                } else {
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;
                    }
                    printError(result);
                }
            } catch(Exception ex) {
                if(!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            adapterNet.OBDLogicNetUserUpdateVehicleMaintainInfo_OnFinished(
                    mParam.ctx,
                    rc,
                    resUserEncourageStatusInfo,
                    resTimestamp
                    );
        }
    }

    /**
     * Device-info counterpart. It also hands back param.info, the device data that was sent, on
     * every outcome.
     */
    private class UserUpdateVehicleDeviceInfoCB extends WebBaseCB<Endpoint, Section> {
        OLNReqFuncParamUserUpdateVehicleDeviceInfo mParam;

        UserUpdateVehicleDeviceInfoCB(
                OLNReqFuncParamUserUpdateVehicleDeviceInfo param
        ) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Endpoint, Section> result) {
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            if (!mIsResumed) {
                // 当前App不在前台运行
                return;
            }
            int rc = -21;
            int resTimestamp = 0;
            OLNUserEncourageStatusInfo resUserEncourageStatusInfo = null;
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                Log.i(LOG_FILTER, "UserUpdateVehicleDeviceInfo completed " + ((result.getSuccess()) ? "Ok" : "Fail"));
                if(result.getSuccess()){
                    final Section encourageStatusInfo = result.getData();
                    resUserEncourageStatusInfo = new OLNUserEncourageStatusInfo();
                    resUserEncourageStatusInfo.fromOwnerScoreModel(encourageStatusInfo);
                    resTimestamp = (int) (encourageStatusInfo.getStartTime().getTime() / 1000);
                    rc = 0;
                } else {
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;
                    }
                    printError(result);
                }
            } catch(Exception ex) {
                if(!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            adapterNet.OBDLogicNetUserUpdateVehicleDeviceInfo_OnFinished(
                    mParam.ctx,
                    rc,
                    mParam.info,
                    resUserEncourageStatusInfo,
                    resTimestamp
            );
        }
    }

    /**
     * Dynamic-info counterpart, with the same outputs as the base-info callback.
     */
    private class UserUpdateVehicleDynaInfoCB extends WebBaseCB<Trace, Section> {
        OLNReqFuncParamUserUpdateVehicleDynaInfo mParam;

        UserUpdateVehicleDynaInfoCB(
                OLNReqFuncParamUserUpdateVehicleDynaInfo param
        ) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Trace, Section> result) {
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            if (!mIsResumed) {
                // 当前App不在前台运行
                return;
            }
            int rc = -21;
            int resTimestamp = 0;
            OLNUserEncourageStatusInfo resUserEncourageStatusInfo = null;
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                Log.i(LOG_FILTER, "UserUpdateVehicleDynaInfo completed " + ((result.getSuccess()) ? "Ok" : "Fail"));
                if (result.getSuccess()) {
                    final Section encourageStatusInfo = result.getData();
                    resUserEncourageStatusInfo = new OLNUserEncourageStatusInfo();
                    resUserEncourageStatusInfo.fromOwnerScoreModel(encourageStatusInfo);
                    resTimestamp = (int) (encourageStatusInfo.getStartTime().getTime() / 1000);
                    rc = 0;
                } else {
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;
                    }
                    printError(result);
                }
            } catch(Exception ex) {
                if(!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            adapterNet.OBDLogicNetUserUpdateVehicleDynaInfo_OnFinished(
                    mParam.ctx,
                    rc,
                    resUserEncourageStatusInfo,
                    resTimestamp
                    );
        }
    }

    /**
     * On success it also returns the device of each vehicle in the request, in request order. With
     * no vehicles in the request the device array is null.
     */
    private class UserSyncUserInfoCB extends WebBaseCB<ItemsPayload, Section> {
        OLNReqFuncParamUserSyncUserInfo mParam;

        UserSyncUserInfoCB(
                OLNReqFuncParamUserSyncUserInfo param
        ) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<ItemsPayload, Section> result) {
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            if (!mIsResumed) {
                // 当前App不在前台运行
                return;
            }
            int rc = -21;
            int resTimestamp = 0;
            OLNUserEncourageStatusInfo resUserEncourageStatusInfo = null;
            OLNVehicleDevice[] resVehicleDevices = null;
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                Log.i(LOG_FILTER, "UserSyncUserInfo completed " + ((result.getSuccess()) ? "Ok" : "Fail"));
                if (result.getSuccess()) {
                    final Section encourageStatusInfo = result.getData();
                    resUserEncourageStatusInfo = new OLNUserEncourageStatusInfo();
                    resUserEncourageStatusInfo.fromOwnerScoreModel(encourageStatusInfo);
                    if (mParam.vehicles != null) {
                        resVehicleDevices = new OLNVehicleDevice[mParam.vehicles.length];
                        for (int i = 0; i < mParam.vehicles.length; i++) {
                            resVehicleDevices[i] = mParam.vehicles[i].device;
                        }
                    }
                    resTimestamp = (int) (encourageStatusInfo.getStartTime().getTime() / 1000);
                    rc = 0;
                } else {
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;;
                    }
                    printError(result);
                }
            } catch(Exception ex) {
                if(!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            adapterNet.OBDLogicNetUserSyncUserInfo_OnFinished(
                    mParam.ctx,
                    rc,
                    resVehicleDevices,
                    resUserEncourageStatusInfo,
                    resTimestamp
            );
        }
    }

    /**
     * Reports mParam.vehicleInfo.device from the request on every outcome, next to the returned
     * score status and time.
     */
    private class UserAddVehicleCB extends WebBaseCB<DriveSnapshot, Section> {
        OLNReqFuncParamUserAddVehicle mParam;
        UserAddVehicleCB(
                OLNReqFuncParamUserAddVehicle param
        ) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<DriveSnapshot, Section> result) {
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            if (!mIsResumed) {
                // 当前App不在前台运行
                return;
            }
            int rc = -21;
            int resTimestamp = 0;
            OLNUserEncourageStatusInfo resUserEncourageStatusInfo = null;
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                Log.i(LOG_FILTER, "UserAddVehicle completed " + ((result.getSuccess()) ? "Ok" : "Fail"));
                if (result.getSuccess()) {
                    final Section encourageStatusInfo = result.getData();
                    resUserEncourageStatusInfo = new OLNUserEncourageStatusInfo();
                    resUserEncourageStatusInfo.fromOwnerScoreModel(encourageStatusInfo);
                    resTimestamp = (int) (encourageStatusInfo.getStartTime().getTime() / 1000);
                    rc = 0;
                } else {
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;
                    }
                    printError(result);
                }
            } catch(Exception ex) {
                if(!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            adapterNet.OBDLogicNetUserAddVehicle_OnFinished(
                    mParam.ctx,
                    rc,
                    mParam.vehicleInfo.device,
                    resUserEncourageStatusInfo,
                    resTimestamp
                    );
        }
    }

    /**
     * On success converts the returned Date to seconds; the request's vehicle id is not echoed
     * back.
     */
    private class UserDelVehicleCB extends WebBaseCB<Void, Date> {
        OLNReqFuncParamUserDelVehicle mParam;
        UserDelVehicleCB(
                OLNReqFuncParamUserDelVehicle param
        ) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, Date> result) {
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            if (!mIsResumed) {
                // 当前App不在前台运行
                return;
            }
            int rc = -21;
            int resTimestamp = 0;
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                Log.i(LOG_FILTER, "UserDelVehicle completed " + ((result.getSuccess()) ? "Ok" : "Fail"));
                if(result.getSuccess()){
                    final Date resDate = result.getData();
                    resTimestamp = (int) (resDate.getTime() / 1000);
                    rc = 0;
                } else {
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            adapterNet.OBDLogicNetUserDelVehicle_OnFinished(
                    mParam.ctx,
                    rc,
                    resTimestamp
            );
        }
    }

    /**
     * Returns the portrait name carried as the DataSection's data, with the score status and start
     * time built from the same DataSection.
     */
    private class UserUpdateVehiclePortraitCB extends WebBaseCB<Map<String, ContentBody>, DataSection<String>> {
        OLNReqFuncParamUserUpdateVehiclePortrait mParam;

        UserUpdateVehiclePortraitCB(
                OLNReqFuncParamUserUpdateVehiclePortrait param
        ) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Map<String, ContentBody>, DataSection<String>> result) {
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            if(!mIsResumed){
                //当前App不在前台运行
                return;
            }
            int rc = -21;
            int resTimestamp = 0;
            String resPortraitName = null;
            OLNUserEncourageStatusInfo resUserEncourageStatusInfo = null;
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                Log.i(LOG_FILTER, "UserUpdateVehiclePortrait completed " + ((result.getSuccess()) ? "Ok" : "Fail"));
                if (result.getSuccess()) {
                    final DataSection<String> resDataSection = result.getData();
                    resUserEncourageStatusInfo = new OLNUserEncourageStatusInfo();
                    resUserEncourageStatusInfo.fromOwnerScoreModel(resDataSection);
                    resPortraitName = resDataSection.getData();
                    resTimestamp = (int)(resDataSection.getStartTime().getTime() / 1000);
                    rc = 0;
                } else {
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                if (!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            adapterNet.OBDLogicNetUserUpdateVehiclePortrait_OnFinished(
                    mParam.ctx,
                    rc,
                    resPortraitName,
                    resUserEncourageStatusInfo,
                    resTimestamp
            );
        }
    }

    /**
     * Vehicle portrait download into param.filePath; on success rc is writeFile's code.
     */
    private class UserGetVehiclePortraitCB extends WebBaseCB<Void, byte[]> {
        OLNReqFuncParamUserGetVehiclePortrait mParam;

        UserGetVehiclePortraitCB(
                OLNReqFuncParamUserGetVehiclePortrait param
        ) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> result) {
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            if(!mIsResumed){
                //当前App不在前台运行
                return;
            }
            int rc = -21;
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                Log.i(LOG_FILTER, "UserGetVehiclePortrait completed " + ((result.getSuccess()) ? "Ok" : "Fail"));
                if (result.getSuccess()) {
                    final byte[] bytes = result.getBody();
                    if ((bytes == null) || (bytes.length <= 0)) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    rc = StaticUtil.writeFile(mParam.filePath, bytes);
                } else {
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;
                    }
                    printError(result);
                }
            } catch(Exception ex) {
                if(!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            adapterNet.OBDLogicNetUserGetVehiclePortrait_OnFinished(
                    mParam.ctx,
                    rc
            );
        }
    }

    /**
     * Owner-portrait twin of UserGetVehiclePortraitCB.
     */
    private class UserGetUserPortraitCB extends WebBaseCB<Void, byte[]> {
        OLNReqFuncParamUserGetUserPortrait mParam;

        UserGetUserPortraitCB(
                OLNReqFuncParamUserGetUserPortrait param
        ) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, byte[]> result) {
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            if(!mIsResumed){
                //当前App不在前台运行
                return;
            }
            int rc = -21;
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                Log.i(LOG_FILTER, "UserGetUserPortrait completed " + ((result.getSuccess()) ? "Ok" : "Fail"));
                if (result.getSuccess()) {
                    final byte[] bytes = result.getBody();
                    if ((bytes == null) || (bytes.length <= 0)) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    rc = StaticUtil.writeFile(mParam.filePath, bytes);
                } else {
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;
                    }
                    printError(result);
                }
            } catch(Exception ex) {
                if(!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            adapterNet.OBDLogicNetUserGetUserPortrait_OnFinished(
                    mParam.ctx,
                    rc
            );
        }
    }


	/**
	 * On success returns the score status, the request's per-vehicle devices and the start time in
	 * seconds (0 when absent), and stores the account and password as the last logon user. A
	 * failed request reports -1 and fills LastErrorReg; -21 appears only when an exception occurs
	 * while offline.
	 */
	private class UserRegisterCB extends WebBaseCB<ServiceResult, Section> {
		OLNReqFuncParamUserReg mParam = null;

		UserRegisterCB(OLNReqFuncParamUserReg inParam) {
			mParam = inParam;
		}

		public void completed(HttpResult<ServiceResult, Section> result) {
			if (mIsPrepareUninit){
				return;
			}
			onPreFinished();

			if (mIsResumed == false) {
				return;
			}

			AdapterNet adaptNet = JniCtrlLayer.Create().mAdapterNet;

			int updateTime = 0;
			OLNUserEncourageStatusInfo status = null;
			OLNVehicleDevice[] retDeviceInfos = null;

			int retCode = -1;
			try {
				String resultinfo = result.getSuccess() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserRegister completed " + resultinfo);

				if (!result.getSuccess()) {
					String errorInfo = "";
					ApiError error = result.getApiError();
					if (error != null){
						errorInfo = error.toString();
					}
					// The API error text is parsed as JSON. Text that is not a JSON object makes
					// the constructor throw, and the outer catch then clears LastErrorReg.
					JSONObject jsonObj = new JSONObject(errorInfo);

					try {
						// A missing message field throws here and leaves LastErrorReg empty, which
						// triggers the fallback below.
						LastErrorReg = jsonObj.getString("message");
					}
					catch (Exception e){
						LastErrorReg = "";
					}

					if ((LastErrorReg == null) || (LastErrorReg.length() == 0)){
						// fall back to the CJK characters of the raw error text
						try	{
							LastErrorReg = errorInfo.replaceAll("[^\u4e00-\u9fa5]", "");
						}
						catch (Exception e){
							;
						}
					}

					Log.i(LOG_FILTER, "UserRegister error " + errorInfo);
					this.printError(result);
					retCode = -1;
					status = null;
					updateTime = 0;
				} else {
					Section section = result.getData();
					status = new OLNUserEncourageStatusInfo();
					status.fromOwnerScoreModel(section);

					if (mParam.vehicleInfos != null) {
						retDeviceInfos = new OLNVehicleDevice[mParam.vehicleInfos.length];
						for (int i = 0; i < mParam.vehicleInfos.length; i++) {
							retDeviceInfos[i] = mParam.vehicleInfos[i].device;
						}
					}

					// A missing start time gives 0 instead of an exception, unlike the
					// vehicle-update callbacks.
					if (section.getStartTime() != null) {
						updateTime = (int) (section.getStartTime().getTime() / 1000);
					} else {
						updateTime = 0;
					}

					// Only a successful registration updates the stored last logon user.
					OLMgrCtrl.GetCtrl().mSetting.setLastLogonUser(mParam.userEssInfo.account,
							mParam.userEssInfo.password);

					retCode = 0;
				}
			} catch (Exception e) {
				LastErrorReg = "";
				if (isNetworkConnected() == false) {
					retCode = -21;
				}
				e.printStackTrace();
			}
			adaptNet.OBDLogicNetUserRegisterOnFinished(mParam.ctx,
					retCode,
					retDeviceInfos,
					status,
					updateTime);
		}
	}


	/**
	 * Builds the secondary info, the score status and one OLNVehicleInfo per returned vehicle.
	 * Failures map to -24 for the credential message, else to -21 when offline or -1.
	 */
	private class UserLoginCB extends WebBaseCB<SecureValue, ResultBundle> {
		OLNReqFuncParamUserLogin mParam = null;

		UserLoginCB(OLNReqFuncParamUserLogin inParam) {
			mParam = inParam;
		}

		public void completed(HttpResult<SecureValue, ResultBundle> result) {
			if (mIsPrepareUninit){
				return;
			}

			onPreFinished();

			if (mIsResumed == false) {
				return;
			}

			AdapterNet adaptNet = JniCtrlLayer.Create().mAdapterNet;

			OLNUserEncourageStatusInfo status = null;
			OLNVehicleInfo[] retVehicleInfos = null;
			OLNUserSecondaryInfo secondaryInfo = null;

			int updateTime = 0;
			int retCode = -1;
			try {
				String resultinfo = result.getSuccess() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserLogin completed " + resultinfo);

				if (!result.getSuccess()) {
					String errorInfo = "";
					ApiError error = result.getApiError();
					if (error != null){
						errorInfo = error.toString();
					}

					retCode = -1;
					// The text test comes before the network test, so a rejection with the
					// wrong-login-name-or-password message reports -24 even while the network
					// looks down.
					if (errorInfo.contains("登录名或密码错误")){
						retCode = -24;
					}
					else if (isNetworkConnected() == false) {
						retCode = -21;
					}

					this.printError(result);
					secondaryInfo = null;
					status = null;
					updateTime = 0;
					retVehicleInfos = null;
				} else {
					ResultBundle tmpResultBundle = result.getData();
					secondaryInfo = new OLNUserSecondaryInfo();
					secondaryInfo.fromOwnerModel(tmpResultBundle.getInfo());

					status = new OLNUserEncourageStatusInfo();
					status.fromOwnerScoreModel(tmpResultBundle.getStatus());

					List<DriveSnapshot> vehicleInfos = tmpResultBundle.getValues();
					// A null vehicle list leaves retVehicleInfos null; an empty one gives a
					// zero-length array.
					if (vehicleInfos != null) {
						retVehicleInfos = new OLNVehicleInfo[vehicleInfos.size()];
						for (int k = 0; k < vehicleInfos.size(); k++) {
							retVehicleInfos[k] = new OLNVehicleInfo();
							retVehicleInfos[k].fromVehicleModel(vehicleInfos.get(k));
						}
					}

					// A missing start time gives 0 rather than an exception.
					if (tmpResultBundle.getStatus().getStartTime() != null) {
						updateTime = (int) (tmpResultBundle.getStatus().getStartTime().getTime() / 1000);
					} else {
						updateTime = 0;
					}

					// Only a successful login stores the account and password as the last logon
					// user.
					OLMgrCtrl.GetCtrl().mSetting.setLastLogonUser(mParam.userEssInfo.account, mParam.userEssInfo.password);

					retCode = 0;
				}
			} catch (Exception e) {
				if (isNetworkConnected() == false) {
					retCode = -21;
				} else {
					retCode = -1;
				}
				e.printStackTrace();
			}
			adaptNet.OBDLogicNetUserLogin_OnFinished(mParam.ctx, retCode, secondaryInfo, retVehicleInfos, status, updateTime);
		}
	}

	/**
	 * Same outputs and the same native callback as UserLoginCB. Failures never produce -24.
	 */
	private class UserLogin2CB extends WebBaseCB<RequestSignature, ResultBundle> {
		OLNReqFuncParamUser3rdLogin mParam = null;

		UserLogin2CB(OLNReqFuncParamUser3rdLogin inParam) {
			mParam = inParam;
		}

		public void completed(HttpResult<RequestSignature, ResultBundle> result) {
			if (mIsPrepareUninit){
				return;
			}

			onPreFinished();

			if (mIsResumed == false) {
				return;
			}

			AdapterNet adaptNet = JniCtrlLayer.Create().mAdapterNet;

			OLNUserEncourageStatusInfo status = null;
			OLNVehicleInfo[] retVehicleInfos = null;
			OLNUserSecondaryInfo secondaryInfo = null;

			int updateTime = 0;
			int retCode = -1;
			try {
				String resultinfo = result.getSuccess() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserLogin completed " + resultinfo);

				if (!result.getSuccess()) {
					String errorInfo = "";
					ApiError error = result.getApiError();
					if (error != null){
						errorInfo = error.toString();
					}

					retCode = -1;
					// A reply with the invalid-application message forces -1 without consulting
					// the network state; any other failure uses it.
					if (errorInfo.contains("应用不存在或不合法") ){
						retCode = -1;
					}
					else {
						if (isNetworkConnected() == false) {
							retCode = -21;
						}
						else {
							retCode = -1;
						}
					}

					this.printError(result);
					secondaryInfo = null;
					status = null;
					updateTime = 0;
					retVehicleInfos = null;
				} else {
					ResultBundle tmpResultBundle = result.getData();
					secondaryInfo = new OLNUserSecondaryInfo();
					secondaryInfo.fromOwnerModel(tmpResultBundle.getInfo());

					status = new OLNUserEncourageStatusInfo();
					status.fromOwnerScoreModel(tmpResultBundle.getStatus());

					List<DriveSnapshot> vehicleInfos = tmpResultBundle.getValues();
					if (vehicleInfos != null) {
						retVehicleInfos = new OLNVehicleInfo[vehicleInfos.size()];
						for (int k = 0; k < vehicleInfos.size(); k++) {
							retVehicleInfos[k] = new OLNVehicleInfo();
							retVehicleInfos[k].fromVehicleModel(vehicleInfos.get(k));
						}
					}

					if (tmpResultBundle.getStatus().getStartTime() != null) {
						updateTime = (int) (tmpResultBundle.getStatus().getStartTime().getTime() / 1000);
					} else {
						updateTime = 0;
					}

					// Stores the external account type and id, not a password, as the last
					// third-party logon.
					OLMgrCtrl.GetCtrl().mSetting.setLastLogonUser3rd(mParam.userEssInfo.extAccountType, mParam.userEssInfo.extAccountID);

					retCode = 0;
				}
			} catch (Exception e) {
				if (isNetworkConnected() == false) {
					retCode = -21;
				} else {
					retCode = -1;
				}
				e.printStackTrace();
			}
			adaptNet.OBDLogicNetUserLogin_OnFinished(mParam.ctx, retCode, secondaryInfo, retVehicleInfos, status, updateTime);
		}
	}


	/**
	 * Returns the new score status and its start time in seconds. Here a null start time throws
	 * into the catch instead of giving 0 as in UserRegisterCB.
	 */
	private class UserUpdateSecInfoCB extends WebBaseCB<UserProfile, Section> {
		OLNReqFuncParamUserUpdateUserSecdaryInfo mParam = null;
		public UserUpdateSecInfoCB(OLNReqFuncParamUserUpdateUserSecdaryInfo inParam) {
			mParam = inParam;
		}

		public void completed(HttpResult<UserProfile, Section> result) {
			if (mIsPrepareUninit){
				return;
			}
			onPreFinished();

			if (mIsResumed == false) {
				return;
			}

			AdapterNet adaptNet = JniCtrlLayer.Create().mAdapterNet;


			int updateTime = 0;
			OLNUserEncourageStatusInfo status = null;

			int retCode = -1;
			try {
				String resultinfo = result.getSuccess() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserUpdateSecInfo completed " + resultinfo);

				if (!result.getSuccess()) {
					if (isNetworkConnected() == false) {
						retCode =  -21;
					} else {
						retCode = -1;
					}
					this.printError(result);
					status = null;
					updateTime = 0;
				} else {
					Section section = result.getData();


					status = new OLNUserEncourageStatusInfo();
					status.fromOwnerScoreModel(section);


					updateTime = (int) (section.getStartTime().getTime() / 1000);

					retCode = 0;
				}
			} catch (Exception e) {
				if (isNetworkConnected() == false) {
					retCode =  -21;
				} else {
					retCode = -1;
				}
				e.printStackTrace();
			}

			adaptNet.OBDLogicNetUserUpdateUserSecdaryInfo_OnFinished(mParam.ctx, retCode, status, updateTime);

		}
	}




	/**
	 * Only a code: 0 on success, -21 when offline after a failure or exception, otherwise the
	 * initial -1.
	 */
	private class UserUpdatePWCB extends WebBaseCB<Credentials, Void> {
		OLNReqFuncParamUserUpdatePW mParam = null;

		UserUpdatePWCB(OLNReqFuncParamUserUpdatePW inParam) {
			mParam = inParam;
		}

		public void completed(HttpResult<Credentials, Void> result) {
			if (mIsPrepareUninit){
				return;
			}
			onPreFinished();

			if (mIsResumed == false) {
				return;
			}

			int retCode = -1;
			try {
				String resultinfo = result.getSuccess() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserUpdatePW completed " + resultinfo);

				if (!result.getSuccess()) {
					if (isNetworkConnected() == false) {
						retCode =  -21;
					}
					this.printError(result);
				} else {
					retCode = 0;
				}
			} catch (Exception e) {
				if (isNetworkConnected() == false) {
					retCode =  -21;
				}
				e.printStackTrace();
			}

			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetUserUpdatePW_OnFinished(mParam.ctx, retCode);
		}
	}

	/**
	 * Returns the stored image reference from the DataSection's data, with the score status and
	 * its start time in seconds.
	 */
	private class UserUpdateUserPortraitCB extends WebBaseCB<Map<String, ContentBody>, DataSection<String>> {
		OLNReqFuncParamUserUpdateUserPortrait mParam = null;

		UserUpdateUserPortraitCB(OLNReqFuncParamUserUpdateUserPortrait inParam) {
			mParam = inParam;
		}

		public void completed(HttpResult<Map<String, ContentBody>, DataSection<String>> result) {
			if (mIsPrepareUninit){
				return;
			}
			onPreFinished();

			if (mIsResumed == false) {
				return;
			}

			OLNUserEncourageStatusInfo status = null;
			String imagURL = null;
			int updateTime = 0;

			int retCode = -1;
			try {
				String resultinfo = result.getSuccess() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserUpdateUserPortrait completed " + resultinfo);

				if (!result.getSuccess()) {
					if (isNetworkConnected() == false) {
						retCode =  -21;
					} else {
						retCode = -1;
					}
					this.printError(result);
					imagURL = null;
					status = null;
					updateTime = 0;
				} else {
					DataSection<String> section = result.getData();


					status = new OLNUserEncourageStatusInfo();
					status.fromOwnerScoreModel(section);
					imagURL = section.getData();


					updateTime = (int) (section.getStartTime().getTime() / 1000);

					retCode = 0;
				}
			} catch (Exception e) {
				if (isNetworkConnected() == false) {
					retCode =  -21;
				} else {
					retCode = -1;
				}
				e.printStackTrace();
			}

			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetUserUpdateUserPortrait_OnFinished(mParam.ctx, retCode, imagURL, status, updateTime);
		}
	}

	/**
	 * Base of the tagged callbacks: setKind picks the statistics slot and takes a traffic
	 * baseline, onPreFinished adds the delta at completion, and printError logs a failed result.
	 * Both can*Progressed methods return false, and cancelled does nothing here, so a cancellation
	 * produces no native callback from this class.
	 */
	public	static abstract class WebBaseCB<T1, T2> implements com.telsano.http.RequestCallback<T1, T2> {
		public WebBaseCB(){
		}

		/**
		 * Index into the static stat arrays. It stays 0 unless setKind is called, which would
		 * credit the traffic to WebFunc_UserRegister.
		 */
		int		mKind = 0;
		/**
		 * Counter readings taken in setKind; onPreFinished subtracts them from its own readings.
		 */
		long	mPreSendBytes = 0;
		long	mPreRecvBytes = 0;

		@Override
		public void onPreExecute() {
			;
		}

		@Override
		public boolean canCallUploadProgressed() {
			return false;
		}

		@Override
		public boolean canCallDownloadProgressed() {
			return false;
		}

		@Override
		public void cancelled(HttpResult<T1, T2> arg0) {
			;
		}

		@Override
		public void downloadProgressed(long arg0, long arg1) {
		}

		@Override
		public void uploadProgressed(long arg0, long arg1) {
		}

		/**
		 * Must run before the request is sent, so the baseline predates its traffic. The counters
		 * are read through OLMgrCtrl's context, not OLMgrNet.mCtx. Without this call the baselines
		 * stay 0, and onPreFinished would add the full counter readings to slot 0.
		 */
		public void setKind(int kind){
			mKind = kind;
			mPreSendBytes = StaticUtilNet.getTrafficeSendMsg(OLMgrCtrl.GetCtrl().mCtx);
			mPreRecvBytes = StaticUtilNet.getTrafficeRecvMsg(OLMgrCtrl.GetCtrl().mCtx);
		}

		// adds the traffic used by this request to the statistics of its kind
		protected void onPreFinished(){
			// Example: a baseline of 10,000 sent bytes and a reading of 10,600 at completion add
			// 600 to the slot for mKind. Only two readings are compared, so whatever else the
			// counters record between them is counted too.
			long	sendBytes = StaticUtilNet.getTrafficeSendMsg(OLMgrCtrl.GetCtrl().mCtx) - mPreSendBytes;
			long	recvBytes = StaticUtilNet.getTrafficeRecvMsg(OLMgrCtrl.GetCtrl().mCtx) - mPreRecvBytes;

			// mKind must be below WebFunc_Count, or this index throws.
			mInitFuncStatSendBytes[mKind] +=  sendBytes;
			mInitFuncStatRecvBytes[mKind] +=  recvBytes;

		}

		/**
		 * Logs the six parts of a failed HttpResult, each with a null marker when absent. It only
		 * logs and never changes the result code the caller chose.
		 */
		public void printError(HttpResult<T1, T2> result){
			ApiError error = result.getApiError();
			Error error1 = result.getError();
			StatusLine statusLine = result.getStatusLine();
			ContentType contentType = result.getContentType();
			String responseString = result.getText();
			long contentLength = result.getContentLength();


			if (statusLine != null){
				Log.i(LOG_FILTER, "StatusLineCode= " + Integer.toString(statusLine.getStatusCode()));
			}
			else {
				Log.i(LOG_FILTER, "StatusLineCode null");
			}
			if (error1 != null){
				String  errorstr = error1.toString();
				Log.i(LOG_FILTER, "Error= " + errorstr);
			}
			else {
				Log.i(LOG_FILTER, "Error null");
			}
			if (error != null){
				String  headerstr = error.toString();
				Log.i(LOG_FILTER, "HttpJsonError= " + headerstr);
			}
			else {
				Log.i(LOG_FILTER, "HttpJsonError null");
			}
			if (responseString != null){
				Log.i(LOG_FILTER, "ResponseString= " + responseString);
			}
			else {
				Log.i(LOG_FILTER, "ResponseString null");
			}
			if (contentType != null){
				Log.i(LOG_FILTER, "ResponseContentType= " + contentType.toString());
			}
			else {
				Log.i(LOG_FILTER, "ResponseContentType null");
			}
			Log.i(LOG_FILTER, "ResponseContentLength= " + contentLength);
		}
	}
}
