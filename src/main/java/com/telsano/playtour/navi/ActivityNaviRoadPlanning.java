/*
 * Plans a driving route to a destination passed in the launching intent, draws the candidate
 * routes on an AMap map and lets the user pick one from a row of tabs before returning RESULT_OK.
 * planRoute asks NaviManager to calculate, and RouteCalcCallback receives the result. For several
 * routes it draws a frame and route overlay pair per route id, builds one tab per route with the
 * fastest route moved to the first tab, and highlights and selects that route. Tab changes, from
 * taps or from swipes and vehicle keys posted through postCurrentTab, reach selectRoute through
 * the tab change listener. selectRoute recolors overlays and tells NaviManager the new route id.
 * routeIds, the best-route indices from computeBestRoutes and the overlay maps keyed by route id
 * are shared by all these steps.
 */
package com.telsano.playtour.navi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.navi.AMapNaviException;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.telsano.audio.SpeakController;
import com.telsano.diag.net.NaviManager;
import com.telsano.playtour.ActivityChildBase;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.R;
import com.telsano.playtour.ToastUtil;
import com.syrozo.SDKVehicleMgr;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Serves as its own gesture listener for horizontal swipes between route tabs and as the TabHost
 * content factory that builds each route's detail view.
 */
public class ActivityNaviRoadPlanning extends ActivityChildBase implements GestureDetector.OnGestureListener, TabHost.TabContentFactory{
    private ImageView mapViewImage;
    private MapView mapView;
    private AMap aMap;
    private CircularProgressView progressView;
    private Button startNaviBtn;
    /**
     * Destination built in onCreate from the intent extras; only set on a fresh start, so
     * planRoute must not run on the restore path.
     */
    private NaviLatLng endPoint;
    private Double endLat;
    private Double endLong ;

    /**
     * Route id to the route-colored overlay; filled in step with frameOverlays, so both maps
     * always share the same keys.
     */
    private SparseArray<RouteOverLay> routeOverlays = new SparseArray<RouteOverLay>();
    /**
     * Extra overlay drawn with its traffic line for whichever route is selected; swapSelectedRoute
     * moves it onto the new path instead of recreating it.
     */
    private RouteOverLay selectedRouteOverlay;
    /**
     * Route id to the wider frame-colored overlay drawn with each route line.
     */
    private SparseArray<RouteOverLay> frameOverlays = new SparseArray<RouteOverLay>();

    private int[] routeIds; // routeIds[routeIndexOfTab(selectedIndex)] is always the selected route
    private boolean routesReady; // there is always a selected route, true only after route calculation success
    /**
     * Tab position of the selection, not an index into routeIds; map it through routeIndexOfTab
     * before use.
     */
    private int selectedIndex;
    /**
     * When true, a single-route result immediately calls onNaviStarted.
     */
    private boolean autoNavi = false;


    /**
     * One instance, so the same object is added to NaviManager when calculation starts and removed
     * in onDestroy and finishWithResult.
     */
    private RouteCalcCallback routeCallback = new RouteCalcCallback();

    /**
     * Set in onDestroy and checked by ScreenshotHandler so a queued screenshot retry does nothing
     * after teardown.
     */
    private boolean destroyed = false;

