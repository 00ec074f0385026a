package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Stand-in for AMap's location client (the jar's class, replaced on the class path of the tests
 * and the start command): the real one needs AMap's servers and gives no fix here, and Robolectric
 * can't instrument it for a shadow. It reports the phone's GPS fix (stubs.phone.ShadowGpsLocationManager,
 * from the setting phone.position) with the setting's city, once for a one-shot client.
 */
public class AMapLocationClient {
    private final LocationManager gps;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener fixes = new LocationListener() {
        public void onLocationChanged(Location location) {
            AMapLocation fix = new AMapLocation(location);
            fix.setCity(stubs.phone.ShadowGpsLocationManager.city());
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
}
