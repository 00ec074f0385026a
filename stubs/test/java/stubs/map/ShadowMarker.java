package stubs.map;

import com.amap.api.maps.model.Marker;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Part of the stand-in for AMap's map drawing (see ShadowAMap): a click on a marker shown on a
 * map reaches that map's info-window listener. Registered for every run in robolectric.properties.
 */
@Implements(Marker.class)
public class ShadowMarker {
    @RealObject private Marker realMarker;
    /** the map the marker was added to */
    ShadowAMap map;

    public void click() {
        if (map != null && map.infoWindowClickListener != null && realMarker.isVisible()) {
            map.infoWindowClickListener.onInfoWindowClick(realMarker);
        }
    }
}
