/*
 * Drives the map header of a tour list page: a small map that either follows the live position or
 * shows where the car was last seen, a navigation guide panel that replaces the map while
 * navigation runs, and the current tour's distance, fuel cost and time. init registers the
 * navigation and vehicle listeners, createHeaderHolder builds one MapViewHolder whose constructor
 * sets up the map and the location client, and bindHeaderHolder calls refreshState, which waits
 * for onMapLoaded before choosing between startLocating and showLastPosition. Position fixes come
 * from both the map library's location client and the platform position manager; each moves the
 * camera and feeds the map's location source. Events that arrive while the page is paused only set
 * pending flags, which onResume or bindHeaderHolder replay, and tour figures are always redrawn
 * through uiHandler rather than inline.
 */
package com.telsano.playtour;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.TrafficBarView;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telsano.audio.SpeakController;
import com.telsano.diag.net.NaviManager;
import com.telsano.diag.net.VehicleManager;
import com.telsano.playtour.navi.ActivityNaviView;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorItemValue;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLDriveRecordCurInfo;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_fuel.OLFuelCurInfo;
import com.syrozo.obd_logic_frame.mgr_location.OLMgrLocation;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * A tour panel whose header row is the map; the rows below it are built by refreshViews and drawn
 * by the parent panel's adapter.
 */
public class TourMapPage extends TourPanel {
    /**
     * The single header holder, created on first demand by createHeaderHolder and set to null by
     * closeActivity; almost every callback checks it before touching the map.
     */
    public MapViewHolder mapHolder;

    /**
     * Marker for the car's last known position; it is replaced on each addCarMarker call and
     * removed by startLocating when live tracking resumes.
     */
    private Marker carMarker;
    /**
     * Heading of the latest fix in degrees, possibly replaced by lastBearing when the new reading
     * is judged unreliable.
     */
    private float bearing;
    /**
     * Heading kept from the last accepted fix, truncated to whole degrees; it is the fallback for
     * unusable bearings.
     */
    private int lastBearing = 0;

    /**
     * Position of the latest accepted live fix, already converted to map coordinates.
     */
    private LatLng currentLatLng;
    /**
     * Car position set by locateCarLastPosition; the location callbacks reuse it when they switch
     * to last-position mode.
     */
    private LatLng carLatLng;

    private com.telsano.playtour.TourMapPage.CurTourGeocodeListener curTourGeocodeListener;
    private com.telsano.playtour.TourMapPage.LastPosGeocodeListener lastPosGeocodeListener;

    /**
     * Latest navigation info, kept so a refresh that was deferred while paused can be replayed;
     * navigation start, stop and arrival reset it to null.
     */
    private NaviInfo naviInfo = null;

    private AMapLocationClient locationClient;
    /**
     * True while the map shows the car's last position instead of the live one; a fix arriving in
     * this mode tears down live tracking instead of moving the camera.
     */
    private boolean showLastPos = false;
    private boolean isGpsFix = false;
    /**
     * True between onResume and onPause; callbacks update the UI only while it is set and
     * otherwise raise one of the pending flags below.
     */
    private boolean resumed = false;
    /**
     * Set when onResume runs before the header holder exists, so bindHeaderHolder performs the
     * resume work later.
     */
    private boolean pendingResume = false;
    /**
     * Set when a start-address reply arrives while paused, so row 1 is refreshed on resume.
     */
    private boolean pendingRegeocode = false;
    /**
     * Set when a vehicle or login event arrives while paused, so the tour figures are redrawn on
     * resume.
     */
    private boolean pendingVehicleRefresh = false;
    /**
     * Set when navigation info changes while paused or without a holder, so updateNaviInfo is
     * replayed with the stored naviInfo.
     */
    private boolean pendingNaviRefresh = false;

    private com.telsano.playtour.TourMapPage.NaviEventListener naviListener = new com.telsano.playtour.TourMapPage.NaviEventListener();
    private com.telsano.playtour.TourMapPage.VehicleUpdateListener vehicleListener = new com.telsano.playtour.TourMapPage.VehicleUpdateListener();
    /**
     * Holds the page only weakly and drives the screenshot retry in captureScreen.
     */
    private com.telsano.playtour.TourMapPage.RefreshHandler refreshHandler = new com.telsano.playtour.TourMapPage.RefreshHandler(this);

    /**
     * Car marker icon, loaded from resources once and reused by every later marker.
     */
    private BitmapDescriptor markerIcon = null;

    private Bundle savedInstanceState;


    /**
     * Lets the map pull positions from this page: when location display is enabled the map hands
     * over its listener through activate, and the fix callbacks push positions into it.
     */
    class MapLocationSource implements LocationSource {

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            // Stored in the outer field so both fix callbacks can forward positions; it stays null
            // until the map activates the source.
            locationChangedListener = onLocationChangedListener;
        }

