package com.syrozo.obd_logic_frame.mgr_net;

import android.util.Log;
import com.telsano.data.AppUpdate;
import com.telsano.data.DriveRecord;
import com.telsano.data.Identifier;
import com.telsano.data.OrderNumber;
import com.telsano.http.BatchResponse;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * Network manager whose inner callbacks turn HTTP results into finish calls on
 * JniCtrlLayer.Create().mAdapterNet. Each call hands back the request's ctx with an int result: 0
 * on success, -1 on failure while the network is connected, and -21 while it is not. The account
 * callbacks report to an IDelegateExtAccountCB instead.
 */
public class OLMgrNet implements IOLMgr {

    /**
     * Tag for every Log.i call in this class.
     */
    private static String LOG_FILTER = "OLMgrNet";

    /**
     * Starts true. While false, every native-bound callback drops its result after
     * onPreFinished(), so the request gets no finish call.
     */
    private boolean mIsResumed = true;
    /**
     * Starts false. While true, native-bound callbacks return at once, before onPreFinished().
     */
    private boolean mIsPrepareUninit = false;

    /**
     * Turns a skin search batch into OLNUnitIdx entries for the native layer.
     */
    private class MBSearchSkinCB extends WebBaseCB<Void, BatchResponse<AppUpdate>> {

        OLNReqFuncParamMBSearchSkin mParam;

