package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterWarn.
// There is no warning-unit store, so a search or download finishes at once, empty, posting its
// result with the action id it was given (the last int argument). Natives not written here
// return 0/false/null.

import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterWarn;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;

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
}
