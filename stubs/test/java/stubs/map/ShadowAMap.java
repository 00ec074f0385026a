package stubs.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for AMap's map drawing, which runs in its native library on a GL surface that
 * Robolectric doesn't draw: a screenshot is a plain picture of the map view's size; a click on the
 * MapView (ShadowMapView) reaches the map-click listener at the map's centre, and a click on a
 * shown marker (ShadowMarker) its info-window listener. Registered for every run in
 * robolectric.properties.
 */
@Implements(AMap.class)
public class ShadowAMap {
    @RealObject private AMap realMap;
    /** the MapView that shows this map */
    View view;
    private AMap.OnMapClickListener mapClickListener;
    AMap.OnInfoWindowClickListener infoWindowClickListener;

    @Implementation
    protected void setOnMapClickListener(AMap.OnMapClickListener listener) {
        mapClickListener = listener;
    }

    @Implementation
    protected void setOnInfoWindowClickListener(AMap.OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = reflector(AMapReflector.class, realMap).addMarker(options);
        ((ShadowMarker) Shadow.extract(marker)).map = this;
        ShadowMarker.ADDED.add(0, marker);
        return marker;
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
    }
}
