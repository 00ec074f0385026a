package stubs.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Part of the stand-in for AMap's map drawing (see ShadowAMap): a click on the MapView, as a tap
 * on its centre, reaches its map's map-click listener. Registered for every run in
 * robolectric.properties.
 */
@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {
    @RealObject private MapView realView;

    @Implementation
    protected AMap getMap() {
        AMap map = reflector(MapViewReflector.class, realView).getMap();
        ShadowAMap shadow = Shadow.extract(map);
        if (shadow.view == null) {
            shadow.view = realView;
            realView.setOnClickListener(v -> shadow.click());
        }
        return map;
    }

    @ForType(MapView.class)
    interface MapViewReflector {
        @Direct
        AMap getMap();
    }
}