        @Override
        public void deactivate() {
            // Cleared when the map stops location display; after this a fix must not be forwarded.
            locationChangedListener = null;
        }
    }

    /**
     * Map-side receiver of positions, set only between activate and deactivate of the location
     * source.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener = null;
    private MapLocationSource locationSource = new MapLocationSource();
    private com.telsano.playtour.TourMapPage.MapLocationListener mapLocationListener = new com.telsano.playtour.TourMapPage.MapLocationListener();
    private com.telsano.playtour.TourMapPage.MapMarkerClickListener markerClickListener = new com.telsano.playtour.TourMapPage.MapMarkerClickListener();
    private com.telsano.playtour.TourMapPage.MapInfoWindowAdapter infoWindowAdapter = new com.telsano.playtour.TourMapPage.MapInfoWindowAdapter();
    private com.telsano.playtour.TourMapPage.MapInfoWindowClickListener infoWindowClickListener = new com.telsano.playtour.TourMapPage.MapInfoWindowClickListener();

    /**
     * Receives fixes from both sources, the map library's location client and the platform
     * position manager, and applies the same heading filter and mode switch to each.
     */
    class MapLocationListener implements AMapLocationListener, OLMgrLocation.PosListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Fixes are ignored completely while paused, so heading and position stay at their
            // last resumed values.
            if (!resumed)
                return;
            // An error code of zero is the only case treated as a valid fix; any other reply is
            // dropped without updating state.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                // Only a fix of the GPS location type counts as a satellite fix; network or cached
                // fixes leave isGpsFix false.
                isGpsFix = aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS ? true : false;
                bearing = aMapLocation.getBearing();
                // A negative bearing, or a slow fix (2 m/s or less) whose heading fell by more
                // than 45 degrees, keeps the previous heading; for example lastBearing 90, bearing
                // 30 and speed 1 gives a drop of 60, so 90 is kept. A rise of any size is accepted
                // as it comes.
                if (bearing < 0 || (aMapLocation.getSpeed() <= 2.0f && (lastBearing - bearing) > 45)) {
                    bearing = lastBearing;
                }
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (mapHolder != null && mapHolder.mapLoaded && mapHolder.aMap != null) {
                    // In live mode the camera follows the fix and the map's location source
                    // receives it; in last-position mode the fix only triggers the switch to the
                    // car marker.
                    if (!showLastPos) {
                        if (resumed)
                            mapHolder.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                        lastBearing = (int) bearing;
                        // Forwards the raw fix so the map redraws its own position icon; it relies
                        // on the map having activated the location source.
                        locationChangedListener.onLocationChanged(aMapLocation);
                    } else {
                        // Leaving live mode: both sources are stopped or detached first so no
                        // further fix can move the camera away from the car marker.
                        locationClient.stopLocation();
                        locationClient.unRegisterLocationListener(mapLocationListener);
                        OLMgrCtrl.GetCtrl().mMgrLocation.removePosListener(mapLocationListener);
                        if (resumed) {
                            // The map is cleared before the car marker is added, so addCarMarker
                            // never leaves an older marker on the map.
                            mapHolder.aMap.clear();
                            mapHolder.aMap.setMyLocationEnabled(false);
                            addCarMarker(carLatLng);
                            carMarker.showInfoWindow();
                            mapHolder.aMap.moveCamera(CameraUpdateFactory.changeLatLng(carLatLng));
                        }
                    }
                } else {
                    // Reached when the map is not loaded yet or its holder is gone; the fix is
                    // logged together with the error code and info of the reply.
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }

        @Override
        public void onLocationChanged(final Location newLocation) {
            if (!resumed || newLocation == null)
                return;
            if (mapHolder.aMap == null)
                return;
            isGpsFix = true;
            bearing = newLocation.getBearing();
            if (bearing < 0 || (newLocation.getSpeed() <= 2.0f && (lastBearing - bearing) > 45)) {
                bearing = lastBearing;
            }
            if (mapHolder == null || !mapHolder.mapLoaded)
                return;
            if (mapHolder.aMap == null)
                return;
            // The platform reading is converted before use: degrees are scaled by 100000 to
            // integers, transformed in place by GpsTransform, then scaled back, so 116.39747
            // becomes 11639747 and the result keeps five decimal places.
            if (!showLastPos) {
                OLShapePoint pos = new OLShapePoint();
                pos.x = (int) (newLocation.getLongitude() * 100000);
                pos.y = (int) (newLocation.getLatitude() * 100000);
                OLMgrCtrl.GetCtrl().GpsTransform(pos);
                double lat = pos.y / 100000.0;
                double lng = pos.x / 100000.0;
                // A copy of the original fix keeps its speed, bearing and time while only the
                // coordinates and accuracy are replaced.
                Location loc = new Location(newLocation);
                loc.setLatitude(lat);
                loc.setLongitude(lng);
                loc.setAccuracy(1);
                currentLatLng = new LatLng(lat,
                        lng);
                if (resumed)
                    mapHolder.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
                lastBearing = (int) bearing;
                if (newLocation != null)
                    locationChangedListener.onLocationChanged(loc);
                // Once a platform fix has been shown the map library's client is stopped and
                // unregistered, so later fixes come only from the position manager.
                locationClient.stopLocation();
                locationClient.unRegisterLocationListener(mapLocationListener);
            } else {
                // Same switch to last-position mode as the other callback: stop both sources,
                // clear the map, and put the car marker in view.
                locationClient.stopLocation();
                locationClient.unRegisterLocationListener(mapLocationListener);
                OLMgrCtrl.GetCtrl().mMgrLocation.removePosListener(mapLocationListener);
                OLMgrCtrl.GetCtrl().mMgrLocation.removePosListener(mapLocationListener);
                if (resumed) {
                    mapHolder.aMap.clear();
                    mapHolder.aMap.setMyLocationEnabled(false);
                    addCarMarker(carLatLng);
                    carMarker.showInfoWindow();
                    mapHolder.aMap.moveCamera(CameraUpdateFactory.changeLatLng(carLatLng));
                }
            }
        }
    }

    /**
     * Redraws the tour figures on the main thread; callers post an empty message with zero delay
     * instead of calling updateTourStats directly, so every redraw runs from the message queue.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // The holder may already be released by closeActivity when a queued message runs;
                // any exception from the redraw is logged and not rethrown.
                if (mapHolder != null) {
                    mapHolder.updateTourStats();
                }
            } catch (Exception e) {
                Log.e("HelpTourListCur", "updateTourStats failed", e);
            }
        }
    };


    class MapMarkerClickListener implements AMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning false leaves the map's default marker handling in place, such as showing
            // the info window.
            return false;
        }
    }

    /**
     * Both hooks inflate the same layout, so the info window looks the same whichever one the map
     * uses.
     */
    class MapInfoWindowAdapter implements AMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            View infoContent = activity.getLayoutInflater().inflate(
                    R.layout.item_marker_infowindow, null);
            fillInfoWindow(marker, infoContent);
            return infoContent;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View infoContent = activity.getLayoutInflater().inflate(
                    R.layout.item_marker_infowindow, null);
            fillInfoWindow(marker, infoContent);
            return infoContent;
        }

        public void fillInfoWindow(Marker marker, View view) {
        }
    }

    /**
     * Tapping the car's info window plans a walking route from the current position to the marker.
     */
    class MapInfoWindowClickListener implements AMap.OnInfoWindowClickListener {
        @Override
        public void onInfoWindowClick(Marker marker) {
            NaviLatLng end = new NaviLatLng(marker.getPosition().latitude,
                    marker.getPosition().longitude);
            NaviManager.getInstance().calculateWalkRoute(end);
            // The loading indicator is shown only while resumed; route planning starts either way.
            if (resumed)
                ((ActivityMain) activity).showLoading("正在规划路线");
        }
    }

    /**
     * Puts the car marker at its last known position, preferring the end of the nearest tour
     * sample and falling back to the selected vehicle's stored last position. Stored positions are
     * degrees times 100000, so a y of 3990923 becomes latitude 39.90923. A zero on either axis
     * counts as no position and hands over to updateLocationUi, which shows navigation or starts
     * live tracking.
     */
    private void locateCarLastPosition() {
        if (OLMgrCtrl.GetCtrl().mMgrDR.mNearestTourSample != null) {
            OLTourSample tourSample = OLMgrCtrl.GetCtrl().mMgrDR.mNearestTourSample;
            if (tourSample.endPos.y == 0 || tourSample.endPos.x == 0) {
                updateLocationUi();
                return;
            }
            double lat = Math.round(tourSample.endPos.y) / 100000.0;
            double lng = Math.round(tourSample.endPos.x) / 100000.0;
            carLatLng = new LatLng(lat, lng);
            addCarMarker(carLatLng);
            carMarker.showInfoWindow();
        } else {
            OLVehicleInfo vehicleInfo = new OLVehicleInfo();
            // If the selected vehicle's info cannot be read no marker is added, and the map stays
            // cleared by showLastPosition.
            if (OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), vehicleInfo)) {
                if (vehicleInfo.dynaInfo.lastPos.y == 0 || vehicleInfo.dynaInfo.lastPos.x == 0) {
                    updateLocationUi();
                    return;
                }
                // The address lookup is started for the vehicle position; its reply is handled by
                // LastPosGeocodeListener and does not affect the marker placed below.
                VehicleManager.getInstance().reverseGeocodeVehicle(vehicleInfo, lastPosGeocodeListener);
                double lat = Math.round(vehicleInfo.dynaInfo.lastPos.y) / 100000.0;
                double lng = Math.round(vehicleInfo.dynaInfo.lastPos.x) / 100000.0;
                carLatLng = new LatLng(lat, lng);
                addCarMarker(carLatLng);
                carMarker.showInfoWindow();
            }
        }
    }

    /**
     * Adds a car marker at the given point and centres the camera on it. The carMarker reference
     * is overwritten without removing an earlier marker, so callers clear the map first.
     */
    private void addCarMarker(LatLng latLng) {
        // The icon is created once and shared by all later markers.
        if (markerIcon == null) {
            markerIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.fast_icon);
        }
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(markerIcon);
        markerOption.title("车的位置");
        markerOption.position(latLng);
        // The x offset is negated, which moves the info window left by the dimension's value while
        // the y offset is used as is.
        markerOption.setInfoWindowOffset(-(int) activity.getResources()
                .getDimension(R.dimen.carLastLocationInfuwindow_x),
                (int) activity.getResources().getDimension(
                        R.dimen.carLastLocationInfuwindow_y));
        mapHolder.aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        carMarker = mapHolder.aMap.addMarker(markerOption);
    }

    /**
     * Chooses between the navigation guide and the live map; with no map both branches do nothing.
     */
    private void updateLocationUi() {
        // status 1: navigation is running
        if (NaviManager.getInstance().getNaviStatus() == 1) {
            if (mapHolder != null && mapHolder.aMap != null) {
                mapHolder.mapView.setVisibility(View.INVISIBLE);
                mapHolder.naviGuideLayout.setVisibility(View.VISIBLE);
                mapHolder.trafficBar.setVisibility(View.VISIBLE);
                try {
                    // Shows the navigation info held by the manager; it may be null, in which case
                    // only the panel visibility is set.
                    mapHolder.updateNaviInfo(NaviManager.getInstance().naviInfo);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        } else if (mapHolder != null && mapHolder.aMap != null) {
            mapHolder.mapView.setVisibility(View.VISIBLE);
            mapHolder.naviGuideLayout.setVisibility(View.INVISIBLE);
            mapHolder.trafficBar.setVisibility(View.INVISIBLE);
            // Outside navigation the map is shown again and live tracking restarts, which also
            // removes any car marker.
            mapHolder.startLocating();
        }
    }

    @Override
    void refreshViews() {
        tourItems.clear();
        TourItem tourItem = new TourItem();
        tourItem.height = (int) activity.getResources().getDimension(R.dimen.tours_map_height);
        tourItem.itemType = TourItem.ITEM_TYPE_HEADER;
        tourItems.add(tourItem);
        mode = 1;

        if (OLMgrCtrl.GetCtrl().getTourStatus() == 1) {
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tours_item_running_height);
            tourItem.itemType = TourItem.ITEM_TYPE_RUNNING;
            tourItems.add(tourItem);
            mode = 1;
        }

        tourMgr.getTourCount();
        for (int i = 0; i < tourMgr.getTourCount(); i++) {
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tour_item_height);
            tourItem.itemType = TourItem.ITEM_TYPE_TOUR;
            tourItem.tag = OLMgrCtrl.GetCtrl().GetUuidToString(tourMgr.getTourUuid(i));
            tourItems.add(tourItem);
            // Each tour adds a type 2 row and a type 3 row. The type 3 row takes the shorter
            // tour_item1_No_height only when isNearby(i, i + 1) holds, so the last tour always
            // gets the full height.
            if (i < (tourMgr.getTourCount() - 1) && isNearby(i, i + 1)) {
                tourItem = new TourItem();
                tourItem.height = (int) activity.getResources().getDimension(R.dimen.tour_item1_No_height);
                tourItem.itemType = TourItem.ITEM_TYPE_ADDRESS;
                tourItem.tag = OLMgrCtrl.GetCtrl().GetUuidToString(tourMgr.getTourUuid(i));
                tourItems.add(tourItem);
            } else {
                tourItem = new TourItem();
                tourItem.height = (int) activity.getResources().getDimension(R.dimen.tour_item1_height);
                tourItem.itemType = TourItem.ITEM_TYPE_ADDRESS;
                tourItem.tag = OLMgrCtrl.GetCtrl().GetUuidToString(tourMgr.getTourUuid(i));
                tourItems.add(tourItem);
            }
        }

        // A list holding only the header has no running tour and no tours, so two placeholder rows
        // are added and the vehicle icon is hidden; a running tour with no saved tours still
        // counts as data.
        if (tourItems.size() > 1) {
            vehicleIcon.setVisibility(View.VISIBLE);
        } else {
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tour_item1_height);
            tourItem.itemType = TourItem.ITEM_TYPE_NO_DATA;
            tourItems.add(tourItem);
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tour_item1_height);
            tourItem.itemType = TourItem.ITEM_TYPE_NO_DATA2;
            tourItems.add(tourItem);
            vehicleIcon.setVisibility(View.GONE);
        }

        // When logged out, everything built above is discarded and the list becomes the header
        // plus four fixed login-prompt rows, with the vehicle icon shown.
        if (!OLMgrCtrl.GetCtrl().IsLogined()) {
            tourItems.clear();
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tours_map_height);
            tourItem.itemType = TourItem.ITEM_TYPE_HEADER;
            tourItems.add(tourItem);
            mode = 1;

            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tours_item_nologin1_height);
            tourItem.itemType = TourItem.ITEM_TYPE_NO_LOGIN_TOUR;
            tourItems.add(tourItem);
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tours_item_nologin1_height);
            tourItem.itemType = TourItem.ITEM_TYPE_NO_LOGIN_TOUR2;
            tourItems.add(tourItem);
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tours_item_nologin1_height);
            tourItem.itemType = TourItem.ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN;
            tourItems.add(tourItem);
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tours_item_nologin5_height);
            tourItem.itemType = TourItem.ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN2;
            tourItems.add(tourItem);

            vehicleIcon.setVisibility(View.VISIBLE);
        }

        // Queues a redraw of the tour figures so the header matches the new list.
        uiHandler.sendEmptyMessageDelayed(0, 0);
    }

    @Override
    public void closeActivity() {
        super.closeActivity();

        mapHolder = null;
        NaviManager.getInstance().removeListener((AMapNaviListener) naviListener);
        OLMgrCtrl.GetCtrl().RemoveListener(vehicleListener);
    }

    /**
     * Owns the map view and the header widgets, forwards the page lifecycle to the map, and
     * carries out the switch between live tracking, last position and the navigation guide.
     */
    class MapViewHolder extends TourViewHolder implements AMap.OnMapLoadedListener {
        private MapView mapView;
        /**
         * Set by onMapLoaded; refreshState does nothing but set pendingMapLoad until it is true.
         */
        boolean mapLoaded = false;
        /**
         * Records a refreshState call made before the map finished loading, so onMapLoaded can
         * repeat it.
         */
        boolean pendingMapLoad = false;
        private AMap aMap;

        private TrafficBarView trafficBar;
        private LinearLayout naviGuideLayout;
        private ImageView turnIcon;
        private TextView turnText;
        private TextView nextRoadText;
        private TextView remainTimeText;
        private TextView remainDistanceText;

        private ImageView mapImage;

        private TextView distanceText;
        private TextView timeText;
        private TextView gasText;

        private LinearLayout drLayout;

        /**
         * Inflated header view; all widget lookups, the map lifecycle start and the location
         * client set-up happen here, once per holder.
         */
        public MapViewHolder(View view) {
            super(view);
            viewType = TourItem.ITEM_TYPE_HEADER;
            mapView = (MapView) view.findViewById(R.id.cur_map);
            ((RelativeLayout.LayoutParams) mapView.getLayoutParams()).bottomMargin = -50;
            mapView.requestLayout();
            mapImage = (ImageView) view.findViewById(R.id.MapView_image);

            distanceText = (TextView) view.findViewById(R.id.tv_value0);
            timeText = (TextView) view.findViewById(R.id.tv_value1);
            gasText = (TextView) view.findViewById(R.id.tv_value2);

            drLayout = (LinearLayout) view.findViewById(R.id.drLy);
            trafficBar = (TrafficBarView) view.findViewById(R.id.myTrafficBar);

            drLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActivityMeter.class);
                    activity.startActivity(intent);
                }
            });

            naviGuideLayout = (LinearLayout) view.findViewById(R.id.navi_guide_view);
            turnIcon = (ImageView) view.findViewById(R.id.iv_ForwardTurningin); // 转弯方向的图片
            turnText = (TextView) view.findViewById(R.id.tv_ForwardTurningin); // 转弯方向的文字
            nextRoadText = (TextView) view.findViewById(R.id.tv_NextRoad); // 下个路口的文字
            remainTimeText = (TextView) view.findViewById(R.id.tv_RemainingTime); // 离目的地还有多长时间
            remainDistanceText = (TextView) view.findViewById(R.id.tv_Residualistance); // 离目的地还有几公里

            naviGuideLayout.setVisibility(View.INVISIBLE);
            trafficBar.setVisibility(View.INVISIBLE);

            naviGuideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String str = "name";
                    Intent intent = new Intent();
                    intent.putExtra("name", str);
                    intent.setClass(activity, ActivityNaviView.class);
                    activity.startActivity(intent);
                }
            });
            // The map view must receive onCreate before getMap is called; onResume follows at once
            // so the map starts drawing.
            mapView.onCreate(savedState);
            mapView.onResume();

            aMap = mapView.getMap();
            aMap.setTrafficEnabled(true);
            UiSettings settings = aMap.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(false);
            // Scroll, tilt and zoom gestures are all off, so the view only moves by code; a tap
            // opens the full car location screen instead.
            settings.setScrollGesturesEnabled(false);
            settings.setTiltGesturesEnabled(false);
            settings.setZoomControlsEnabled(false);
            settings.setZoomGesturesEnabled(false);

            // The zoom level is set again in onMapLoaded, so the map keeps level 13 when it
            // finishes loading.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
            aMap.setOnMapLoadedListener(this);
            mapView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets touches pass on to the map, which turns a tap into the
                    // map click below.
                    return false;
                }
            });
            aMap.setOnMarkerClickListener(markerClickListener);
            aMap.setInfoWindowAdapter(infoWindowAdapter);
            aMap.setOnInfoWindowClickListener(infoWindowClickListener);
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActivityCarLocation.class);
                    activity.startActivity(intent);
                }
            });

            // Enabling location display makes the map call activate on the source, which gives the
            // fix callbacks their target.
            aMap.setLocationSource(locationSource);
            aMap.setMyLocationEnabled(true);
            configureLocation();
        }

        /**
         * Styles the position icon with a transparent accuracy circle and creates the map
         * library's location client with a single high-accuracy fix. If the client cannot be
         * created the error is printed and no listener or option is set.
         */
        private void configureLocation() {
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.navi_map_gps_locked));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            aMap.setMyLocationStyle(myLocationStyle);
            try {
                locationClient = new AMapLocationClient(activity.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            locationClient.setLocationListener(mapLocationListener);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setNeedAddress(true);
            // With a once-only fix the client reports a single position per startLocation call;
            // later positions come from the platform position manager.
            mLocationOption.setOnceLocation(true);
            mLocationOption.setWifiScan(true);
            mLocationOption.setMockEnable(false);
            mLocationOption.setInterval(2000);
            locationClient.setLocationOption(mLocationOption);
        }

        /**
         * Chooses the header's mode. A logged-in user with the selected vehicle online and a
         * running tour gets live tracking; other logged-in users see the car's last position;
         * logged-out users get updateLocationUi, which shows navigation or live tracking.
         */
        public void refreshState() {
            if (!mapLoaded) {
                pendingMapLoad = true;
            } else {
                pendingMapLoad = false;
                if (mgrCtrl.IsLogined()) {
                    // connect status 3 and tour status 1: vehicle online with a running tour
                    if (OLMgrCtrl.GetCtrl().mMgrUser.IsConnectVehicle(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle())
                            && OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle()) == 3
                            && OLMgrCtrl.GetCtrl().getTourStatus() == 1) {
                        startLocating();
                    } else {
                        showLastPosition();
                    }
                    // Tour figures are redrawn for every logged-in state, whichever map mode was
                    // chosen.
                    updateTourStats();
                } else {
                    showLastPos = false;
                    updateLocationUi();
                }
            }
        }

        /**
         * Fills the distance, cost and time fields and the shared tourInfo. An online vehicle
         * shows the running tour's live figures, or zeros when no tour is running; an offline
         * vehicle shows the first saved tour, or zeros when there is none.
         */
        public void updateTourStats() {
            OLUuid vUuid = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
            if (userMgr.IsConnectVehicle(vUuid)
                    && OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(vUuid) == 3) {
                OLFuelCurInfo curInfo = new OLFuelCurInfo();
                OLDriveRecordCurInfo curInfo2 = new OLDriveRecordCurInfo();
                OLTourSample st = new OLTourSample();
                OLMonitorItemValue speed = new OLMonitorItemValue();
                OLMonitorItemValue maxSpeed = new OLMonitorItemValue();
                SimpleDateFormat dataFormat = new SimpleDateFormat("MM月dd号",
                        Locale.getDefault());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
                        Locale.getDefault());
                curInfo2.Clear();
                OLMgrCtrl.GetCtrl().mMgrDR.GetCurTourInfo(vUuid, curInfo2);

                curInfo.Clear();
                OLMgrCtrl.GetCtrl().mMgrFuel.GetCurTourInfo(vUuid, curInfo);

                st.Clear();
                OLMgrCtrl.GetCtrl().mMgrDR.GetSearchTours(vUuid, st);

                OLMonitorItemValue item = new OLMonitorItemValue();
                OLMgrCtrl.GetCtrl().mMgrDR.GetLastMonitorItemValue(vUuid, 1052,
                        item);
                OLMonitorItemValue value = new OLMonitorItemValue();
                OLMgrCtrl.GetCtrl().mMgrDR.GetAVGMonitorItemValue(vUuid, 1052,
                        value);
                // Live figures are shown only while a tour is running and the search returned a
                // start position; otherwise all three fields read zero.
                if (distanceText != null && gasText != null && timeText != null && OLMgrCtrl.GetCtrl().getTourStatus() == 1 && st.beginPos != null) {
                    // Distance is kept in metres, cut to hundredths of a kilometre, and its second
                    // decimal snapped down to 0 or 5: 12367 m gives 12.367, power 123, remainder
                    // 6, so 12.35; 12345 m gives remainder 4, so 12.30.
                    double tmpDistance = Math.round(curInfo2.driveDistance * 100) / 100.0 / 1000.0;
                    int power = (int) (tmpDistance * 10);
                    int fraction = (int) (tmpDistance * 100) - power * 10 < 5 ? 0 : 5;
                    DecimalFormat format = new DecimalFormat("0.00");
                    String driveDistance = format
                            .format((power * 10 + fraction) / 100.0) + "";
                    // The cost is the sum of the running and idling spend, rounded to cents and
                    // snapped the same way, so 3.178 becomes 3.18 and then 3.15.
                    tmpDistance = Math.round((curInfo.dynamicGasSpend + curInfo.staticGasSpend) * 100);
                    tmpDistance = tmpDistance / 100.0;
                    power = (int) (tmpDistance * 10);
                    fraction = (int) (tmpDistance * 100) - power * 10 < 5 ? 0 : 5;
                    String driveMoney = format
                            .format((power * 10 + fraction) / 100.0) + "";
                    double useOil3 = curInfo.dynamicGasUse + curInfo.staticGasUse;
                    // The idle and drive times are summed and divided by 3600, so 1800 becomes
                    // 0.5. A zero total is replaced by one second so the division never sees zero.
                    // A use of 0.5 over 1800 gives 1.0. The result is capped at 2, and despite its
                    // name driveTime holds this rate, stored as tourInfo.avgFuel.
                    double driveTimeF = curInfo2.idlingTime + curInfo2.driveTime;
                    double driveTimeFT = (driveTimeF / 3600.0);
                    if (driveTimeFT == 0)
                        driveTimeFT = ((1.0 / 3600) * 1);
                    double driveOil = useOil3 / driveTimeFT;
                    if (driveOil > 2) {
                        driveOil = 2;
                    }
                    String driveTime = String.format("%.02f", driveOil);
                    String driveOilMax = value.stringValue;
                    int driveTimeT = curInfo2.idlingTime
                            + curInfo2.driveTime;
                    // The time field shows idle plus driving time as a padded hours, minutes and
                    // seconds string.
                    String driveTimeTstr = ToastUtil.formatDurationHmsPadded(driveTimeT);
                    // The tour's start time feeds the date text and the clock text stored in
                    // tourInfo.
                    String yearAndMonth = dataFormat
                            .format(curInfo2.beginTime);
                    String hourAndSecond = timeFormat
                            .format(curInfo2.beginTime);
                    distanceText.setText(driveDistance);
                    gasText.setText(driveMoney);
                    timeText.setText(driveTimeTstr);
                    tourInfo.distance = driveDistance;
                    tourInfo.gasSpend = driveMoney;
                    tourInfo.avgFuel = driveTime;
                    tourInfo.avgSpeed = driveOilMax;
                    tourInfo.timeSpend = ToastUtil.formatDurationHmsPadded(driveTimeT);
                    tourInfo.beginDate = yearAndMonth;
                    tourInfo.beginTime = hourAndSecond;
                    // The start address is requested only while tourInfo.title is empty. Every
                    // reply writes a non-empty value, either the formatted address or the fixed
                    // fallback text, so no further request starts from here once a reply has come
                    // in.
                    if (tourInfo.title.equals("")) {
                        VehicleManager
                                .getInstance()
                                .reverseGeocodeAt(st.beginPos.y / 100000.0,
                                        st.beginPos.x / 100000.0, curTourGeocodeListener);
                    }
                    // Row 1 is the row after the header, refreshed so it shows the new tourInfo.
                    adapter.refreshItem(1);

                } else {
                    distanceText.setText("0.00");
                    gasText.setText("0.00");
                    timeText.setText("00:00:00");
                }
            } else {
                if (tourMgr != null && tourMgr.getTourCount() != 0) {
                    if (distanceText != null && gasText != null
                            && timeText != null) {
                        distanceText.setText(tourMgr.getTourDistance(0));
                        gasText
                                .setText(tourMgr
                                        .getTourGasSpend(0, activity));
                        timeText.setText("" + ToastUtil.formatDurationHmsPadded(tourMgr
                                .getTourTimeSpend(0, activity)));
                    }
                } else {
                    // Without saved tours and with the vehicle offline the fields show zeros, with
                    // a shorter time text than the running case.
                    distanceText.setText("0.00");
                    gasText.setText("0.00");
                    timeText.setText("00:00");
                }
            }
        }

        /**
         * Shows or hides the navigation guide from the manager's status, then, for non-null info,
         * fills the traffic bar, turn distance, turn icon, next road, and remaining time and
         * distance. Reflection errors from the icon lookup propagate to the caller, which catches
         * them.
         */
        public void updateNaviInfo(NaviInfo naviInfo) throws IllegalAccessException,
                NoSuchFieldException {
            if (NaviManager.getInstance().getNaviStatus() == 1) {
                mapHolder.naviGuideLayout.setVisibility(View.VISIBLE);
                trafficBar.setVisibility(View.VISIBLE);
            } else {
                mapHolder.naviGuideLayout.setVisibility(View.INVISIBLE);
                trafficBar.setVisibility(View.INVISIBLE);
            }
            if (naviInfo != null) {
                trafficBar.setTmcBarHeightWhenLandscape(0.5);
                trafficBar.setTmcBarHeightWhenPortrait(1);
                trafficBar.setUnknownTrafficColor(Color.WHITE);
                trafficBar.setSmoothTrafficColor(Color.GREEN);
                trafficBar.setSlowTrafficColor(Color.YELLOW);
                trafficBar.setJamTrafficColor(Color.DKGRAY);
                trafficBar.setVeryJamTrafficColor(Color.BLACK);
                List<AMapTrafficStatus> trafficStatuses = NaviManager.getInstance().getTrafficStatuses();
                // The traffic bar is drawn against the remaining route distance in metres.
                trafficBar.update(trafficStatuses, naviInfo.getPathRetainDistance());

                int curStepRetainDistance = naviInfo.getCurStepRetainDistance();
                // Step distances above 1000 m are shown in kilometres with one decimal, so 1530
                // becomes 1.5; shorter steps show whole metres. The number inside the text is
                // enlarged to 30sp.
                if (curStepRetainDistance > 1000) { // 大于1000m 单位换成 km
                    DecimalFormat decimalFormat = new DecimalFormat("######0.0");
                    String capacityNumber = decimalFormat.format(curStepRetainDistance * 1.0 / 1000);
                    String content = String.format(activity.getResources().getString(R.string.KilometersAfter), capacityNumber);
                    Spannable span = new SpannableString(content);
                    StringBuffer sb = new StringBuffer(content);
                    span.setSpan(new AbsoluteSizeSpan(ToastUtil.spToPx(activity, 30)), sb.indexOf(capacityNumber), capacityNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    turnText.setText(span);
                } else {
                    String capacityNumber = "" + curStepRetainDistance;
                    String content = String.format(activity.getResources().getString(R.string.metreAfter), capacityNumber);
                    Spannable span1 = new SpannableString(content);
                    StringBuffer sb1 = new StringBuffer(content);
                    span1.setSpan(new AbsoluteSizeSpan(ToastUtil.spToPx(activity, 30)), sb1.indexOf(capacityNumber), capacityNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    turnText.setText(span1);
                }

                // The turn icon resource is found by name: icon type 2 looks up the drawable field
                // sou2. A type with no matching drawable throws NoSuchFieldException and stops the
                // update before any text below is set.
                String driection = "" + naviInfo.getIconType();
                String iocResName = "sou" + driection;
                Resources resources = activity.getResources();
                Bitmap bitmap;
                if (!driection.equals("")) {
                    Field field = R.drawable.class.getField(iocResName);
                    // The field is static, so getInt ignores its argument and returns the resource
                    // id.
                    bitmap = BitmapFactory.decodeResource(resources,
                            field.getInt(field.getName()));
                } else {
                    Field field = R.drawable.class.getField("sou9");
                    bitmap = BitmapFactory.decodeResource(resources,
                            field.getInt(field.getName()));
                }
                int pathRetainDistance = naviInfo.getPathRetainDistance();
                // Remaining distance in kilometres with two decimals, so 12340 m becomes 12.34.
                DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                String convertDistance = decimalFormat.format(pathRetainDistance / 1000.0);
                int pathRetainTime = naviInfo.getPathRetainTime();
                String nextRoadName = naviInfo.getNextRoadName();
                turnIcon.setImageBitmap(bitmap);
                nextRoadText.setText(nextRoadName);
                // The remaining time is formatted as a clock string followed by the minute unit,
                // and that number is enlarged to 20sp.
                String contentStr = "" + ToastUtil.formatDurationClock(pathRetainTime);
                String content = ToastUtil.formatDurationClock(pathRetainTime) + activity.getResources().getString(R.string.unit_minute);
                Spannable span1 = new SpannableString(content);
                StringBuffer sb1 = new StringBuffer(content);
                span1.setSpan(new AbsoluteSizeSpan(ToastUtil.spToPx(activity, 20)), sb1.indexOf(contentStr), contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                remainTimeText.setText(span1);

                contentStr = "" + convertDistance;
                content = convertDistance + activity.getResources().getString(R.string.unit_cn_km_s);
                Spannable span = new SpannableString(content);
                StringBuffer sb = new StringBuffer(content);
                span.setSpan(new AbsoluteSizeSpan(ToastUtil.spToPx(activity, 20)), sb.indexOf(contentStr), contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                remainDistanceText.setText(span);
            }
        }

        /**
         * Switches to live tracking: the car marker and its window go away, the position icon is
         * restyled, and both the map library's client and the platform position manager start
         * delivering fixes to the shared listener.
         */
        public void startLocating() {
            if (carMarker != null) {
                carMarker.hideInfoWindow();
                carMarker.remove();
                carMarker = null;
            }
            // Cleared before the sources start, so the first fix follows the camera instead of
            // switching back to the car marker.
            showLastPos = false;
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.navi_map_gps_locked));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationType(2);
            locationClient.setLocationListener(mapLocationListener);
            locationClient.startLocation();
            OLMgrCtrl.GetCtrl().mMgrLocation.addPosListener(mapLocationListener);
        }

        /**
         * Switches to last-position mode: both sources are stopped, the map is cleared, and the
         * car marker is placed by locateCarLastPosition. showLastPos is set before the marker is
         * placed, so a fix that still arrives takes the last-position branch.
         */
        public void showLastPosition() {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(mapLocationListener);
            OLMgrCtrl.GetCtrl().mMgrLocation.removePosListener(mapLocationListener);
            aMap.setMyLocationType(1);
            aMap.clear();
            showLastPos = true;
            locateCarLastPosition();
        }

        @Override
        public void onAttach() {
            Log.v("HelpTourListCur", "map onResume");
            mapView.onResume();
        }

        /**
         * Lets the map keep its state across activity recreation; called through the page's
         * onSaveInstanceState.
         */
        public void saveMapState(Bundle outState) {
            Log.v("HelpTourListCur", "map onSaveInstanceState");
            mapView.onSaveInstanceState(outState);
        }

        /**
         * Pauses map drawing when the page pauses; location sources are left as they are.
         */
        @Override
        public void onDetach() {
            Log.v("HelpTourListCur", "map onPause");
            mapView.onPause();
        }

        public void onHolderDestroy() {
            Log.v("HelpTourListCur", "map onDestroy");
            // The map is destroyed first, then both location sources are stopped and unregistered,
            // and the location client is destroyed.
            mapView.onDestroy();
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(mapLocationListener);
            OLMgrCtrl.GetCtrl().mMgrLocation
                    .removePosListener(mapLocationListener);
            locationClient.onDestroy();
        }

        @Override
        public void onMapLoaded() {
            mapLoaded = true;
            mapView.setVisibility(View.VISIBLE);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
            if (pendingMapLoad && activity != null) {
                refreshState();
            }
        }

    }


    /**
     * Static with a weak owner, so messages still in the queue do not keep the page alive; if the
     * page is gone they are dropped.
     */
    static class RefreshHandler extends Handler {
        WeakReference<com.telsano.playtour.TourMapPage> owner;

        RefreshHandler(com.telsano.playtour.TourMapPage owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            com.telsano.playtour.TourMapPage vPanel = owner.get();
            if (vPanel == null)
                return;
            switch (msg.what) {
                // Message 1 retries the map screenshot.
                case 1:
                    vPanel.captureScreen();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the start-address lookup of the running tour and stores the result as
     * tourInfo.title, which updateTourStats checks before asking again.
     */
    class CurTourGeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            // Only status 1000 with a non-empty formatted address is used; any other reply stores
            // the fixed fallback text.
            if (regeocodeResult != null && i == 1000
                    && !regeocodeResult.getRegeocodeAddress().getFormatAddress().equals("")) {
                tourInfo.title = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            } else {
                tourInfo.title = "没有地址";
            }
            // Row 1 is refreshed at once when resumed, otherwise on the next resume or header
            // bind.
            if (resumed) {
                adapter.refreshItem(1);
                pendingRegeocode = false;
            } else {
                pendingRegeocode = true;
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            // A forward-geocode reply detaches the listener from the shared geocode search in
            // VehicleManager.
            VehicleManager.getInstance().geocodeSearch.setOnGeocodeSearchListener(null);

        }
    }

    /**
     * Receives the address lookup of the vehicle's last position and stores it on VehicleManager's
     * last-location record.
     */
    class LastPosGeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            // Unlike the tour listener an empty formatted address is accepted; a failed reply
            // stores an empty string.
            if (regeocodeResult != null && i == 1000) {
                VehicleManager.getInstance().lastLocation.address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            } else {
                VehicleManager.getInstance().lastLocation.address = "";
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            VehicleManager.getInstance().geocodeSearch.setOnGeocodeSearchListener(null);

        }
    }

    /**
     * Turns vehicle and login events into tour-figure redraws, deferred through
     * pendingVehicleRefresh while paused. Drive record, position, mileage and drive info updates
     * cause no redraw.
     */
    class VehicleUpdateListener extends VehicleManager.DefaultVehicleListener {


        @Override
        public void OnVehicleFuelUpdate(OLUuid vUuid) {
            // While resumed the redraw is queued on uiHandler; otherwise onResume queues it.
            if (resumed) {
                uiHandler.sendEmptyMessageDelayed(0, 0);
                pendingVehicleRefresh = false;
            } else {
                pendingVehicleRefresh = true;
            }
        }

        @Override
        public void OnVehicleDRUpdate(OLUuid vUuid) {
        }

        @Override
        public void OnVehiclePosUpdate(OLUuid vUuid) {
        }

        @Override
        public void OnVehicleStatusUpdated(OLUuid vUuid, OLConnectStatusContent conStatus) {
            super.OnVehicleStatusUpdated(vUuid, conStatus);
        }

        @Override
        public void OnVehicleMileageUpdate(OLUuid vUuid) {
        }

        @Override
        public void OnVehicleDriveInfoUpdate(OLUuid vUuid) {
        }

        @Override
        public void OnUserLogout() {
            super.OnUserLogout();
            if (resumed) {
                uiHandler.sendEmptyMessageDelayed(0, 0);
                pendingVehicleRefresh = false;
            } else {
                pendingVehicleRefresh = true;
            }
        }

        @Override
        public void OnUserLoginedOnline(boolean enableEncourage, OLUserEncourageStatusInfo encourageInfo) {
            super.OnUserLoginedOnline(enableEncourage, encourageInfo);
            if (resumed) {
                uiHandler.sendEmptyMessageDelayed(0, 0);
                pendingVehicleRefresh = false;
            } else {
                pendingVehicleRefresh = true;
            }
        }

        /**
         * When resumed but with no header holder the event is neither queued nor deferred.
         */
        @Override
        public void OnVehicleSelChanged() {
            if (resumed) {
                if (mapHolder != null) {
                    uiHandler.sendEmptyMessageDelayed(0, 0);
                    pendingVehicleRefresh = false;
                }
            } else {
                pendingVehicleRefresh = true;
            }
        }
    }


    /**
     * Tracks navigation progress and lifecycle. Progress stores the new info and redraws the
     * guide; start, stop, end of emulation and arrival clear the stored info, so the redraw only
     * sets panel visibility.
     */
    class NaviEventListener extends NaviManager.NaviListenerAdapter {
        @Override
        public void onNaviInfoUpdate(NaviInfo naviinfo) {
            try {
                // Stored before the resume check, so a deferred refresh replays the latest info.
                naviInfo = naviinfo;
                if (resumed && mapHolder != null) {
                    mapHolder.updateNaviInfo(naviinfo);
                    pendingNaviRefresh = false;
                } else {
                    pendingNaviRefresh = true;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNaviStarted() {
            super.onNaviStarted();
            try {
                naviInfo = null;
                if (resumed && mapHolder != null) {
                    mapHolder.updateNaviInfo(null);
                    pendingNaviRefresh = false;
                } else {
                    pendingNaviRefresh = true;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNaviStopped() {
            super.onNaviStopped();
            try {
                naviInfo = null;
                if (resumed && mapHolder != null) {
                    mapHolder.updateNaviInfo(null);
                    pendingNaviRefresh = false;
                } else {
                    pendingNaviRefresh = true;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEndEmulatorNavi() {
            super.onEndEmulatorNavi();
            try {
                naviInfo = null;
                if (resumed && mapHolder != null) {
                    mapHolder.updateNaviInfo(null);
                    pendingNaviRefresh = false;
                } else {
                    pendingNaviRefresh = true;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onArriveDestination() {
            super.onArriveDestination();
            try {
                naviInfo = null;
                if (resumed && mapHolder != null) {
                    mapHolder.updateNaviInfo(null);
                    pendingNaviRefresh = false;
                } else {
                    pendingNaviRefresh = true;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Leaves savedInstanceState null.
     */
    public TourMapPage() {
    }

    /**
     * Keeps the saved state given at construction; init also receives a saved state from its
     * caller.
     */
    public TourMapPage(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }


    @Override
    public void init(AppCompatActivity context, View view, Bundle savedInstanceState) {
        super.init(context, view, savedInstanceState);

        NaviManager.getInstance().addListener(naviListener);
        OLMgrCtrl.GetCtrl().AddListener(vehicleListener);

        curTourGeocodeListener = new CurTourGeocodeListener();
        lastPosGeocodeListener = new LastPosGeocodeListener();
    }

    /**
     * Forwards state saving to the map only when the header holder exists.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mapHolder != null) {
            mapHolder.saveMapState(outState);
        }
    }


    /**
     * Marks the page resumed and replays work deferred while paused: refresh row 1, queue a redraw
     * of the figures, redraw the guide with the stored navigation info. With no holder yet the
     * whole step is left to bindHeaderHolder through pendingResume.
     */
    public void onResume() {
        Log.v("HelpTourListCur", "onResume");
        resumed = true;
        if (mapHolder != null) {
            mapHolder.onAttach();
            if (pendingRegeocode) {
                adapter.refreshItem(1);
                pendingRegeocode = false;
            }
            if (pendingVehicleRefresh) {
                uiHandler.sendEmptyMessageDelayed(0, 0);
                pendingVehicleRefresh = false;
            }
            if (pendingNaviRefresh) {
                try {
                    mapHolder.updateNaviInfo(naviInfo);
                    pendingNaviRefresh = false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
            pendingResume = false;
        } else {
            pendingResume = true;
        }
    }

    /**
     * Clearing resumed makes the later callbacks defer their work instead of touching the map.
     */
    public void onPause() {
        Log.v("HelpTourListCur", "onPause");
        resumed = false;
        if (mapHolder != null)
            mapHolder.onDetach();
    }

    /**
     * Releases the map view and location client through the holder; it does nothing once
     * closeActivity has dropped the holder.
     */
    public void onDestroy() {
        Log.v("HelpTourListCur", "onDestroy");
        if (mapHolder != null)
            mapHolder.onHolderDestroy();
    }


    @Override
    TourViewHolder createHeaderHolder(ViewGroup parent) {
        if (mapHolder == null)
            mapHolder = new com.telsano.playtour.TourMapPage.MapViewHolder(LayoutInflater.from(activity).inflate(R.layout.tours_map_item, parent, false));
        return mapHolder;
    }


    @Override
    void onHeaderReady() {
    }

    @Override
    public void onHide() {
        if (mapHolder != null) {
            mapHolder.mapView.onLowMemory();
        }
    }

    @Override
    void bindHeaderHolder(TourViewHolder holder) {
        if (mapHolder != null) {
            mapHolder.refreshState();
            if (pendingResume) {
                pendingResume = false;
                mapHolder.onAttach();
                if (pendingRegeocode) {
                    adapter.refreshItem(1);
                    pendingRegeocode = false;
                }
                if (pendingNaviRefresh) {
                    try {
                        mapHolder.updateNaviInfo(naviInfo);
                        pendingNaviRefresh = false;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    void captureScreen() {
        mapHolder.mapImage.setVisibility(View.VISIBLE);
        mapHolder.aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
                if (i == 1) {
                    mapHolder.mapImage.setImageBitmap(bitmap);
                    if (ToastUtil.isNetworkConnected(activity)) {
                        SpeakController.getInstance().speakText(ToastUtil.getStringRes(activity, R.string.SaveScreenOk));
                        mapHolder.mapImage.setVisibility(View.GONE);
                    } else {
                        SpeakController.getInstance().speakText(ToastUtil.getStringRes(activity, R.string.SaveScreenFailed1));
                        mapHolder.mapImage.setVisibility(View.GONE);
                    }
                } else {
                    // Any other status posts message 1, which calls captureScreen again, so the
                    // capture repeats until it reports 1.
                    refreshHandler.obtainMessage(1, null).sendToTarget();
                }
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap) {
            }
        });

    }
}
