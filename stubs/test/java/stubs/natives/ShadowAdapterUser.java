/*
 * Reads and edits work directly on the shared state in ObdLogic, copying into or out of the
 * caller's objects. Several paths that touch the vehicle list hold the ObdLogic class lock, and
 * edits are uploaded only after that lock is released. A connectStatus of 3 counts as connected
 * for the dongle and file queries. Device drives live in DEVICE_FILES, keyed by Bluetooth address,
 * and are visible only through the current vehicle's address while connected. Robolectric runs
 * reset between tests to empty that map. DeviceFileOptBegin stores the action id that later file
 * messages carry, so messages posted before any Begin carry 0.
 */
package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterUser.
// The account's details and vehicles are kept in ObdLogic and handed back; a change made while
// logged in online is also uploaded through AdapterNet (OLMgrNet). Connecting runs the Bluetooth
// bridge of JniCtrlLayer (ShadowJniCtrlLayer). Begin/Commit calls post their result with the action
// id they were given (the last int argument); the service-point searches find nothing. The
// connected device reports its firmware version from the setting obd.device.version (the back end's
// current one when unset). A vehicle bound to a device named MOBD has the official device.
// recordOnDevice stands for the device's recording: a drive recorded while connected goes into the
// current tour (ShadowAdapterDR); the device keeps those it recorded while no phone was connected,
// which the file session lists and syncs, after which they are tours of the vehicle
// (ShadowAdapterDR.record). Self-check, GPS watch, debug test, device id, last warning (the fault
// codes the dongle holds) and the TF card test answer from the dongle's state. Natives not written
// here return 0/false/null.

import com.syrozo.obd_logic_frame.OLDelegateDeviceFileOptMsg;
import com.syrozo.obd_logic_frame.OLDelegateMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLDelegateStepMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterUser;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdatePW;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserUpdateUserSecdaryInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncsParam;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLDeviceTourRecordIdx;
import com.syrozo.obd_logic_frame.mgr_user.OLLastWarningInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLSPMaintainSession;
import com.syrozo.obd_logic_frame.mgr_user.OLSPRepairSession;
import com.syrozo.obd_logic_frame.mgr_user.OLSPSuccorSession;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLUserStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleBaseInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDynaInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleMaintainInfo;
import com.syrozo.obd_logic_frame.mgr_user.StaticUtilUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AdapterUser.class)
public class ShadowAdapterUser {

    static void post(int kind, Object msg) {
        JniCtrlLayer.Create().mAdapterUser.postMsg(kind, ObdLogic.keep(msg));
    }

    // ---- account ---------------------------------------------------------------------------

    @Implementation
    protected boolean OBDLogic_User_GetStatInfo(OLUserStatusInfo stat) {
        return ObdLogic.account != null;
    }

    @Implementation
    protected boolean OBDLogic_User_GetSecondaryInfo(OLUserSecondaryInfo info) {
        if (info == null) {
            return false;
        }
        ObdLogic.copyInto(ObdLogic.secondaryInfo, info);
        return ObdLogic.account != null;
    }

    @Implementation
    protected boolean OBDLogic_User_SetSecondaryInfo(OLUserSecondaryInfo info) {
        if (info == null || ObdLogic.account == null) {
            return false;
        }
        ObdLogic.secondaryInfo = ObdLogic.dup(info);
        if (ObdLogic.online) {
            OLNReqFuncsParam p = new OLNReqFuncsParam();
            p.reqKind = OLNReqFuncsParam.REQ_KIND_UserUpdateUserSecdaryInfo;
            p.paramUserUpdateUserSecdaryInfo = new OLNReqFuncParamUserUpdateUserSecdaryInfo();
            p.paramUserUpdateUserSecdaryInfo.ctx = ObdLogic.newCtx();
            p.paramUserUpdateUserSecdaryInfo.secInfo = ObdLogic.toNet(info);
            ObdLogic.request(p, p.paramUserUpdateUserSecdaryInfo.ctx, "update user info");
        }
        return true;
    }

