// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: the route
// geometry behind the stand-in engine AMapNavi. There is no road data: drive routes are made of
// a north-south and an east-west street meeting at a corner (driven at 40 km/h), or a straight
// toll road (90 km/h, 0.5 yuan per km); a walk is a straight line at 5 km/h. Steps are cut into
// links of at most 500 m. Distances are great-circle distances.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanner {
    public static final int ERROR_START_END_TOO_NEAR = 6;
    private static final double EARTH_RADIUS = 6371000.0;
    private static final String NORTH_SOUTH = "南北向道路";
    private static final String EAST_WEST = "东西向道路";
    private static final String HIGHWAY = "高速公路";
    private static final String FOOTPATH = "步行道路";

    public static double distance(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** latFirst: the north-south street first; highway: the straight toll road instead. */
    public static AMapNaviPath drive(NaviLatLng start, NaviLatLng end, boolean latFirst,
                                     boolean highway, int strategy) {
        AMapNaviPath path = new AMapNaviPath();
        path.startPoint = start;
        path.endPoint = end;
        path.strategy = strategy;
        if (highway) {
            addStep(path, start, end, HIGHWAY, 90);
            // The toll is 0.5 per km of the summed link lengths, rounded: 12,345 m gives 6.17,
            // stored as 6.
            path.tollCost = (int) Math.round(path.allLength / 1000.0 * 0.5);
        } else {
            // With latFirst the corner takes the end's latitude and the start's longitude, so the
            // first leg runs north-south; otherwise it runs east-west first.
            NaviLatLng corner = latFirst ? new NaviLatLng(end.getLatitude(), start.getLongitude())
                    : new NaviLatLng(start.getLatitude(), end.getLongitude());
            addStep(path, start, corner, latFirst ? NORTH_SOUTH : EAST_WEST, 40);
            addStep(path, corner, end, latFirst ? EAST_WEST : NORTH_SOUTH, 40);
        }
        setIcons(path);
        return path;
    }

    public static AMapNaviPath walk(NaviLatLng start, NaviLatLng end) {
        AMapNaviPath path = new AMapNaviPath();
        path.startPoint = start;
        path.endPoint = end;
        addStep(path, start, end, FOOTPATH, 5);
        setIcons(path);
        return path;
    }

    private static void addStep(AMapNaviPath path, NaviLatLng a, NaviLatLng b, String road, int kmh) {
        double length = distance(a, b);
        // A leg under 1 m adds no step, so a start and end on one street give a one-step route,
        // and equal points give a path with no steps.
        if (length < 1) {
            return;
        }
        AMapNaviStep step = new AMapNaviStep();
        int parts = (int) Math.ceil(length / 500.0);
        for (int i = 0; i < parts; i++) {
            AMapNaviLink link = new AMapNaviLink();
            link.roadName = road;
            link.coords = new ArrayList<NaviLatLng>();
            link.coords.add(interpolate(a, b, (double) i / parts));
            link.coords.add(interpolate(a, b, (double) (i + 1) / parts));
            // Link lengths are differences of rounded running totals, so they sum to the rounded
            // leg length: 1,234.6 m in 3 parts gives 412, 411 and 412 m, total 1,235.
            link.length = (int) Math.round(length * (i + 1) / parts) - (int) Math.round(length * i / parts);
            link.time = (int) Math.round(link.length / (kmh / 3.6));
            link.trafficStatus = 0;
            step.links.add(link);
            step.length += link.length;
            step.time += link.time;
        }
        path.steps.add(step);
        path.allLength += step.length;
        path.allTime += step.time;
    }

    /** 2 left, 3 right, 9 straight on, 15 destination: the manoeuvre at the end of each step. */
    private static void setIcons(AMapNaviPath path) {
        for (int i = 0; i < path.steps.size(); i++) {
            AMapNaviStep step = path.steps.get(i);
            if (i == path.steps.size() - 1) {
                step.iconType = 15;
            } else {
                List<NaviLatLng> c1 = step.getCoords();
                List<NaviLatLng> c2 = path.steps.get(i + 1).getCoords();
                double[] v1 = planar(c1.get(0), c1.get(c1.size() - 1));
                double[] v2 = planar(c2.get(0), c2.get(c2.size() - 1));
                double cross = v1[0] * v2[1] - v1[1] * v2[0];
                double dot = v1[0] * v2[0] + v1[1] * v2[1];
                // Cross and dot of the two step directions (east, north): a turn under about 5.7
                // degrees counts as straight on, and a positive cross (counter-clockwise) counts
                // as left.
                if (Math.abs(cross) < 0.1 * Math.abs(dot)) {
                    step.iconType = 9;
                } else {
                    step.iconType = cross > 0 ? 2 : 3;
                }
            }
        }
    }

    public static String turnText(int iconType) {
        switch (iconType) {
            case 2:
                return "左转";
            case 3:
                return "右转";
            case 15:
                return "到达目的地";
            default:
                return "直行";
        }
    }

    public static String distanceText(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        return String.format(java.util.Locale.US, "%.1f公里", metres / 1000.0);
    }

    /** The guidance state after driven metres along the path. */
    public static NaviInfo naviInfo(AMapNaviPath path, int driven, int speedKmh) {
        NaviInfo info = new NaviInfo();
        info.currentSpeed = speedKmh;
        info.pathRetainDistance = Math.max(0, path.allLength - driven);
        info.pathRetainTime = path.allLength > 0
                ? (int) Math.round((double) path.allTime * info.pathRetainDistance / path.allLength) : 0;
        int stepStart = 0;
        for (int s = 0; s < path.steps.size(); s++) {
            AMapNaviStep step = path.steps.get(s);
            // The last step also takes any driven distance past the end; inStep is clamped so its
            // remaining distance never drops below 0.
            if (driven < stepStart + step.length || s == path.steps.size() - 1) {
                int inStep = Math.min(step.length, Math.max(0, driven - stepStart));
                info.curStep = s;
                info.curStepRetainDistance = step.length - inStep;
                info.curStepRetainTime = step.length > 0
                        ? (int) Math.round((double) step.time * info.curStepRetainDistance / step.length) : 0;
                info.iconType = step.iconType;
                int linkStart = 0;
                for (int l = 0; l < step.links.size(); l++) {
                    AMapNaviLink link = step.links.get(l);
                    if (inStep <= linkStart + link.length || l == step.links.size() - 1) {
                        info.curLink = l;
                        double f = link.length > 0 ? (double) (inStep - linkStart) / link.length : 1;
                        info.coord = interpolate(link.coords.get(0), link.coords.get(1), Math.min(1, Math.max(0, f)));
                        info.currentRoadName = link.roadName;
                        break;
                    }
                    linkStart += link.length;
                }
                info.nextRoadName = s + 1 < path.steps.size()
                        ? path.steps.get(s + 1).links.get(0).roadName : "目的地";
                break;
            }
            stepStart += step.length;
        }
        if (info.coord == null) {
            info.coord = path.endPoint;
        }
        return info;
    }

    public static AMapNaviLocation location(NaviInfo info, float speed) {
        AMapNaviLocation location = new AMapNaviLocation();
        location.coord = info.coord;
        location.speed = speed;
        location.time = System.currentTimeMillis();
        location.matchNaviPath = true;
        return location;
    }

    public static AMapNaviInfo summary(NaviInfo info) {
        AMapNaviInfo summary = new AMapNaviInfo();
        summary.pathRemainDistance = info.pathRetainDistance;
        summary.pathRemainTime = info.pathRetainTime;
        return summary;
    }

    /** One status per link that overlaps [startPos, startPos + distance). */
    public static List<AMapTrafficStatus> trafficStatuses(AMapNaviPath path, int startPos, int distance) {
        List<AMapTrafficStatus> result = new ArrayList<AMapTrafficStatus>();
        int end = startPos + distance;
        int pos = 0;
        for (AMapNaviStep step : path.steps) {
            for (AMapNaviLink link : step.links) {
                int a = Math.max(pos, startPos);
                int b = Math.min(pos + link.length, end);
                if (b > a) {
                    result.add(new AMapTrafficStatus(link.trafficStatus, b - a));
                }
                pos += link.length;
            }
        }
        return result;
    }

    /** {metres along the path of the nearest point, distance from the path in metres} */
    public static double[] match(AMapNaviPath path, NaviLatLng p) {
        double best = Double.MAX_VALUE;
        double along = 0;
        double pos = 0;
        for (AMapNaviStep step : path.steps) {
            for (AMapNaviLink link : step.links) {
                double[] a = planar(p, link.coords.get(0));
                double[] b = planar(p, link.coords.get(1));
                double dx = b[0] - a[0];
                double dy = b[1] - a[1];
                double len2 = dx * dx + dy * dy;
                double t = len2 > 0 ? Math.max(0, Math.min(1, -(a[0] * dx + a[1] * dy) / len2)) : 0;
                double x = a[0] + t * dx;
                double y = a[1] + t * dy;
                double d = Math.sqrt(x * x + y * y);
                if (d < best) {
                    best = d;
                    along = pos + t * link.length;
                }
                pos += link.length;
            }
        }
        return new double[]{along, best};
    }

    /** b relative to a in metres (east, north), flat-earth around a. */
    private static double[] planar(NaviLatLng a, NaviLatLng b) {
        double north = Math.toRadians(b.getLatitude() - a.getLatitude()) * EARTH_RADIUS;
        double east = Math.toRadians(b.getLongitude() - a.getLongitude()) * EARTH_RADIUS
                * Math.cos(Math.toRadians((a.getLatitude() + b.getLatitude()) / 2));
        return new double[]{east, north};
    }

    private static NaviLatLng interpolate(NaviLatLng a, NaviLatLng b, double f) {
        return new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
    }
}
