/*
 * Robolectric sends each call to an AdapterGlobal native to the @Implementation method of the same
 * name here, and nearly all of them read or write the shared static fields of ObdLogic rather than
 * keeping state in this class. The @Resetter clears that state between tests, and Init clears it
 * again on each start while keeping appKind and serverLocal. Login, register and logoff do not
 * answer directly: each builds an OLNReqFuncsParam with a new ctx and passes it to
 * ObdLogic.request, with a Login or Register holder or the string "logoff" attached. The
 * data-chunnel log methods that read or remove records by index lock on ObdLogic.class while doing
 * so. A few natives, such as Login3rdAccount, UseDefUnits and DeviceEnableForceObdProtocol, ignore
 * their arguments and return a fixed value.
 */
package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of
// AdapterGlobal (start-up, accounts, vehicle-type catalogue, uuids, settings, message parsing).
// State lives in ObdLogic. Natives not written here return 0/false/null.

import com.syrozo.obd_logic_frame.OLDataChunnelLogRecord;
import com.syrozo.obd_logic_frame.OLDelegateContinuousStatMsg;
import com.syrozo.obd_logic_frame.OLDelegateDataUpdateMsg;
import com.syrozo.obd_logic_frame.OLDelegateDeviceFileOptMsg;
import com.syrozo.obd_logic_frame.OLDelegateDiagMsg;
import com.syrozo.obd_logic_frame.OLDelegateGlobalMsg;
import com.syrozo.obd_logic_frame.OLDelegateGpsPositionInfoMsg;
import com.syrozo.obd_logic_frame.OLDelegateGpsStarInfoMsg;
import com.syrozo.obd_logic_frame.OLDelegateMsg;
import com.syrozo.obd_logic_frame.OLDelegateProportionStatMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLDelegateStepMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.OLVehicleType;
import com.syrozo.obd_logic_frame.jni.AdapterGlobal;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserEssentialInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParam;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserLogin;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamUserReg;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncsParam;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AdapterGlobal.class)
public class ShadowAdapterGlobal {

    /** replaces the static block that loads libobd_logic.so */
    @Implementation
    protected static void __staticInitializer__() {}

    @Resetter
    public static void reset() {
        ObdLogic.reset();
    }

    // ---- start-up ----------------------------------------------------------------------------

    @Implementation
    protected static boolean OBDLogic_Global_Init_AppKind(int appKind) {
        ObdLogic.appKind = appKind;
        return true;
    }

    @Implementation
    protected void OBDLogic_Global_Init_APPServerLocal(int appServerLocal) {
        ObdLogic.serverLocal = appServerLocal;
    }

