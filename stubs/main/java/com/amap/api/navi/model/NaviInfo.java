// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: the guidance state while navigating (distances in metres,
// times in seconds).
package com.amap.api.navi.model;

/**
 * The fields are package-private with no setters here; RoutePlanner.naviInfo fills them from
 * metres driven along a path.
 */
public class NaviInfo {
    int pathRetainDistance;
    int pathRetainTime;
    int curStepRetainDistance;
    int curStepRetainTime;
    int iconType;
    int curStep;
    int curLink;
    int currentSpeed;
    String currentRoadName;
    String nextRoadName;
    NaviLatLng coord;

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getCurStepRetainTime() {
        return curStepRetainTime;
    }

    public int getIconType() {
        return iconType;
    }

    public int getCurStep() {
        return curStep;
    }

    public int getCurLink() {
        return curLink;
    }

    public int getCurrentSpeed() {
        return currentSpeed;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public NaviLatLng getCoord() {
        return coord;
    }
}
