/*
 * Each *_OnFinished shadow first claims the pending request for its ctx through ObdLogic.finished.
 * Login, registration, password change and sample search act only when that request is of their
 * own kind, logoff acts when any request is pending, and the rest only log it. Login and logoff
 * rewrite the shared ObdLogic account, vehicle list and current vehicle under the ObdLogic class
 * lock before posting. uploadVehicle, called after local edits, sends nothing while offline, for a
 * null vehicle or for an unhandled request kind.
 */
package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterNet,
// through which OLMgrNet reports the server requests the library handed it (ObdLogic.request).
// Their results become the messages the app waits for: a login posts global kind 4 (logged in
// online) or 3 (failed, with its code); a registration logs the new account in; a logoff posts 6;
// a password change posts AdapterUser message 1 with the action id it was given; a sample search
// hands its samples to the statistics search that asked (ShadowAdapterDR). The other
// *_OnFinished natives keep nothing (the request already changed the library's own state).

import android.util.Log;

import com.syrozo.obd_logic_frame.OLDelegateGlobalMsg;
import com.syrozo.obd_logic_frame.OLDelegateMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterNet;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNTourInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleDevice;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserAddVehicle;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserDelVehicle;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleBaseInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleDynaInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateVehicleMaintainInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncsParam;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdapterNet.class)
public class ShadowAdapterNet {
    static final String TAG = "obd_logic stand-in";

    /** a password change in progress: the action id OLMgrUser gave */
    static final class UpdatePW {
        final int actionId;

        UpdatePW(int actionId) {
            this.actionId = actionId;
        }
    }

    @Implementation
    protected void OBDLogicNetUserLogin_OnFinished(long ctx, int rc, OLNUserSecondaryInfo secondaryInfo,
            OLNVehicleInfo[] retVehicleInfos, OLNUserEncourageStatusInfo status, int updateTime) {
        Object pending = ObdLogic.finished(ctx);
        if (!(pending instanceof ShadowAdapterGlobal.Login)) {
            return;
        }
        if (rc != 0) {
            Log.i(TAG, "login failed " + rc);
            ObdLogic.postGlobal(3, rc);
            return;
        }
        synchronized (ObdLogic.class) {
            String account = ((ShadowAdapterGlobal.Login) pending).account;
            ObdLogic.account = account;
            ObdLogic.online = true;
            if (!ObdLogic.localAccounts.contains(account)) {
                ObdLogic.localAccounts.add(account);
            }
            ObdLogic.secondaryInfo = ObdLogic.fromNet(secondaryInfo);
            // the server's vehicle list is the user's
            ObdLogic.vehicles.clear();
            if (retVehicleInfos != null) {
                for (OLNVehicleInfo n : retVehicleInfos) {
                    ObdLogic.vehicles.add(ObdLogic.fromNet(n));
                }
            }
            if (ObdLogic.currentVehicle() == null) {
                ObdLogic.curVehicle = ObdLogic.vehicles.isEmpty() ? new OLUuid() : ObdLogic.dup(ObdLogic.vehicles.get(0).uuid);
                ObdLogic.connectStatus = 0;
            }
        }
        OLDelegateGlobalMsg msg = new OLDelegateGlobalMsg();
        msg.msgKind = 4;
        msg.bOnline = true;
        msg.userEncourageStatusInfo = ObdLogic.fromNet(status);
        ObdLogic.postGlobal(msg);
    }

    @Implementation
    protected void OBDLogicNetUserRegisterOnFinished(long ctx, int rc, OLNVehicleDevice[] retDeviceInfos,
            OLNUserEncourageStatusInfo status, int updateTime) {
        Object pending = ObdLogic.finished(ctx);
        if (!(pending instanceof ShadowAdapterGlobal.Register)) {
            return;
        }
        if (rc != 0) {
            Log.i(TAG, "register failed " + rc);
            ObdLogic.postGlobal(3, rc);
            return;
        }
        ShadowAdapterGlobal.Register reg = (ShadowAdapterGlobal.Register) pending;
        ShadowAdapterGlobal.login(reg.account, reg.password);
    }

    @Implementation
    protected void OBDLogicNetUserLogoff_OnFinished(long ctx, int rc) {
        if (ObdLogic.finished(ctx) == null) {
            return;
        }
        ShadowJniCtrlLayer.stopConnect();
        synchronized (ObdLogic.class) {
            ObdLogic.account = null;
            ObdLogic.online = false;
            ObdLogic.secondaryInfo = new OLUserSecondaryInfo();
            ObdLogic.vehicles.clear();
            ObdLogic.curVehicle = new OLUuid();
            ObdLogic.connectStatus = 0;
        }
        ObdLogic.postGlobal(6, rc);
    }

    @Implementation
    protected void OBDLogicNetUserUpdatePW_OnFinished(long ctx, int rc) {
        Object pending = ObdLogic.finished(ctx);
        if (!(pending instanceof UpdatePW)) {
            return;
        }
        OLDelegateMsg msg = new OLDelegateMsg();
        msg.actionId = ((UpdatePW) pending).actionId;
        msg.finishRet = rc;
        JniCtrlLayer.Create().mAdapterUser.postMsg(1, ObdLogic.keep(msg));
    }