    @Implementation
    protected int OBDLogic_User_ModifyPassword(String oldPassword, String newPassword, int actionId) {
        if (!ObdLogic.online) {
            return -21;
        }
        OLNReqFuncsParam p = new OLNReqFuncsParam();
        p.reqKind = OLNReqFuncsParam.REQ_KIND_UserUpdatePW;
        p.paramUserUpdatePW = new OLNReqFuncParamUserUpdatePW();
        p.paramUserUpdatePW.ctx = ObdLogic.newCtx();
        p.paramUserUpdatePW.oldPW = oldPassword;
        p.paramUserUpdatePW.newPW = newPassword;
        ObdLogic.request(p, p.paramUserUpdatePW.ctx, new ShadowAdapterNet.UpdatePW(actionId));
        return 0;
    }

    // ---- vehicles ----------------------------------------------------------------------------

    @Implementation
    protected int OBDLogic_User_GetVehicleCount() {
        return ObdLogic.vehicles.size();
    }

    @Implementation
    protected boolean OBDLogic_User_GetVehicleInfoByIdx(int idx, OLVehicleInfo info) {
        synchronized (ObdLogic.class) {
            if (info == null || idx < 0 || idx >= ObdLogic.vehicles.size()) {
                return false;
            }
            ObdLogic.copyInto(ObdLogic.vehicles.get(idx), info);
            return true;
        }
    }

    @Implementation
    protected int OBDLogic_User_GetVehicleIdx(OLUuid vehicleID) {
        synchronized (ObdLogic.class) {
            return ObdLogic.vehicles.indexOf(ObdLogic.vehicle(vehicleID));
        }
    }

    @Implementation
    protected boolean OBDLogic_User_GetVehicleInfoById(OLUuid vehicleID, OLVehicleInfo info) {
        synchronized (ObdLogic.class) {
            OLVehicleInfo v = ObdLogic.vehicle(vehicleID);
            if (v == null || info == null) {
                return false;
            }
            ObdLogic.copyInto(v, info);
            return true;
        }
    }

