// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: the older summary of the remaining route.
package com.amap.api.navi.model;

public class AMapNaviInfo {
    int pathRemainDistance;
    int pathRemainTime;

    public int getPathRemainDistance() {
        return pathRemainDistance;
    }

    public int getPathRemainTime() {
        return pathRemainTime;
    }
}
