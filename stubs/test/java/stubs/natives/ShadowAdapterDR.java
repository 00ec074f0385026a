package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterDR.
// No drive records are kept (no OBD data comes in), so every search finishes at once, empty,
// posting its result with the action id it was given (the last int argument); only the statistics
// search of a logged-in user asks the server for the vehicle's trip samples (SampleSearchSamples)
// and keeps them as the tours of that search. Natives not written here return 0/false/null.

import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterDR;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;

import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_net.OLNTourInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamSampleSearchSamples;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncsParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdapterDR.class)
public class ShadowAdapterDR {
    private static final AtomicInteger STS_IDS = new AtomicInteger();

    /** the tours each statistics search got from the server, by search id */
    private static final Map<Integer, List<OLTourSample>> STS_TOURS = new ConcurrentHashMap<>();

    /** a statistics search waiting for the server's samples */
    static final class StsSearch {
        final int searchId;
        final int actionId;

        StsSearch(int searchId, int actionId) {
            this.searchId = searchId;
            this.actionId = actionId;
        }
    }

    static boolean finished(int kind, int actionId) {
        return finished(kind, actionId, 0);
    }

    static boolean finished(int kind, int actionId, int ret) {
        OLDelegateSearchMsg msg = new OLDelegateSearchMsg();
        msg.actionId = actionId;
        msg.finishRet = ret;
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
    protected int OBDLogic_DR_STSSearchBegin(Date beginTime, Date endTime, OLUuid vehicleId, int actionId) {
        int searchId = STS_IDS.incrementAndGet();
        STS_TOURS.put(searchId, new ArrayList<OLTourSample>());
        if (!ObdLogic.online) {
            finished(4, actionId);
            return searchId;
        }
        OLNReqFuncsParam p = new OLNReqFuncsParam();
        p.reqKind = OLNReqFuncsParam.REQ_KIND_SampleSearchSamples;
        p.paramSampleSearchSamples = new OLNReqFuncParamSampleSearchSamples();
        p.paramSampleSearchSamples.ctx = ObdLogic.newCtx();
        p.paramSampleSearchSamples.vehicleUuid = vehicleId;
        p.paramSampleSearchSamples.beginTime = beginTime;
        p.paramSampleSearchSamples.endTime = endTime;
        ObdLogic.request(p, p.paramSampleSearchSamples.ctx, new StsSearch(searchId, actionId));
        return searchId;
    }

    /** The server's samples of a statistics search arrived: they are its tours. */
    static void samplesFound(StsSearch search, int rc, OLNTourInfo[] infoList) {
        List<OLTourSample> tours = STS_TOURS.get(search.searchId);
        for (int i = 0; tours != null && infoList != null && i < infoList.length; i++) {
            OLNTourInfo n = infoList[i];
            OLTourSample t = new OLTourSample();
            t.tourId = n.uuid;
            t.beginTime = new Date(n.beginTime * 1000L);
            t.endTime = new Date(n.endTime * 1000L);
            t.beginPos = n.beginPos;
            t.endPos = n.endPos;
            t.leftTopPos = n.leftTopPos;
            t.rightBottomPos = n.rightBottomPos;
            t.driveDistance = n.driveDistance;
            t.driveTime = n.driveTime;
            t.idlingTime = n.idlingTime;
            t.heartingTime = n.heartingTime;
            t.idlingFuel = n.idlingFuel;
            t.driveFuel = n.driveFuel;
            t.urgentAcceCnt = n.urgentAcceCnt;
            t.urgentDeceCnt = n.urgentDeceCnt;
            t.fuelKind = n.fuelKind;
            t.fuelCalcKind = n.fuelCalcKind;
            t.fuelPrice = n.fuelPrice;
            t.vehicleED = n.vehicleED;
            tours.add(t);
        }
        finished(4, search.actionId, rc);
    }

    /** Ends a statistics search the library knows; its tours stay readable. */
    @Implementation
    protected boolean OBDLogic_DR_STSSearchEnd(int searchId, boolean flag) {
        return STS_TOURS.containsKey(searchId);
    }

    @Implementation
    protected int OBDLogic_DR_STSSearchGetToursCnt(int searchId) {
        List<OLTourSample> tours = STS_TOURS.get(searchId);
        return tours == null ? 0 : tours.size();
    }

    @Implementation
    protected OLTourSample OBDLogic_DR_STSSearchGetTourByIdx(int searchId, int idx) {
        List<OLTourSample> tours = STS_TOURS.get(searchId);
        return tours == null || idx < 0 || idx >= tours.size() ? null : tours.get(idx);
    }
}
