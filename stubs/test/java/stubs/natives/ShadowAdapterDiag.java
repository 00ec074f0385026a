package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterDiag.
// No OBD data comes in, so clearing fault codes finishes at once when connected (else fails with
// -1), and a report download finishes at once, empty; both post their result with the action id
// they were given. Natives not written here return 0/false/null.

import com.syrozo.obd_logic_frame.OLDelegateDiagMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterDiag;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdapterDiag.class)
public class ShadowAdapterDiag {

    @Implementation
    protected boolean OBDLogic_Diag_BeginClearTC(int actionId) {
        OLDelegateDiagMsg msg = new OLDelegateDiagMsg();
        msg.actionId = actionId;
        msg.finishRet = ObdLogic.connectStatus == 3 ? 0 : -1;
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
