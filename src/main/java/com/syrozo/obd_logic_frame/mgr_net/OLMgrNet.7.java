package com.syrozo.obd_logic_frame.mgr_net;

import android.util.Log;
import com.telsano.data.DataSection;
import com.telsano.data.DriveSnapshot;
import com.telsano.data.Endpoint;
import com.telsano.data.ItemsPayload;
import com.telsano.data.Section;
import com.telsano.data.Statistics;
import com.telsano.data.Trace;
import com.telsano.data.VehicleInfo;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.jni.AdapterNet;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserAddVehicle;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserDelVehicle;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserGetUserPortrait;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserGetVehiclePortrait;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserSyncUserInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleBaseInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleDynaInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleMaintainInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehiclePortrait;
import java.util.Date;
import java.util.Map;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * Manager whose inner callbacks turn HTTP results into calls to the native AdapterNet *_OnFinished
 * methods. Every callback reports rc 0 on success, -21 when the network is down and -1 for any
 * other failure. Where a time is reported, it is in whole seconds.
 */
public class OLMgrNet implements IOLMgr {
    private static String LOG_FILTER = "OLMgrNet";
    /**
     * This gates native notification. While it is false, results are dropped after onPreFinished,
     * so the native side gets no OnFinished for them.
     */
    private boolean mIsResumed = true;
    /**
     * Once this is true, callbacks return before onPreFinished and before any native call, so
     * nothing is reported during teardown.
     */
    private boolean mIsPrepareUninit = false;

