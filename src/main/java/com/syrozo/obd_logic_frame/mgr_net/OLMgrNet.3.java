package com.syrozo.obd_logic_frame.mgr_net;

import android.util.Log;
import com.telsano.data.CheckedRecord;
import com.telsano.data.FlagResponse;
import com.telsano.data.MeasuredRecord;
import com.telsano.data.Notice;
import com.telsano.data.TimedRecord;
import com.telsano.http.BatchResponse;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupCommitMaintainSession;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupCommitRepairSession;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupCommitSuccorSession;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupDownloadBulletinPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupDownloadLogo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupDownloadMemberPhoto;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupGetBulletins;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupQueryMaintainSessions;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupQueryRepairSessions;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupQuerySuccorSessions;
import java.util.List;

/**
 * Network manager whose nested callbacks turn HTTP results into OnFinished calls on the native net
 * adapter. Each callback keeps its request parameter so it can pass its ctx back.
 */
public class OLMgrNet implements IOLMgr{
    private static String LOG_FILTER = "OLMgrNet";
    /**
     * Starts out resumed. While false, every callback runs onPreFinished and then drops its result
     * without notifying the native layer.
     */
    private boolean mIsResumed = true;

    /**
     * While true, every callback returns before onPreFinished and before any native call.
     */
    private boolean mIsPrepareUninit = false;

    // Error codes reported to the native layer: 0 ok, -1 request failed, -21 no network.
    private class GroupQuerySuccorSessionsCB extends WebBaseCB<Void, BatchResponse<CheckedRecord>> {
        /**
         * Held only so its ctx, or filePath for downloads, can be used when the reply arrives.
         */
        OLNReqFuncParamGroupQuerySuccorSessions mParam;

        GroupQuerySuccorSessionsCB(OLNReqFuncParamGroupQuerySuccorSessions param) {
            mParam = param;
        }

        @Override
        public void completed(HttpResult<Void, BatchResponse<CheckedRecord>> result) {
            // Once uninit has begun, the callback does nothing at all, not even onPreFinished, and
            // the native layer never hears about this request.
            if (mIsPrepareUninit)
                return;
            onPreFinished();
            // onPreFinished has already run here, so a paused manager still does that step but
            // drops the result: no OnFinished call reaches the native layer for this request.
            if (!mIsResumed)
                return;
            // Stays null unless the request succeeded, so on failure the native side gets null
            // rather than an empty array.
            OLNSPSuccorSession[] spSuccorSessions = null;
            int errorCode, totalCount = 0, startPos = 0;
            try {
                errorCode = 0;
                totalCount = 0;
                startPos = 0;
                String suc = result.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupQuerySuccorSessions completed " + suc);
                // A true getFromCache() is the only success signal used here; any other result
                // goes down the failure path.
                if (result.getFromCache()) {
                    BatchResponse<CheckedRecord> batchResponse = result.getData();
                    // totalCount is the count reported by the server and can differ from the
                    // number of items in this batch. startPos is always 0 in this callback.
                    totalCount = batchResponse.getCount();
                    List<CheckedRecord> rescueRequestInfos = batchResponse.getItems();
                    spSuccorSessions = new OLNSPSuccorSession[rescueRequestInfos.size()];
                    for (int i = 0; i < rescueRequestInfos.size(); i++) {
                        spSuccorSessions[i] = new OLNSPSuccorSession();
                        // If a conversion throws here, the catch sets an error code, but the array
                        // stays allocated with null slots from this index on, and totalCount keeps
                        // the server count. The native side receives both along with the error.
                        spSuccorSessions[i].fromRescueRequestInfo(rescueRequestInfos.get(i));
                    }
                } else {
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
                // Connectivity is sampled when the callback runs, not when the request was sent,
                // so the same failure can be reported as -1 or -21 depending on timing.
                if (isNetworkConnected()) {
                    errorCode = -1;
                    ex.printStackTrace();
                } else {
                    errorCode = -21;
                    ex.printStackTrace();
                }
            }
            // Every path past the resume check reaches this call exactly once, because each branch
            // and the catch assign errorCode. The ctx from the request parameter is handed back as
            // is, so the reply can be matched to its request.
            JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupQuerySuccorSessions_OnFinished(
                    mParam.ctx, errorCode, totalCount, startPos, spSuccorSessions);
        }
    }

    /**
     * Repair and maintain queries receive the same FlagResponse item type, but each converts into
     * its own session class.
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
                String suc = result.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupQueryRepairSessions completed " + suc);
                if (result.getFromCache()) {
                    // Same flow as the succor query: arrays and counts are filled only on success
                    // and are otherwise passed as null and 0.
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
                String suc = result.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupQueryMaintainSessions completed " + suc);
                if (result.getFromCache()) {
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
     * Commit callbacks report only an error code. The reply carries no body, so success is decided
     * by the flag alone.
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
                String suc = result.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupCommitSuccorSession completed " + suc);
                // 0 is already set above; this branch only separates success from the two failure
                // codes below.
                if (result.getFromCache())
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
                String suc = result.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupCommitRepairSession completed " + suc);
                if (result.getFromCache())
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
                String suc = result.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupCommitMaintainSession completed " + suc);
                if (result.getFromCache())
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
     * The three download callbacks share one pattern: on success, the body is written to
     * mParam.filePath, and the write result is the reported code.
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
                String suc = result.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupDownloadBulletinPic completed " + suc);
                if (result.getFromCache()) {
                    byte[] bytes = result.getBody();
                    // An empty or null body is only logged. writeFile is still called with it, and
                    // its return value becomes the error code.
                    if ((null == bytes) || (bytes.length <= 0))
                        Log.i(LOG_FILTER, "Bytes null");
                    // If writeFile throws, the catch reports -1 or -21 by connectivity, even
                    // though the failure happened while writing the file rather than on the
                    // network.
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
                // Both counts stay 0 unless the batch is read successfully.
                startPos = totalCount = 0;
                String suc = result.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupGetBulletins completed " + suc);
                if (result.getFromCache()) {
                    BatchResponse<Notice> proclamationModels =
                            result.getData();
                    // As with the session queries, a conversion failure partway through leaves
                    // null slots in bulletins and a non-zero totalCount next to an error code.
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
                String suc = result.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupDownloadMemberPhoto completed " + suc);
                if (result.getFromCache()) {
                    byte[] bytes = result.getBody();
                    // An empty or null photo body is only logged. writeFile still decides the
                    // reported code.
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
                String suc = result.getFromCache() ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "GroupDownloadLogo completed " + suc);
                if (result.getFromCache()) {
                    byte[] bytes = result.getBody();
                    // Same as the other downloads: an empty body is only logged, and the code
                    // reported is whatever writeFile returns or the connectivity-based code if it
                    // throws.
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
}
