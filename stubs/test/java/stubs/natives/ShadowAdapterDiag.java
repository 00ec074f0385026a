package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterDiag.
// The dongle holds the fault codes the run gives it (setting playtour.faultcodes, e.g. P0301,P0420).
// A check of the connected vehicle reads them into a report (kept for the run, opened by
// BeginRelReport; every code is a confirmed one, mode 3, and in the list of all codes, mode 0);
// clearing removes them from the dongle and reads the vehicle again into a new report, which the
// open relation moves to; not connected, it fails with -1. A report download finishes at once,
// empty. Results are posted with the action id the call was given. Natives not written here
// return 0/false/null.

import com.syrozo.obd_logic_frame.OLDelegateDiagMsg;
import com.syrozo.obd_logic_frame.OLDelegateGlobalMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterDiag;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_diag.OLDiagReportInfo;
import com.syrozo.obd_logic_frame.mgr_diag.OLDiagTCInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AdapterDiag.class)
public class ShadowAdapterDiag {

    /** the fault codes the dongle holds; null until first asked for */
    private static List<String> sCodes;
    private static final Map<String, OLDiagReportInfo> REPORTS = new HashMap<>();
    private static final Map<String, List<String>> REPORT_CODES = new HashMap<>();
    private static String sRel;

    @Resetter
    public static void reset() {
        sCodes = null;
        REPORTS.clear();
        REPORT_CODES.clear();
        sRel = null;
    }

    static List<String> codes() {
        if (sCodes == null) {
            sCodes = new ArrayList<>();
            for (String c : System.getProperty("playtour.faultcodes", "").toUpperCase().split(",")) {
                if (c.trim().matches("[PCBU][0-9A-F]{4}")) {
                    sCodes.add(c.trim());
                }
            }
        }
        return sCodes;
    }

    /** Reads the dongle's codes into a new report. */
    static OLUuid check() {
        OLUuid id = ObdLogic.newUuid();
        OLDiagReportInfo info = new OLDiagReportInfo();
        info.beginTime = new Date();
        info.isOK = codes().isEmpty();
        REPORTS.put(ObdLogic.uuidToString(id), info);
        REPORT_CODES.put(ObdLogic.uuidToString(id), new ArrayList<>(codes()));
        return id;
    }

    @Implementation
    protected boolean OBDLogic_Diag_BeginAutoCheck() {
        if (ObdLogic.connectStatus != 3) {
            return false;
        }
        OLDelegateGlobalMsg msg = new OLDelegateGlobalMsg();
        msg.msgKind = 21;
        msg.autoDiagReport = check();
        ObdLogic.postGlobal(msg);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_Diag_BeginRelReport(OLUuid vehicleUuid, OLUuid unitUuid, OLUuid reportUuid) {
        sRel = reportUuid != null && REPORTS.containsKey(ObdLogic.uuidToString(reportUuid)) ? ObdLogic.uuidToString(reportUuid) : null;
        return sRel != null;
    }

    @Implementation
    protected boolean OBDLogic_Diag_EndRelReport() {
        sRel = null;
        return true;
    }

    @Implementation
    protected OLDiagReportInfo OBDLogic_Diag_GetRelReportInfo() {
        return sRel == null ? null : ObdLogic.dup(REPORTS.get(sRel));
    }

    @Implementation
    protected int OBDLogic_Diag_GetModeReportTCCount(int nMode) {
        return sRel != null && (nMode == 0 || nMode == 3) ? REPORT_CODES.get(sRel).size() : 0;
    }

    /** The code as the OBD-II standard numbers it; the system from its letter, the kind from its second character. */
    @Implementation
    protected OLDiagTCInfo OBDLogic_Diag_GetModeReportTCInfo(int nMode, int nIdx) {
        String c = REPORT_CODES.get(sRel).get(nIdx);
        OLDiagTCInfo info = new OLDiagTCInfo();
        info.code = ("PCBU".indexOf(c.charAt(0)) << 14) | Integer.parseInt(c.substring(1), 16);
        info.codeTitle = c;
        info.baseDesc = new String[] {"动力系统", "底盘", "车身", "网络通讯"}["PCBU".indexOf(c.charAt(0))];
        info.detailDesc = c.charAt(1) == '0' ? "通用故障码" : "厂家自定义故障码";
        return info;
    }

    @Implementation
    protected boolean OBDLogic_Diag_BeginClearTC(int actionId) {
        OLDelegateDiagMsg msg = new OLDelegateDiagMsg();
        msg.actionId = actionId;
        msg.msgKind = 3;
        msg.finishRet = ObdLogic.connectStatus == 3 ? 0 : -1;
        if (msg.finishRet == 0) {
            codes().clear();
            msg.reportUuid = check();
            sRel = ObdLogic.uuidToString(msg.reportUuid);
        }
        JniCtrlLayer.Create().mAdapterDiag.postMsg(1, ObdLogic.keep(msg));
        return true;
    }

    @Implementation
    protected boolean OBDLogic_Diag_BeginDownloadReport(OLUuid reportUuid, OLUuid vehicleUuid, OLUuid unitUuid, int actionId) {
        OLDelegateSearchMsg msg = new OLDelegateSearchMsg();
        msg.actionId = actionId;
        msg.isWholeFinished = true;
        JniCtrlLayer.Create().mAdapterDiag.postMsg(2, ObdLogic.keep(msg));
        return true;
    }
}
