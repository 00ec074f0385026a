// Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves: reverse geocoding over the small data file PoiData. The
// nearest POI within 20 km gives the province, city and district; it is named in the address
// ("...附近") only when it lies within the query radius. Nothing within 20 km gives an empty
// address. getFromLocationAsyn answers on the main thread with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";
    private static final double AREA_RADIUS = 20000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.getPoint() == null) {
            throw new AMapException("no point");
        }
        RegeocodeAddress address = new RegeocodeAddress();
        PoiItem nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] row : PoiData.rows()) {
            PoiItem item = PoiData.toItem(row);
            double d = PoiData.distance(query.getPoint(), item.getLatLonPoint());
            if (d < best) {
                best = d;
                nearest = item;
            }
        }
        if (nearest != null && best <= AREA_RADIUS) {
            address.province = nearest.getProvinceName();
            address.city = nearest.getCityName();
            address.district = nearest.getAdName();
            String text = address.province + (address.city.equals(address.province) ? "" : address.city)
                    + address.district;
            if (best <= query.getRadius()) {
                text += nearest.getSnippet() + nearest.getTitle() + "附近";
            }
            address.formatAddress = text;
        }
        return address;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        RegeocodeAddress address = null;
        int code = AMapException.CODE_AMAP_SUCCESS;
        try {
            address = getFromLocation(query);
        } catch (AMapException e) {
            code = AMapException.CODE_AMAP_INVALID_PARAMETER;
        }
        final RegeocodeResult result = new RegeocodeResult(query, address);
        final int c = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, c);
                }
            }
        });
    }
}
