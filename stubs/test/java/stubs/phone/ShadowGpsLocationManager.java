package stubs.phone;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's GPS, which Robolectric leaves without a fix: the system property
 * phone.position, "latitude,longitude,city", is where the phone is. A listener that asks for GPS
 * updates gets that fix, and moveTo moves the phone, which the GPS reports to its listeners (AMap's
 * location client among them, see com.amap.api.location.AMapLocationClient). Registered for every
 * run in robolectric.properties.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    @Implementation
    protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        super.requestLocationUpdates(provider, minTime, minDistance, listener);
        Location fix = fix();
        if (fix != null && LocationManager.GPS_PROVIDER.equals(provider)) {
            new Handler(Looper.myLooper()).post(() -> simulateLocation(fix));
        }
    }

    /** The phone is now at this position: its GPS reports it. */
    public static void moveTo(double latitude, double longitude, String city) {
        System.setProperty("phone.position", latitude + "," + longitude + "," + city);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix());
    }

    /** the setting's city, "" when it names none */
    public static String city() {
        String[] at = System.getProperty("phone.position", "").split(",");
        return at.length > 2 ? at[2] : "";
    }

    /** the phone's fix, from the setting; null when it names no position */
    public static Location fix() {
        String[] at = System.getProperty("phone.position", "").split(",");
        if (at.length < 2) {
            return null;
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(at[0]));
        fix.setLongitude(Double.parseDouble(at[1]));
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
