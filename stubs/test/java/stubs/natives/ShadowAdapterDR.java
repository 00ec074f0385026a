package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterDR. No
// OBD data comes in, so searches and downloads finish at once, empty, posting their result with the
// action id they were given (the last int argument); a statistics search holds the vehicle's
// recorded tours in its range, but the current tour while it runs (its statistics samples are per
// day: one for each day that has tours, the figures of the day's tours merged), and that of a
// logged-in user also asks the server for the vehicle's trip samples (SampleSearchSamples) and adds
// them as tours of that search, each tour once (by its id: a recorded tour the server also has is
// not added again). The tours the library has recorded are kept in TOURS (record() stands for the
// device's recording); while the dongle is connected the current tour is one of them, begun on
// connecting where the phone is and ended on disconnecting, and a drive the dongle records
// meanwhile (ShadowAdapterUser.recordOnDevice) goes into it, pausing it when the drive ends
// standing still; the tour's begin, pause, resume and end and each drive's updates are posted as
// the global messages OLMgrCtrl handles; the current-tour figures (here and in AdapterFuel) are
// those of the vehicle's latest tour; the open ("rel") tour answers its track, item statistics (no
// samples of an item it did not record; its speed, if not recorded, from its track), partitions and
// weight sections from its samples; the last and the average value of an item are those of the
// given tour, or of the vehicle's latest tour. Monitor items come from
// stubs/natives/monitor_items.txt. Natives not written here return 0/false/null.

import android.location.Location;

import com.syrozo.obd_logic_frame.OLDelegateGlobalMsg;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterDR;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;

