// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: the
// navigation engine. Routes are computed from the start and end points alone (no road data):
// the single drive route runs along the latitude first and then the longitude (two streets and a
// turn), a multiple-route request adds the longitude-first route and a straight toll road; a walk
// is the straight line. Navigation follows the selected route: emulated navigation moves along it
// at the emulator speed once a second; GPS navigation follows the fixes handed in with
// setExtraGPSData (a fix more than 50 m off the route recalculates it when yaw rerouting is on).
// Guidance goes to the listeners on the main thread: onStartNavi, onLocationChange,
// onNaviInfoUpdate, spoken texts (onGetNavigationText) at the start and at each new step, and
// onEndEmulatorNavi or onArriveDestination at the end.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RoutePlanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<Integer, AMapNaviPath>();
    private AMapNaviPath path;
    private int nextRouteId = 12;
    private int emulatorSpeed = 60;
    private boolean gpsOn = false;
    private boolean useExtraGPS = false;
    private boolean reCalculateForYaw = true;
    private boolean reCalculateForTrafficJam = true;
    private int broadcastMode = 2;
    private int connectionTimeout;
    private int soTimeout;
    private int naviType = 0;
    private double progress = 0;
    private int announcedStep = -1;
    private NaviInfo naviInfo;
    private NaviLatLng lastPosition;
    private boolean walking = false;

    private final Runnable emulatorTick = new Runnable() {
        @Override
        public void run() {
            if (naviType != 2 || path == null) {
                return;
            }
            progress += emulatorSpeed / 3.6;
            moveTo(progress, (float) (emulatorSpeed / 3.6));
            if (naviType == 2) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private AMapNavi() {
    }

    /**
     * The context argument is unused in this stub, while the SDK uses it to set up its navigation
     * engine.
     */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener l : instance.copyListeners()) {
                        l.onInitNaviSuccess();
                    }
                }
            });
        }
        return instance;
    }

    public void destroy() {
        stopNavi();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        paths.clear();
        path = null;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * This only sets a flag that nothing reads. The SDK starts GPS positioning here, but in this
     * stub GPS fixes reach the engine only through setExtraGPSData.
     */
    public boolean startGPS() {
        gpsOn = true;
        return true;
    }

    public boolean stopGPS() {
        gpsOn = false;
        return true;
    }

    /**
     * Both timeouts are stored and never read, since this stub makes no network requests; in the
     * SDK they bound the route-calculation requests.
     */
    public void setConnectionTimeout(int timeout) {
        connectionTimeout = timeout;
    }

    public void setSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    public void setEmulatorNaviSpeed(int speed) {
        if (speed > 0) {
            emulatorSpeed = speed;
        }
    }

    public void setReCalculateRouteForYaw(boolean enabled) {
        reCalculateForYaw = enabled;
    }

    /**
     * This is stored but never read. This stub never reroutes for congestion or raises
     * onReCalculateRouteForTrafficJam, which the SDK does when this is on.
     */
    public void setReCalculateRouteForTrafficJam(boolean enabled) {
        reCalculateForTrafficJam = enabled;
    }

    /** 1 concise, 2 detailed (adds the distance left to each spoken step) */
    public boolean setBroadcastMode(int mode) {
        broadcastMode = mode;
        return true;
    }

    public void setIsUseExtraGPSData(boolean use) {
        useExtraGPS = use;
    }

    /**
     * Strategy flags as one int: bit 0 avoid congestion, 1 avoid highway, 2 avoid fees, 3 prefer
     * highway, 4 several routes.
     */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        if (avoidHighway && prioritiseHighway) {
            throw new IllegalArgumentException("avoidHighway and prioritiseHighway exclude each other");
        }
        return (avoidCongestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)
                | (prioritiseHighway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    /**
     * wayPoints is ignored and only the first start and last end point are used, so the route
     * passes no intermediate points, unlike the SDK, which routes through the waypoints.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            return false;
        }
        final NaviLatLng start = from.get(0);
        final NaviLatLng end = to.get(to.size() - 1);
        walking = false;
        paths.clear();
        if (RoutePlanner.distance(start, end) < 10) {
            postFailure(RoutePlanner.ERROR_START_END_TOO_NEAR);
            return true;
        }
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(addPath(RoutePlanner.drive(start, end, true, false, strategy)));
        if ((strategy & 16) != 0) {
            ids.add(addPath(RoutePlanner.drive(start, end, false, false, strategy)));
            // no highway when highways or fees are to be avoided
            if ((strategy & 6) == 0) {
                ids.add(addPath(RoutePlanner.drive(start, end, false, true, strategy)));
            }
        }
        path = paths.get(ids.get(0));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ids.size() > 1) {
                    int[] arr = new int[ids.size()];
                    for (int i = 0; i < arr.length; i++) {
                        arr[i] = ids.get(i);
                    }
                    for (AMapNaviListener l : copyListeners()) {
                        l.onCalculateMultipleRoutesSuccess(arr);
                    }
                } else {
                    for (AMapNaviListener l : copyListeners()) {
                        l.onCalculateRouteSuccess();
                    }
                }
            }
        });
        return true;
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        if (from == null || to == null) {
            return false;
        }
        walking = true;
        paths.clear();
        if (RoutePlanner.distance(from, to) < 10) {
            postFailure(RoutePlanner.ERROR_START_END_TOO_NEAR);
            return true;
        }
        path = paths.get(addPath(RoutePlanner.walk(from, to)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : copyListeners()) {
                    l.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    /** From the last position the engine knows (a GPS fix handed in, or the navigated one). */
    public boolean calculateWalkRoute(NaviLatLng to) {
        if (lastPosition == null) {
            return false;
        }
        return calculateWalkRoute(lastPosition, to);
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    public boolean selectRouteId(int id) {
        AMapNaviPath p = paths.get(id);
        if (p == null) {
            return false;
        }
        path = p;
        return true;
    }

    /** 1 GPS, 2 emulator */
    public boolean startNavi(final int type) {
        if (path == null || (type != 1 && type != 2)) {
            return false;
        }
        handler.removeCallbacks(emulatorTick);
        naviType = type;
        progress = 0;
        announcedStep = -1;
        naviInfo = RoutePlanner.naviInfo(path, 0, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : copyListeners()) {
                    l.onStartNavi(type);
                }
                speak("开始导航，全程" + RoutePlanner.distanceText(path.getAllLength()) + "，大约需要"
                        + Math.max(1, path.getAllTime() / 60) + "分钟");
                moveTo(0, 0);
            }
        });
        if (type == 2) {
            handler.postDelayed(emulatorTick, 1000);
        }
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacks(emulatorTick);
        naviType = 0;
        naviInfo = null;
    }

    public NaviInfo getNaviInfo() {
        return naviInfo;
    }

    public boolean readNaviInfo() {
        if (naviType == 0 || naviInfo == null) {
            return false;
        }
        speak(guidance(naviInfo, true));
        return true;
    }

    /** The remaining route from startPos (metres driven) over distance metres, link by link. */
    public List<AMapTrafficStatus> getTrafficStatuses(int startPos, int distance) {
        List<AMapTrafficStatus> result = new ArrayList<AMapTrafficStatus>();
        if (path != null) {
            result = RoutePlanner.trafficStatuses(path, startPos, distance);
        }
        return result;
    }

    public void setExtraGPSData(Location location) {
        if (location == null) {
            return;
        }
        NaviLatLng p = new NaviLatLng(location.getLatitude(), location.getLongitude());
        lastPosition = p;
        if (!useExtraGPS || naviType != 1 || path == null) {
            return;
        }
        double[] match = RoutePlanner.match(path, p);
        if (match[1] > 50 && reCalculateForYaw) {
            NaviLatLng end = path.getEndPoint();
            for (AMapNaviListener l : copyListeners()) {
                l.onReCalculateRouteForYaw();
            }
            paths.clear();
            path = paths.get(addPath(walking ? RoutePlanner.walk(p, end)
                    : RoutePlanner.drive(p, end, true, false, path.getStrategy())));
            progress = 0;
            announcedStep = -1;
            for (AMapNaviListener l : copyListeners()) {
                l.onCalculateRouteSuccess();
            }
            moveTo(0, location.getSpeed());
            return;
        }
        progress = Math.max(progress, match[0]);
        moveTo(progress, location.getSpeed());
    }

    private void moveTo(double distance, float speed) {
        if (path == null || naviType == 0) {
            return;
        }
        int driven = (int) Math.min(distance, path.getAllLength());
        naviInfo = RoutePlanner.naviInfo(path, driven, (int) (speed * 3.6));
        lastPosition = naviInfo.getCoord();
        AMapNaviLocation location = RoutePlanner.location(naviInfo, speed);
        AMapNaviInfo info = RoutePlanner.summary(naviInfo);
        for (AMapNaviListener l : copyListeners()) {
            l.onLocationChange(location);
            l.onNaviInfoUpdate(naviInfo);
            l.onNaviInfoUpdated(info);
        }
        if (driven >= path.getAllLength()) {
            int type = naviType;
            stopNavi();
            speak("到达目的地附近，本次导航结束");
            for (AMapNaviListener l : copyListeners()) {
                if (type == 2) {
                    l.onEndEmulatorNavi();
                } else {
                    l.onArriveDestination();
                }
            }
        } else if (naviInfo.getCurStep() != announcedStep) {
            announcedStep = naviInfo.getCurStep();
            if (announcedStep > 0) {
                speak(guidance(naviInfo, broadcastMode == 2));
            }
        }
    }

    private String guidance(NaviInfo info, boolean detailed) {
        String text = RoutePlanner.distanceText(info.getCurStepRetainDistance()) + "后"
                + RoutePlanner.turnText(info.getIconType());
        if (detailed) {
            text += "，剩余" + RoutePlanner.distanceText(info.getPathRetainDistance());
        }
        return text;
    }

    private void speak(String text) {
        for (AMapNaviListener l : copyListeners()) {
            l.onGetNavigationText(1, text);
        }
    }

    private void postFailure(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : copyListeners()) {
                    l.onCalculateRouteFailure(code);
                }
            }
        });
    }

    private int addPath(AMapNaviPath p) {
        int id = nextRouteId++;
        paths.put(id, p);
        return id;
    }

    private List<AMapNaviListener> copyListeners() {
        return new ArrayList<AMapNaviListener>(listeners);
    }
}
