package stubs.map;

import com.amap.api.maps.model.Marker;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Part of the stand-in for AMap's map drawing (see ShadowAMap): a click on a marker shown on a
 * map reaches that map's marker-click listener, then, unless that took it, its info-window listener
 * (the start command's tap:<marker title>). Registered for every run in robolectric.properties.
 */
@Implements(Marker.class)
public class ShadowMarker {
    /** the markers shown on maps (added, not yet cleared), the latest first */
    public static final java.util.List<Marker> ADDED = new java.util.ArrayList<>();
    @RealObject private Marker realMarker;
    /** the map that shows the marker; null once that map was cleared */
    ShadowAMap map;

    @Resetter
    public static void reset() {
        ADDED.clear();
    }

    public void click() {
        if (map == null || !realMarker.isVisible()
                || map.markerClickListener != null && map.markerClickListener.onMarkerClick(realMarker)) {
            return;
        }
        if (map.infoWindowClickListener != null) {
            map.infoWindowClickListener.onInfoWindowClick(realMarker);
        }
    }
}
