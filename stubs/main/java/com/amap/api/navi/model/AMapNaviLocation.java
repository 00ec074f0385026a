// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: the position the engine navigates with.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    NaviLatLng coord;
    float speed;
    float bearing;
    long time;
    boolean matchNaviPath;

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public long getTime() {
        return time;
    }

    public boolean isMatchNaviPath() {
        return matchNaviPath;
    }
}