    /** A vehicle without a uuid gets one, written back into the caller's object. */
    @Implementation
    protected boolean OBDLogic_User_AddVehicle(OLVehicleInfo info) {
        if (info == null) {
            return false;
        }
        OLVehicleInfo v;
        synchronized (ObdLogic.class) {
            if (ObdLogic.isZero(info.uuid)) {
                info.uuid = ObdLogic.newUuid();
            } else if (ObdLogic.vehicle(info.uuid) != null) {
                return false;
            }
            v = ObdLogic.dup(info);
            ObdLogic.vehicles.add(v);
            if (ObdLogic.currentVehicle() == null) {
                ObdLogic.curVehicle = ObdLogic.dup(v.uuid);
            }
        }
        ShadowAdapterNet.uploadVehicle(OLNReqFuncsParam.REQ_KIND_UserAddVehicle, v);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_User_DelVehicle(OLUuid vehicleID) {
        OLVehicleInfo v;
        synchronized (ObdLogic.class) {
            v = ObdLogic.vehicle(vehicleID);
            if (v == null) {
                return false;
            }
            if (v.uuid.IsEqual(ObdLogic.curVehicle)) {
                ShadowJniCtrlLayer.disconnect();
                ObdLogic.curVehicle = new OLUuid();
            }
            ObdLogic.vehicles.remove(v);
        }
        ShadowAdapterNet.uploadVehicle(OLNReqFuncsParam.REQ_KIND_UserDelVehicle, v);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_User_ModifyVehicleBaseInfo(OLUuid vehicleID, OLVehicleBaseInfo info) {
        OLVehicleInfo v = ObdLogic.vehicle(vehicleID);
        if (v == null || info == null) {
            return false;
        }
        v.baseInfo = ObdLogic.dup(info);
        ShadowAdapterNet.uploadVehicle(OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleBaseInfo, v);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_User_ModifyVehicleDynaInfo(OLUuid vehicleID, OLVehicleDynaInfo info) {
        OLVehicleInfo v = ObdLogic.vehicle(vehicleID);
        if (v == null || info == null) {
            return false;
        }
        v.dynaInfo = ObdLogic.dup(info);
        ShadowAdapterNet.uploadVehicle(OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleDynaInfo, v);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_User_ModifyVehicleMaintainInfo(OLUuid vehicleID, OLVehicleMaintainInfo info) {
        OLVehicleInfo v = ObdLogic.vehicle(vehicleID);
        if (v == null || info == null) {
            return false;
        }
        v.maintainInfo = ObdLogic.dup(info);
        ShadowAdapterNet.uploadVehicle(OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleMaintainInfo, v);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_User_ModifyVehicleDeviceInfo(OLUuid vehicleID, OLVehicleDeviceInfo info) {
        OLVehicleInfo v = ObdLogic.vehicle(vehicleID);
        if (v == null || info == null) {
            return false;
        }
        v.deviceInfo = ObdLogic.dup(info);
        ShadowAdapterNet.uploadVehicle(OLNReqFuncsParam.REQ_KIND_UserUpdateVehicleDeviceInfo, v);
        return true;
    }

    // ---- current vehicle and its connection ---------------------------------------------------

    @Implementation
    protected boolean OBDLogic_User_SelCurVehicle(OLUuid vehicleID) {
        synchronized (ObdLogic.class) {
            if (ObdLogic.vehicle(vehicleID) == null) {
                return false;
            }
            if (vehicleID.IsEqual(ObdLogic.curVehicle)) {
                return true;
            }
        }
        // another vehicle: the connection of the current one ends first
        if (ObdLogic.connectStatus != 0) {
            OBDLogic_User_DisconnectVehicle();
        }
        ObdLogic.curVehicle = ObdLogic.dup(vehicleID);
        return true;
    }

    @Implementation
    protected OLUuid OBDLogic_User_GetCurSelVehicle() {
        return ObdLogic.dup(ObdLogic.curVehicle);
    }

    @Implementation
    protected boolean OBDLogic_User_IsCurVehicle(OLUuid vehicleID) {
        return !ObdLogic.isZero(ObdLogic.curVehicle) && ObdLogic.curVehicle.IsEqual(vehicleID);
    }

    @Implementation
    protected boolean OBDLogic_User_ConnectVehicle() {
        OLVehicleInfo v = ObdLogic.currentVehicle();
        if (v == null || v.deviceInfo == null || v.deviceInfo.btAddr == null || v.deviceInfo.btAddr.length() == 0) {
            return false;
        }
        return ShadowJniCtrlLayer.startConnect(ObdLogic.dup(v.uuid), v.deviceInfo.btName, v.deviceInfo.btAddr);
    }

    @Implementation
    protected boolean OBDLogic_User_DisconnectVehicle() {
        ShadowJniCtrlLayer.disconnect();
        return true;
    }

    @Implementation
    protected boolean OBDLogic_User_IsConnectVehicle() {
        return ObdLogic.connectStatus == 3;
    }

    @Implementation
    protected boolean OBDLogic_User_IsConnectVehicleWithVehicle(OLUuid vehicleID) {
        return ObdLogic.connectStatus == 3 && ObdLogic.curVehicle.IsEqual(vehicleID);
    }

    @Implementation
    protected int OBDLogic_User_GetCurVehicleConnectStatusFlag() {
        return ObdLogic.connectStatus;
    }

    @Implementation
    protected int OBDLogic_User_GetVehicleConnectStatusFlag(OLUuid vehicleID) {
        return ObdLogic.curVehicle.IsEqual(vehicleID) ? ObdLogic.connectStatus : 0;
    }

    @Implementation
    protected void OBDLogic_User_GetVehicleConnectStatus(OLUuid vehicleID, OLConnectStatusContent status) {
        if (status == null) {
            return;
        }
        boolean cur = ObdLogic.curVehicle.IsEqual(vehicleID);
        status.status = cur ? ObdLogic.connectStatus : 0;
        status.statusContent = cur ? ObdLogic.connectContent : ShadowJniCtrlLayer.STATUS_TEXT[0];
    }

    @Implementation
    protected boolean OBDLogic_User_BTDeviceIsOpened() {
        return ObdLogic.connectStatus == 3;
    }

    private static int sFileOptId;

    @Implementation
    protected boolean OBDLogic_User_DeviceFileOptBegin(int actionId, OLVehicleDeviceInfo deviceInfo) {
        sFileOptId = actionId;
        return true;
    }

    @Implementation
    protected boolean OBDLogic_User_DeviceFileOptRecvStat() {
        // a connected device reports its list of files (read by the getters below), else "not connected"
        OLDelegateDeviceFileOptMsg msg = new OLDelegateDeviceFileOptMsg();
        msg.actionId = sFileOptId;
        msg.msgKind = ObdLogic.connectStatus == 3 ? 0 : 3;
        post(10, msg);
        return true;
    }

    // ---- service points: searches find nothing, commits are accepted --------------------------

    static boolean searched(int kind, int actionId) {
        OLDelegateSearchMsg msg = new OLDelegateSearchMsg();
        msg.actionId = actionId;
        msg.isWholeFinished = true;
        post(kind, msg);
        return true;
    }

    static boolean committed(int kind, int actionId) {
        OLDelegateMsg msg = new OLDelegateMsg();
        msg.actionId = actionId;
        post(kind, msg);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_User_SearchBulletinsBegin(OLUuid vehicleID, int option, Date beginTime, Date endTime, int actionId) {
        return searched(2, actionId);
    }

    @Implementation
    protected boolean OBDLogic_User_SearchMaintainSessionsBegin(OLUuid vehicleID, int option, Date beginTime, Date endTime, int actionId) {
        return searched(7, actionId);
    }

    @Implementation
    protected boolean OBDLogic_User_SearchRepairSessionsBegin(OLUuid vehicleID, int option, Date beginTime, Date endTime, int actionId) {
        return searched(8, actionId);
    }

    @Implementation
    protected boolean OBDLogic_User_SearchSuccorSessionsBegin(OLUuid vehicleID, int option, Date beginTime, Date endTime, int actionId) {
        return searched(9, actionId);
    }

    @Implementation
    protected boolean OBDLogic_User_CommitMaintainSession(OLSPMaintainSession sess, OLUuid vehicleID, int actionId) {
        return committed(4, actionId);
    }

    @Implementation
    protected boolean OBDLogic_User_CommitRepairSession(OLSPRepairSession sess, OLUuid vehicleID, int actionId) {
        return committed(5, actionId);
    }

    @Implementation
    protected boolean OBDLogic_User_CommitSuccorSession(OLSPSuccorSession sess, OLUuid vehicleID, int actionId) {
        return committed(6, actionId);
    }

    // ---- the connected dongle -----------------------------------------------------------------

    /** the firmware the stand-in's dongle runs (the back end's current one, stubs/server/public.json) */
    static final String DEVICE_VERSION = "OBD_V1.25";

    @Implementation
    protected String OBDLogic_User_DeviceGetVersion(OLVehicleDeviceInfo deviceInfo) {
        return ObdLogic.connectStatus == 3 ? System.getProperty("obd.device.version", DEVICE_VERSION) : "";
    }

    @Implementation
    protected boolean OBDLogic_User_IsVehicleMOBD(OLUuid vehicleID) {
        OLVehicleInfo v = ObdLogic.vehicle(vehicleID);
        return v != null && "MOBD".equals(v.deviceInfo.btName);
    }

    /** the dongle of the current vehicle, when connected to it */
    static boolean isConnected(OLVehicleDeviceInfo deviceInfo) {
        OLVehicleInfo v = ObdLogic.currentVehicle();
        return ObdLogic.connectStatus == 3 && v != null && deviceInfo != null && v.deviceInfo.btAddr.equals(deviceInfo.btAddr);
    }

    /** the device identifies itself when connected */
    @Implementation
    protected boolean OBDLogic_User_DeviceSelfCheck(OLVehicleDeviceInfo deviceInfo) {
        return isConnected(deviceInfo);
    }

    /** the connected device's id is its Bluetooth address */
    @Implementation
    protected String OBDLogic_User_DeviceGetID(OLVehicleDeviceInfo deviceInfo) {
        return isConnected(deviceInfo) ? deviceInfo.btAddr : null;
    }

    /** The connected device's last warning: the fault codes it holds, found on connecting; else none (unknown). */
    @Implementation
    protected OLLastWarningInfo OBDLogic_User_GetLastWarningInfo(OLVehicleDeviceInfo deviceInfo) {
        OLLastWarningInfo w = new OLLastWarningInfo();
        w.Clear();
        if (isConnected(deviceInfo) && !ShadowAdapterDiag.codes().isEmpty()) {
            w.Cause = StaticUtilUser.OLI_DEVICE_LAST_WARN_FaultCode;
            w.Time = ShadowAdapterDR.curTourBegin();
        }
        return w;
    }

    /** the card of the connected device, which holds the drives it keeps, answers */
    @Implementation
    protected boolean OBDLogic_User_DeviceTestTFCard() {
        return ObdLogic.connectStatus == 3;
    }

    /** The device's GPS reports its status: 1, found but without a fix (no satellite data comes in). */
    @Implementation
    protected boolean OBDLogic_User_DeviceGPSWatchBegin() {
        if (ObdLogic.connectStatus != 3) {
            return false;
        }
        OLDelegateStepMsg msg = new OLDelegateStepMsg();
        msg.ratio = 1;
        post(13, msg);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_User_DeviceGPSWatchEnd() {
        return true;
    }

    /** Writes the dongle's state to the log file cmd names, reporting the test's steps. */
    @Implementation
    protected boolean OBDLogic_User_DeviceDebugTest(String cmd, OLVehicleDeviceInfo deviceInfo) {
        if (!isConnected(deviceInfo)) {
            return false;
        }
        try (java.io.FileWriter w = new java.io.FileWriter(cmd)) {
            w.write(String.format("device %s %s%nversion %s%nstatus %s%nfault codes %s%nfiles %d%n", deviceInfo.btName, deviceInfo.btAddr,
                    OBDLogic_User_DeviceGetVersion(deviceInfo), ObdLogic.connectContent, ShadowAdapterDiag.codes(), files().size()));
        } catch (java.io.IOException e) {
            return false;
        }
        for (int step = 0; step < 3; step++) {
            OLDelegateStepMsg msg = new OLDelegateStepMsg();
            msg.finishRet = step;
            post(16, msg);
        }
        post(17, new OLDelegateMsg());
        return true;
    }

    // ---- drives kept on the device ------------------------------------------------------------

    static final class DeviceFile {
        OLDeviceTourRecordIdx idx = new OLDeviceTourRecordIdx();
        OLTourSample info;
        long[] times;
        int[][] xy;
        Map<Integer, double[]> items;
        boolean synced;
    }

    /** the drives each device (by address) keeps */
    static final Map<String, List<DeviceFile>> DEVICE_FILES = new HashMap<>();

    @Resetter
    public static synchronized void reset() {
        DEVICE_FILES.clear();
    }

    /**
     * What the device does when it has recorded a drive: connected to the phone, the drive goes
     * into the current tour (ShadowAdapterDR); with no phone connected, it keeps it.
     */
    public static synchronized void recordOnDevice(String btAddr, OLTourSample info, long[] times, int[][] xy, Map<Integer, double[]> items) {
        OLVehicleInfo v = ObdLogic.currentVehicle();
        if (ObdLogic.connectStatus == 3 && v != null && btAddr.equals(v.deviceInfo.btAddr)
                && ShadowAdapterDR.addToCurTour(info, times, xy, items)) {
            return;
        }
        if (!DEVICE_FILES.containsKey(btAddr)) {
            DEVICE_FILES.put(btAddr, new ArrayList<DeviceFile>());
        }
        DeviceFile f = new DeviceFile();
        f.idx.recordId = DEVICE_FILES.get(btAddr).size() + 1;
        f.idx.beginTime = info.beginTime;
        f.idx.fileName = String.format("%tY%<tm%<td%<tH%<tM%<tS.trk", info.beginTime);
        f.idx.gujiSpendSecond = info.driveTime;
        f.info = info;
        f.times = times;
        f.xy = xy;
        f.items = items;
        DEVICE_FILES.get(btAddr).add(f);
    }

    /** the files of the connected device */
    static synchronized List<DeviceFile> files() {
        OLVehicleInfo v = ObdLogic.currentVehicle();
        List<DeviceFile> l = ObdLogic.connectStatus == 3 && v != null ? DEVICE_FILES.get(v.deviceInfo.btAddr) : null;
        return l != null ? l : new ArrayList<DeviceFile>();
    }

    static DeviceFile file(int id) {
        for (DeviceFile f : files()) {
            if (f.idx.recordId == id) {
                return f;
            }
        }
        return null;
    }

    @Implementation
    protected int OBDLogic_User_DeviceFileOptGetNeedSyncFileCount() {
        return files().size();
    }

    @Implementation
    protected boolean OBDLogic_User_DeviceFileOptGetNeedSyncFileByIdx(int idx, OLDeviceTourRecordIdx tapf) {
        if (tapf == null || idx < 0 || idx >= files().size()) {
            return false;
        }
        ObdLogic.copyInto(files().get(idx).idx, tapf);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_User_DeviceFileOptGetNeedSyncFileById(int id, OLDeviceTourRecordIdx tapf) {
        DeviceFile f = file(id);
        if (f == null || tapf == null) {
            return false;
        }
        ObdLogic.copyInto(f.idx, tapf);
        return true;
    }

    /** 0 on the device, 3 synced */
    @Implementation
    protected int OBDLogic_User_DeviceFileOptGetNeedSyncFileStatus(int id) {
        DeviceFile f = file(id);
        return f != null && f.synced ? 3 : 0;
    }

    @Implementation
    protected int OBDLogic_User_DeviceFileOptGetNeedSyncFileRatio(int id) {
        return OBDLogic_User_DeviceFileOptGetNeedSyncFileStatus(id) == 3 ? 100 : 0;
    }

    @Implementation
    protected int OBDLogic_User_DeviceFileOptGetNeedSyncFileSyncedSecond(int id) {
        return OBDLogic_User_DeviceFileOptGetNeedSyncFileStatus(id) == 3 ? file(id).idx.gujiSpendSecond : 0;
    }

    @Implementation
    protected int OBDLogic_User_DeviceFileOptGetNeedSyncFilesSyncedSecond() {
        int total = 0;
        for (DeviceFile f : files()) {
            total += f.synced ? f.idx.gujiSpendSecond : 0;
        }
        return total;
    }

    /** Transfers the files: each becomes a tour of the vehicle, and its end is reported. */
    @Implementation
    protected boolean OBDLogic_User_DeviceFileOptSyncFiles(OLDeviceTourRecordIdx[] tapfs) {
        if (ObdLogic.connectStatus != 3) {
            return false;
        }
        for (OLDeviceTourRecordIdx r : tapfs) {
            DeviceFile f = file(r.recordId);
            OLDelegateDeviceFileOptMsg msg = new OLDelegateDeviceFileOptMsg();
            msg.actionId = sFileOptId;
            msg.msgKind = 2;
            msg.fileId = r.recordId;
            msg.finishRet = f == null ? -1 : 0;
            if (f != null && !f.synced) {
                ShadowAdapterDR.record(f.info, f.times, f.xy, f.items);
                f.synced = true;
            }
            post(10, msg);
        }
        return true;
    }
}
