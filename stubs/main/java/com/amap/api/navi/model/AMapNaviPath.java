// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: one computed route: steps, length (m), time (s), toll (yuan).
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are package-private with no setters in this stub; RoutePlanner fills them.
 */
public class AMapNaviPath {
    List<AMapNaviStep> steps = new ArrayList<AMapNaviStep>();
    NaviLatLng startPoint;
    NaviLatLng endPoint;
    int allLength;
    int allTime;
    int tollCost;
    int strategy;

    public List<AMapNaviStep> getSteps() {
        return steps;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    public int getTollCost() {
        return tollCost;
    }

    public int getStrategy() {
        return strategy;
    }

    public NaviLatLng getStartPoint() {
        return startPoint;
    }

    public NaviLatLng getEndPoint() {
        return endPoint;
    }

    public int getStepsCount() {
        return steps.size();
    }

    /**
     * Rebuilt from the steps on each call, skipping a point equal to the one just added, so shared
     * step ends appear once.
     */
    public List<NaviLatLng> getCoordList() {
        List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
        for (AMapNaviStep step : steps) {
            for (NaviLatLng p : step.getCoords()) {
                if (coords.isEmpty() || !coords.get(coords.size() - 1).equals(p)) {
                    coords.add(p);
                }
            }
        }
        return coords;
    }
}
