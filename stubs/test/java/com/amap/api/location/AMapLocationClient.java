package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

/**
 * Stand-in for AMap's location client (the jar's class, replaced on the class path of the tests
 * and the start command): the real one needs AMap's servers and gives no fix here, and Robolectric
 * can't instrument it for a shadow. It reports the phone's GPS fix (stubs.phone.ShadowGpsLocationManager,
 * from the setting phone.position) with the setting's city and, when the option asks for it, the
 * address of its position from the AMap search stand-in's reverse geocoding, once for a one-shot
 * client.
 */
public class AMapLocationClient {
    private final LocationManager gps;
    private final GeocodeSearch geocoder;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener fixes = new LocationListener() {
        public void onLocationChanged(Location location) {
            AMapLocation fix = new AMapLocation(location);
            fix.setCity(stubs.phone.ShadowGpsLocationManager.city());
            if (option.isNeedAddress()) {
                fix.setAddress(address(location));
            }
            if (option.isOnceLocation()) {
                stopLocation();
            }
            if (listener != null) {
                listener.onLocationChanged(fix);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) { }

        public void onProviderEnabled(String provider) { }

        public void onProviderDisabled(String provider) { }
    };

    public AMapLocationClient(Context context) throws Exception {
        gps = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new GeocodeSearch(context);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        this.listener = null;
    }

    public void startLocation() {
        gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0, fixes);
    }

    public void stopLocation() {
        gps.removeUpdates(fixes);
    }

    public void onDestroy() {
        stopLocation();
    }

    private String address(Location at) {
        try {
            return geocoder.getFromLocation(new RegeocodeQuery(
                    new LatLonPoint(at.getLatitude(), at.getLongitude()), 200, GeocodeSearch.AMAP)).getFormatAddress();
        } catch (AMapException e) {
            return "";
        }
    }
}
