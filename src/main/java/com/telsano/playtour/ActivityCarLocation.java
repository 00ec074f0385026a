/*
 * Shows a map centred on the phone's position together with the selected vehicle's last known
 * position. While a tour is live it follows the user, and otherwise it shows a car marker.
 * Positions come from two feeds: the AMap location client and the app's location manager
 * PosListener. Both set currentPos and bearing, may re-zoom so the car stays on screen, and
 * forward the fix to the listener the map handed to CarLocationSource. Tour events from
 * VehicleStatusListener, touches, buttons and handleExitKey switch between follow mode and the car
 * marker. followMode, zoomLevel, carPos and carMarker are the state these paths share.
 */
package com.telsano.playtour;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.model.NaviLatLng;
import com.telsano.diag.net.NaviManager;
import com.telsano.diag.net.VehicleManager;
import com.telsano.playtour.navi.ActivityNaviView;
import com.telsano.playtour.navi.ActivityQuickly;
import com.telsano.audio.SpeakController;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_location.OLMgrLocation;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

public class ActivityCarLocation extends ActivityChildBase implements
		AMap.OnMapLoadedListener , AMap.OnMapTouchListener {

	private AMap map;
	private ImageButton zoomInButton, zoomOutButton;
	/**
	 * True while the map tracks the user (location type 2). Touches, resetLocation, toggleFollow
	 * and tour pause or finish clear it; enableFollow and disableFollow never change it, so
	 * callers set it themselves.
	 */
	private boolean followMode = true;
	/**
	 * While true, each location fix re-zooms and recentres the camera. It is cleared when no car
	 * position is known, or when adjustZoom finds the car already visible without zooming out.
	 */
	private boolean autoZoom = true;
	private LatLng currentPos;
	private LatLng carPos;
	private float bearing;
	/**
	 * Kept in step by the zoom buttons and exit keys, but never read back from the camera, so
	 * pinch zooms leave it unchanged. It is not clamped except by the lower bound of 10 in
	 * adjustZoom.
	 */
	private float zoomLevel = 19;
	private boolean cameraMoved = false;
	private ImageButton traceButton, trafficButton, locateButton;
	private LinearLayout mapLayout = null;
	private ImageView mapImage;
	private Marker carMarker;
	private ImageButton naviButton;
	private CarInfoWindowAdapter infoWindowAdapter = new CarInfoWindowAdapter();
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private ActivityCarLocation.CarLocationSource locationSource = new ActivityCarLocation.CarLocationSource();
	/**
	 * Supplied by the map through CarLocationSource.activate and cleared by deactivate; both
	 * location callbacks push fixes into it.
	 */
	private LocationSource.OnLocationChangedListener locationListener = null;
	private CarLocationListener locationCallback = new ActivityCarLocation.CarLocationListener();
	private MapView mapView = null;
	private ActivityCarLocation.TrafficInfoWindowClickListener infoWindowClickListener = new ActivityCarLocation.TrafficInfoWindowClickListener();
	private ActivityCarLocation.VehicleStatusListener vehicleListener = new ActivityCarLocation.VehicleStatusListener();
	private boolean destroyed = false;
	private boolean gpsFix = false;
	/**
	 * Whole-degree heading of the previous fix, used to hold the heading steady when a slow fix
	 * reports a sharp drop.
	 */
	private int lastHeading = 0;
	/**
	 * Holds the activity only through a weak reference; captureScreen uses it to retry
	 * screenshots.
	 */
	private ActivityCarLocation.MapHandler handler = new ActivityCarLocation.MapHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableDefaultBehavior = false;

		setContentView(R.layout.activity_car_location);

		Toolbar tb = (Toolbar) findViewById(R.id.id_tool_bar);
		tb.setTitle(R.string.activity_car_location);
		setupToolbar(tb);

		mapImage = (ImageView) findViewById(R.id.MapView_image);
		mapLayout = (LinearLayout) findViewById(R.id.ly_map);

		mapView = (MapView) findViewById(R.id.map);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int fullWidth = wm.getDefaultDisplay().getWidth();
		int fullHigh = wm.getDefaultDisplay().getHeight();
		// the map fills the screen minus 5% of its height
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mapView.getLayoutParams();
		layoutParams.width = fullWidth;
		// Worked example: on a 1920-pixel-high display the margin is (int)(96.0) = 96, so the map
		// is 1824 pixels high.
		int bottomMargin = (int) (fullHigh*0.05);
		layoutParams.height = fullHigh - bottomMargin;
		mapView.setLayoutParams(layoutParams);

		locateButton = (ImageButton) findViewById(R.id.CarLocation);
		traceButton = (ImageButton) findViewById(R.id.btn_trace);
		zoomInButton = (ImageButton) findViewById(R.id.btn_zoomin);
		zoomOutButton = (ImageButton) findViewById(R.id.btn_zoomout);
		trafficButton = (ImageButton) findViewById(R.id.btn_its);
		naviButton = (ImageButton) findViewById(R.id.navi_btn);

		// The MapView must receive onCreate before getMap is used, since the map object depends on
		// the view's lifecycle.
		mapView.onCreate(savedInstanceState);

		map = mapView.getMap();
		map.setOnMapLoadedListener(this);
		map.getUiSettings().setZoomControlsEnabled(false);
		// The source is installed before my-location is enabled so that the map activates it and
		// hands over the listener the location callbacks feed.
		map.setLocationSource(locationSource);
		map.setMyLocationEnabled(true);
		map.setInfoWindowAdapter(this.infoWindowAdapter);
		map.setOnMapTouchListener(this);
		map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				cameraMoved = true;
			}
		});

		// Custom location icon with a transparent accuracy circle, so only the icon marks the
		// user.
		MyLocationStyle style = new MyLocationStyle();
		style.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.navi_map_gps_locked));
		style.radiusFillColor(Color.TRANSPARENT);
		style.strokeColor(Color.TRANSPARENT);
		map.setMyLocationStyle(style);


		startLocation();

		// Follow mode is used only when the selected vehicle is connected and its connect status
		// equals 3. Any stale car marker is removed and the locate button hidden; in every other
		// case the stored car position is shown instead.
		if(OLMgrCtrl.GetCtrl().mMgrUser.IsConnectVehicle(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle()) && OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle()) == 3){
			enableFollow();
			if(carMarker != null) {
				carMarker.hideInfoWindow();
				carMarker.remove();
				carMarker = null;
			}
			locateButton.setVisibility(View.INVISIBLE);
		}else{
			showLastVehicleLocation();
		}


		map.setOnInfoWindowClickListener(this.infoWindowClickListener);
		map.setTrafficEnabled(true);

		zoomInButton.setOnClickListener(new ActivityCarLocation.ZoomInClickListener());
		zoomOutButton.setOnClickListener(new ActivityCarLocation.ZoomOutClickListener());
		traceButton.setOnClickListener(new ActivityCarLocation.ToggleFollowClickListener());
		naviButton.setOnClickListener(new ActivityCarLocation.NaviClickListener());

		// Traffic was just enabled, so the button starts with the enabled icon; each click flips
		// both the map layer and the icon.
		trafficButton.setImageDrawable(getResources()
				.getDrawable(R.drawable.btn_road_normal_en));
		trafficButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!map.isTrafficEnabled()) {
					trafficButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.btn_road_normal_en));

					map.setTrafficEnabled(true);
				} else {
					trafficButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.btn_road_dis_normal_en));

					map.setTrafficEnabled(false);
				}
			}
		});

		locateButton.setOnClickListener(new ActivityCarLocation.LocateClickListener());
		// Paired with RemoveListener in onDestroy.
		OLMgrCtrl.GetCtrl().AddListener(vehicleListener);

	}

	/**
	 * Shows the image overlay and requests a map screenshot. With status 1 the bitmap is
	 * displayed, a spoken message chosen by network connectivity is played, and the overlay is
	 * hidden. Any other status posts message 1, which calls captureScreen again until it succeeds
	 * or the activity is destroyed.
	 */
	public void captureScreen() {
		mapImage.setVisibility(View.VISIBLE);
		map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
			public void onMapScreenShot(Bitmap mBitmap) {
			}


			public void onMapScreenShot(Bitmap mBitmap, int status) {
				if (status == 1) {
					mapImage.setImageBitmap(mBitmap);
					if (ToastUtil.isNetworkConnected(ActivityCarLocation.this)) {

						SpeakController.getInstance().speakText(ToastUtil.getStringRes(ActivityCarLocation.this, R.string.SaveScreenOk));
						mapImage.setVisibility(View.GONE);
					} else {
						SpeakController.getInstance().speakText(ToastUtil.getStringRes(ActivityCarLocation.this, R.string.SaveScreenFailed1));
						mapImage.setVisibility(View.GONE);
					}
				} else {
					// screenshot not ready yet: try again through the handler
					handler.obtainMessage(1,
							null).sendToTarget();
				}
			}

		});
	}

	/**
	 * Stops the AMap client and unregisters from both position feeds. Setting destroyed makes
	 * MapHandler drop any screenshot retry still queued.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.unRegisterLocationListener(locationCallback);
			locationClient.onDestroy();
		}
		OLMgrCtrl.GetCtrl().mMgrLocation.removePosListener(locationCallback);
		mapView.onDestroy();
		destroyed = true;
		OLMgrCtrl.GetCtrl().RemoveListener(vehicleListener);

	}

	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}


	/**
	 * Any touch on the map leaves follow mode, so the map stops recentring on the user under the
	 * finger.
	 */
	@Override
	public void onTouch(MotionEvent motionEvent) {
		if( followMode){
			followMode = false;
			map.setMyLocationType(1);
			traceButton.setImageResource(R.drawable.btn_standard_normal_en);
		}
	}

	class NaviClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {

			// Navigation status 0 opens ActivityQuickly; any other status opens ActivityNaviView.
			if (NaviManager.getInstance().getNaviStatus() == 0) {
				Intent intent = new Intent();
				intent.setClass(ActivityCarLocation.this, ActivityQuickly.class);
				startActivity(intent);
			} else {

				Intent intent = new Intent();
				intent.putExtra("name", "name");
				intent.setClass(ActivityCarLocation.this, ActivityNaviView.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Changes only the map location type and icon; followMode is left to the caller.
	 */
	public void enableFollow(){
		map.setMyLocationType(2);
		traceButton.setImageResource(R.drawable.btn_standard_normal_on);
	}

	public void disableFollow(){
		traceButton.setImageResource(R.drawable.btn_standard_normal_en);
		map.setMyLocationType(1);
	}

	class ToggleFollowClickListener implements View.OnClickListener {
		public void onClick(View view) {
			toggleFollow();
		}
	}

	class LocateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// With no marker yet, the first call creates the marker, centres on it and opens its
			// info window. The second call then finds the marker, sets its position and recentres.
			resetLocation();
			resetLocation();
		}
	}

	/**
	 * Leaves follow mode, then moves or creates the car marker.
	 */
	private void resetLocation() {
		if( followMode) {
			followMode = false;
			map.setMyLocationType(1);
			traceButton.setImageResource(R.drawable.btn_standard_normal_en);
		}

		showLastVehicleLocation();
	}

	/**
	 * Flips follow mode and recentres on the last fix; before any fix has arrived the camera stays
	 * put.
	 */
	private void toggleFollow() {
		if( !followMode){
			enableFollow();
			followMode = true;
		}else{
			disableFollow();
			followMode = false;
		}

		if (currentPos != null)
			map.moveCamera(CameraUpdateFactory.changeLatLng(currentPos));
	}

	class ZoomInClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// zoomLevel is advanced together with the camera so that auto-zoom and onMapLoaded
			// start from the same level.
			map.moveCamera(CameraUpdateFactory.zoomIn());
			zoomLevel += 1.0;
		}
	}

	class ZoomOutClickListener implements View.OnClickListener {
		public void onClick(View view) {
			map.moveCamera(CameraUpdateFactory.zoomOut());
			zoomLevel -= 1.0;
		}
	}

	/**
	 * If the client cannot be built, the method returns at once. locationClient then stays null,
	 * the starting zoom of 17 is skipped, and no PosListener is registered.
	 */
	private void startLocation(){

		try {
			locationClient = new AMapLocationClient(this);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		//设置定位回调监听
		locationClient.setLocationListener(locationCallback);
		//初始化AMapLocationClientOption对象
		locationOption = new AMapLocationClientOption();
		//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否只定位一次
		locationOption.setOnceLocation(false);

		//设置是否强制刷新WIFI
		locationOption.setWifiScan(true);

		//设置是否允许模拟位置
		locationOption.setMockEnable(false);

		/**
		 * 定时定位
		 */
		locationOption.setInterval(500);

		//设置定位参数
		locationClient.setLocationOption(locationOption);
		//启动定位
		locationClient.startLocation();
		// Starting zoom until a fix or onMapLoaded applies zoomLevel.
		map.moveCamera(CameraUpdateFactory.zoomTo(17));

		// Second position feed; its callback stops the AMap client after the first fix it handles.
		OLMgrCtrl.GetCtrl().mMgrLocation.addPosListener(locationCallback);
	}


	/**
	 * Prefers the end position of the nearest tour sample and falls back to the selected vehicle's
	 * stored last position. If no vehicle info is found, nothing happens. Coordinates are integers
	 * in units of 1e-5 degrees, so y = 3991234 gives 39.91234. A zero coordinate or a logged-out
	 * user only shows a toast.
	 */
	private void showLastVehicleLocation(){

		if((OLMgrCtrl.GetCtrl().mMgrDR.mNearestTourSample != null)) {

			OLTourSample TourSample1 = OLMgrCtrl.GetCtrl().mMgrDR.mNearestTourSample;
			if((TourSample1.endPos.y == 0 )|| (TourSample1.endPos.x == 0)){
				ToastUtil.showToastText("当前没有车辆信息", 0);
				return;
			}

			double lat = (double)Math.round(TourSample1.endPos.y)/100000.0d;
			double lng = (double)Math.round(TourSample1.endPos.x)/100000.0d;



			if(OLMgrCtrl.GetCtrl().IsLogined() == true) {
				if(lat == 0 || lng == 0)
					return;
				carPos = new LatLng((double)Math.round(TourSample1.endPos.y)/100000.0d, (double)Math.round(TourSample1.endPos.x)/100000.0d);
				// An existing marker is moved and the camera recentred; otherwise addCarMarker
				// creates it and centres on it, and its info window is opened.
				if(carMarker != null){
					carMarker.setPosition(carPos);
					map.moveCamera(CameraUpdateFactory.changeLatLng(carPos));
				}else{
					addCarMarker(carPos);
					carMarker.showInfoWindow();
				}
			}else {
				ToastUtil.showToastText("请登录", 0);
			}
		}else{
			OLVehicleInfo vi = new OLVehicleInfo();
			if(OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), vi) == true){

				if((vi.dynaInfo.lastPos.y == 0 )|| (vi.dynaInfo.lastPos.x == 0)){
					ToastUtil.showToastText("当前没有车辆信息", 0);
					return;
				}

				double lat = (double)Math.round(vi.dynaInfo.lastPos.y)/100000.0d;
				double lng = (double)Math.round(vi.dynaInfo.lastPos.x)/100000.0d;

				if(OLMgrCtrl.GetCtrl().IsLogined() == true) {
					if(lat == 0 || lng == 0)
						return;
					carPos = new LatLng((double)Math.round(vi.dynaInfo.lastPos.y)/100000.0d, (double)Math.round(vi.dynaInfo.lastPos.x)/100000.0d);
					if(carMarker != null){
						carMarker.setPosition(carPos);
						map.moveCamera(CameraUpdateFactory.changeLatLng(carPos));
					}else{
						addCarMarker(carPos);
						carMarker.showInfoWindow();
					}
				}else {
					ToastUtil.showToastText("请登录", 0);
				}
			}
		}

	}

	/**
	 * Searches for a zoom at which the car is visible in a view centred on the user. It lowers
	 * zoomLevel one step at a time until the bounds from getMapBounds contain carPos, then clamps
	 * the result at 10. Example: starting at 19 with the car found only at 13, zoomTimes is 6 and
	 * autoZoom stays on. On the next fix the search starts at 13, the car fits at once, zoomTimes
	 * is 0, and autoZoom is switched off.
	 */
	public void adjustZoom(){
		try {
			if (currentPos == null || carPos == null || currentPos.latitude == 0 || carPos.latitude == 0)
				return;
			Projection projection = map.getProjection();

			int zoomTimes = 0;
			// zoom out until the car position is inside the visible bounds
			while( true){
				LatLngBounds bounds = projection.getMapBounds(currentPos, zoomLevel);
				// A box with zero height or width ends the search at the current zoomLevel.
				if( bounds.northeast.latitude == bounds.southwest.latitude ||
						bounds.northeast.longitude == bounds.southwest.longitude){
					break;
				}

				if( !bounds.contains(carPos)) {
					zoomLevel--;
					zoomTimes++;
				}
				else {
					if (zoomTimes == 0)
						autoZoom = false;
					break;
				}
			}

			if( zoomLevel < 10)
				zoomLevel = 10;
			return;
		}catch (java.lang.NullPointerException e)
		{
			System.out.print(e);
		}
	}

	/**
	 * Centres the camera on pos and stores the new marker in carMarker, which callers then use to
	 * open the info window. The info window offset comes from dimension resources, with x negated.
	 */
	private void addCarMarker(LatLng pos){

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fast_icon));
		markerOptions.title("车的位置");
		markerOptions.position(pos);
		markerOptions.setInfoWindowOffset(-(int)(getResources().getDimension(R.dimen.carLastLocationInfuwindow_x)),(int)getResources().getDimension(R.dimen.carLastLocationInfuwindow_y));  //设置弹出框偏移
		map.moveCamera(CameraUpdateFactory.changeLatLng(pos));
		carMarker = map.addMarker(markerOptions);
	}

	/**
	 * The map calls activate once my-location is enabled; the listener it passes draws the
	 * location icon.
	 */
	public class CarLocationSource implements LocationSource {
		@Override
		public void activate(OnLocationChangedListener onLocationChangedListener) {
			locationListener = onLocationChangedListener;
		}

		@Override
		public void deactivate() {
			locationListener = null;
		}
	}
	//定位回调
	public class CarLocationListener implements AMapLocationListener, OLMgrLocation.PosListener {
		/**
		 * Error code 0 means a usable fix, and gpsFix records whether it came from GPS. A negative
		 * bearing is replaced by lastHeading, and so is a drop of more than 45 degrees at 2 m/s or
		 * less. Example: lastHeading 90, bearing 30, speed 1 gives 60 > 45, so 90 is kept. Rises
		 * are not filtered: 90 to 150 gives -60.
		 */
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					gpsFix = amapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS;
					bearing = amapLocation.getBearing();
					if (bearing < 0 || (amapLocation.getSpeed() <= 2.0f && lastHeading - bearing > 45.0f))
						bearing = lastHeading;
					currentPos = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
					// Without a car position the zoom is fixed at 17 and auto-zoom ends; otherwise
					// adjustZoom picks the level. Either way the camera then zooms and centres on
					// the fix.
					if (autoZoom == true) {
						if (carPos == null) {
							autoZoom = false;
							zoomLevel = 17;
						} else
							adjustZoom();


						map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
						map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
					}

					// Truncated to whole degrees, so 47.8 is stored as 47.
					lastHeading = (int) bearing;

					// Moves the map's location icon to this fix.
					if (null != amapLocation) {
						locationListener.onLocationChanged(amapLocation);
					}
				} else {
					//显示错误信息ErrCode是错误码，errInfo是错误信息
					Log.e("AmapError", "location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}



		/**
		 * Fix from the app's location manager. The coordinates are scaled to integers in units of
		 * 1e-5 degrees, truncating, so 39.123456 becomes 3912345. p1 is read back after
		 * GpsTransform, so the position shown is whatever that call leaves in the point. gpsFix is
		 * set to true for every fix here.
		 */
		@Override
		public void onLocationChanged(Location newLocation) {
			if (newLocation != null && mapView != null) {
				gpsFix = true;
				bearing = newLocation.getBearing();
				if (bearing < 0 || (newLocation.getSpeed() <= 2.0f && lastHeading - bearing > 45.0f))
					bearing = lastHeading;

				OLShapePoint p1 = new OLShapePoint();
				p1.x = (int) (newLocation.getLongitude() * 100000.0d);
				p1.y = (int) (newLocation.getLatitude() * 100000.0d);
				OLMgrCtrl.GetCtrl().GpsTransform(p1);
				double lat = (double) p1.y / 100000.0d;
				double lng = (double) p1.x / 100000.0d;
				Log.v("ActivityCarLocation", "onLocationChanged : y=" + lat + "\tx=" + lng);

				// A copy carrying the transformed coordinates and accuracy 1 is what the map's
				// listener receives.
				Location adjustedNewLocation = new Location(newLocation);
				adjustedNewLocation.setLatitude(lat);
				adjustedNewLocation.setLongitude(lng);
				adjustedNewLocation.setAccuracy(1);

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				currentPos = new LatLng(lat, lng);

				if (autoZoom == true) {
					if (carPos == null) {
						autoZoom = false;
						zoomLevel = 17;
					} else
						adjustZoom();


					map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
					map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
				}

				lastHeading = (int) bearing;

				if (null != newLocation) {
					locationListener.onLocationChanged(adjustedNewLocation);
				}

				// After the first fix from this feed the AMap client is stopped, so later
				// positions arrive only through this method.
				locationClient.stopLocation();
				locationClient.unRegisterLocationListener(locationCallback);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Applies the tracked zoomLevel, 19 unless it has been changed, once the map has loaded.
	 */
	@Override
	public void onMapLoaded() {
		map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
	}

	@Override
	protected void handleExitKey(int id)
	{
		super.handleExitKey(id);
		// Key ids 35 to 38 repeat the zoom in, zoom out, follow toggle and locate actions of the
		// on-screen buttons.
		if (id == 35) {
			map.moveCamera(CameraUpdateFactory.zoomIn());
			zoomLevel += 1.0;
		} else if (id == 36) {
			map.moveCamera(CameraUpdateFactory.zoomOut());
			zoomLevel -= 1.0;
		} else if (id == 37) {
			toggleFollow();
		}else if (id == 38) {
			resetLocation();
		}
	}

	/**
	 * Both callbacks inflate the same layout, and fillInfoWindow leaves it unchanged, so every
	 * marker shows that layout as it is.
	 */
	class CarInfoWindowAdapter implements AMap.InfoWindowAdapter {
		@Override
		public View getInfoWindow(Marker marker) {
			View infoWindow = getLayoutInflater().inflate(
					R.layout.item_marker_infowindow, null);

			fillInfoWindow(marker, infoWindow);
			return infoWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			View infoWindow = getLayoutInflater().inflate(
					R.layout.item_marker_infowindow, null);
			fillInfoWindow(marker, infoWindow);

			return infoWindow;
		}


		public void fillInfoWindow(Marker marker, View infoWindow) {
		}
	}

	/**
	 * Tapping the car's info window plans a walking route to carPos and shows a planning message;
	 * with no car position it does nothing.
	 */
	class TrafficInfoWindowClickListener implements AMap.OnInfoWindowClickListener {

		@Override
		public void onInfoWindowClick(Marker marker) {
			if( carPos != null) {
				NaviLatLng naviLatLng = new com.amap.api.navi.model.NaviLatLng(carPos.latitude, carPos.longitude);
				NaviManager.getInstance().calculateWalkRoute(naviLatLng);
				ActivityCarLocation.this.showMessage(R.string.BeingPlanningoute);
			}
		}
	}


	/**
	 * Tour pause and finish show the locate button and the car marker and leave follow mode. Tour
	 * begin and resume remove the marker, hide the button and follow the user.
	 */
	class VehicleStatusListener extends VehicleManager.DefaultVehicleListener
	{

		@Override
		public void OnVehicleStatusUpdated(OLUuid uuid, OLConnectStatusContent connectStatusContent) {

			super.OnVehicleStatusUpdated(uuid, connectStatusContent);

			if(connectStatusContent.status == 3){
			}
		}

		@Override
		public void OnVehiclePosUpdate(OLUuid uuid) {

		}

		@Override
		public void OnVehicleDRUpdate(OLUuid uuid) {

		}

		@Override
		public void OnVehicleFuelUpdate(OLUuid uuid) {

		}

		@Override
		public void OnVehicleDriveInfoUpdate(OLUuid uuid) {

		}

		@Override
		public void OnVehicleMileageUpdate(OLUuid uuid) {

		}

		@Override
		public void OnVehicleSelChanged() {

		}

		@Override
		public void OnTourPause(OLTourSample pauseTourSampleSmall){
			super.OnTourPause(pauseTourSampleSmall);
			locateButton.setVisibility(View.VISIBLE);
			showLastVehicleLocation();
			disableFollow();
			followMode = false;

		}

		@Override
		public void OnTourBegined() {
			super.OnTourBegined();

			followMode = true;
			locateButton.setVisibility(View.INVISIBLE);
			if(carMarker != null) {
				carMarker.hideInfoWindow();
				carMarker.remove();
				carMarker = null;
			}
			enableFollow();
		}

		@Override
		public void OnTourResume() {
			followMode = true;
			locateButton.setVisibility(View.INVISIBLE);
			if(carMarker != null) {
				carMarker.hideInfoWindow();
				carMarker.remove();
				carMarker = null;
			}
			enableFollow();
		}

		@Override
		public void OnTourFinished(OLTourSample pauseTourSampleSmall) {
			locateButton.setVisibility(View.VISIBLE);
			showLastVehicleLocation();
			disableFollow();
			followMode = false;
		}
	}

	/**
	 * The weak reference lets the activity be collected while messages are queued. Messages
	 * arriving after the activity is collected or destroyed are ignored, and what 1 retries
	 * captureScreen.
	 */
	static class MapHandler extends Handler {
		WeakReference<ActivityCarLocation> activityRef;

		MapHandler(ActivityCarLocation activity) {
			this.activityRef = new WeakReference<ActivityCarLocation>(activity);
		}

		public void handleMessage(Message msg) {
			ActivityCarLocation activity = activityRef.get();
			if (activity == null || activity.destroyed == true)
				return;
			switch(msg.what){
				case 1:
					activity.captureScreen();
					break;
			}
		}
	}
}