    @Implementation
    protected void OBDLogicNetUserAddVehicle_OnFinished(long ctx, int rc, OLNVehicleDevice device,
            OLNUserEncourageStatusInfo status, int updateTime) {
        logSync(ctx, rc);
    }

    @Implementation
    protected void OBDLogicNetUserDelVehicle_OnFinished(long ctx, int rc, int updateTime) {
        logSync(ctx, rc);
    }

    @Implementation
    protected void OBDLogicNetUserUpdateVehicleBaseInfo_OnFinished(long ctx, int rc, OLNUserEncourageStatusInfo status, int updateTime) {
        logSync(ctx, rc);
    }

    @Implementation
    protected void OBDLogicNetUserUpdateVehicleMaintainInfo_OnFinished(long ctx, int rc, OLNUserEncourageStatusInfo status, int updateTime) {
        logSync(ctx, rc);
    }

    @Implementation
    protected void OBDLogicNetUserUpdateVehicleDynaInfo_OnFinished(long ctx, int rc, OLNUserEncourageStatusInfo status, int updateTime) {
        logSync(ctx, rc);
    }

    @Implementation
    protected void OBDLogicNetUserUpdateVehicleDeviceInfo_OnFinished(long ctx, int rc, OLNVehicleDevice device,
            OLNUserEncourageStatusInfo status, int updateTime) {
        logSync(ctx, rc);
    }

    @Implementation
    protected void OBDLogicNetUserUpdateUserSecdaryInfo_OnFinished(long ctx, int rc, OLNUserEncourageStatusInfo status, int updateTime) {
        logSync(ctx, rc);
    }

    @Implementation
    protected void OBDLogicNetSampleSearchSamples_OnFinished(long ctx, int rc, int totalCount, OLNTourInfo[] infoList) {
        Object pending = ObdLogic.finished(ctx);
        if (pending instanceof ShadowAdapterDR.StsSearch) {
            ShadowAdapterDR.samplesFound((ShadowAdapterDR.StsSearch) pending, rc, infoList);
        }
    }

    /** An upload of the local state finished: the local state stays as it is either way. */
    static void logSync(long ctx, int rc) {
        Object pending = ObdLogic.finished(ctx);
        Log.i(TAG, pending + " finished " + rc);
    }

    // ---- uploads of what the Java side changed (called by ShadowAdapterUser) -------------------

    static void uploadVehicle(int reqKind, OLVehicleInfo v) {
        if (!ObdLogic.online || v == null) {
            return;
        }
        OLNReqFuncsParam p = new OLNReqFuncsParam();
        p.reqKind = reqKind;
        long ctx = ObdLogic.newCtx();
        OLNVehicleInfo n = ObdLogic.toNet(v);
        switch (reqKind) {
            case OLNReqFuncsParam.REQ_KIND_UserAddVehicle:
                p.paramUserAddVehicle = new OLNReqFuncParamUserAddVehicle();
                p.paramUserAddVehicle.ctx = ctx;
                p.paramUserAddVehicle.vehicleInfo = n;
                break;
            case OLNReqFuncsParam.REQ_KIND_UserDelVehicle:
                p.paramUserDelVehicle = new OLNReqFuncParamUserDelVehicle();
                p.paramUserDelVehicle.ctx = ctx;
                p.paramUserDelVehicle.vehicleUuid = v.uuid;
                break;
            case OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleBaseInfo:
                p.paramUserUpdateVehicleBaseInfo = new OLNReqFuncParamUserUpdateVehicleBaseInfo();
                p.paramUserUpdateVehicleBaseInfo.ctx = ctx;
                p.paramUserUpdateVehicleBaseInfo.baseInfo = n.baseInfo;
                break;
            case OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleMaintainInfo:
                p.paramUserUpdateVehicleMaintainInfo = new OLNReqFuncParamUserUpdateVehicleMaintainInfo();
                p.paramUserUpdateVehicleMaintainInfo.ctx = ctx;
                p.paramUserUpdateVehicleMaintainInfo.vehicleUuid = v.uuid;
                p.paramUserUpdateVehicleMaintainInfo.info = n.maintainInfo;
                break;
            case OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleDynaInfo:
                p.paramUserUpdateVehicleDynaInfo = new OLNReqFuncParamUserUpdateVehicleDynaInfo();
                p.paramUserUpdateVehicleDynaInfo.ctx = ctx;
                p.paramUserUpdateVehicleDynaInfo.vehicleUuid = v.uuid;
                p.paramUserUpdateVehicleDynaInfo.info = n.dynaInfo;
                break;
            case OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleDeviceInfo:
                p.paramUserUpdateVehicleDeviceInfo = new OLNReqFuncParamUserUpdateVehicleDeviceInfo();
                p.paramUserUpdateVehicleDeviceInfo.ctx = ctx;
                p.paramUserUpdateVehicleDeviceInfo.vehicleUuid = v.uuid;
                p.paramUserUpdateVehicleDeviceInfo.info = n.device;
                break;
            default:
                return;
        }
        ObdLogic.request(p, ctx, "request " + reqKind);
    }
}
