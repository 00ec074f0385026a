// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: one road link of a step.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviLink {
    String roadName;
    int length;
    int time;
    int trafficStatus;
    List<NaviLatLng> coords;

    public String getRoadName() {
        return roadName;
    }

    public int getLength() {
        return length;
    }

    public int getTime() {
        return time;
    }

    public int getTrafficStatus() {
        return trafficStatus;
    }

    public List<NaviLatLng> getCoords() {
        return coords;
    }
}
