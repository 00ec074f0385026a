package com.syrozo.obd_logic_frame.mgr_net;

import android.util.Log;
import com.telsano.data.ItemDetail;
import com.telsano.data.MediaItem;
import com.telsano.data.OrderNumber;
import com.telsano.http.BatchResponse;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParam;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagDownloadUnit;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagDownloadUnitPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagSearchReports;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagSearchUnit;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagUploadMyUnitPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagUploadMyUnits;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagUploadReport;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamMBUploadMyUnits;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * Network manager whose nested callbacks turn each HTTP result into one native *_OnFinished call.
 * That call carries the request's ctx, an error code and any converted data. The error codes are 0
 * for success, -1 for a failure while the network reports connected, and -21 for a failure while
 * disconnected.
 */
public class OLMgrNet implements IOLMgr {
    private static String LOG_FILTER = "OLMgrNet";

    /**
     * When false, completions still run onPreFinished but skip the native callback, so the native
     * side never hears of that request.
     */
    private boolean mIsResumed = true;
    /**
     * When true, completions return before doing anything, including onPreFinished.
     */
    private boolean mIsPrepareUninit = false;

    /**
     * Converts a MediaItem batch into OLNDiagReport objects for the native search-reports
     * callback.
     */
    private class DiagSearchReportsCB extends WebBaseCB<Void, BatchResponse<MediaItem>> {
        OLNReqFuncParamDiagSearchReports mParam;

