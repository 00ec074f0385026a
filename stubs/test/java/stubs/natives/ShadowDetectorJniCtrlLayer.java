package stubs.natives;

// Stand-in for the native library detector (libdetector.so), which is not available: the natives
// of com.syrozo.DetectorFrame.JniCtrlLayer. The camera points come from stubs/natives/cameras.txt
// on the class path. When a position set by Detector_SetGPSInfo comes within NEAR_METERS of a
// point of an enabled kind, the library calls onShowBegin and onSpeak for it; when the position
// leaves it again, onShowEnd. DCSGPoi and DCSGAction carry no fields, so the enumerations only
// count. Natives not written here return 0/false/null.

import com.syrozo.DetectorFrame.DCInitParam;
import com.syrozo.DetectorFrame.DCSGPoi;
import com.syrozo.DetectorFrame.JniCtrlLayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(JniCtrlLayer.class)
public class ShadowDetectorJniCtrlLayer {
    static final double NEAR_METERS = 300;

    static final class Point {
        int id, kind, angle, lon, lat;
        String text;
    }

    private static final List<Point> POINTS = new ArrayList<>();
    private static final Set<Integer> ACTIVE = new HashSet<>();
    private static final Set<Integer> DISABLED_KINDS = new HashSet<>();
    private static boolean sEnabled;
    private static int sEnumPos = -1;

    /** replaces the static block that loads libdetector.so */
    @Implementation
    protected static void __staticInitializer__() {}

    @Resetter
    public static synchronized void reset() {
        POINTS.clear();
        ACTIVE.clear();
        DISABLED_KINDS.clear();
        sEnabled = false;
        sEnumPos = -1;
    }

    @Implementation
    protected synchronized int Detector_Init(DCInitParam param) {
        POINTS.clear();
        ACTIVE.clear();
        for (String[] f : ObdLogic.readData("cameras.txt", 6)) {
            Point p = new Point();
            p.id = Integer.parseInt(f[0]);
            p.kind = Integer.parseInt(f[1]);
            p.angle = Integer.parseInt(f[2]);
            p.lon = Integer.parseInt(f[3]);
            p.lat = Integer.parseInt(f[4]);
            p.text = f[5];
            POINTS.add(p);
        }
        // kinds are single bits; those not in the mask start disabled
        DISABLED_KINDS.clear();
        for (Point p : POINTS) {
            if (param != null && (param.sgKindMask & p.kind) == 0) {
                DISABLED_KINDS.add(p.kind);
            }
        }
        sEnabled = param == null || param.needSG;
        return 0;
    }

    @Implementation
    protected synchronized int Detector_Uninit() {
        ACTIVE.clear();
        return 0;
    }

    @Implementation
    protected void Detector_EnableSGFunc(boolean enable) {
        sEnabled = enable;
    }

    @Implementation
    protected boolean Detector_IsEnableSGFunc() {
        return sEnabled;
    }

    @Implementation
    protected synchronized void Detector_EnableSGFuncByKind(int kind, boolean enable) {
        if (enable) {
            DISABLED_KINDS.remove(kind);
        } else {
            DISABLED_KINDS.add(kind);
        }
    }

    @Implementation
    protected synchronized boolean Detector_IsEnableSGFuncByKind(int kind) {
        return !DISABLED_KINDS.contains(kind);
    }

    @Implementation
    protected boolean Detector_LoadData(int kind, int type, int lon, int lat) {
        return !POINTS.isEmpty();
    }

    @Implementation
    protected synchronized boolean Detector_EnumRecordBegin() {
        sEnumPos = 0;
        return true;
    }

    @Implementation
    protected synchronized boolean Detector_EnumRecordNext(DCSGPoi out) {
        if (sEnumPos < 0 || sEnumPos >= POINTS.size()) {
            return false;
        }
        sEnumPos++;
        return true;
    }

    /** Both callers pass the latitude first (see OLDetecorCtrl.SetLocation), in 1e-5 degrees. */
    @Implementation
    protected void Detector_SetGPSInfo(int lat, int lon, float speed, float direction, float altitude) {
        List<Point> begun = new ArrayList<>();
        List<Point> ended = new ArrayList<>();
        synchronized (ShadowDetectorJniCtrlLayer.class) {
            for (Point p : POINTS) {
                boolean near = sEnabled && !DISABLED_KINDS.contains(p.kind) && meters(lat, lon, p) <= NEAR_METERS;
                if (near && ACTIVE.add(p.id)) {
                    begun.add(p);
                } else if (!near && ACTIVE.remove(p.id)) {
                    ended.add(p);
                }
            }
        }
        JniCtrlLayer layer = JniCtrlLayer.Create();
        for (Point p : ended) {
            layer.onShowEnd(p.id, p.kind);
        }
        for (Point p : begun) {
            layer.onShowBegin(p.id, p.kind, p.angle, p.lon, p.lat);
            layer.onSpeak(p.text);
        }
    }

    @Implementation
    protected synchronized int Detector_GetCurGPCnt() {
        return ACTIVE.size();
    }

    static double meters(int lat, int lon, Point p) {
        double dLat = (lat - p.lat) / 1e5 * 111320.0;
        double dLon = (lon - p.lon) / 1e5 * 111320.0 * Math.cos(Math.toRadians(p.lat / 1e5));
        return Math.sqrt(dLat * dLat + dLon * dLon);
    }
}
