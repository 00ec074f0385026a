// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: draws a computed path on an AMap map as polylines (one per
// step, coloured from the given colours in turn) and zooms the camera to it.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNaviException;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap aMap;
    private AMapNaviPath path;
    private final List<Polyline> lines = new ArrayList<Polyline>();
    private float transparency = 1f;
    private float width = 18f;
    private boolean trafficLine = false;

    /**
     * The context is ignored in this stub.
     */
    public RouteOverLay(AMap aMap, AMapNaviPath path, Context context) {
        this.aMap = aMap;
        this.path = path;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public void setWidth(float width) throws AMapNaviException {
        if (width <= 0) {
            throw new AMapNaviException("width must be positive");
        }
        this.width = width;
    }

    public void setTrafficLine(boolean trafficLine) {
        this.trafficLine = trafficLine;
    }

    public void setAMapNaviPath(AMapNaviPath path) {
        this.path = path;
    }

    public AMapNaviPath getAMapNaviPath() {
        return path;
    }

    public void addToMap() {
        // In traffic mode this stub only switches every step to one green colour; it reads no
        // link's traffic status.
        addToMap(new int[]{trafficLine ? Color.GREEN : Color.BLUE}, null);
    }

    public void addToMap(int[] colors, int[] indexes) {
        if (aMap == null || path == null) {
            return;
        }
        int i = 0;
        for (AMapNaviStep step : path.getSteps()) {
            List<LatLng> points = new ArrayList<LatLng>();
            for (NaviLatLng p : step.getCoords()) {
                points.add(new LatLng(p.getLatitude(), p.getLongitude()));
            }
            // Colours cycle by step index, and the indexes argument is ignored in this stub.
            int color = colors != null && colors.length > 0 ? colors[i % colors.length] : Color.BLUE;
            Polyline line = aMap.addPolyline(new PolylineOptions().addAll(points).width(width)
                    .color(color).transparency(1f - transparency));
            if (line != null) {
                lines.add(line);
            }
            i++;
        }
    }

    public void removeFromMap() {
        for (Polyline line : lines) {
            line.remove();
        }
        lines.clear();
    }

    public void zoomToSpan() {
        if (aMap == null || path == null || path.getCoordList().isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (NaviLatLng p : path.getCoordList()) {
            builder.include(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }
}
