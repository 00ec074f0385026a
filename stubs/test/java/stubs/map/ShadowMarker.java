package stubs.map;

import com.amap.api.maps.model.Marker;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Part of the stand-in for AMap's map drawing (see ShadowAMap): a click on a marker shown on a
 * map reaches that map's info-window listener (the start command's tap:<marker title>). Registered
 * for every run in robolectric.properties.
 */
@Implements(Marker.class)
public class ShadowMarker {
    /** the markers added to maps, the latest first */
    public static final java.util.List<Marker> ADDED = new java.util.ArrayList<>();
    @RealObject private Marker realMarker;
    /** the map the marker was added to */
    ShadowAMap map;

    @Resetter
    public static void reset() {
        ADDED.clear();
    }

    public void click() {
        if (map != null && map.infoWindowClickListener != null && realMarker.isVisible()) {
            map.infoWindowClickListener.onInfoWindowClick(realMarker);
        }
    }
}