    private int routeFrameColor;
    private int routeColor;
    private int selectedRouteColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi_road_planning);
        // initViews must run first: it creates mapView, aMap and tabHost, which every later
        // route-drawing step uses.
        initViews(savedInstanceState);
        enableDefaultBehavior = false;

        // Colors are read before any overlay is drawn, because the restore branch below draws
        // routes immediately.
        routeColor = getResources().getColor(R.color.color_route);
        selectedRouteColor = getResources().getColor(R.color.color_route_cur);
        routeFrameColor = getResources().getColor(R.color.color_route_frame);

        if (savedInstanceState == null) { // fresh start
            Intent intent = getIntent();
            // Missing extras default to 0.0, so a call without coordinates still plans a route, to
            // latitude 0 and longitude 0.
            endLat = intent.getDoubleExtra("endLat", 0.0);
            endLong = intent.getDoubleExtra("endLong", 0.0);
            autoNavi = intent.getBooleanExtra("autoNavi", false);

            endPoint = new NaviLatLng(endLat, endLong);//设置终点
            planRoute();
        } else {
            // Only the route ids are saved. The paths are read back from NaviManager by id, so it
            // must still hold them. The selection always restarts at the first tab.
            routeIds = savedInstanceState.getIntArray("routeIds");
            // routeIds is only saved once multiple routes arrived, so null means the calculation
            // was still pending when state was saved.
            if (routeIds == null) {
                // No routes yet: listen again for the calculation result.
                NaviManager.getInstance().addListener(routeCallback);
                progressView.startAnimation();
                return;
            }
            // Same sequence as onCalculateMultipleRoutesSuccess: alternatives are drawn first and
            // the main route last, then the tabs are built.
            clearRouteOverlays();
            for (int i = 1; i < routeIds.length; i++)
                addAlternativeRoute(routeIds[i]);
            addMainRoute(routeIds[0]);
            routeOverlays.get(routeIds[0]).zoomToSpan();
            // Must precede the swap below: buildRouteTabs calls computeBestRoutes, which sets
            // fastestIndex, and routeIndexOfTab depends on it.
            buildRouteTabs();
            routesReady = true;
            selectedIndex = 0;
            // With selectedIndex 0 this moves the highlight from routeIds[0] to
            // routeIds[fastestIndex]; when route 0 is already fastest both ids are equal.
            swapSelectedRoute(routeIds[0], routeIds[routeIndexOfTab(selectedIndex)]);
            NaviManager.getInstance().selectRoute(routeIds[routeIndexOfTab(selectedIndex)]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // May store null when no multi-route result has arrived, which onCreate treats as still
        // calculating.
        outState.putIntArray("routeIds", routeIds);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleExitKey(int what) {
        super.handleExitKey(what);
        // Vehicle keys act only while the SDK is initialized and not shutting down; otherwise the
        // key is left to the base class.
        if( SDKVehicleMgr.isInited() && !SDKVehicleMgr.isUniniting() ) {
            // Negative sentinel meaning no direct tab jump was requested.
            int post_tab = -100;
            switch(what) {
                // Codes 10 through 15 jump to tabs 0 through 5, each only if that many tabs exist,
                // e.g. code 12 needs at least three tabs.
                case 10: {
                    if( tabHost.getTabWidget().getChildCount() > 0 ) {
                        post_tab = 0;
                    }
                    break;
                }
                case 11: {
                    if( tabHost.getTabWidget().getChildCount() > 1 ) {
                        post_tab = 1;
                    }
                    break;
                }
                case 12: {
                    if( tabHost.getTabWidget().getChildCount() > 2 ) {
                        post_tab = 2;
                    }
                    break;
                }
                case 13: {
                    if( tabHost.getTabWidget().getChildCount() > 3 ) {
                        post_tab = 3;
                    }
                    break;
                }
                case 14: {
                    if( tabHost.getTabWidget().getChildCount() > 4 ) {
                        post_tab = 4;
                    }
                    break;
                }
                case 15: {
                    if( tabHost.getTabWidget().getChildCount() > 5 ) {
                        post_tab = 5;
                    }
                    break;
                }

                // 26 and 28 step one tab back, 27 and 29 one tab forward, and 30 confirms the
                // current route like the start button.
                case 26:
                case 28: {
                    showPreviousTab();
                    break;
                }
                case 27:
                case 29: {
                    showNextTab();
                    break;
                }

                case 30: {
                    finishWithResult();
                    break;
                }
            }
            // Only the direct-jump codes set post_tab, so the step and confirm codes skip this.
            if( post_tab >= 0 && post_tab < tabHost.getTabWidget().getChildCount() ) {
                postCurrentTab(post_tab);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the activity lifecycle forwarded to it, here and in onPause and onDestroy.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The flag is set before the calls that may throw, so the screenshot handler stops
            // even if cleanup fails; exceptions here are swallowed.
            destroyed = true;
            NaviManager.getInstance().removeListener(routeCallback);
            mapView.onDestroy();
        } catch (Exception e) {
        }
    }
    private void initViews(Bundle savedInstanceState) {
        progressView = (CircularProgressView) findViewById(R.id.progress_view);

        startNaviBtn = (Button) findViewById(R.id.startNaviBtn);
        startNaviBtn.setOnClickListener(new StartNaviClickListener());

        mapViewImage = (ImageView) findViewById(R.id.MapView_image);

        mapView = (MapView) findViewById(R.id.mapview);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        // Negative bottom margin pushes the map 50 px below its container's bottom edge.
        layoutParams.bottomMargin = -50;
        mapView.requestLayout();
        // MapView.onCreate has to run before getMap and before any overlay is added.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_navi_Road_planning_tittle);
        setupToolbar(toolbar);

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        // Feeds onFling through onTouchEvent; this activity is the listener.
        gestureDetector = new GestureDetector(this);

        tabHost = (TabHost) findViewById(R.id.mm_tabhost);
        tabHost.setup();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // dpToPx divides by density, so 1080 px at density 3 gives 360; scrollTabTo compares this
        // in dp.
        screenWidthDp = dpToPx(this, dm.widthPixels);
        tabScrollView = (ScrollView) findViewById(R.id.hScroller_mytabhostactivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = false;
        // Toolbar up arrow closes the screen without a result, unlike the start button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            bRet = true;
        }
        else
            bRet = super.onOptionsItemSelected(item);
        return bRet;
    }

    /**
     * Returns value / density rounded to nearest, e.g. 720 at density 2 gives 360.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue / scale + 0.5f);
    }


    public void captureMapScreenshot() {
        // The image view is shown while the capture runs and hidden again once a successful bitmap
        // arrives.
        mapViewImage.setVisibility(View.VISIBLE);
        aMap.getMapScreenShot(new com.amap.api.maps.AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                // Any status other than 1 counts as failure; the bitmap is shown and the outcome
                // is spoken only on success.
                if (status == 1){
                    mapViewImage.setImageBitmap(bitmap);
                    if (ToastUtil.isNetworkConnected(ActivityNaviRoadPlanning.this)){

                        SpeakController.getInstance().speakText(ToastUtil.getStringRes(ActivityNaviRoadPlanning.this,R.string.SaveScreenOk));
                        mapViewImage.setVisibility(View.GONE);
                    }else {
                        SpeakController.getInstance().speakText(ToastUtil.getStringRes(ActivityNaviRoadPlanning.this,R.string.SaveScreenFailed1));
                        mapViewImage.setVisibility(View.GONE);
                    }
                }else {
                    // retry the screenshot
                    handler.obtainMessage(1, null).sendToTarget();
                }
            }
        });
    }

    /**
     * Receives NaviManager's calculation results while registered; either success callback draws
     * the routes, the failure callback only reports the code.
     */
    class RouteCalcCallback extends NaviManager.NaviListenerAdapter {
        @Override
        public void onCalculateRouteFailure(int i) {
            progressView.startAnimation();
                   // The failure code is appended to the message text; no route state changes, so
                   // routesReady stays false.
                   ToastUtil.showToastText((getResources().getString(R.string.navi_Location_suanlu_fail_errorCoad) + i), 0);
        }

        @Override
        public void onCalculateRouteSuccess() {
            progressView.startAnimation();
            ToastUtil.showToastText(getResources().getString(R.string.navi_Location_suanlu_success_oneRoad), 0);
            // Single-route result: only this path is drawn, with no tabs, so routeIds stays null
            // and selectRoute keeps showing the wait dialog.
            AMapNaviPath path = NaviManager.getInstance().getNaviPath();
            if (path == null) {
                ToastUtil.showToastResId(R.string.TiShi_Null_NaviPath, 0);
                return;
            }
            // One 8 dp line in the plain route color, not the frame and highlight pair used for
            // multiple routes.
            int frameWidth = ToastUtil.dipToPx(ActivityNaviRoadPlanning.this, 8);
            int[] routeColors = new int[]{ routeColor };
            RouteOverLay routeOverlay = new RouteOverLay(aMap, path, ActivityNaviRoadPlanning.this);
            routeOverlay.setTransparency(0);
            try {
                routeOverlay.setWidth(frameWidth);
            } catch (AMapNaviException e) {
                e.printStackTrace();
            }
            routeOverlay.addToMap(routeColors, null);
            routeOverlay.zoomToSpan();

            if( autoNavi ) {
                onNaviStarted();
            }
        }

        @Override
        public void onCalculateMultipleRoutesSuccess(int[] ids) {
            progressView.startAnimation();
            // Stored before drawing, since buildRouteTabs, computeBestRoutes and routeIndexOfTab
            // all read routeIds.
            routeIds = ids;
            // Clears overlays from any earlier result so a repeated callback does not stack
            // routes.
            clearRouteOverlays();
            for (int i = 1; i < ids.length; i++)
                addAlternativeRoute(ids[i]);
            addMainRoute(ids[0]);
            // Frames the map on routeIds[0], before the tabs reorder routes, not on the fastest
            // route.
            routeOverlays.get(ids[0]).zoomToSpan();
            buildRouteTabs();
            routesReady = true;
            selectedIndex = 0;
            // Tabs must exist here because buildRouteTabs set fastestIndex; this highlights and
            // selects the fastest route, which is shown on tab 0.
            swapSelectedRoute(routeIds[0], routeIds[routeIndexOfTab(selectedIndex)]);
            NaviManager.getInstance().selectRoute(routeIds[routeIndexOfTab(selectedIndex)]);
        }
    }

    class TabChangeListener implements TabHost.OnTabChangeListener {
        public void onTabChanged(String tabId) {
            // Forwards the changed tab's tag to the TabHost; the route is then chosen from the
            // resulting tab position.
            tabHost.setCurrentTabByTag(tabId);
            // Tabs are added with tag "tab" + i; routeIndexOfTab gives the route tab i lists.
            int index = tabHost.getCurrentTab();
            // Tab position goes to selectRoute, which maps it through routeIndexOfTab to a route
            // id.
            selectRoute(index);
            System.out.println("tabid " + tabId);
            System.out.println("curreny after: " + tabHost.getCurrentTabTag());
            // Restyles every tab so only the new current tab looks selected.
            styleTabs(tabHost);
        }
    }


    /**
     * The current tab gets a white background with blue time and distance; all others get the
     * drawable background, black time and gray distance.
     */
    private void styleTabs(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            TextView tv_spend_time = (TextView) view.findViewById(R.id.tv_spend_time);
            TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            tv_spend_time.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            tv_distance.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            if(tabHost.getCurrentTab() == i) {//选中
                view.setBackgroundColor(getResources().getColor(R.color.white));//选中后的背景
                tv_spend_time.setTextColor(getResources().getColorStateList(R.color.color_text_blue));
                tv_distance.setTextColor(getResources().getColorStateList(R.color.color_text_blue));
            }else{//未选中
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_change_navi));
                tv_spend_time.setTextColor(getResources().getColorStateList(R.color.black));
                tv_distance.setTextColor(getResources().getColorStateList(R.color.color_text_gray));
            }
        }
    }
    /**
     * The start button returns RESULT_OK; the chosen route was already passed to NaviManager when
     * the tab changed.
     */
    class StartNaviClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finishWithResult();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void planRoute() {
        // In NaviManager state 1, a dialog asks first; the route is only calculated if the user
        // confirms.
        if (NaviManager.getInstance().getState() == 1) {
            new SweetAlertDialog(this, 3)
                    .setTitleText(getResources().getString(R.string.navi_Location_dialog_tittle))
                    .setContentText(getResources().getString(R.string.navi_Location_dialog_content))
                    .setCancelText(getResources().getString(R.string.navi_Location_dialog_cancel))
                    .setConfirmText(getResources().getString(R.string.navi_Location_dialog_ok))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Cancel calls finishOtherActivities and plans no route, so no
                            // listener is added.
                            PlayTourApp.instance.finishOtherActivities();

                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Confirm calls stopNavi(false) and then calculates a route to
                            // endPoint with strategy value 13.
                            NaviManager.getInstance().stopNavi(false);
                            boolean bRt = NaviManager.getInstance().calculateDriveRoute(endPoint, 13);
                            if(!bRt) {
                                ToastUtil.showToastText(getResources().getString(R.string.navi_Planning_Route_fail), 0);
                            }else {
                                // The callback is added only when the request was accepted, so a
                                // refused request never leaves this activity listening.
                                NaviManager.getInstance().addListener(routeCallback);
                                progressView.startAnimation();
                            }
                        }
                    })
                    .show();
        } else {
            // Outside state 1, the same calculation runs at once without a dialog.
            boolean bRt = NaviManager.getInstance().calculateDriveRoute(endPoint, 13);
            if(!bRt) {
                ToastUtil.showToastText(getResources().getString(R.string.navi_Planning_Route_fail), 0);
            }else {
                NaviManager.getInstance().addListener(routeCallback);
                progressView.startAnimation();
            }
        }
    }


    /**
     * Before a multi-route result arrives, shows a wait dialog and changes nothing.
     */
    public void selectRoute(int index) {
        if (!routesReady) {
            new SweetAlertDialog(ActivityNaviRoadPlanning.this)
                    .setContentText(getResources().getString(R.string.navi_Location_suanlu))
                    .show();
            return;
        }

        // Unhighlights the previous tab's route and highlights the new one; both mapping calls use
        // the same fastestIndex, so tab and route stay matched.
        swapSelectedRoute(routeIds[routeIndexOfTab(selectedIndex)], routeIds[routeIndexOfTab(index)]);
        selectedIndex = index;
        NaviManager.getInstance().selectRoute(routeIds[routeIndexOfTab(selectedIndex)]);
        // Marks that the user picked a route after the initial automatic selection.
        routeChanged = true;
    }

    /** The index in routeIds of the route tab lists: tab 0 and the fastest route's tab swap routes. */
    private int routeIndexOfTab(int tab) {
        // Swaps tab 0 with the fastest route's tab; with fastestIndex 2 and three routes, tabs 0,
        // 1, 2 map to routes 2, 1, 0; with fastestIndex 0 it is the identity.
        return tab == 0 ? fastestIndex : tab == fastestIndex ? 0 : tab;
    }

    /**
     * Removes the listener before finishing so a late route result does not touch this closing
     * activity.
     */
    public void finishWithResult() {
        NaviManager.getInstance().removeListener(routeCallback);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; super still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回监听
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds one tab per route id, in tab order, with the fastest route's time and distance on the
     * first tab.
     */
    void buildRouteTabs() {//路线选择界面
        // Sets shortestIndex, fastestIndex and cheapestIndex, which the path choice below and
        // createTabContent rely on.
        computeBestRoutes();
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Portrait tabs split the display width evenly, e.g. 1080 px over 3 routes gives 360 px
        // each.
        width = width / routeIds.length;
        for (int i = 0; i < routeIds.length; i++) {
            AMapNaviPath naviPath = null;

            // Same mapping as routeIndexOfTab written out: tab 0 shows the fastest route, the
            // fastest route's tab shows route 0, every other tab shows its own route.
            if (fastestIndex != 0 && i == 0) {
                naviPath = NaviManager.getInstance().getNaviPaths().get(routeIds[fastestIndex]);
            }else if(fastestIndex != 0 && i == fastestIndex){
                naviPath = NaviManager.getInstance().getNaviPaths().get(routeIds[0]);
            }else if(fastestIndex == 0 && i == 0){
                naviPath = NaviManager.getInstance().getNaviPaths().get(routeIds[i]);
            }else {
                naviPath = NaviManager.getInstance().getNaviPaths().get(routeIds[i]);
            }

            TextView tv_spend_time;//时分
            TextView tv_distance;
            if (isLandscape()) {
                View tabContent = LayoutInflater.from(ActivityNaviRoadPlanning.this).inflate(R.layout.tab_land_button, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tabContent.setLayoutParams(layoutParams);
                tv_spend_time = (TextView) tabContent.findViewById(R.id.tv_spend_time);
                tv_distance = (TextView) tabContent.findViewById(R.id.tv_distance);
                NaviManager naviManager = NaviManager.getInstance();
                tv_spend_time.setText(naviManager.formatTime(naviPath.getAllTime()));
                // Length is divided by 100, rounded, then divided by 10, giving one decimal, e.g.
                // 12345 becomes 123.45, rounds to 123, shows 12.3.
                double dis = naviPath.getAllLength() / 100.0;
                tv_distance.setText(Math.round(dis) / 10.0 + getResources().getString(R.string.unit_km_s_map));

                // Tag "tab" + i is what createTabContent and the tab change listener use to
                // recognise this tab.
                TabHost.TabSpec tabs = tabHost.newTabSpec("tab" + i).setIndicator(tabContent).setContent(this);
                tabHost.addTab(tabs);
                styleTabs(tabHost);
                // Set again on each pass; each call replaces the previous listener, so only one is
                // active.
                tabHost.setOnTabChangedListener(new ActivityNaviRoadPlanning.TabChangeListener());//坚挺焦点改变
            }else{
                // Portrait uses the tab_button layout with the fixed per-tab width computed above.
                View tabContent = LayoutInflater.from(this).inflate(R.layout.tab_button, null);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                tabContent.setLayoutParams(param);
                tv_spend_time = (TextView) tabContent.findViewById(R.id.tv_spend_time);
                tv_distance = (TextView) tabContent.findViewById(R.id.tv_distance);
                NaviManager naviManager = NaviManager.getInstance();
                tv_spend_time.setText(naviManager.formatTime(naviPath.getAllTime()));
                double dis = (naviPath.getAllLength() / 100.0);
                tv_distance.setText(Math.round(dis) / 10.0 + getResources().getString(R.string.unit_km_s_map));
                TabHost.TabSpec tabs = tabHost.newTabSpec("tab" + i).setIndicator(tabContent).setContent(this);
                tabHost.addTab(tabs);
                styleTabs(tabHost);
                tabHost.setOnTabChangedListener(new ActivityNaviRoadPlanning.TabChangeListener());//坚挺焦点改变
            }

        }
    }

    /**
     * Builds a tab's detail view: a route-type label and the chain of road names along the route,
     * chosen by the same tab to route swap as buildRouteTabs.
     */
    @Override
    public View createTabContent(String tag) {
        View view = null;
        // Matches the tag against "tab" + i; an unknown tag matches nothing and, in portrait, null
        // is returned.
        for (int i = 0; i < routeIds.length; i++) {
            if (tag.equals("tab" + i)) {
                view = LayoutInflater.from(ActivityNaviRoadPlanning.this).inflate(R.layout.tabcontent, null);
                TextView textView = (TextView) view.findViewById(R.id.route_tv);
                TextView PathType = (TextView) view.findViewById(R.id.pathType);
                AMapNaviPath naviPath = null;
                // Tab 0 always shows the fastest route, so it always gets the congestion-avoiding
                // label.
                if (fastestIndex != 0 && i == 0) {
                    naviPath = NaviManager.getInstance().getNaviPaths().get(routeIds[fastestIndex]);
                    PathType.setText(getResources().getString(R.string.PathType_AVOID_CONGESTION));//快
                }else if(fastestIndex != 0 && i == fastestIndex){
                    naviPath = NaviManager.getInstance().getNaviPaths().get(routeIds[0]);
                    if (0 == shortestIndex) {
                        PathType.setText(getResources().getString(R.string.PathType_SHORT_DISTANCE));//短
                    }else if(0 == cheapestIndex) {
                        PathType.setText(getResources().getString(R.string.PathType_SAVE_MONEY));//省钱
                    }else {
                        PathType.setText(getResources().getString(R.string.DRIVING_OTHER));//其他
                    }
                }else if(fastestIndex == 0 && i == 0){
                    naviPath = NaviManager.getInstance().getNaviPaths().get(routeIds[i]);
                    PathType.setText(getResources().getString(R.string.PathType_AVOID_CONGESTION));//快
                }else {
                    naviPath = NaviManager.getInstance().getNaviPaths().get(routeIds[i]);
                    if (i == shortestIndex) {
                        PathType.setText(getResources().getString(R.string.PathType_SHORT_DISTANCE));//短
                    }else if(i == cheapestIndex) {
                        PathType.setText(getResources().getString(R.string.PathType_SAVE_MONEY));//省钱
                    }else {
                        PathType.setText(getResources().getString(R.string.DRIVING_OTHER));//其他
                    }
                }
                // Steps come from the path chosen above; a null path here would throw.
                List<AMapNaviStep> naviSteps = naviPath.getSteps();
                // join the changing road names of the route
                String line = "";
                // A name is appended only when it differs from the previous link in its step, or
                // for a step's first link, from the last name already in the line; links with null
                // names are skipped.
                for (int k = 0; k < naviSteps.size(); k++) {
                    List<AMapNaviLink> links = naviSteps.get(k).getLinks();
                    for (int j = 0; j < links.size(); j++) {
                        if(j == 0){
                            // With no arrow yet, lastIndexOf returns -1, so the whole line is
                            // compared; for steps with links A, A, B then B, C the result is
                            // A→B→C.
                            if(links.get(j).getRoadName()!=null && !links.get(j).getRoadName().equals(line.substring(line.lastIndexOf("→") + 1))) {
                                line = line.equals("") ? links.get(j).getRoadName() : line + "→" + links.get(j).getRoadName();
                            }
                        }else{
                            if(links.get(j).getRoadName()!=null && !links.get(j).getRoadName().equals(links.get(j-1).getRoadName())){
                                line = line.equals("") ? links.get(j).getRoadName() : line + "→" + links.get(j).getRoadName();
                            }
                        }
                    }
                }

                textView.setText(line);
            }
        }
        // In landscape the view is replaced by a newly inflated tabcontent, so its route text and
        // type are not filled in.
        if(isLandscape()) view = LayoutInflater.from(ActivityNaviRoadPlanning.this).inflate(R.layout.tabcontent, null);;
        return view;
    }

    /**
     * Static with a weak reference, so a pending retry message does not keep the activity strongly
     * reachable.
     */
    static class ScreenshotHandler extends Handler {
        WeakReference<ActivityNaviRoadPlanning> activityRef;
        ScreenshotHandler(ActivityNaviRoadPlanning a) { activityRef = new WeakReference<ActivityNaviRoadPlanning>(a); }
        public void handleMessage(Message msg) {
            ActivityNaviRoadPlanning activity = activityRef.get();
            // Retries are dropped once the activity is collected or marked destroyed.
            if( activity != null && !activity.destroyed ) {
                switch (msg.what) {
                    case 1:
                        activity.captureMapScreenshot();
                        break;
                }
            }
        }
    }
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * constructing the activity.
     */
    private ScreenshotHandler handler = new ScreenshotHandler(this);

    /**
     * Indices into routeIds, not tab positions; all start at 0 and are rewritten by
     * computeBestRoutes.
     */
    private int shortestIndex = 0;
    private int fastestIndex = 0;
    private int cheapestIndex = 0;
    /**
     * A strict less-than keeps the earliest index on ties. For length and time, a running value of 0
     * counts as "not set yet", so the next route's value replaces it.
     */
    public void computeBestRoutes() {
        // Running minima for length, time and toll cost; each best index records the position of
        // the current minimum.
        int shorlen = 0;
        int fasttime = 0;
        int cheapcost = 0;
        // Example: lengths 5000, 4000, 4000 give shortestIndex 1, because the tie at index 2 is
        // not strictly less.
        for (int i = 0; i < routeIds.length; i++) {
            AMapNaviPath naviPath = NaviManager.getInstance().getNaviPaths().get(routeIds[i]);
            if (shorlen == 0) {
                shorlen = naviPath.getAllLength();
                shortestIndex = i;
            } else if (naviPath.getAllLength() < shorlen) {
                shorlen = naviPath.getAllLength();
                shortestIndex = i;
            }
            if (fasttime == 0) {
                fasttime = naviPath.getAllTime();
                fastestIndex = i;
            } else if (naviPath.getAllTime() < fasttime) {
                fasttime = naviPath.getAllTime();
                fastestIndex = i;
            }
            // Toll cost is seeded from route 0 itself, so a toll of 0 counts as a real minimum,
            // unlike length and time.
            if (i == 0) {
                cheapcost = naviPath.getTollCost();
                cheapestIndex = i;
            } else if (naviPath.getTollCost() < cheapcost) {
                cheapcost = naviPath.getTollCost();
                cheapestIndex = i;
            }
        }

    }

    /**
     * Set up in initViews; tabs are added only by buildRouteTabs.
     */
    private TabHost tabHost;
    /**
     * Set by selectRoute when the user changes tabs.
     */
    private boolean routeChanged;
    /**
     * At the first tab no change is posted, but the scroll is still applied for the current index.
     */
    public void showPreviousTab() {
        int index = tabHost.getCurrentTab();
        if (index != 0) {
            index = index - 1;
            postCurrentTab(index);
        }
        // The back flag does not affect the scroll position computed.
        scrollTabTo(true, index);
    }

    public void showNextTab() {
        int index = tabHost.getCurrentTab();
        // Stays on the last tab rather than wrapping around.
        if (index < tabHost.getTabWidget().getChildCount() - 1) {
            index = index + 1;
            postCurrentTab(index);
        }
        scrollTabTo(false, index);
    }

    private GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Routes all activity touch events to the gesture detector so a fling can switch tabs.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Finger moving more than 120 px to the right goes to the previous tab, more than 120
            // px to the left to the next; exceptions are swallowed and the fling is unhandled.
            if (e1.getX() - e2.getX() < -120) {
                showPreviousTab();
                return true;
            } else if (e1.getX() - e2.getX() > 120) {
                showNextTab();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    private int screenWidthDp;
    private ScrollView tabScrollView;

    /**
     * Scrolls the tab strip only when the tabs, at 179 dp each, are wider than the screen in dp.
     */
    private void scrollTabTo(boolean back, int index) {
        int width = tabHost.getTabWidget().getChildCount();
        System.out.println("000111:hScrollManagment count=" + width);
        int  tabButtonWidthDp= 179;
        int curScrollX = 0;
        if(tabButtonWidthDp * width > screenWidthDp){
            // The cast applies to index + 0.5, so it truncates back to index; for index 3 on a 360
            // dp screen this is 537 - 180 = 357 dp, times density for pixels.
            curScrollX = (int) (index + 0.5) * tabButtonWidthDp - (screenWidthDp / 2);
            tabScrollView.smoothScrollTo((int) (curScrollX * getResources().getDisplayMetrics().density), 0);
        }
    }

    /**
     * Posts the change to the tab host's message queue from a new thread; setCurrentTab then fires
     * TabChangeListener, which calls selectRoute.
     */
    private void postCurrentTab(final int index) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // The actual tab change runs on the thread that owns tabHost, not on the helper
                // thread.
                tabHost.post(new Runnable() {
                    @Override
                    public void run() {
                        tabHost.setCurrentTab(index);
                    }
                });
            }
        });
        th.start();
    }

    /*RouteOverlays*/
    private void clearRouteOverlays() {
        // Uses frameOverlays' keys for both maps, relying on every route id having been added to
        // both.
        for (int i = 0; i < frameOverlays.size(); i++) {
            frameOverlays.get(frameOverlays.keyAt(i)).removeFromMap();
            routeOverlays.get(frameOverlays.keyAt(i)).removeFromMap();
        }
        frameOverlays.clear();
        routeOverlays.clear();
        // The traffic overlay is removed too, so addMainRoute must run again before
        // swapSelectedRoute is used.
        if (selectedRouteOverlay != null) {
            selectedRouteOverlay.removeFromMap();
            selectedRouteOverlay = null;
        }
    }

    /**
     * Draws a non-selected route as a 10 dp frame line and an 8 dp line in the plain route color,
     * both stored under routeId.
     */
    private void addAlternativeRoute(int routeId) {
        AMapNaviPath naviPath = NaviManager.getInstance().getNaviPaths().get(routeId);
        int colorFrame[] = new int[]{
                routeFrameColor
        };
        int colorRoute[] = new int[]{routeColor};
        // The frame is 2 dp wider than the route line, so a 1 dp frame border shows on each side.
        int routeFrameWidth = ToastUtil.dipToPx(this,10);
        int routeWidth = ToastUtil.dipToPx(this,8);
        addRouteOverlay(colorFrame, routeFrameWidth, naviPath, routeId, frameOverlays);
        addRouteOverlay(colorRoute, routeWidth, naviPath, routeId, routeOverlays);
    }

    private void addMainRoute(int routeId) {
        AMapNaviPath naviPath = NaviManager.getInstance().getNaviPaths().get(routeId);
        int colorFrame[] = new int[]{
                routeFrameColor
        };
        int colorRoute[] = new int[]{ selectedRouteColor };
        int routeFrameWidth = ToastUtil.dipToPx(this,10);
        int routeWidth = ToastUtil.dipToPx(this,8);
        addRouteOverlay(colorFrame, routeFrameWidth, naviPath, routeId, frameOverlays);
        addRouteOverlay(colorRoute, routeWidth, naviPath, routeId, routeOverlays);

        // Also creates the shared traffic overlay on this route; swapSelectedRoute later reuses it
        // for other routes.
        selectedRouteOverlay = new RouteOverLay(aMap, naviPath, this);
        selectedRouteOverlay.setTransparency(0);
        selectedRouteOverlay.setTrafficLine(true);
        selectedRouteOverlay.addToMap();
    }


    /**
     * Sets the width before addToMap; a width the library rejects is logged and the overlay still
     * gets drawn.
     */
    private void addRouteOverlay(int[] colors, int width, AMapNaviPath path, int routeId,SparseArray<RouteOverLay> overlay) {
        RouteOverLay routeOverlay = new RouteOverLay(aMap, path, this);

        routeOverlay.setTransparency(0);
        try {
            routeOverlay.setWidth(width);
        } catch (AMapNaviException e) {
            e.printStackTrace();
        }
        routeOverlay.addToMap(colors, null);
        // A later put with the same id replaces the map entry but does not remove the older
        // overlay from the map.
        overlay.put(routeId, routeOverlay);
    }
    /**
     * Both ids need entries in frameOverlays and routeOverlays, or this throws on a null overlay.
     */
    private void swapSelectedRoute(int oldId, int newId) {
        RouteOverLay frame1 = frameOverlays.get(oldId);
        RouteOverLay cur1 = routeOverlays.get(oldId);
        RouteOverLay frame2 = frameOverlays.get(newId);
        RouteOverLay cur2 = routeOverlays.get(newId);

        // All four overlays are taken off first so they can be redrawn in their new colors.
        frame1.removeFromMap();
        cur1.removeFromMap();
        frame2.removeFromMap();
        cur2.removeFromMap();

        int colorFrame[] = new int[]{
                routeFrameColor
        };
        int colorRoute[] = new int[]{routeColor};
        int colorRouteCur[] = new int[]{selectedRouteColor};

        // The old route is redrawn in the plain color and the new one in the selected color, each
        // over its frame.
        frame1.addToMap(colorFrame, null);
        cur1.addToMap(colorRoute, null);

        frame2.addToMap(colorFrame, null);
        cur2.addToMap(colorRouteCur, null);

        // The traffic overlay is re-pointed at the new route's path and redrawn.
        selectedRouteOverlay.removeFromMap();
        selectedRouteOverlay.setAMapNaviPath(cur2.getAMapNaviPath());
        selectedRouteOverlay.addToMap();
    }
}