        MBSearchSkinCB(OLNReqFuncParamMBSearchSkin aParam) {
            mParam = aParam;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<AppUpdate>> resp) {
            // Order matters. Checking mIsPrepareUninit first skips onPreFinished() entirely. The
            // mIsResumed check comes after it, so when not resumed onPreFinished() still runs but
            // the native layer never gets a finish call for this request.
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
                // A true getFromCache() is the only success path in these callbacks; every other
                // response counts as failure.
                String result = resp.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBSearchSkin completed " + result);
                if (resp.getFromCache()) {
                    BatchResponse<AppUpdate> batch = resp.getData();
                    // totalCount is the batch's own count, not the item list size, so it can
                    // differ from idx.length.
                    totalCount = batch.getCount();
                    List<AppUpdate> modelList = batch.getItems();
                    // An empty item list gives a zero-length array rather than null; null reaches
                    // native only when the search did not succeed.
                    idx = new OLNUnitIdx[modelList.size()];
                    for (int i = 0; i < modelList.size(); i++) {
                        idx[i] = new OLNUnitIdx();
                        idx[i].fromSkinModel(modelList.get(i));
                    }
                    finishResult = 0;
                } else {
                    printError(resp);
                    // The failure code depends on connectivity at callback time: -1 if connected,
                    // -21 if not.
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
     * Writes the downloaded skin bytes to mParam.dataFilePath and reports the write's result.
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
                String result = resp.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBDownLoadSkin completed " + result);
                if (resp.getFromCache()) {
                    byte[] bytes = resp.getBody();
                    // A null or empty body is only logged. writeFile still runs with it.
                    if (bytes == null || bytes.length <= 0) {
                        Log.i(LOG_FILTER, "Bytes null");
                    }
                    // The int returned by writeFile is passed to native unchanged, so on this path
                    // the result is whatever the write reports, not a fixed 0.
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
     * Same flow as MBDownLoadSkinCB, but writes to mParam.filePath.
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
                String result = resp.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBDownloadSkinPic completed " + result);
                if (resp.getFromCache()) {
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
     * Same flow as MBSearchSkinCB, but converts OrderNumber items with fromUnitModel.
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
                String result = resp.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBSearchUnit completed " + result);
                if (resp.getFromCache()) {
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
     * Same flow as MBDownLoadSkinCB for unit data, written to mParam.dataFilePath.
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
                String result = resp.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBDownloadUnit completed " + result );
                if (resp.getFromCache()) {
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
     * Same flow as MBDownloadSkinPicCB for unit pictures, written to mParam.filePath.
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
                String result = resp.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBDownloadUnitPic completed " + result );
                if (resp.getFromCache()) {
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
     * Reports the upload's string response to native alongside the result code.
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
            // Stays null unless the upload succeeds, so native gets null with every failure code.
            String dataJsonCmp = null;

            try {
                String result = resp.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "MBUploadMyUnitPic completed " + result );
                if (resp.getFromCache()) {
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
     * Has no mIsPrepareUninit or mIsResumed gating. The delegate is told of every completion,
     * success or failure.
     */
    private class AddExtAccountCB extends WebBaseCB<Identifier, Void> {

        IDelegateExtAccountCB cb;

        AddExtAccountCB(IDelegateExtAccountCB cb) {
            this.cb = cb;
        }

        @Override
        public void completed(HttpResult<Identifier, Void> resp) {
            if (resp.getFromCache()) {
                // Type and id are taken from the request that was sent; the response carries no
                // body.
                Identifier req = resp.getRequest();
                this.cb.onAddAccountFinish(
                        req.getType(),
                        req.getId()
                );
            } else {
                // Prefers the header message. If reading it throws, it falls back to the error's
                // message.
                try {
                    this.cb.onAddAccountFail(resp.getHeaders().getMessage());
                } catch (Exception e) {
                    this.cb.onAddAccountFail(resp.getError().getMessage());

                }
            }
        }
    }

    /**
     * Has no state gating, like AddExtAccountCB. The returned Date is not read.
     */
    private class RemoveExtAccountCB extends WebBaseCB<Void, Date> {

        IDelegateExtAccountCB callback;

        RemoveExtAccountCB(IDelegateExtAccountCB callback) {
            this.callback = callback;
        }

        @Override
        public void completed(HttpResult<Void, Date> result) {
            if (result.getFromCache()) {
                this.callback.onRemoveAccountFinish();
            } else {
                try {
                    // Same header-first, error-second message order as AddExtAccountCB.
                    this.callback.onRemoveAccountFail(result.getHeaders().getMessage());
                } catch (Exception e) {
                    this.callback.onRemoveAccountFail(result.getError().getMessage());
                }
            }
        }
    }

    /**
     * Collects the linked external identifiers into a type-to-id map for the delegate.
     */
    private class Get3rdUserInfoCB extends WebBaseCB<Void, List<Identifier>> {

        IDelegateExtAccountCB callback;

        Get3rdUserInfoCB(IDelegateExtAccountCB callback) {
            this.callback = callback;
        }

        @Override
        public void completed(HttpResult<Void, List<Identifier>> result) {
            if (result.getFromCache()) {
                List<Identifier> list = result.getData();
                Map<String, String> infoMap = new HashMap<>();
                // If a type appears twice, the later id overwrites the earlier one.
                for (Identifier ext : list) {
                    infoMap.put(ext.getType(), ext.getId());
                }
                this.callback.onGetInfoFinish(infoMap);
            } else {
                try {
                    this.callback.onGetInfoFail(result.getHeaders().getMessage());
                } catch (Exception e) {
                    this.callback.onGetInfoFail(result.getError().getMessage());
                }
            }

        }
    }

    /**
     * Same flow as MBSearchSkinCB, building OLNTourInfo entries from DriveRecord items. The native
     * call has no extra fixed argument.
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
                String result = resp.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "SampleSearchSamples completed " + result);
                if (resp.getFromCache()) {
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
     * Same flow as MBDownLoadSkinCB, writing to mParam.binaryDataFilePath.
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
                String result = resp.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "SampleDownloadSample completed " + result);
                if (resp.getFromCache()) {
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
     * Success is reported as 0 without reading any response body.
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
                String result = resp.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "SampleUploadSample completed " + result );
                if (resp.getFromCache()) {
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
     * Receives the results of external-account requests. For each request, either the Finish or
     * the Fail method of the matching pair is called.
     */
    public interface IDelegateExtAccountCB {

        void onAddAccountFinish(String type, String id);

        void onAddAccountFail(String msg);


        void onRemoveAccountFinish();

        void onRemoveAccountFail(String msg);


        /**
         * Keys are identifier types and values their ids, one entry per type.
         */
        void onGetInfoFinish(Map<String, String> infoMap);

        void onGetInfoFail(String msg);
    }

}
