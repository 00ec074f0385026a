package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterWarn.
// There is no warning-unit store, so a search or download finishes at once, empty, posting its
// result with the action id it was given (the last int argument). The units a vehicle has are
// those the library ships for its type (stubs/natives/warn_units.txt). Natives not written here
// return 0/false/null.

import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterWarn;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarnUnitIdxInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdapterWarn.class)
public class ShadowAdapterWarn {

    static boolean finished(int kind, int actionId) {
        OLDelegateSearchMsg msg = new OLDelegateSearchMsg();
        msg.actionId = actionId;
        msg.isWholeFinished = true;
        JniCtrlLayer.Create().mAdapterWarn.postMsg(kind, ObdLogic.keep(msg));
        return true;
    }

    @Implementation
    protected boolean OBDLogic_Warn_BeginSearchUnits(int unitKind, int sortKind, int actionId) {
        return finished(1, actionId);
    }

    @Implementation
    protected boolean OBDLogic_Warn_BeginDownloadUnit(OLUuid unitUuid, int actionId) {
        return finished(2, actionId);
    }

    private static List<String[]> sUnits;

    /** the units for every vehicle (type 0) and those of the vehicle's brand, group or type */
    static synchronized List<String[]> unitsOf(OLUuid vehicleUUID) {
        if (sUnits == null) {
            sUnits = ObdLogic.readData("warn_units.txt", 3);
        }
        List<String[]> r = new ArrayList<>();
        OLVehicleInfo v = ObdLogic.vehicle(vehicleUUID);
        if (v == null) {
            return r;
        }
        int vt = v.baseInfo.vehicleType;
        for (String[] u : sUnits) {
            int t = Integer.decode(u[0]);
            if (t == 0 || t == vt || t == (vt & 0xFFFFF000) || t == (vt & 0xFFF00000)) {
                r.add(u);
            }
        }
        return r;
    }

    @Implementation
    protected int OBDLogic_Warn_GetUnitCntInVehicle(OLUuid vehicleUUID) {
        return unitsOf(vehicleUUID).size();
    }

    @Implementation
    protected boolean OBDLogic_Warn_GetUnitIdxInfoByUnitIdxInVehicle(int nPos, OLUuid vehicleUUID, OLWarnUnitIdxInfo unitIdxInfo) {
        List<String[]> units = unitsOf(vehicleUUID);
        if (unitIdxInfo == null || nPos < 0 || nPos >= units.size()) {
            return false;
        }
        unitIdxInfo.uuid = ObdLogic.uuidFromString(units.get(nPos)[1]);
        unitIdxInfo.title = units.get(nPos)[2];
        return true;
    }
}
