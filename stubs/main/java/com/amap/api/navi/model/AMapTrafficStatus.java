// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: the traffic state of a stretch of the route (0 unknown, 1
// smooth, 2 slow, 3 jam, 4 heavy jam) and its length in metres.
package com.amap.api.navi.model;

public class AMapTrafficStatus {
    private final int status;
    private final int length;

    public AMapTrafficStatus(int status, int length) {
        this.status = status;
        this.length = length;
    }

    public int getStatus() {
        return status;
    }

    public int getLength() {
        return length;
    }
}
