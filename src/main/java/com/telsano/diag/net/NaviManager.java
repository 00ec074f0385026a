/*
 * Keeps one process-wide navigation session around the AMap navigation engine and a one-shot AMap
 * location fix. start(Context) must run first: it stores the context used by the settings, history
 * and resource lookups, creates the engine with NaviEventDispatcher attached, and requests the fix
 * that serves as route start and POI search centre. Engine events fan out through
 * NaviEventDispatcher to weakly held NaviListenerAdapter objects and trigger spoken prompts; a POI
 * search or walk route can end in RouteResultListener opening ActivityNaviView. While navigating,
 * OLMgrLocation positions feed the engine as external GPS data.
 */
package com.telsano.diag.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.R;
import com.telsano.playtour.navi.ActivityNaviView;
import com.telsano.playtour.ToastUtil;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_location.OLMgrLocation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaviManager extends ManagerBase  {
	
	public final int stateOff=0;
    public final int stateOn=1;
    /*导航状态*/
    public final int statusNotAlive=0;
    public final int statusNaving=1;
    public final int speechOff=0;
    public final int speechOn=1;
    /**
     * dayNightAuto matches the default 0 that NaviSettings.getDayNightMode returns when nothing
     * has been stored.
     */
    public final int dayNightAuto=0;
    public final int dayNightDay=1;
    public final int dayNightNight=2;

	/**
	 * Latest NaviInfo received through onNaviInfoUpdate; null until the engine reports one.
	 */
	public NaviInfo naviInfo;
	
	private AMapLocationClient locationClient;
	/**
	 * Only MyLocationListener sets this, and only with a fix whose latitude and longitude are both
	 * non-zero; stopLocation clears it. Drive route calculation and both POI searches refuse to
	 * run while it is null.
	 */
	private AMapLocation lastLocation;
	
	private static NaviManager instance;
	private Context context;
    
	private NaviUiCallback uiCallback;
	
    public AMapNavi naviEngine;
	
	/**
	 * Makes the start-of-route phrase be spoken once per navigation; onGetNavigationText sets it,
	 * while startNavi, stopNavi(false) and onArriveDestination clear it.
	 */
	private boolean startNotified;
	/**
	 * Remaining path distance captured right after startNavi; getTrafficStatuses measures progress
	 * against it.
	 */
	private int initialRetainDistance;
	/**
	 * Holds statusNotAlive or statusNaving; startNavi and startEmulatorNavi set statusNaving,
	 * while stopNavi, onEndEmulatorNavi, onArriveDestination and initNavi set statusNotAlive.
	 */
	private int naviStatus;

	/**
	 * All helper objects are built here, but the engine and location client stay null until
	 * start() calls initNavi and initLocation.
	 */
	private NaviManager(){
		naviEngine = null;
		locationClient = null;
		lastLocation = null;
		uiCallback = null;
		startNotified = false;
		initialRetainDistance = 0;
		naviStatus = statusNotAlive;
		naviListener = new NaviEventDispatcher();
		listeners = new ArrayList<WeakReference<NaviListenerAdapter>>();
		poiHandler = new PoiSearchHandler();
		routeListener = new RouteResultListener();
		poiListeners = new ArrayList<WeakReference<PoiSearch.OnPoiSearchListener>>();
		locationListener = new MyLocationListener();
		curLink = 0;
		retainDistance = 0;
	}
	
	/**
	 * Lazily creates the single manager on first call; every caller, including the inner handlers,
	 * reaches the same instance and its listener lists.
	 */
	public static NaviManager getInstance(){
		if (instance==null) {
			instance = new NaviManager();
			Log.v("NaviView", "instance");
		}
		return instance;
	}
	
	/*
	 * 启动
	 */
	public boolean start(Context context) {
		boolean result = false;
		// start succeeds only once: a stored context or a state other than 0 makes it return false
		// without touching the engine.
		if ((this.context != null) || (state != 0)) {
			return result;
		}
		this.context = context;
		initNavi();
		initLocation();
		result = true;
		// State 2 marks the manager as started; release only acts in that state and resets it to
		// 0.
		state = 2;
		return result;
	}
	
	/*
	 * 释放
	 */
	public boolean release(){
		boolean result = false;
		if (state != 2) {
			return result;
		}
		// Navigation is stopped first so listeners get onNaviStopped and the GPS forwarder is
		// detached before the engine is destroyed.
		stopNavi(false);
		// After this, settings, history and resource lookups that read context cannot work until
		// start runs again.
		context = null;
		naviEngine.destroy();
		stopLocation();
		state = 0;
		result = true;
		return result;
	}
	
	public int getNaviStatus() {
		return naviStatus;
	}
	
	public void setNaviStatus(int status) {
		Log.v("NaviView", "NaviStatus()=" + status);
		naviStatus = status;
	}
	
	public HashMap<Integer, AMapNaviPath> getNaviPaths() {
    	return naviEngine.getNaviPaths();
    }
	
	public AMapNaviPath getNaviPath() {
		return naviEngine.getNaviPath();
	}
	
	/**
	 * Route IDs come from onCalculateMultipleRoutesSuccess; RouteResultListener selects the first
	 * one.
	 */
	public void selectRoute(int routeID) {
		naviEngine.selectRouteId(routeID);
	}
	
	public List<AMapTrafficStatus> getTrafficStatuses() {
		// Returns an empty list when the engine has no NaviInfo yet. Otherwise the start index is
		// the distance already driven: with initialRetainDistance 12000 and a current remaining
		// distance of 9000 it asks for statuses from 3000, with initialRetainDistance as the
		// second argument.
		List<AMapTrafficStatus> trafficStatuses = new ArrayList<AMapTrafficStatus>();
		if (naviEngine.getNaviInfo() != null) {
			int startIndex = initialRetainDistance - naviEngine.getNaviInfo().getPathRetainDistance();
			trafficStatuses = naviEngine.getTrafficStatuses(startIndex, initialRetainDistance);
		}
		return trafficStatuses;
	}

	/*
	 * 开始导航
	 */
    public boolean startNavi(int type) {
    	// Reset so the start-of-route phrase is spoken again for this new navigation.
    	startNotified = false;
    	// An active navigation is stopped first, so listeners see onNaviStopped before the
    	// following onNaviStarted.
    	if (getNaviStatus() == statusNaving) {
    		stopNavi(false);
		}
    	// Rebuilds the engine if it was never created; initNavi needs the context stored by start.
    	if (naviEngine == null) {
    		Log.v("NaviView", "mAMapNavi==null");
    		initNavi();
    	}
    	// GPS is started here, then switched off again in onStartNavi once OLMgrLocation positions
    	// take over as external data.
    	naviEngine.startGPS();
    	naviEngine.startNavi(type);
    	naviEngine.setEmulatorNaviSpeed(200);
    	naviEngine.setReCalculateRouteForYaw(true);//偏航后是否重新计算路径
        // Rerouting is enabled both for leaving the route and for traffic jams; the matching
        // dispatcher callbacks announce each reroute.
        naviEngine.setReCalculateRouteForTrafficJam(true);
        // Captured only when the engine already has NaviInfo; otherwise the value from an earlier
        // navigation stays.
        if (naviEngine.getNaviInfo() != null) {
    	    initialRetainDistance = naviEngine.getNaviInfo().getPathRetainDistance();
        }
        // Speech mode 0 maps to broadcast mode 2 and any other value to 1, the same mapping
        // setSpeechMode applies.
        if (getSpeechMode() == 0) {
        	naviEngine.setBroadcastMode(2);
        }else {
        	naviEngine.setBroadcastMode(1);
        }
    	setNaviStatus(statusNaving);
    	// Only live weak references are notified; collected listeners are skipped.
    	for(int i=0;i<listeners.size();i++){
 		   NaviListenerAdapter listener = listeners.get(i).get();
 		   if (listener != null) listener.onNaviStarted();
		}   	
    	// Exceptions while reading the initial link and remaining distance are swallowed so
    	// startNavi still returns true.
    	try {
    		if (getNaviInfo() != null) {
    			curLink = getNaviInfo().getCurLink();
    			retainDistance = getNaviInfo().getPathRetainDistance();
    		}
    	}catch(Exception e) {
    		
    	}
		return true;
	}
    
    /*
	 * 开始导航
	 */
    public boolean startEmulatorNavi(int type) {
    	// Unlike startNavi, this keeps startNotified and passes true to stopNavi, so a start
    	// phrase already spoken is not repeated; it also sets no reroute options, broadcast mode
    	// or initial remaining distance.
    	if (getNaviStatus() == statusNaving) {
    		stopNavi(true);
		}
    	if (naviEngine == null) {
    		Log.v("NaviView", "mAMapNavi==null");
    		initNavi();
    	}
    	naviEngine.startGPS();
    	naviEngine.startNavi(type);
    	naviEngine.setEmulatorNaviSpeed(200);
    	setNaviStatus(statusNaving);
    	for(int i=0;i<listeners.size();i++){
 		   NaviListenerAdapter listener = listeners.get(i).get();
 		   if (listener != null) listener.onNaviStarted();
		}
		return true;
	}
    
    /**
     * Reads straight from the engine, unlike the naviInfo field cached by onNaviInfoUpdate.
     */
    public NaviInfo getNaviInfo() {
    	return naviEngine.getNaviInfo();
    }
	
    /*
     * 停止导航
     */
	public boolean stopNavi(boolean startEmulatorNavi) {
		// Does nothing unless navigating, yet still returns true. The parameter only decides
		// whether startNotified is kept: true, as passed by startEmulatorNavi, keeps it.
		if (getNaviStatus() == statusNaving) {
			naviEngine.stopNavi();
			naviEngine.stopGPS();
			setNaviStatus(statusNotAlive);
			for(int i=0;i<listeners.size();i++){
          	   NaviListenerAdapter listener = listeners.get(i).get();
          	   if (listener != null) listener.onNaviStopped();
			}
			retainDistance = 0;
			curLink = 0;
			if (startEmulatorNavi == false) {
				startNotified = false;
			}
			naviEngine.stopGPS();
			// Restores the device GPS cycle to 1000 and detaches the forwarder that onStartNavi
			// attached, so positions stop flowing into the stopped engine.
			OLMgrCtrl.GetCtrl().mMgrLocation.SetDeviceGPSCycle(1000);
			OLMgrCtrl.GetCtrl().mMgrLocation.removePosListener(gpsForwarder);
		}
		return true;
	}

	/*
	 * 立即播报导航信息
	 */
	public boolean readNaviInfo(){
		// Returns true only when a navigation is running and the engine was asked to speak current
		// guidance.
		boolean flag = false;
		if (getNaviStatus() == statusNaving) {
        	flag = true;	
			naviEngine.readNaviInfo();
		}
		return flag;
	}
	
    private MyLocationListener locationListener;
    private int curLink;
    private int retainDistance;
    
    /**
     * A single forwarder instance, so the same object is added in onStartNavi and removed in
     * stopNavi, onEndEmulatorNavi and onArriveDestination.
     */
    GpsDataForwarder gpsForwarder = new GpsDataForwarder();
    
    /**
     * Weak references, so a registered listener receives POI results only while something else
     * keeps it alive; cleared entries are not pruned.
     */
    private List<WeakReference<PoiSearch.OnPoiSearchListener>> poiListeners;
	
    /**
     * Adds the listener only if no live entry already refers to the same object; a match breaks
     * the loop early, leaving i below the size.
     */
    public void addPoiListener(PoiSearch.OnPoiSearchListener listener) {
       int i;
       for (i=0; i<poiListeners.size(); i++) {
           WeakReference<PoiSearch.OnPoiSearchListener> listenerRef =
                poiListeners.get(i);
           if (listenerRef.get() == listener) {
               break;
           }
       }
       if (i == poiListeners.size()) {
    	   WeakReference<PoiSearch.OnPoiSearchListener> listenerNew =
    			   new WeakReference<PoiSearch.OnPoiSearchListener>(listener);
           poiListeners.add(listenerNew);
       }
    }
    
    /**
     * Removes the first entry that refers to the listener by identity, then stops.
     */
    public void removePoiListener(PoiSearch.OnPoiSearchListener listener) {
    	for(int i=0; i<poiListeners.size(); i++) {
    		WeakReference<PoiSearch.OnPoiSearchListener> listenerRef = poiListeners.get(i);
    		if (listenerRef.get() == listener) {
    			poiListeners.remove(i);
    			break;
    		}
    	}
    }
    
    /**
     * Passed as the result listener by searchPoiByType; unlike other POI listeners it turns the
     * first result into a drive route.
     */
    public PoiSearchHandler poiHandler;
	
	/**
	 * Relays POI search results to the registered POI listeners, then reports errors as toasts or
	 * starts routing to the best hit.
	 */
	public class PoiSearchHandler implements PoiSearch.OnPoiSearchListener{
		
		/**
		 * Registered POI listeners get every result first, whatever the code; afterwards only code
		 * 1000 with at least one POI goes on to routing.
		 */
		public void onPoiSearched(final PoiResult result, int rcode) {
			for(int i=0; i<poiListeners.size(); i++) {
				PoiSearch.OnPoiSearchListener poiListener = poiListeners.get(i).get();
				if (poiListener != null) poiListener.onPoiSearched(result, rcode);
			}
			Log.i("vehiclemgr", "onPoiSearched");
			Log.i("vehiclemgr", "errorCode="+rcode);
			// Guarded so a null result or POI list on an error code only skips this log line.
			try {
				Log.i("vehiclemgr",  "poiCnt="+result.getPois().size());				
			}catch(Exception e){
			
			}
			// Codes 1103 and 3000 to 3003 each get their own message; any other code except 1000
			// gets the generic network error.
			if (rcode == 1103) {
				ToastUtil.showToastResId(R.string.netTimeout, Toast.LENGTH_SHORT);
				return;
			}
			if (rcode == 3000) {
				ToastUtil.showToastResId(R.string.error_file_outof_range, Toast.LENGTH_SHORT);
				return;
			}
			if (rcode == 3001) {
				ToastUtil.showToastResId(R.string.error_file_around_nosearch_road, Toast.LENGTH_SHORT);
				return;
			}
			if (rcode == 3002) {
				ToastUtil.showToastResId(R.string.error_file_Road_no_connected, Toast.LENGTH_SHORT);
				return;
			}
			if (rcode == 3003) {
				ToastUtil.showToastResId(R.string.error_file_Road_long_road, Toast.LENGTH_SHORT);
				return;
			}
			if (rcode != 1000) {
                ToastUtil.showToastResId(R.string.OLI_Ret_net_error, Toast.LENGTH_SHORT);
                return;
            }
			// Code 1000 with an empty list shows the no-result message instead of routing.
			ArrayList<PoiItem> pois = result.getPois();
			if (pois.size() == 0) {
				ToastUtil.showToastResId(R.string.NoSearchResult, Toast.LENGTH_SHORT);
				return;
			}
			// Only the first POI is used as the destination.
			NaviLatLng naviEndLatLng = new NaviLatLng(pois.get(0).getLatLonPoint().getLatitude(), pois.get(0).getLatLonPoint().getLongitude());
			// routeListener is registered only after the calculation was accepted, so its success
			// callback opens ActivityNaviView; a rejected request, such as one made before any
			// location fix, shows the no-path message.
			if (getInstance().calculateDriveRoute(naviEndLatLng, 13)) {			
				getInstance().addListener(routeListener);
			}else{
				ToastUtil.showToastResId(R.string.TiShi_Null_NaviPath, Toast.LENGTH_SHORT);
			}
		}

		/**
		 * Single-item results are only forwarded, with no messages or routing.
		 */
		public void onPoiItemSearched(PoiItem item, int rcode) {
			for(int i=0; i<poiListeners.size(); i++) {
				PoiSearch.OnPoiSearchListener poiListener = poiListeners.get(i).get();
				if (poiListener != null) poiListener.onPoiItemSearched(item, rcode);
			}
		}

	}
	
	/**
	 * Types 1 to 6 map to localized category names read through the stored context; any other type
	 * leaves the string empty and no search is sent.
	 */
	public void searchPoiByType(int type) {
		String naviPOIType = "";
		switch(type) {

		case 1:
			naviPOIType = context.getResources().getString(R.string.gastation);
			break;
		case 2:
			naviPOIType = context.getResources().getString(R.string.depot);
			break;
		case 3:
			naviPOIType = context.getResources().getString(R.string.Garage);
			break;
		case 4:
			naviPOIType = context.getResources().getString(R.string.Restroom);
			break;
		case 5:
			naviPOIType = context.getResources().getString(R.string.btn_go_vehicle_clearing);
			break;
		case 6:
			naviPOIType = context.getResources().getString(R.string.ATM);
			break;
		default:
			break;
		}
		if (naviPOIType != null && !naviPOIType.equals("")){
			// Page 0, up to 7 results, within 4000 m of the last fix, handled by poiHandler; the
			// search is silently skipped when there is no fix.
			searchPoiNearby(naviPOIType, 0, 7, poiHandler);
		}
	}
	
	/**
	 * Keyword search within the city of the last fix: searchType is used as the page number and
	 * cnt as page size. Returns false without a fix, and no history is written then.
	 */
	public boolean searchPoi(String keyword, int searchType, int cnt,
			PoiSearch.OnPoiSearchListener listener) {
		boolean result = false;
		if (lastLocation == null) {
			return result;
		}
		// History is written before the asynchronous search, so a keyword is stored even if the
		// search later fails.
		saveHistory(keyword);
		PoiSearch.Query query = new PoiSearch.Query(keyword, "", lastLocation.getCity());
		query.setPageSize(cnt);
		query.setPageNum(searchType);
		PoiSearch poiSearch = new PoiSearch(PlayTourApp.instance, query);
		poiSearch.setOnPoiSearchListener(listener);
		poiSearch.searchPOIAsyn();
		result = true;
		return result;
	}
	
	/**
	 * Unlike searchPoi, the keyword goes in the category slot of the query and the search is
	 * bounded to a 4000 m radius around the last fix; no history is saved.
	 */
	public boolean searchPoiNearby(String keyword, int searchType, int cnt,
			PoiSearch.OnPoiSearchListener listener) {
		boolean result = true;
		if (lastLocation == null) {
			result = false;
			return result;
		}
		PoiSearch.Query query = new PoiSearch.Query("", keyword, lastLocation.getCity());
		query.setPageSize(cnt);
		query.setPageNum(searchType);
		PoiSearch poiSearch = new PoiSearch(PlayTourApp.instance, query);
		poiSearch.setOnPoiSearchListener(listener);
		LatLonPoint point = new LatLonPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
		poiSearch.setBound(new PoiSearch.SearchBound(point, 4000, true));
		poiSearch.searchPOIAsyn();
		return result;
	}
	
	/*
	 * 增加一个 listener
	 */
	
	private List<WeakReference<NaviListenerAdapter>> listeners;
	
	/**
	 * The one AMapNaviListener attached to the engine by initNavi; it relays engine events to the
	 * listeners list above, which holds weak references in registration order and is never pruned.
	 */
	private NaviEventDispatcher naviListener;
	
	/**
	 * The identity check against live entries keeps a listener from being registered twice, so
	 * repeated route requests add routeListener only once.
	 */
	public void addListener(NaviListenerAdapter listener) {
       int i;
       for (i=0; i<listeners.size(); i++) {
           WeakReference<NaviListenerAdapter> listenerRef =
                listeners.get(i);
           if (listenerRef.get() == listener) {
               break;
           }
       }
       if (i == listeners.size()) {
    	   WeakReference<NaviListenerAdapter> listenerNew =
    			   new WeakReference<NaviListenerAdapter>(listener);
           listeners.add(listenerNew);
       }
	}
	
	/**
	 * Accepts any AMapNaviListener and matches by identity; RouteResultListener passes the shared
	 * routeListener through a cast.
	 */
	public void removeListener(AMapNaviListener listener) {
		for(int i=0; i<listeners.size(); i++) {
			WeakReference<NaviListenerAdapter> listenerRef = listeners.get(i);
			if (listenerRef.get() == listener) {
				listeners.remove(i);
				break;
			}
		}
	}
	
	public boolean hasLocation() {
		return lastLocation != null;
	}
	
	public void setUiCallback(NaviUiCallback ui) {
		this.uiCallback = ui;
	}
	
	/*
	 * 计算驾车路线
	 */
	public boolean calculateDriveRoute(NaviLatLng end, int routeOption) {
		// Returns false without a location fix. Otherwise stops any running navigation and asks
		// the engine for a route from the last fix to end, with a strategy built from the four
		// stored preferences.
		boolean result = false;
		if (lastLocation == null) {
			return result;
		}

    	if (getNaviStatus() == statusNaving) {
    		stopNavi(false);
		}
		NaviLatLng start = new NaviLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
		ArrayList<NaviLatLng> startPoints = new ArrayList<NaviLatLng>();
		ArrayList<NaviLatLng> endPoints= new ArrayList<NaviLatLng>();
		startPoints.add(start);
		endPoints.add(end);
		int pref=0;
		try{
			// If strategyConvert throws, pref stays 0 and the request still goes out.
			pref=this.naviEngine.strategyConvert(isCongestion(), isAvoidHighSpeed(), isCost(), isHighSpeed(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The return value only says whether the request was accepted; the outcome arrives later
		// through the dispatcher's route callbacks.
		result = naviEngine.calculateDriveRoute(startPoints, endPoints, null, pref);
		return result;
	}
	
	/*
	 * 计算步行路线
	 */
	public void calculateWalkRoute(NaviLatLng end) {
		boolean result = true;
        // With a fix the walk starts at the last location; without one the engine's end-only
        // overload is used, so a walk route can be requested before any fix arrives.
        if (lastLocation != null) {
    		NaviLatLng start = new NaviLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    		result = (NaviManager.getInstance().naviEngine.calculateWalkRoute(start, end));
        } else {
    		result = (NaviManager.getInstance().naviEngine.calculateWalkRoute(end));
        }
		if (result) {
			NaviManager.getInstance().addListener(routeListener);
		} else {
			ToastUtil.showToastResId(R.string.TiShi_Null_NaviPath,  Toast.LENGTH_SHORT);
		}
	}
	
	/*
	 * 处理路径计算结果
	 */
	class RouteResultListener extends NaviListenerAdapter {
		/**
		 * Each callback removes routeListener from the list, so it handles one calculation per
		 * registration; the dispatcher iterates a copy, so this removal does not skip other
		 * listeners.
		 */
		public void onCalculateRouteSuccess() {
			// Other activities are closed and ActivityNaviView is started with
			// FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
			PlayTourApp.instance.finishOtherActivities();
			Intent intent = new Intent();
			intent.setClass(context, ActivityNaviView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			removeListener((AMapNaviListener) routeListener);
		}
		
		@Override
		public void onCalculateMultipleRoutesSuccess(int[] arg0) {
			// Expects at least one route ID; the first one in the array is selected before the
			// view opens.
			NaviManager.getInstance().selectRoute(arg0[0]);
			PlayTourApp.instance.finishOtherActivities();
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, ActivityNaviView.class);
			context.startActivity(intent);
			removeListener((AMapNaviListener) routeListener);
		}
		
		@Override
		public void onCalculateRouteFailure(int error) {
			// Shows a toast; the dispatcher separately speaks a failure prompt for the same event.
			ToastUtil.showToastText(context.getResources().getString(R.string.navi_calc_route_failed), Toast.LENGTH_SHORT);
			removeListener((AMapNaviListener) routeListener);
		}
	}
	/**
	 * Shared single instance registered by PoiSearchHandler and calculateWalkRoute.
	 */
	private RouteResultListener routeListener;
	
	/**
	 * History is one comma-separated string under the key history, each entry followed by a comma:
	 * saving b after a turns a, into a,b, and the write is applied asynchronously. A keyword
	 * already present is not added again, so it keeps its first-saved position.
	 */
	public void saveHistory(String searchStr) {
		boolean found = false;
		SharedPreferences prefs = context.getSharedPreferences("history_strs", Context.MODE_PRIVATE);
		String orgStr = prefs.getString("history", "");
		String[] strs = orgStr.split(",");
		for(int i=0; i<strs.length; i++) {
			if (strs[i].equals(searchStr)) {
				found = true;
				break;
			}
		}
		if(!found) {
			StringBuilder sb = new StringBuilder(orgStr);
			sb.append(searchStr+",");
			prefs.edit().putString("history", sb.toString()).apply();
		}
	}
	
	/**
	 * Rebuilds the string from every entry that differs from searchStr, so all copies are dropped:
	 * a,b,c, minus b becomes a,c,.
	 */
	public void removeHistory(String searchStr) {
		SharedPreferences prefs = context.getSharedPreferences("history_strs", Context.MODE_PRIVATE);
		String orgStr = prefs.getString("history", "");
		String[] strs = orgStr.split(",");
		StringBuilder sb = new StringBuilder("");
		for(int i=0; i<strs.length; i++) {
			if (!strs[i].equals(searchStr)) {
				sb.append(strs[i]+",");
			}
		}
		prefs.edit().putString("history", sb.toString()).apply();
	}
	
	/**
	 * Walks the split entries backwards so the most recently saved comes first, skipping empty
	 * pieces: a,b, yields b then a.
	 */
	public ArrayList<String> getHistory() {
		ArrayList<String> result = new ArrayList<String>();
		SharedPreferences prefs = context.getSharedPreferences("history_strs", Context.MODE_PRIVATE);
		String orgStr = prefs.getString("history", "");
		String[] strs = orgStr.split(",");
		for(int i=strs.length-1; i>=0;i--) {
			if (!strs[i].equals("")) {
				result.add(strs[i]);
			}
		}
		return result;
	}
	
	/*
	 * 判断是否为夜晚
	 */
	public static boolean isNight() {
        // Uses the device's local clock: hours 0 to 6 and 18 to 23 count as night, so 6:59 is
        // night and 7:00 is day.
        Time t = new Time();
        t.setToNow();
        int y = t.year;
        int m = t.month;
        int d = t.monthDay;
        int hour = t.hour;           // 0-23
        if (hour <= 6 || hour >= 18) return true;
        else return false;
	}
	
	public static String formatTime(int timeSrc) {
		int hour=0;
		int minute=0;
		int second=0;
		String timeStr="";
		// timeSrc is in seconds and the text carries only hours and minutes: 3725 gives hour 1,
		// remainder 125, minute 2, so 1时2分; 125 gives 0时2分. Leftover seconds do not appear in the
		// text.
		int timeleft = timeSrc % (3600);
		if (timeSrc >= 3600) {
			hour = timeSrc / 3600;
			if(timeleft != 0){
				if (timeleft >= 60) {
					minute = timeleft / 60;
					if (timeleft % 60 != 0) {
						second = timeleft % 60;
					}
				}else{
					second = timeleft;
				}
			}
		}else {
			minute = timeSrc / 60;
			if (timeSrc % 60 != 0) {
				second = timeSrc % 60;
			}
		}
		timeStr = hour+"时"+minute+"分";
		return timeStr;
	}
	
	/**
	 * Returns the live listener at index, or null when its referent was collected; callers skip
	 * nulls.
	 */
	private AMapNaviListener getListener(int index) {
		WeakReference<NaviListenerAdapter> listenerRef = 
				listeners.get(index);
		if (listenerRef == null) {
			return null;
		}
		return listenerRef.get();
	}
	
	/**
	 * Receives every engine callback, logs it, relays it to the weak listener list and adds
	 * app-side behaviour for start, end, arrival, reroutes and route results. Most callbacks
	 * iterate the live list by index; the three route-result callbacks iterate a copy because
	 * RouteResultListener removes itself during the call, which would otherwise shift the next
	 * listener past the loop index.
	 */
	private class NaviEventDispatcher implements AMapNaviListener {

		@Override
		public void onInitNaviFailure() {
			Log.i("MgrNavi", "NaviListener:onInitNaviFailure");
			for (int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onInitNaviFailure();
				}
			}
		}

		@Override
		public void onInitNaviSuccess() {
			Log.i("MgrNavi", "NaviListener:onInitNaviSuccess");
			for (int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onInitNaviSuccess();
				}
			}
		}

		@Override
		public void onStartNavi(int type) {
			Log.i("MgrNavi", "NaviListener:onStartNavi");
			for (int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onStartNavi(type);
				}
			}
			// After listeners are told, the engine's own GPS is stopped and OLMgrLocation
			// positions are forwarded at a 1000 cycle as external GPS data; stopNavi,
			// onEndEmulatorNavi and onArriveDestination detach the forwarder again.
			naviEngine.stopGPS();
        	OLMgrCtrl.GetCtrl().mMgrLocation.addPosListener(gpsForwarder);
       		OLMgrCtrl.GetCtrl().mMgrLocation.SetDeviceGPSCycle(1000);
       		naviEngine.setIsUseExtraGPSData(true);
		}

		@Override
		public void onTrafficStatusUpdate() {
			Log.i("MgrNavi", "NaviListener:onTrafficStatusUpdate");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onTrafficStatusUpdate();
				}
			}
		}

		@Override
		public void onLocationChange(AMapNaviLocation location) {
			Log.i("MgrNavi", "NaviListener:onLocationChange");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onLocationChange(location);
				}
			}
		}

		@Override
		public void onGetNavigationText(int type, String text) {
			Log.i("MgrNavi", "NaviListener:onGetNavigationText,code=,"+type);
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onGetNavigationText(type, text);
				}
			}
			// Start phrases containing 准备出发 or 开始导航 are spoken only once per navigation via
			// startNotified; every other text is spoken each time it arrives.
			if (text.contains("准备出发") ||  text.contains("开始导航")) {
				if (startNotified==false) {
					SpeechManager.getInstance().showPrompt(12, text);
					startNotified = true;
				}
			}else {
				SpeechManager.getInstance().showPrompt(12, text);
			}
		}

		@Override
		public void onEndEmulatorNavi() {
			Log.i("MgrNavi", "NaviListener:onEndEmulatorNavi");
			// Status is cleared before listeners run so they see no active navigation; the device
			// GPS cycle is set to 3000 here, rather than the 1000 used on stop and arrival.
			setNaviStatus(statusNotAlive);
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onEndEmulatorNavi();
				}
			}
			OLMgrCtrl.GetCtrl().mMgrLocation.SetDeviceGPSCycle(3000);
			SpeechManager.getInstance().showPrompt(12, context.getResources().getString(R.string.Navi_EndEmulator));
			OLMgrCtrl.GetCtrl().mMgrLocation.removePosListener(gpsForwarder);
		}

		@Override
		public void onArriveDestination() {
			Log.i("MgrNavi", "NaviListener:onArriveDestination");
			// Marks the navigation ended before notifying, speaks the arrival prompt, then resets
			// the per-navigation state and GPS forwarding as stopNavi does, without firing
			// onNaviStopped.
			setNaviStatus(statusNotAlive);
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onArriveDestination();
				}
			}
			SpeechManager.getInstance().showPrompt(12, context.getResources().getString(R.string.navi_arrive));
			curLink = 0;
			retainDistance = 0;
			startNotified = false;
			naviEngine.stopGPS();
			OLMgrCtrl.GetCtrl().mMgrLocation.SetDeviceGPSCycle(1000);
			OLMgrCtrl.GetCtrl().mMgrLocation.removePosListener(gpsForwarder);
		}

		@Override
		public void onCalculateRouteSuccess() {
			Log.i("MgrNavi", "NaviListener:onCalculateRouteSuccess");
			List<WeakReference<NaviListenerAdapter>> snapshot = new ArrayList<WeakReference<NaviListenerAdapter>>(listeners);
			for(int i=0; i<snapshot.size(); i++) {
				AMapNaviListener listener = snapshot.get(i).get();
				if (listener != null) {
					listener.onCalculateRouteSuccess();
				}
			}
		}

		@Override
		public void onCalculateRouteFailure(int error) {
			Log.i("MgrNavi", "NaviListener:onCalculateRouteFailure");
			List<WeakReference<NaviListenerAdapter>> snapshot = new ArrayList<WeakReference<NaviListenerAdapter>>(listeners);
			for(int i=0; i<snapshot.size(); i++) {
				AMapNaviListener listener = snapshot.get(i).get();
				if (listener != null) {
					listener.onCalculateRouteFailure(error);
				}
			}
			// While navigating, the failure is a failed reroute and gets its own prompt; otherwise
			// the plain failure prompt is spoken.
			if (getNaviStatus() == statusNaving) {
				SpeechManager.getInstance().showPrompt(12, context.getResources().getString(R.string.Navi_CalculateRouteFailureReRoute));
			}else {
				SpeechManager.getInstance().showPrompt(12, context.getResources().getString(R.string.Navi_CalculateRouteFailure));
			}
		}

		@Override
		public void onReCalculateRouteForYaw() {
			Log.i("MgrNavi", "NaviListener:onReCalculateRouteForYaw");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onReCalculateRouteForYaw();
				}
			}
			SpeechManager.getInstance().showPrompt(12, context.getResources().getString(R.string.Navi_ReCalculateRouteForYaw));
		}

		@Override
		public void onReCalculateRouteForTrafficJam() {
			Log.i("MgrNavi", "NaviListener:onReCalculateRouteForTrafficJam");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onReCalculateRouteForTrafficJam();
				}
			}
			SpeechManager.getInstance().showPrompt(12, context.getResources().getString(R.string.Navi_ReCalculateRouteForTrafficJam));
		}

		@Override
		public void onArrivedWayPoint(int arg0) {
			Log.i("MgrNavi", "NaviListener:onArrivedWayPoint");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onArrivedWayPoint(arg0);
				}
			}
		}

		@Override
		public void onGpsOpenStatus(boolean enabled) {
			Log.i("MgrNavi", "NaviListener:onGpsOpenStatus");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onGpsOpenStatus(enabled);
				}
			}
		}

		@Override
		public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
			Log.i("MgrNavi", "NaviListener:onNaviInfoUpdated");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onNaviInfoUpdated(naviInfo);
				}
			}
		}

		@Override
		public void onNaviInfoUpdate(NaviInfo naviInfo) {
			Log.i("MgrNavi", "NaviListener:onNaviInfoUpdate");
			// Cached before dispatch so listeners and readers of the public naviInfo field see the
			// same latest object.
			NaviManager.this.naviInfo = naviInfo;
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.onNaviInfoUpdate(NaviManager.this.naviInfo);
				}
			}
		}

		@Override
		public void OnUpdateTrafficFacility(TrafficFacilityInfo facility) {
			Log.i("MgrNavi", "NaviListener:OnUpdateTrafficFacility");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.OnUpdateTrafficFacility(facility);
				}
			}
		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo facility) {
			Log.i("MgrNavi", "NaviListener:OnUpdateTrafficFacility");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.OnUpdateTrafficFacility(facility);
				}
			}
		}

		@Override
		public void showCross(AMapNaviCross cross) {
			Log.i("MgrNavi", "NaviListener:showCross");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.showCross(cross);
				}
			}
		}

		@Override
		public void hideCross() {
			Log.i("MgrNavi", "NaviListener:hideCross");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.hideCross();
				}
			}
		}

		@Override
		public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {
			Log.i("MgrNavi", "NaviListener:showLaneInfo");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.showLaneInfo(arg0, arg1, arg2);
				}
			}
		}

		@Override
		public void hideLaneInfo() {
			Log.i("MgrNavi", "NaviListener:hideLaneInfo");
			for(int i=0; i<listeners.size(); i++) {
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.hideLaneInfo();
				}
			}
		}

		@Override
		public void onCalculateMultipleRoutesSuccess(int[] arg0) {
			Log.i("MgrNavi", "NaviListener:onCalculateMultipleRoutesSuccess");
			Log.v("GDMAP", "VehicleMgrApp success size="+listeners.size());
			List<WeakReference<NaviListenerAdapter>> snapshot = new ArrayList<WeakReference<NaviListenerAdapter>>(listeners);
			for(int i=0; i<snapshot.size(); i++) {
				Log.v("GDMAP", "VehicleMgrApp success i="+i);
				AMapNaviListener listener = snapshot.get(i).get();
				if (listener != null) {
					listener.onCalculateMultipleRoutesSuccess(arg0);					
				}
			}
			// The results prompt is spoken after every listener, including routeListener, has
			// handled the routes.
			SpeechManager.getInstance().showPrompt(12, context.getResources().getString(R.string.Navi_calculateResults));
		}
		
		@Override
		public void notifyParallelRoad(int arg0) {
			Log.i("MgrNavi", "NaviListener:notifyParallelRoad");
			for(int i=0; i<listeners.size(); i++) {
				Log.v("GDMAP", "VehicleMgrApp success i="+i);
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.notifyParallelRoad(arg0);					
				}
			}
		}
		
		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {
			Log.i("MgrNavi", "NaviListener:OnUpdateTrafficFacility");
			for(int i=0; i<listeners.size(); i++) {
				Log.v("GDMAP", "VehicleMgrApp success i="+i);
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.OnUpdateTrafficFacility(arg0);					
				}
			}
		}
		
		@Override
		public void updateAimlessModeStatistics(AimLessModeStat arg0) {
			Log.i("MgrNavi", "NaviListener:updateAimlessModeStatistics");
			for(int i=0; i<listeners.size(); i++) {
				Log.v("GDMAP", "VehicleMgrApp success i="+i);
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.updateAimlessModeStatistics(arg0);
				}
			}
		}
		
		@Override
		public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {
			Log.i("MgrNavi", "NaviListener:updateAimlessModeCongestionInfo");
			for(int i=0; i<listeners.size(); i++) {
				Log.v("GDMAP", "VehicleMgrApp success i="+i);
				AMapNaviListener listener = getListener(i);
				if (listener != null) {
					listener.updateAimlessModeCongestionInfo(arg0);					
				}
			}
		}
		
	}
	
	/**
	 * Hands each OLMgrLocation position straight to the engine, which uses them because
	 * onStartNavi enables external GPS data.
	 */
	class GpsDataForwarder implements OLMgrLocation.PosListener {
		
		@Override
		public void onLocationChanged(Location loc) {
			naviEngine.setExtraGPSData(loc);
		}
	}

	private void initNavi(){

		// An existing engine is destroyed and dropped before AMapNavi.getInstance hands out one
		// for the stored context.
		if (naviEngine != null) {
			naviEngine.destroy();
			naviEngine = null;
		}
		naviEngine = AMapNavi.getInstance(context);
		naviEngine.addAMapNaviListener(naviListener);
		// GPS stays off until startNavi runs; connection and socket timeouts are both set to 3000.
		naviEngine.stopGPS();
		naviEngine.setConnectionTimeout(3000);
		naviEngine.setSoTimeout(3000);
		this.setNaviStatus(statusNotAlive);
	}
	
	private void initLocation(){
        // Battery-saving mode with address data and a single fix, so lastLocation reflects the
        // position near start. If the client cannot be created the method returns, no fix ever
        // arrives, and location-dependent calls return false.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setNeedAddress(true);
        option.setInterval(5000);
        option.setOnceLocation(true);
        try {
            locationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
	}
	
	private void stopLocation(){
		// The catch also covers a null locationClient left behind by a failed initLocation.
		try {
			locationClient.stopLocation();
			locationClient.unRegisterLocationListener(locationListener);
			lastLocation = null;
		}catch(Exception e) {}
	}
	
	/**
	 * Each preference getter and setter here delegates to settings, which reads the context stored
	 * by start().
	 */
	public boolean isCongestion() {
		return settings.getCongestion();
	}
	
	public void setCongestion(Boolean congestion) {
		settings.setCongestion(congestion.booleanValue());
	}
	
	public boolean isAvoidHighSpeed() {
		return settings.getAvoidHighSpeed();
	}
	
	public void setAvoidHighSpeed(Boolean avoidHighSpeed) {
		settings.setAvoidHighSpeed(avoidHighSpeed.booleanValue());
	}
	
	public boolean isCost() {
		return settings.getCost();
	}
	
	public void setCost(Boolean cost) {
		settings.setCost(cost.booleanValue());
	}
	
	public boolean isHighSpeed() {
		return settings.getHighSpeed();
	}
	
	public void setHighSpeed(Boolean highSpeed) {
		settings.setHighSpeed(highSpeed.booleanValue());
	}
	
	public int getSpeechMode() {
		return settings.getSpeechMode();
	}

	/**
	 * Applies the broadcast mode to the engine at once, 0 giving 2 and anything else 1, then
	 * stores the mode so startNavi reapplies it later.
	 */
	public void setSpeechMode(int mode) {
		if (mode == 0) {
			naviEngine.setBroadcastMode(2);
		}else {
			naviEngine.setBroadcastMode(1);
		}
		settings.setSpeechMode(mode);
	}
	
	public int getCarHeadFace() {
		return settings.getCarHeadFace();
	}
	
	public void setCarHeadFace(int mode) {
		settings.setCarHeadFace(mode);
	}
	
	public int getVisualAngle() {
		return settings.getVisualAngle();
	}
	
	public void setVisualAngle(int mode) {
		settings.setVisualAngle(mode);
	}
	
	public int getDayNightMode() {
		return settings.getDayNightMode();
	}
	
	public void setDayNightMode(int mode) {
		settings.setDayNightMode(mode);
	}
	
	/**
	 * Every value lives in the navi_setting preferences and each setter writes synchronously with
	 * commit. Defaults when unset: congestion true, avoidhightspeed, cost and hightspeed false,
	 * speechMode 1, CarHeadFace 0, NaviVisualAngle 1, DayNightMode 0.
	 */
	class NaviSettings{
		public boolean getCongestion() {
	        SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        return prefs.getBoolean("congestion", true);
		}
		
		public void setCongestion(boolean congestion) {
	        SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("congestion", congestion);
	        editor.commit();
		}
		
		public boolean getAvoidHighSpeed() {
	        SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        return prefs.getBoolean("avoidhightspeed", false);
		}
		
		public void setAvoidHighSpeed(boolean avoidHighSpeed) {
	        SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("avoidhightspeed", avoidHighSpeed);
	        editor.commit();
		}
		
		public boolean getCost() {
	        SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        return prefs.getBoolean("cost", false);		
		}
		
		public void setCost(boolean cost) {
	        SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("cost", cost);
	        editor.commit();		
		}
		
		public boolean getHighSpeed() {
	        SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        return prefs.getBoolean("hightspeed", false);				
		}
		
		public void setHighSpeed(boolean highSpeed) {
	        SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("hightspeed", highSpeed);
	        editor.commit();				
		}
		
		public int getSpeechMode() {
	        SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        return prefs.getInt("speechMode", 1);
		}

		public void setSpeechMode(int mode) {
	        SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putInt("speechMode", mode);
	        editor.commit();
		}

		public int getCarHeadFace() {
			SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        return prefs.getInt("CarHeadFace", 0);
		}
		
		public void setCarHeadFace(int mode) {
			SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putInt("CarHeadFace", mode);
	        editor.commit();
		}
		
		public int getVisualAngle() {
			SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        return prefs.getInt("NaviVisualAngle", 1);
		}
		
		public void setVisualAngle(int mode) {
			SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putInt("NaviVisualAngle", mode);
	        editor.commit();
		}
		
		public int getDayNightMode() {
			SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        return prefs.getInt("DayNightMode", 0);
		}
		
		public void setDayNightMode(int mode) {
			SharedPreferences prefs = context.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putInt("DayNightMode", mode);
	        editor.commit();
		}
		
	}
	
	/**
	 * Created with the manager, but its methods read context on each call, so they work only
	 * between start and release.
	 */
	public NaviSettings settings = new NaviSettings();
	
	private class MyLocationListener implements AMapLocationListener{

		@Override
        public void onLocationChanged(AMapLocation location) {
            // Null fixes and those with a zero latitude or longitude are ignored, keeping the
            // previous lastLocation.
            if (location != null &&
                    location.getLatitude() != 0 &&
                    location.getLongitude() != 0) {
                lastLocation = location;
            }
		}	
	}
	
	public static interface NaviUiCallback {
		void onNaviMessage(com.telsano.model.RecognizeResult result);
	}
	
	/**
	 * No-op implementation of every AMapNaviListener callback, so listeners override only what
	 * they need; onNaviStarted and onNaviStopped are extra hooks fired by the manager itself
	 * rather than by the engine.
	 */
	public static class NaviListenerAdapter implements AMapNaviListener {

		@Override
		public void onArriveDestination() {

		}

		@Override
		public void onArrivedWayPoint(int arg0) {

		}

		@Override
		public void onCalculateRouteFailure(int arg0) {

		}

		@Override
		public void onCalculateRouteSuccess() {

		}

		@Override
		public void onEndEmulatorNavi() {

		}

		@Override
		public void onGetNavigationText(int arg0, String arg1) {

		}

		@Override
		public void onGpsOpenStatus(boolean arg0) {

		}
		
		@Override 
		public void onInitNaviFailure() {
			
		}

		@Override
		public void onInitNaviSuccess() {

		}

		@Override
		public void onLocationChange(AMapNaviLocation arg0) {

		}

		@Override
		public void onNaviInfoUpdate(NaviInfo arg0) {

		}
		
		@Override
		public void onNaviInfoUpdated(AMapNaviInfo arg0) {
			
		}
		
		@Override
		public void onReCalculateRouteForTrafficJam() {

		}

		@Override
		public void onReCalculateRouteForYaw() {

		}

		@Override
		public void onStartNavi(int arg0) {

		}

		@Override
		public void onTrafficStatusUpdate() {

		}

		@Override
		public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {

		}
		
		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {
			
		}
		
		@Override
		public void showCross(AMapNaviCross arg0) {

		}

		@Override
		public void hideCross() {

		}

		@Override
		public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {

		}

		@Override
		public void hideLaneInfo() {

		}
		
		@Override
		public void onCalculateMultipleRoutesSuccess(int[] arg0) {
			
		}
		
		@Override
		public void notifyParallelRoad(int arg0) {
			
		}
		
		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {
			
		}
		
		@Override
		public void updateAimlessModeStatistics(AimLessModeStat arg0) {
			
		}
		
		@Override
		public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {}

		/**
		 * Fired by startNavi and startEmulatorNavi right after the status becomes statusNaving.
		 */
		public void onNaviStarted() {}
		
		/**
		 * Fired only by stopNavi when a navigation was running, not on arrival or at the end of an
		 * emulated run.
		 */
		public void onNaviStopped() {}
		
		
	}
}