    /**
     * This is a non-static inner class so that completed() can read the outer mIsResumed and
     * mIsPrepareUninit flags.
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
            // The teardown check comes first, so onPreFinished runs only while not uninitialising.
            if (!mIsPrepareUninit) {
                onPreFinished();;
            } else {
                return;
            }
            // This is checked after onPreFinished, so that step still runs for a result that is
            // then dropped.
            if (!mIsResumed) {
                // 当前App不在前台运行
                return;
            }
            // Every branch below reassigns rc, so -21 is only a starting value.
            int rc = -21;
            int resTimestamp = 0;
            OLNUserEncourageStatusInfo resUserEncourageStatusInfo = null;
            // This is fetched outside the try, so an exception from Create() leaves completed()
            // instead of becoming an rc.
            AdapterNet adapterNet = JniCtrlLayer.Create().mAdapterNet;
            try {
                // getFromCache() alone decides success here. True is logged as Ok and takes the
                // success branch.
                Log.i(LOG_FILTER, "UserUpdateVehicleBaseInfo completed " + ((result.getFromCache()) ? "Ok" : "Fail"));
                if (result.getFromCache()) {
                    final Section encourageStatusInfo = result.getData();
                    resUserEncourageStatusInfo = new OLNUserEncourageStatusInfo();
                    // The info object is built before the timestamp is read. If getStartTime()
                    // throws, native still receives this non-null info together with a failure rc.
                    resUserEncourageStatusInfo.fromOwnerScoreModel(encourageStatusInfo);
                    // Milliseconds are cut to whole seconds and then narrowed to int, so
                    // 1,700,000,123,456 ms becomes 1,700,000,123. An int holds up to 2,147,483,647
                    // seconds.
                    resTimestamp = (int) (encourageStatusInfo.getStartTime().getTime() / 1000);
                    rc = 0;
                } else {
                    // Failures are told apart only by current connectivity: -21 when disconnected,
                    // -1 otherwise.
                    if (!isNetworkConnected()) {
                        rc = -21;// 网络不可用
                    } else {
                        rc = -1;
                    }
                    printError(result);
                }
            } catch(Exception ex) {
                // Any exception inside the try, including a null result body, becomes an rc so
                // that native is still notified below. The info stays null and the timestamp stays
                // 0 unless they were set before the throw.
                if(!isNetworkConnected()) {
                    rc = -21;// 网络不可用
                } else {
                    rc = -1;;
                }
                ex.printStackTrace();
            }
            // This runs once for each result that passes both gates, whatever the outcome.
            adapterNet.OBDLogicNetUserUpdateVehicleBaseInfo_OnFinished(
                    mParam.ctx,
                    rc,
                    resUserEncourageStatusInfo,
                    resTimestamp
            );
        }
    }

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
                Log.i(LOG_FILTER, "UserUpdateVehicleMaintainInfo completed " + ((result.getFromCache()) ? "Ok" : "Fail"));
                if (result.getFromCache()) {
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
                Log.i(LOG_FILTER, "UserUpdateVehicleDeviceInfo completed " + ((result.getFromCache()) ? "Ok" : "Fail"));
                if(result.getFromCache()){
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
            // This echoes the request's info back to native, whatever the server returned.
            adapterNet.OBDLogicNetUserUpdateVehicleDeviceInfo_OnFinished(
                    mParam.ctx,
                    rc,
                    mParam.info,
                    resUserEncourageStatusInfo,
                    resTimestamp
            );
        }
    }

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
                Log.i(LOG_FILTER, "UserUpdateVehicleDynaInfo completed " + ((result.getFromCache()) ? "Ok" : "Fail"));
                if (result.getFromCache()) {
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
                Log.i(LOG_FILTER, "UserSyncUserInfo completed " + ((result.getFromCache()) ? "Ok" : "Fail"));
                if (result.getFromCache()) {
                    final Section encourageStatusInfo = result.getData();
                    resUserEncourageStatusInfo = new OLNUserEncourageStatusInfo();
                    resUserEncourageStatusInfo.fromOwnerScoreModel(encourageStatusInfo);
                    // The device list comes from the request, not the response. With null
                    // vehicles, native receives a null array. A null element throws, and the whole
                    // call reports failure.
                    if (mParam.vehicles != null) {
                        resVehicleDevices = new OLNVehicleDevice[mParam.vehicles.length];
                        for (int i = 0; i < mParam.vehicles.length; i++) {
                            resVehicleDevices[i] = mParam.vehicles[i].device;
                        }
                    }
                    // The timestamp is read after the device array is filled. If this throws,
                    // native is told of a failure while both info and devices are already set.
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
                Log.i(LOG_FILTER, "UserAddVehicle completed " + ((result.getFromCache()) ? "Ok" : "Fail"));
                if (result.getFromCache()) {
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
            // The device is read from the request outside the try, so an exception here is not
            // mapped to an rc.
            adapterNet.OBDLogicNetUserAddVehicle_OnFinished(
                    mParam.ctx,
                    rc,
                    mParam.vehicleInfo.device,
                    resUserEncourageStatusInfo,
                    resTimestamp
                    );
        }
    }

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
                Log.i(LOG_FILTER, "UserDelVehicle completed " + ((result.getFromCache()) ? "Ok" : "Fail"));
                if(result.getFromCache()){
                    // The delete response carries only a Date, so no encourage info is reported.
                    final Date resDate = result.getData();
                    // This uses the same ms-to-seconds conversion, narrowed to int.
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
                Log.i(LOG_FILTER, "UserUpdateVehiclePortrait completed " + ((result.getFromCache()) ? "Ok" : "Fail"));
                if (result.getFromCache()) {
                    final DataSection<String> resDataSection = result.getData();
                    resUserEncourageStatusInfo = new OLNUserEncourageStatusInfo();
                    resUserEncourageStatusInfo.fromOwnerScoreModel(resDataSection);
                    // The portrait name comes from the data section's payload.
                    resPortraitName = resDataSection.getData();
                    // This timestamp comes from getTime(), not getStartTime() as in the other
                    // callbacks.
                    resTimestamp = (int)(resDataSection.getTime().getTime() / 1000);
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
                Log.i(LOG_FILTER, "UserGetVehiclePortrait completed " + ((result.getFromCache()) ? "Ok" : "Fail"));
                if (result.getFromCache()) {
                    // The portrait bytes are read from getBody(), not getData().
                    final byte[] bytes = result.getBody();
                    // A null or empty body is only logged and is still handed to writeFile.
                    if ((bytes == null) || (bytes.length <= 0)) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    // rc here is whatever StaticUtil.writeFile returns; its values are set there,
                    // not by this method.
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
            // Only rc is reported. The image reaches native through the file at mParam.filePath.
            adapterNet.OBDLogicNetUserGetVehiclePortrait_OnFinished(
                    mParam.ctx,
                    rc
            );
        }
    }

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
                Log.i(LOG_FILTER, "UserGetUserPortrait completed " + ((result.getFromCache()) ? "Ok" : "Fail"));
                if (result.getFromCache()) {
                    final byte[] bytes = result.getBody();
                    // A null or empty body is only logged and is still handed to writeFile.
                    if ((bytes == null) || (bytes.length <= 0)) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    // rc here is whatever StaticUtil.writeFile returns; its values are set there,
                    // not by this method.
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
            // Only rc is reported. The image reaches native through the file at mParam.filePath.
            adapterNet.OBDLogicNetUserGetUserPortrait_OnFinished(
                    mParam.ctx,
                    rc
            );
        }
    }
}
