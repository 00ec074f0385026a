package stubs.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for AMap's map drawing, which runs in its native library on a GL surface that
 * Robolectric doesn't draw: a screenshot is a plain picture of the map view's size; the map keeps
 * whether traffic is shown; a click on the MapView (ShadowMapView) reaches the map-click listener
 * at the map's centre, and a click on a marker shown by addMarker or addMarkers (ShadowMarker) its
 * marker-click listener, then, unless that took it, its info-window listener; clear() forgets the
 * markers the map showed. Registered for every run in robolectric.properties.
 */
@Implements(AMap.class)
public class ShadowAMap {
    @RealObject private AMap realMap;
    /** the MapView that shows this map */
    View view;
    private AMap.OnMapClickListener mapClickListener;
    AMap.OnMarkerClickListener markerClickListener;
    AMap.OnInfoWindowClickListener infoWindowClickListener;
    private boolean traffic;

    @Implementation
    protected void setOnMapClickListener(AMap.OnMapClickListener listener) {
        mapClickListener = listener;
    }

    @Implementation
    protected void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    @Implementation
    protected void setOnInfoWindowClickListener(AMap.OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    @Implementation
    protected void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
    }

    @Implementation
    protected boolean isTrafficEnabled() {
        return traffic;
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        return shown(reflector(AMapReflector.class, realMap).addMarker(options));
    }

    @Implementation
    protected ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> markers = reflector(AMapReflector.class, realMap).addMarkers(options, moveToCenter);
        if (markers != null) {
            markers.forEach(this::shown);
        }
        return markers;
    }

    /** The marker AMap added, shown on this map; null (AMap adds none for null options) stays null. */
    private Marker shown(Marker marker) {
        if (marker != null) {
            ((ShadowMarker) Shadow.extract(marker)).map = this;
            ShadowMarker.ADDED.add(0, marker);
        }
        return marker;
    }

    /** AMap clears the map; the markers it showed are no longer shown. */
    @Implementation
    protected void clear() {
        reflector(AMapReflector.class, realMap).clear();
        ShadowMarker.ADDED.removeIf(marker -> {
            ShadowMarker shadow = Shadow.extract(marker);
            if (shadow.map != this) {
                return false;
            }
            shadow.map = null;
            return true;
        });
    }

    @Implementation
    protected void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
        Bitmap picture = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFEAE6DC);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onMapScreenShot(picture);
            listener.onMapScreenShot(picture, 1);
        });
    }

    void click() {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(realMap.getCameraPosition().target);
        }
    }

    @ForType(AMap.class)
    interface AMapReflector {
        @Direct
        Marker addMarker(MarkerOptions options);

        @Direct
        ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter);

        @Direct
        void clear();
    }
}
