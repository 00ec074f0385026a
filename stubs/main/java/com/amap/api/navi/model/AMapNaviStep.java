// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: one manoeuvre of a path (its links, length in metres, time in
// seconds, and the turn icon at its end).
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviStep {
    List<AMapNaviLink> links = new ArrayList<AMapNaviLink>();
    int length;
    int time;
    int iconType;

    public List<AMapNaviLink> getLinks() {
        return links;
    }

    public int getLength() {
        return length;
    }

    public int getTime() {
        return time;
    }

    public int getIconType() {
        return iconType;
    }

    public List<NaviLatLng> getCoords() {
        List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
        for (AMapNaviLink link : links) {
            for (NaviLatLng p : link.coords) {
                if (coords.isEmpty() || !coords.get(coords.size() - 1).equals(p)) {
                    coords.add(p);
                }
            }
        }
        return coords;
    }
}
