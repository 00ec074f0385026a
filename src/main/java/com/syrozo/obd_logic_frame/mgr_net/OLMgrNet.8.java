package com.syrozo.obd_logic_frame.mgr_net;

import android.content.Context;
import android.util.Log;
import com.telsano.data.DriveSnapshot;
import com.telsano.data.Credentials;
import com.telsano.data.RequestSignature;
import com.telsano.data.ResultBundle;
import com.telsano.data.SecureValue;
import com.telsano.data.Section;
import com.telsano.data.UserProfile;
import com.telsano.data.DataSection;
import com.telsano.data.ServiceResult;
import com.telsano.http.ApiError;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.jni.AdapterNet;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUser3rdLogin;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserLogin;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserReg;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdatePW;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateUserPortrait;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateUserSecdaryInfo;
import java.util.List;
import java.util.Map;

import org.apache.http.StatusLine;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONObject;

public class OLMgrNet implements IOLMgr {
	private static String LOG_FILTER = "OLMgrNet";
	private static Context mCtx = null;

	public static String LastErrorReg = "";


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
				String resultinfo = result.getFromCache() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserRegister completed " + resultinfo);

				if (!result.getFromCache()) {
					String errorInfo = "";
					ApiError error = result.getHeaders();
					if (error != null){
						errorInfo = error.toString();
					}
					JSONObject jsonObj = new JSONObject(errorInfo);

					try {
						LastErrorReg = (String) jsonObj.getString("message");
					}
					catch (Exception e){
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

					if (section.getStartTime() != null) {
						updateTime = (int) (section.getStartTime().getTime() / 1000);
					} else {
						updateTime = 0;
					}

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
				String resultinfo = result.getFromCache() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserLogin completed " + resultinfo);

				if (!result.getFromCache()) {
					String errorInfo = "";
					ApiError error = result.getHeaders();
					if (error != null){
						errorInfo = error.toString();
					}

					retCode = -1;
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
				String resultinfo = result.getFromCache() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserLogin completed " + resultinfo);

				if (!result.getFromCache()) {
					String errorInfo = "";
					ApiError error = result.getHeaders();
					if (error != null){
						errorInfo = error.toString();
					}

					retCode = -1;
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
				String resultinfo = result.getFromCache() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserUpdateSecInfo completed " + resultinfo);

				if (!result.getFromCache()) {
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
				String resultinfo = result.getFromCache() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserUpdatePW completed " + resultinfo);

				if (!result.getFromCache()) {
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
				String resultinfo = result.getFromCache() ? "Ok": "Fail";
				Log.i(LOG_FILTER, "UserUpdateUserPortrait completed " + resultinfo);

				if (!result.getFromCache()) {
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

	public static long[] mInitFuncStatSendBytes = new long[66];
	public static long[] mInitFuncStatRecvBytes =  new long[66];

	public	static abstract class WebBaseCB<T1, T2> implements com.telsano.http.RequestCallback<T1, T2> {
		public WebBaseCB(){
		}

		int		mKind = 0;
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

		public void setKind(int kind){
			mKind = kind;
			mPreSendBytes = StaticUtilNet.getTrafficeSendMsg(OLMgrCtrl.GetCtrl().mCtx);
			mPreRecvBytes = StaticUtilNet.getTrafficeRecvMsg(OLMgrCtrl.GetCtrl().mCtx);
		}

		// adds the traffic used by this request to the statistics of its kind
		protected void onPreFinished(){
			long	sendBytes = StaticUtilNet.getTrafficeSendMsg(OLMgrCtrl.GetCtrl().mCtx) - mPreSendBytes;
			long	recvBytes = StaticUtilNet.getTrafficeRecvMsg(OLMgrCtrl.GetCtrl().mCtx) - mPreRecvBytes;

			mInitFuncStatSendBytes[mKind] +=  sendBytes;
			mInitFuncStatRecvBytes[mKind] +=  recvBytes;

		}

		public void printError(HttpResult<T1, T2> result){
			ApiError error = result.getHeaders();
			Error error1 = result.getError();
			StatusLine statusLine = result.getStatusLine();
			ContentType contentType = result.getContentType();
			String responseString = result.getText();
			long contentLength = result.getDuration();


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

	private boolean mIsResumed = true;
	private boolean mIsPrepareUninit = false;

}