import com.syrozo.obd_logic_frame.OLGeoImportantPoi;
import com.syrozo.obd_logic_frame.OLGeoWeightSection;
import com.syrozo.obd_logic_frame.OLMonitorItem;
import com.syrozo.obd_logic_frame.OLMonitorItemPartitionParam;
import com.syrozo.obd_logic_frame.OLMonitorItemValue;
import com.syrozo.obd_logic_frame.OLMonitorValue;
import com.syrozo.obd_logic_frame.OLMonitorValueSample;
import com.syrozo.obd_logic_frame.OLMonitorValueSamples;
import com.syrozo.obd_logic_frame.OLRect;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLShapePoints;
import com.syrozo.obd_logic_frame.mgr_dr.OLDriveRecordCurInfo;
import com.syrozo.obd_logic_frame.mgr_dr.OLDriveRecordSample;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_net.OLNTourInfo;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamSampleSearchSamples;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncsParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.phone.ShadowGpsLocationManager;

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

    /** returns the id of the new statistics search; its result is posted as message 4 */
    @Implementation
    protected int OBDLogic_DR_STSSearchBegin(Date beginTime, Date endTime, OLUuid vehicleId, int actionId) {
        int searchId = STS_IDS.incrementAndGet();
        STS_TOURS.put(searchId, recordedTours(vehicleId, beginTime, endTime));
        STS_RANGES.put(searchId, new long[] {beginTime.getTime(), endTime.getTime()});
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

    /** whether the tours hold one of that id */
    private static boolean holds(List<OLTourSample> tours, OLUuid tourId) {
        for (OLTourSample t : tours) {
            if (t.tourId.IsEqual(tourId)) {
                return true;
            }
        }
        return false;
    }

    /** The server's samples of a statistics search arrived: those of tours it does not hold yet are its tours. */
    static void samplesFound(StsSearch search, int rc, OLNTourInfo[] infoList) {
        List<OLTourSample> tours = STS_TOURS.get(search.searchId);
        for (int i = 0; tours != null && infoList != null && i < infoList.length; i++) {
            OLNTourInfo n = infoList[i];
            if (holds(tours, n.uuid)) {
                continue;
            }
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

    /** the range each statistics search was begun for, by search id */
    private static final Map<Integer, long[]> STS_RANGES = new ConcurrentHashMap<>();

    /** the vehicle's recorded tours that began in the range, but the current tour while it runs */
    private static synchronized List<OLTourSample> recordedTours(OLUuid vehicleId, Date beginTime, Date endTime) {
        List<OLTourSample> r = new ArrayList<>();
        for (Tour t : TOURS.values()) {
            if ((t != sCurTour || sCurPaused) && t.vehicle.IsEqual(vehicleId) && !t.info.beginTime.before(beginTime) && !t.info.beginTime.after(endTime)) {
                r.add(summary(t));
            }
        }
        return r;
    }

    /** the tour's figures, with the positions its track gives where they were not given */
    static OLTourSample summary(Tour t) {
        OLTourSample s = ObdLogic.dup(t.info);
        OLRect b = boundary(t.points);
        if (s.beginPos == null) {
            s.beginPos = ObdLogic.dup(t.points[0]);
        }
        if (s.endPos == null) {
            s.endPos = ObdLogic.dup(t.points[t.points.length - 1]);
        }
        if (s.leftTopPos == null) {
            s.leftTopPos = new OLShapePoint();
            s.leftTopPos.x = b.left;
            s.leftTopPos.y = b.top;
        }
        if (s.rightBottomPos == null) {
            s.rightBottomPos = new OLShapePoint();
            s.rightBottomPos.x = b.right;
            s.rightBottomPos.y = b.bottom;
        }
        return s;
    }

    /** the latest search begun for exactly that range, 0 if none */
    @Implementation
    protected int OBDLogic_DR_STSSearchInfoByTime(Date beginTime, Date endTime) {
        int found = 0;
        for (Map.Entry<Integer, long[]> e : STS_RANGES.entrySet()) {
            if (e.getValue()[0] == beginTime.getTime() && e.getValue()[1] == endTime.getTime()) {
                found = Math.max(found, e.getKey());
            }
        }
        return found;
    }

    @Implementation
    protected boolean OBDLogic_DR_STSRemoveSearch(int searchId) {
        STS_RANGES.remove(searchId);
        return STS_TOURS.remove(searchId) != null;
    }

    @Implementation
    protected int OBDLogic_DR_STSGetSamplesCnt(int searchId) {
        return daySamples(searchId).size();
    }

    /** the idx-th day of the search's range that has tours: the statistics of its tours merged */
    @Implementation
    protected OLDriveRecordSample OBDLogic_DR_STSGetSampleByIdx(int searchId, int idx) {
        List<OLDriveRecordSample> days = daySamples(searchId);
        return idx < 0 || idx >= days.size() ? null : days.get(idx);
    }

    /** one sample per day that has tours of the search, earliest first */
    private static List<OLDriveRecordSample> daySamples(int searchId) {
        TreeMap<Long, OLDriveRecordSample> days = new TreeMap<>();
        List<OLTourSample> tours = STS_TOURS.get(searchId);
        for (int i = 0; tours != null && i < tours.size(); i++) {
            OLTourSample t = tours.get(i);
            Calendar c = Calendar.getInstance();
            c.setTime(t.beginTime);
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (!days.containsKey(c.getTimeInMillis())) {
                days.put(c.getTimeInMillis(), new OLDriveRecordSample());
            }
            days.get(c.getTimeInMillis()).mergeFrom(sample(t));
        }
        return new ArrayList<>(days.values());
    }

    /** the statistics of one tour */
    private static OLDriveRecordSample sample(OLTourSample t) {
        OLDriveRecordSample s = new OLDriveRecordSample();
        s.beginTime = t.beginTime;
        s.endTime = t.endTime;
        s.driveDistance = t.driveDistance;
        s.driveTime = t.driveTime;
        s.idlingTime = t.idlingTime;
        s.idlingFuel = t.idlingFuel;
        s.driveFuel = t.driveFuel;
        s.idlingFuelSpend = t.idlingFuel * t.fuelPrice;
        s.driveFuelSpend = t.driveFuel * t.fuelPrice;
        s.leftTopPos = ObdLogic.dup(t.leftTopPos);
        s.rightBottomPos = ObdLogic.dup(t.rightBottomPos);
        s.urgentAcceCnt = (short) t.urgentAcceCnt;
        s.urgentDeceCnt = (short) t.urgentDeceCnt;
        s.calcDriveHourCnt();
        return s;
    }

    // ---- recorded tours and the open tour ------------------------------------------------------

    /** A recorded tour: its summary, and per sample its time, position and item values. */
    static final class Tour {
        OLUuid vehicle;
        OLTourSample info;
        long[] times;
        OLShapePoint[] points;
        Map<Integer, double[]> items = new HashMap<>();
        /** the last drive the dongle recorded into it while connected, null if none */
        OLTourSample lastDrive;
    }

    static final Map<String, Tour> TOURS = new HashMap<>();
    private static Tour sRelTour;
    private static List<OLMonitorItem> sItems;

    /** What the library does when the device has recorded a tour: keeps it (xy[i] = {x, y}). */
    public static synchronized void record(OLTourSample info, long[] times, int[][] xy, Map<Integer, double[]> items) {
        Tour t = new Tour();
        t.vehicle = ObdLogic.dup(ObdLogic.curVehicle);
        t.info = info;
        t.times = times;
        t.points = points(new OLShapePoint[0], xy);
        t.items.putAll(items);
        TOURS.put(ObdLogic.uuidToString(info.tourId), t);
    }

    /** the points followed by those of xy */
    private static OLShapePoint[] points(OLShapePoint[] before, int[][] xy) {
        OLShapePoint[] r = Arrays.copyOf(before, before.length + xy.length);
        for (int i = 0; i < xy.length; i++) {
            r[before.length + i] = new OLShapePoint();
            r[before.length + i].x = xy[i][0];
            r[before.length + i].y = xy[i][1];
        }
        return r;
    }

    static synchronized List<OLMonitorItem> items() {
        if (sItems == null) {
            sItems = new ArrayList<>();
            for (String[] f : ObdLogic.readData("monitor_items.txt", 4)) {
                OLMonitorItem item = new OLMonitorItem();
                item.itemId = Integer.parseInt(f[0]);
                item.valueMVK = Integer.parseInt(f[1]);
                item.unit = f[2];
                item.title = f[3];
                sItems.add(item);
            }
        }
        return sItems;
    }

    @Implementation
    protected int OBDLogic_DR_GetMonitorItemCnt() {
        return items().size();
    }

    @Implementation
    protected OLMonitorItem OBDLogic_DR_GetMonitorItemByIdx(int idx) {
        return ObdLogic.dup(items().get(idx));
    }

    @Implementation
    protected OLMonitorItem OBDLogic_DR_GetMonitorItemById(int id) {
        for (OLMonitorItem item : items()) {
            if (item.itemId == id) {
                return ObdLogic.dup(item);
            }
        }
        return null;
    }

    @Implementation
    protected OLMonitorItemValue[] OBDLogic_DR_GetMonitorItemsInEnumById(int id) {
        return new OLMonitorItemValue[0];
    }

    @Implementation
    protected synchronized boolean OBDLogic_DR_BeginRelTour(OLUuid vehicleId, OLUuid tourId) {
        sRelTour = tourId == null ? null : TOURS.get(ObdLogic.uuidToString(tourId));
        return sRelTour != null;
    }

    @Implementation
    protected synchronized boolean OBDLogic_DR_EndRelTour() {
        sRelTour = null;
        return true;
    }

    private static synchronized double[] relValues(int itemId) {
        double[] v = sRelTour == null ? null : sRelTour.items.get(itemId);
        return v == null && sRelTour != null && itemId == 1052 ? trackSpeeds(sRelTour) : v;
    }

    /** the speed (km/h, item 1052) of a tour that did not record it, from its track: 0 at its first point */
    private static double[] trackSpeeds(Tour t) {
        double[] v = new double[t.points.length];
        float[] metres = new float[1];
        for (int i = 1; i < v.length; i++) {
            Location.distanceBetween(t.points[i - 1].y / 100000.0, t.points[i - 1].x / 100000.0,
                    t.points[i].y / 100000.0, t.points[i].x / 100000.0, metres);
            long ms = t.times[i] - t.times[i - 1];
            v[i] = ms > 0 ? metres[0] / ms * 3600 : v[i - 1];
        }
        return v;
    }

    @Implementation
    protected boolean OBDLogic_DR_IsSupportItemInRelTour(int itemId) {
        return relValues(itemId) != null;
    }

    @Implementation
    protected synchronized OLShapePoints OBDLogic_DR_GetTrackShapePointsInRelTour() {
        if (sRelTour == null) {
            return null;
        }
        OLShapePoints r = new OLShapePoints();
        r.points = ObdLogic.dup(sRelTour.points);
        r.boundary = boundary(r.points);
        return r;
    }

    /** the rectangle around a track (y is the latitude: the top is the largest) */
    private static OLRect boundary(OLShapePoint[] points) {
        OLRect b = new OLRect();
        b.left = b.right = points[0].x;
        b.top = b.bottom = points[0].y;
        for (OLShapePoint p : points) {
            b.left = Math.min(b.left, p.x);
            b.right = Math.max(b.right, p.x);
            b.top = Math.max(b.top, p.y);
            b.bottom = Math.min(b.bottom, p.y);
        }
        return b;
    }

    private static OLMonitorValue value(int itemId, double v) {
        OLMonitorValue m = new OLMonitorValue();
        OLMonitorItem item = new ShadowAdapterDR().OBDLogic_DR_GetMonitorItemById(itemId);
        m.mvk = item == null ? 3 : item.valueMVK;
        m.nValue = (int) Math.round(v);
        m.dValue = v;
        return m;
    }

    /**
     * the samples of the item, one per recorded sample (the rate is not thinned here); none when
     * the tour recorded none of it
     */
    @Implementation
    protected synchronized OLMonitorValueSamples OBDLogic_DR_GetContinuousStatInRelTourByItemId(int itemId, int n) {
        double[] v = relValues(itemId);
        if (v == null) {
            v = new double[0];
        }
        OLMonitorValueSamples r = new OLMonitorValueSamples();
        r.samples = new OLMonitorValueSample[v.length];
        for (int i = 0; i < v.length; i++) {
            r.samples[i] = new OLMonitorValueSample();
            r.samples[i].beginTime = sRelTour.times[i];
            r.samples[i].nValue = (int) Math.round(v[i]);
            r.samples[i].dValue = v[i];
        }
        return r;
    }

    /**
     * n equal ranges between the item's least and greatest value: the first "below", the last
     * "above", the others closed ranges (isLimitlessMin/Max tell which bound a range has).
     */
    @Implementation
    protected OLMonitorItemPartitionParam[] OBDLogic_DR_GetEstimatePartionParamsInRelTourByItemId(int itemId, int n) {
        double[] v = relValues(itemId);
        if (v == null || n <= 0) {
            return new OLMonitorItemPartitionParam[0];
        }
        double min = v[0], max = v[0];
        for (double d : v) {
            min = Math.min(min, d);
            max = Math.max(max, d);
        }
        OLMonitorItemPartitionParam[] r = new OLMonitorItemPartitionParam[n];
        for (int i = 0; i < n; i++) {
            OLMonitorItemPartitionParam p = new OLMonitorItemPartitionParam();
            p.minValue = value(itemId, min + (max - min) * i / n);
            p.maxValue = value(itemId, min + (max - min) * (i + 1) / n);
            p.isLimitlessMin = i > 0;
            p.isLimitlessMax = i < n - 1;
            p.isMinOpenSection = false;
            p.isMaxOpenSection = i < n - 1;
            r[i] = p;
        }
        return r;
    }

    private static boolean in(OLMonitorItemPartitionParam p, double d) {
        double lo = p.minValue.mvk == 3 ? p.minValue.dValue : p.minValue.nValue;
        double hi = p.maxValue.mvk == 3 ? p.maxValue.dValue : p.maxValue.nValue;
        boolean aboveMin = !p.isLimitlessMin || (p.isMinOpenSection ? d > lo : d >= lo);
        boolean belowMax = !p.isLimitlessMax || (p.isMaxOpenSection ? d < hi : d <= hi);
        if (p.isLimitlessMin == p.isLimitlessMax && !p.isLimitlessMin) {
            return d >= lo && d <= hi;
        }
        return aboveMin && belowMax;
    }

    private static int partition(OLMonitorItemPartitionParam[] params, double d) {
        for (int i = 0; i < params.length; i++) {
            if (in(params[i], d)) {
                return i;
            }
        }
        return params.length - 1;
    }

    /** per range the share of the tour's time (in whole percent) the item spent in it */
    @Implementation
    protected synchronized int[] OBDLogic_DR_GetProportionStatInRelTourByItemId(int itemId, OLMonitorItemPartitionParam[] params, int n) {
        int[] r = new int[n];
        double[] v = relValues(itemId);
        if (v == null || params == null || params.length == 0) {
            return r;
        }
        long[] spent = new long[n];
        long total = 0;
        for (int i = 0; i + 1 < v.length; i++) {
            long dt = sRelTour.times[i + 1] - sRelTour.times[i];
            spent[Math.min(partition(params, v[i]), n - 1)] += dt;
            total += dt;
        }
        for (int i = 0; i < n && total > 0; i++) {
            r[i] = (int) Math.round(spent[i] * 100.0 / total);
        }
        return r;
    }

    /** runs of consecutive track points whose value falls in the same range */
    @Implementation
    protected synchronized OLGeoWeightSection[] OBDLogic_DR_GetTrackWeightSectionsByItemId(int itemId, OLMonitorItemPartitionParam[] params) {
        double[] v = relValues(itemId);
        List<OLGeoWeightSection> r = new ArrayList<>();
        if (v != null && params != null && params.length > 0) {
            for (int i = 0; i < v.length; i++) {
                int w = partition(params, v[i]);
                OLGeoWeightSection last = r.isEmpty() ? null : r.get(r.size() - 1);
                if (last != null && last.weightIdx == w) {
                    last.cnt++;
                } else {
                    OLGeoWeightSection s = new OLGeoWeightSection();
                    s.startIdx = i;
                    s.cnt = 1;
                    s.weightIdx = w;
                    r.add(s);
                }
            }
        }
        return r.toArray(new OLGeoWeightSection[0]);
    }

    /** each run of samples whose value matches the range gives two points: where it begins and ends */
    @Implementation
    protected synchronized OLGeoImportantPoi[] OBDLogic_DR_GetTrackMatchImportPoisByItemId(int itemId, OLMonitorItemPartitionParam param) {
        double[] v = relValues(itemId);
        List<OLGeoImportantPoi> r = new ArrayList<>();
        if (v != null && param != null) {
            int begin = -1;
            for (int i = 0; i <= v.length; i++) {
                boolean match = i < v.length && in(param, v[i]);
                if (match && begin < 0) {
                    begin = i;
                } else if (!match && begin >= 0) {
                    r.add(poi(itemId, begin, v));
                    r.add(poi(itemId, i - 1, v));
                    begin = -1;
                }
            }
        }
        return r.toArray(new OLGeoImportantPoi[0]);
    }

    private static OLGeoImportantPoi poi(int itemId, int i, double[] v) {
        OLGeoImportantPoi p = new OLGeoImportantPoi();
        p.pos = ObdLogic.dup(sRelTour.points[i]);
        p.value = value(itemId, v[i]);
        p.sampleTimeStamp = (int) ((sRelTour.times[i] - sRelTour.times[0]) / 1000);
        return p;
    }

    /** the tour of that id, else the latest recorded tour of the vehicle of that id */
    static synchronized Tour tourOf(OLUuid id) {
        Tour found = id == null ? null : TOURS.get(ObdLogic.uuidToString(id));
        if (found == null && id != null) {
            for (Tour t : TOURS.values()) {
                if (t.vehicle.IsEqual(id) && (found == null || t.times[t.times.length - 1] > found.times[found.times.length - 1])) {
                    found = t;
                }
            }
        }
        return found;
    }

    private static int itemValue(OLUuid id, int itemId, OLMonitorItemValue result, boolean average) {
        Tour t = tourOf(id);
        double[] v = t == null ? null : t.items.get(itemId);
        if (v == null || v.length == 0 || result == null) {
            return -1;
        }
        double d = v[v.length - 1];
        if (average) {
            d = 0;
            for (double x : v) {
                d += x / v.length;
            }
        }
        result.dataValue = value(itemId, d);
        result.stringValue = result.dataValue.mvk == 3 ? String.format(java.util.Locale.US, "%.2f", d) : "" + result.dataValue.nValue;
        return 0;
    }

    @Implementation
    protected int OBDLogic_DR_GetLastMonitorItemValue(OLUuid tourId, int itemId, OLMonitorItemValue result) {
        return itemValue(tourId, itemId, result, false);
    }

    @Implementation
    protected int OBDLogic_DR_GetAvgMonitorItemValue(OLUuid tourId, int itemId, OLMonitorItemValue result) {
        return itemValue(tourId, itemId, result, true);
    }

    // ---- the current tour ----------------------------------------------------------------------

    private static Tour sCurTour;
    /** whether a drive went into the current tour (until then its one point is where it began) */
    private static boolean sCurRecorded;
    /** whether the current tour is paused: its last drive ended standing still */
    private static boolean sCurPaused;

    /**
     * The dongle's status changed: connected begins the current tour where the dongle is (the
     * phone's fix, stubs.phone.ShadowGpsLocationManager; 0,0 without one), disconnected ends it
     * (its drive time that of the connection, unless the dongle recorded drives into it). Each is
     * reported: 22 tour begun, 23 tour finished with its figures.
     */
    static synchronized void connectStatus(OLUuid vehicle, int status) {
        long now = System.currentTimeMillis();
        if (status == 3) {
            OLTourSample info = new OLTourSample();
            info.tourId = ObdLogic.newUuid();
            Location fix = ShadowGpsLocationManager.fix();
            int[] pos = fix == null ? new int[2]
                    : new int[] {(int) Math.round(fix.getLongitude() * 100000), (int) Math.round(fix.getLatitude() * 100000)};
            record(info, new long[] {now}, new int[][] {pos}, new HashMap<Integer, double[]>());
            sCurTour = TOURS.get(ObdLogic.uuidToString(info.tourId));
            sCurRecorded = false;
            sCurPaused = false;
            ObdLogic.postGlobal(22, 0);
        } else if (status == 0 && sCurTour != null) {
            sCurTour.info.endTime = new Date(now);
            if (!sCurRecorded) {
                sCurTour.info.driveTime = (int) ((now - sCurTour.info.beginTime.getTime()) / 1000);
            }
            postTour(23, sCurTour);
            sCurTour = null;
        }
    }

    /** reports the tour with its figures (23 finished, 25 paused) */
    private static void postTour(int kind, Tour t) {
        OLDelegateGlobalMsg msg = new OLDelegateGlobalMsg();
        msg.msgKind = kind;
        msg.tourInfo = summary(t);
        ObdLogic.postGlobal(msg);
    }

    /**
     * A drive the dongle recorded while connected goes into the current tour: its samples follow
     * those recorded before, its figures add to the tour's. It is reported as the library does: 26
     * tour resumed if the tour was paused, then 12 to 16, the vehicle's fuel, drive record,
     * position, mileage and drive info updated, and 25 tour paused when the drive ends standing
     * still (its last speed 0). Returns false when there is no current tour.
     */
    static synchronized boolean addToCurTour(OLTourSample drive, long[] times, int[][] xy, Map<Integer, double[]> items) {
        Tour t = sCurTour;
        if (t == null) {
            return false;
        }
        if (sCurPaused) {
            sCurPaused = false;
            ObdLogic.postGlobal(26, 0);
        }
        int n = sCurRecorded ? t.times.length : 0;
        sCurRecorded = true;
        t.times = Arrays.copyOf(t.times, n + times.length);
        System.arraycopy(times, 0, t.times, n, times.length);
        t.points = points(Arrays.copyOf(t.points, n), xy);
        Set<Integer> ids = new HashSet<>(items.keySet());
        ids.addAll(t.items.keySet());
        for (int id : ids) {
            // a sample without a value of the item takes the nearest value recorded
            double[] was = t.items.get(id), got = items.get(id), v = new double[t.times.length];
            for (int i = 0; i < v.length; i++) {
                v[i] = i < n ? (was != null ? was[i] : got[0]) : (got != null ? got[i - n] : was[n - 1]);
            }
            t.items.put(id, v);
        }
        OLTourSample s = t.info;
        s.endTime = drive.endTime;
        s.driveDistance += drive.driveDistance;
        s.driveTime += drive.driveTime;
        s.idlingTime += drive.idlingTime;
        s.idlingFuel += drive.idlingFuel;
        s.driveFuel += drive.driveFuel;
        s.urgentAcceCnt += drive.urgentAcceCnt;
        s.urgentDeceCnt += drive.urgentDeceCnt;
        s.fuelKind = drive.fuelKind;
        s.fuelCalcKind = drive.fuelCalcKind;
        s.fuelPrice = drive.fuelPrice;
        t.lastDrive = drive;
        for (int kind = 12; kind <= 16; kind++) {
            OLDelegateGlobalMsg msg = new OLDelegateGlobalMsg();
            msg.msgKind = kind;
            msg.vehicleUuid = ObdLogic.dup(t.vehicle);
            ObdLogic.postGlobal(msg);
        }
        double[] speeds = t.items.containsKey(1052) ? t.items.get(1052) : trackSpeeds(t);
        if (speeds[speeds.length - 1] == 0) {
            sCurPaused = true;
            postTour(25, t);
        }
        return true;
    }

    /** when the current tour began (the connection), null without one */
    static synchronized Date curTourBegin() {
        return sCurTour == null ? null : ObdLogic.dup(sCurTour.info.beginTime);
    }

    @Implementation
    protected synchronized boolean OBDLogic_DR_GetCurTour(OLUuid vehicleId, OLTourSample tour) {
        if (sCurTour == null || ObdLogic.connectStatus != 3 || !sCurTour.vehicle.IsEqual(vehicleId) || tour == null) {
            return false;
        }
        ObdLogic.copyInto(summary(sCurTour), tour);
        return true;
    }

    @Implementation
    protected boolean OBDLogic_DR_GetCurTourInfo(OLUuid vehicleId, OLDriveRecordCurInfo info) {
        Tour t = tourOf(vehicleId);
        if (t == null || info == null) {
            return false;
        }
        info.beginTime = ObdLogic.dup(t.info.beginTime);
        info.driveDistance = t.info.driveDistance;
        info.driveTime = t.info.driveTime;
        info.idlingTime = t.info.idlingTime;
        return true;
    }
}
