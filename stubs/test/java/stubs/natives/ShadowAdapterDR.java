package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterDR.
// No drive records are kept (no OBD data comes in), so every search finishes at once, empty,
// posting its result with the action id it was given (the last int argument). Natives not
// written here return 0/false/null.

import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterDR;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdapterDR.class)
public class ShadowAdapterDR {
    private static final AtomicInteger STS_IDS = new AtomicInteger();

    static boolean finished(int kind, int actionId) {
        OLDelegateSearchMsg msg = new OLDelegateSearchMsg();
        msg.actionId = actionId;
        msg.isWholeFinished = true;
        JniCtrlLayer.Create().mAdapterDR.postMsg(kind, ObdLogic.keep(msg));
        return true;
    }

    @Implementation
    protected boolean OBDLogic_DR_BeginSearchSamples(OLUuid searchId, Date beginTime, Date endTime, int flags, int actionId) {
        return finished(1, actionId);
    }

    @Implementation
    protected boolean OBDLogic_DR_BeginSearchTours(OLUuid searchId, Date beginTime, Date endTime, int flags, int actionId) {
        return finished(2, actionId);
    }

    @Implementation
    protected boolean OBDLogic_DR_BeginDownloadTour(OLUuid searchId, OLUuid tourId, int actionId) {
        return finished(3, actionId);
    }

    @Implementation
    protected int OBDLogic_DR_BeginDownloadTours(OLUuid searchId, OLUuid[] retTourId, int maxCnt, int actionId) {
        finished(3, actionId);
        return 0;
    }

    /** returns the id of the new statistics search; its (empty) result is posted as message 4 */
    @Implementation
    protected int OBDLogic_DR_STSSearchBegin(Date beginTime, Date endTime, OLUuid tourId, int actionId) {
        finished(4, actionId);
        return STS_IDS.incrementAndGet();
    }
}