        DiagSearchReportsCB(OLNReqFuncParamDiagSearchReports paramIn) {
            mParam = paramIn;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<MediaItem>> result) {
            // This check comes before onPreFinished, so during uninit a completion has no effect
            // at all. Every callback below uses the same order.
            if (mIsPrepareUninit) {
                return;
            }
            onPreFinished();
            // This start value never reaches the native side, because the try and catch branches
            // assign errorCode on every path. The same holds in each callback.
            int errorCode = -21;
            int dataCount = 0;
            OLNDiagReport[] dataRet = null;
            // This check comes after onPreFinished, so pre-finish handling still runs while
            // paused, but no result is delivered.
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagSearchReports completed " + completedStatus);
                if (result.c() == true) { // OK
                    BatchResponse<MediaItem> apiResult = result.i();
                    dataCount = apiResult.a();
                    List<MediaItem> models = apiResult.b();
                    // The array length follows the list size, while dataCount is taken from the
                    // response separately and is passed through unchanged.
                    dataRet = new OLNDiagReport[models.size()];
                    for (int i = 0; i < models.size(); ++i) {
                        dataRet[i] = new OLNDiagReport();
                        dataRet[i].fromInspectionReportModel(models.get(i));
                    }
                    errorCode = 0;
                } else {
                    // The failure code depends on connectivity when the result arrives, not when
                    // the request was sent.
                    if (OLMgrNet.isNetworkConnected()) {
                        errorCode = -1;
                    } else {
                        errorCode = -21;
                    }
                    printError(result);
                }
            } catch (Exception ex) {
                // Any exception, including one thrown while converting the models, follows the
                // same -1/-21 rule as a failed result.
                if (OLMgrNet.isNetworkConnected()) {
                    errorCode = -1;
                } else {
                    errorCode = -21;
                }
                ex.printStackTrace();
            }
            // The fourth argument is always 0.
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagSearchReports_OnFinished(mParam.ctx, errorCode,
                    dataCount, 0, dataRet);
        }
    }

    /**
     * Reports only success or failure; the response carries no data.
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
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagUploadReport completed " + completedStatus);
                if (result.c() == true) { // OK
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
     * Uploads the unit list and reports the server Date as whole seconds, named apiVersion.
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
            // This start value is never reported, because every path below assigns errorCode.
            int errorCode = 0;
            int apiVersion = 0;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagUploadMyUnits completed " + completedStatus);
                if (result.c() == true) { // OK
                    Date apiResult = result.i();
                    // Converts milliseconds to seconds, truncating: 1,700,000,123,456 ms gives
                    // 1,700,000,123. The int cast keeps the value only while it is at most
                    // 2,147,483,647. A null Date throws here and is handled by the catch.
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
                // Every failure code is paired with version 0.
                apiVersion = 0;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagUploadMyUnits_OnFinished(mParam.ctx, errorCode,
                    apiVersion);
        }
    }

    /**
     * Converts the returned list into a single OLNMyUnits. dataRet stays null on every failure
     * path.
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
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagDownloadMyUnits completed " + completedStatus);
                if (result.c() == true) { // OK
                    List<ItemDetail> apiResult = result.i();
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
     * Reports the sync time as whole seconds.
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
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagGetMyUnitsSyncTime completed " + completedStatus);
                if (result.c() == true) { // OK
                    Date apiResult = result.i();
                    // A null Date counts as success with time 0. The upload callbacks do not check
                    // for null, so a null there ends in the catch.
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
                // Every failure code is paired with time 0.
                timeRet = 0;
                ex.printStackTrace();
            }
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagGetMyUnitsSyncTime_OnFinished(mParam.ctx, errorCode,
                    timeRet);
        }
    }

    /**
     * Uploads multipart bodies and passes the returned string to the native side as the url.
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
            // url stays null on every failure path.
            String url = null;
            if (mIsResumed == false) {
                return;
            }
            try {
                String completedStatus = "Fail";
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagUploadMyUnitPic completed " + completedStatus);
                if (result.c() == true) { // OK
                    String apiResult = result.i();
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
     * Writes the downloaded body to mParam.dataFilePath.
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
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagDownloadUnit completed " + completedStatus);
                if (result.c() == true) { // OK
                    byte[] bytes = result.f();
                    // A null or empty body is only logged. The write still runs.
                    if (null == bytes || bytes.length <= 0) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    // The error code here is whatever writeFile returns, not a fixed 0.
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
     * Writes the downloaded body to mParam.filePath.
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
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagDownloadUnitPic completed " + completedStatus);
                if (result.c() == true) { // OK
                    byte[] bytes = result.f();
                    if (null == bytes || bytes.length <= 0) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    // The error code here is whatever writeFile returns, not a fixed 0.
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
     * Converts an OrderNumber batch into OLNUnitIdx entries for the native search-unit callback.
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
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "DiagSearchUnit completed " + completedStatus);
                if (result.c() == true) { // OK
                    BatchResponse<OrderNumber> apiResult = result.i();
                    dataCount = apiResult.a();
                    List<OrderNumber> models = apiResult.b();
                    // The array length follows the list size, while dataCount comes from the
                    // response.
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
            // The fourth argument is always 0.
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagSearchUnit_OnFinished(mParam.ctx, errorCode,
                    dataCount, 0, dataRet);
        }
    }

    /**
     * Mirrors DiagUploadMyUnitsCB but reports through the MB native entry point.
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
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "MBUploadMyUnits completed " + completedStatus);
                if (result.c() == true) { // OK
                    Date apiResult = result.i();
                    // Same seconds conversion and int range as the Diag upload. A null Date throws
                    // and is reported as a failure with version 0.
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
     * Mirrors DiagDownloadMyUnitsCB but reports through the MB native entry point.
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
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "MBDownloadMyUnits completed " + completedStatus);
                if (result.c() == true) { // OK
                    List<ItemDetail> apiResult = result.i();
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
     * Mirrors DiagGetMyUnitsSyncTimeCB but reports through the MB native entry point.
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
                if (result.c() == true) {
                    completedStatus = "Ok";
                }
                Log.i(LOG_FILTER, "MBGetMyUnitsSyncTime completed " + completedStatus);
                if (result.c() == true) { // OK
                    Date apiResult = result.i();
                    // A null Date counts as success with time 0.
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

}