    @Implementation
    protected boolean OBDLogic_Global_Init(String workPath, String packPath, int lang, int metering, int temperature) {
        // each start of the library is a new run: nothing is kept from an earlier one but what
        // was set for this start
        int appKind = ObdLogic.appKind;
        int serverLocal = ObdLogic.serverLocal;
        ObdLogic.reset();
        ObdLogic.appKind = appKind;
        ObdLogic.serverLocal = serverLocal;
        ObdLogic.inited = true;
        ObdLogic.workPath = workPath;
        ObdLogic.loadCatalogue();
        ObdLogic.postGlobal(1, 0);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_Global_Uninit() {
        ShadowJniCtrlLayer.stopConnect();
        ObdLogic.inited = false;
        ObdLogic.postGlobal(2, 0);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_Global_UseDefUnits() {
        return true;
    }

    // ---- accounts: handed on to OLMgrNet through AdapterNet -------------------------------------

    /** a login in progress; the request's ctx maps to it */
    static final class Login {
        final String account, password;

        Login(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }

    /** a registration in progress; on success the library logs the new account in */
    static final class Register {
        final String account, password;

        Register(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }

    static OLNUserEssentialInfo essential(String account, String password) {
        OLNUserEssentialInfo info = new OLNUserEssentialInfo();
        info.account = account;
        info.password = password;
        return info;
    }

    static void login(String account, String password) {
        OLNReqFuncsParam p = new OLNReqFuncsParam();
        p.reqKind = OLNReqFuncsParam.REQ_KIND_UserLogin;
        p.paramUserLogin = new OLNReqFuncParamUserLogin();
        p.paramUserLogin.ctx = ObdLogic.newCtx();
        p.paramUserLogin.userEssInfo = essential(account, password);
        ObdLogic.request(p, p.paramUserLogin.ctx, new Login(account, password));
    }

    @Implementation
    protected boolean OBDLogic_Global_LoginAccount(String account, String encodePswd) {
        if (account == null || account.length() == 0 || encodePswd == null) {
            return false;
        }
        login(account, encodePswd);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_Global_RegisterAccount(String account, String lowPswd, OLUserSecondaryInfo secondaryInfo) {
        if (account == null || account.length() == 0 || lowPswd == null) {
            return false;
        }
        OLNReqFuncsParam p = new OLNReqFuncsParam();
        p.reqKind = OLNReqFuncsParam.REQ_KIND_UserRegister;
        p.paramUserReg = new OLNReqFuncParamUserReg();
        p.paramUserReg.ctx = ObdLogic.newCtx();
        p.paramUserReg.userEssInfo = essential(account, lowPswd);
        p.paramUserReg.userSecInfo = ObdLogic.toNet(secondaryInfo);
        // the new account gets its first vehicle, blank, for the app to fill in (ActivityVehicleReg)
        OLVehicleInfo first = new OLVehicleInfo();
        first.uuid = ObdLogic.newUuid();
        p.paramUserReg.vehicleInfos = new OLNVehicleInfo[] { ObdLogic.toNet(first) };
        ObdLogic.request(p, p.paramUserReg.ctx, new Register(account, lowPswd));
        return true;
    }

    @Implementation
    protected boolean OBDLogic_Global_LogoutAccount() {
        if (ObdLogic.account == null) {
            return false;
        }
        OLNReqFuncsParam p = new OLNReqFuncsParam();
        p.reqKind = OLNReqFuncsParam.REQ_KIND_UserLogoff;
        p.paramUserLogoff = new OLNReqFuncParam();
        p.paramUserLogoff.ctx = ObdLogic.newCtx();
        ObdLogic.request(p, p.paramUserLogoff.ctx, "logoff");
        return true;
    }

    @Implementation
    protected boolean OBDLogic_Global_Login3rdAccount(String token, String thirdDevKind) {
        return false;
    }

    @Implementation
    protected boolean OBDLogic_Global_IsLogined() {
        return ObdLogic.account != null;
    }

    @Implementation
    protected boolean OBDLogic_Global_IsOnlineLogined() {
        return ObdLogic.account != null && ObdLogic.online;
    }

    @Implementation
    protected String OBDLogic_Global_GetCurAccount() {
        return ObdLogic.account;
    }

    @Implementation
    protected int OBDLogic_Global_GetLocalAccountCnt() {
        return ObdLogic.localAccounts.size();
    }

    @Implementation
    protected String OBDLogic_Global_GetLocalAccountByIdx(int idx) {
        return idx >= 0 && idx < ObdLogic.localAccounts.size() ? ObdLogic.localAccounts.get(idx) : null;
    }

    // ---- vehicle-type catalogue ----------------------------------------------------------------

    @Implementation
    protected int OBDLogic_Global_GetVehicleTypeBrandCnt() {
        ObdLogic.loadCatalogue();
        return ObdLogic.BRANDS.size();
    }

    @Implementation
    protected boolean OBDLogic_Global_GetVehicleTypeBrandByIdx(int idx, OLVehicleType vehicleType) {
        ObdLogic.loadCatalogue();
        return idx >= 0 && idx < ObdLogic.BRANDS.size() && ObdLogic.fill(ObdLogic.BRANDS.get(idx), vehicleType);
    }

    @Implementation
    protected int OBDLogic_Global_GetVehicleTypeGroupCntByBrandId(int brandId) {
        return ObdLogic.groupsOf(brandId).size();
    }

    @Implementation
    protected boolean OBDLogic_Global_GetVehicleTypeGroupByBrandIdAndGroupIdx(int brandId, int groupIdx, OLVehicleType vehicleType) {
        List<OLVehicleType> groups = ObdLogic.groupsOf(brandId);
        return groupIdx >= 0 && groupIdx < groups.size() && ObdLogic.fill(groups.get(groupIdx), vehicleType);
    }

    @Implementation
    protected int OBDLogic_Global_GetVehicleTypeCntByGroupId(int groupId) {
        return ObdLogic.typesOf(groupId).size();
    }

    @Implementation
    protected boolean OBDLogic_Global_GetVehicleTypeByGroupIdAndTypeIdx(int groupId, int typeIdx, OLVehicleType vehicleType) {
        List<OLVehicleType> types = ObdLogic.typesOf(groupId);
        return typeIdx >= 0 && typeIdx < types.size() && ObdLogic.fill(types.get(typeIdx), vehicleType);
    }

    @Implementation
    protected boolean OBDLogic_Global_GetVehicleTypeById(int id, OLVehicleType vehicleType) {
        return ObdLogic.fill(ObdLogic.byId(ObdLogic.TYPES, id), vehicleType);
    }

    @Implementation
    protected boolean OBDLogic_Global_GetVehicleTypeBrandById(int brandId, OLVehicleType vehicleType) {
        return ObdLogic.fill(ObdLogic.byId(ObdLogic.BRANDS, brandId), vehicleType);
    }

    @Implementation
    protected boolean OBDLogic_Global_GetVehicleTypeGroupById(int groupId, OLVehicleType vehicleType) {
        return ObdLogic.fill(ObdLogic.byId(ObdLogic.GROUPS, groupId), vehicleType);
    }

    // ---- running state and settings -------------------------------------------------------------

    @Implementation
    protected void OBDLogic_Global_EnterBGRun() {
        ObdLogic.background = true;
    }

    @Implementation
    protected void OBDLogic_Global_EnterBGPause() {
        ObdLogic.background = true;
    }

    @Implementation
    protected void OBDLogic_Global_EnterFGRun() {
        ObdLogic.background = false;
    }

    @Implementation
    protected boolean OBDLogic_Global_IsBackground() {
        return ObdLogic.background;
    }

    @Implementation
    protected boolean OBDLogic_Global_IsOnlyWifiUpload() {
        return ObdLogic.onlyWifiUpload;
    }

    @Implementation
    protected void OBDLogic_Global_SetOnlyWifiUpload(boolean flag) {
        ObdLogic.onlyWifiUpload = flag;
    }

    @Implementation
    protected void OBDLogic_Global_EnableUseDeviceGPS(boolean enable) {
        ObdLogic.useDeviceGps = enable;
    }

    @Implementation
    protected boolean OBDLogic_Global_IsAccConnect() {
        return ObdLogic.accConnect;
    }

    @Implementation
    protected void OBDLogic_Global_SetAccConnect(boolean connect) {
        ObdLogic.accConnect = connect;
    }

    @Implementation
    protected boolean OBDLogic_Global_DataChunnelLogIsEnabled() {
        return ObdLogic.chunnelLog;
    }

    @Implementation
    protected void OBDLogic_Global_DataChunnelLogEnable(boolean enable) {
        ObdLogic.chunnelLog = enable;
    }

    @Implementation
    protected boolean OBDLogic_Global_DataChunnelLogBeginIter() {
        return true;
    }

    @Implementation
    protected boolean OBDLogic_Global_DataChunnelLogEndIter() {
        return true;
    }

    @Implementation
    protected int OBDLogic_Global_DataChunnelLogGetRecordCount() {
        return ObdLogic.chunnelRecords.size();
    }

    @Implementation
    protected boolean OBDLogic_Global_DataChunnelLogGetRecordByIdx(int idx, OLDataChunnelLogRecord record) {
        synchronized (ObdLogic.class) {
            if (record == null || idx < 0 || idx >= ObdLogic.chunnelRecords.size()) {
                return false;
            }
            ObdLogic.ChunnelRecord c = ObdLogic.chunnelRecords.get(idx);
            record.uuid = ObdLogic.dup(c.vehicle);
            record.time = new Date(c.time.getTime());
            record.size = (int) c.file.length();
            return true;
        }
    }

    @Implementation
    protected String OBDLogic_Global_DataChunnelLogGetRecordFilePathByIdx(int idx) {
        synchronized (ObdLogic.class) {
            return idx >= 0 && idx < ObdLogic.chunnelRecords.size() ? ObdLogic.chunnelRecords.get(idx).file.getPath() : null;
        }
    }

    @Implementation
    protected String OBDLogic_Global_DataChunnelLogGetRecordFilePathByRecord(OLDataChunnelLogRecord record) {
        ObdLogic.ChunnelRecord c = ObdLogic.chunnelRecord(record);
        return c == null ? null : c.file.getPath();
    }

    @Implementation
    protected boolean OBDLogic_Global_DataChunnelLogDelRecord(OLDataChunnelLogRecord record) {
        synchronized (ObdLogic.class) {
            ObdLogic.ChunnelRecord c = ObdLogic.chunnelRecord(record);
            return c != null && delete(c);
        }
    }

    @Implementation
    protected boolean OBDLogic_Global_DataChunnelLogDelRecordByIdx(int idx) {
        synchronized (ObdLogic.class) {
            return idx >= 0 && idx < ObdLogic.chunnelRecords.size() && delete(ObdLogic.chunnelRecords.get(idx));
        }
    }

    @Implementation
    protected boolean OBDLogic_Global_DataChunnelLogDelAllRecord() {
        synchronized (ObdLogic.class) {
            for (ObdLogic.ChunnelRecord c : new ArrayList<>(ObdLogic.chunnelRecords)) {
                delete(c);
            }
            return true;
        }
    }

    static boolean delete(ObdLogic.ChunnelRecord c) {
        ObdLogic.chunnelRecords.remove(c);
        c.file.delete();
        return true;
    }

    @Implementation
    protected void OBDLogic_Global_EnableAutoSyncDeviceFile(boolean enable) {
        ObdLogic.autoSyncDeviceFile = enable;
    }

    @Implementation
    protected int OBDLogic_Global_DeviceEnableForceObdProtocol(boolean enableForce, int protocolId) {
        return 0;
    }

    // ---- uuids ---------------------------------------------------------------------------------

    @Implementation
    protected String OBDLogic_Global_CreateUuid() {
        return ObdLogic.uuidToString(ObdLogic.newUuid());
    }

    @Implementation
    protected OLUuid OBDLogic_Global_GetUuidFromString(String idStr) {
        return idStr == null ? null : ObdLogic.uuidFromString(idStr);
    }

    @Implementation
    protected String OBDLogic_Global_GetUuidToString(OLUuid id) {
        return id == null ? null : ObdLogic.uuidToString(id);
    }

    // ---- message parsing: copies what was posted into the handler's holder ---------------------

    @Implementation
    protected void OBDLogic_Global_ParseDelegateMsg(long ptr, OLDelegateMsg msg) {
        ObdLogic.parse(ptr, msg);
    }

    @Implementation
    protected void OBDLogic_Global_ParseDelegateSearchMsg(long ptr, OLDelegateSearchMsg msg) {
        ObdLogic.parse(ptr, msg);
    }

    @Implementation
    protected void OBDLogic_Global_ParseDelegateStepMsg(long ptr, OLDelegateStepMsg msg) {
        ObdLogic.parse(ptr, msg);
    }

    @Implementation
    protected void OBDLogic_Global_ParseDelegateDiagMsg(long ptr, OLDelegateDiagMsg msg) {
        ObdLogic.parse(ptr, msg);
    }

    @Implementation
    protected void OBDLogic_Global_ParseDelegateGlobalMsg(long ptr, OLDelegateGlobalMsg msg) {
        ObdLogic.parse(ptr, msg);
    }

    @Implementation
    protected void OBDLogic_Global_ParseDelegateDataUpdateMsg(long ptr, OLDelegateDataUpdateMsg msg) {
        ObdLogic.parse(ptr, msg);
    }

    @Implementation
    protected void OBDLogic_Global_ParseDelegateContinuousStatMsg(long ptr, OLDelegateContinuousStatMsg msg) {
        ObdLogic.parse(ptr, msg);
    }

    @Implementation
    protected void OBDLogic_Global_ParseDelegateProportionStatMsg(long ptr, OLDelegateProportionStatMsg msg) {
        ObdLogic.parse(ptr, msg);
    }

    @Implementation
    protected void OBDLogic_Global_ParseDelegateDeviceFileOptMsg(long ptr, OLDelegateDeviceFileOptMsg msg) {
        ObdLogic.parse(ptr, msg);
    }

    @Implementation
    protected void OBDLogic_Global_ParseDelegateGpsStarInfo(long ptr, OLDelegateGpsStarInfoMsg msg) {
        ObdLogic.parse(ptr, msg);
    }

    @Implementation
    protected void OBDLogic_Global_ParseDelegateGpsPositionInfo(long ptr, OLDelegateGpsPositionInfoMsg msg) {
        ObdLogic.parse(ptr, msg);
    }
}
