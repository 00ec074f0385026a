/*
 * Shows the results of a place search as numbered markers on an AMap map beside a pull-to-refresh
 * list, and starts route planning or quick navigation to the chosen place. onCreate reads the
 * keyword and search kind and calls requestPoi. A 5000 ms timer repeats that request until
 * onPoiSearched gets code 1000. Each successful page replaces poiItems and rebuilds the markers
 * and list. The selection is shared state kept in step by highlightMarker, moveCameraTo and
 * selectPoi, which are called together from hardware keys in handleExitKey, marker taps and row
 * taps. Route results arrive through NaviRouteListener, which opens ActivityNaviView on success.
 */
package com.telsano.playtour.navi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.telsano.audio.SpeakController;
import com.telsano.diag.net.NaviManager;
import com.telsano.model.NaviInfo2;
import com.telsano.model.RecognizeResult;
import com.telsano.playtour.ActivityChildBase;
import com.telsano.playtour.ActivityMain;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.R;
import com.telsano.playtour.RippleView;
import com.telsano.playtour.ToastUtil;
import com.syrozo.SDKVehicleMgr;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @Comments 地图定位 
 */
public class ActivityLocationInMap extends ActivityChildBase implements AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener {

    private MapView mapView;
    private AMap aMap; 
    private UiSettings uiSettings;
    /**
     * searchKeyword and searchType come from the intent extras on first start and from the saved
     * bundle after recreation; in requestPoi, searchType 0 selects a keyword search and any other
     * value a nearby search.
     */
    private String searchKeyword;
    private int searchType;
    private XRecyclerView poiListView;
    private LinearLayoutManager layoutManager;
    private LayoutInflater layoutInflater;
    private PoiAdapter poiAdapter;

    //POI
    private ArrayList<PoiItem> poiItems = new ArrayList<PoiItem>();

    /**
     * Holds the markers returned by the last refreshMarkers call, one per poiItems entry in the
     * same order. It stays null until the first non-empty result, so any code that indexes it
     * relies on a result having arrived.
     */
    private ArrayList<Marker> markers = null;
    private ArrayList<MarkerOptions> markerOptionsList;

    private ImageView mapImageView;       //高德地图控件截屏后的Bitmap显示
    /**
     * Index of the marker currently drawn with the selected icon and the raised z-index;
     * highlightMarker reads it to restore that marker before moving the highlight.
     */
    private int highlightIndex = 0;		//现在被高亮的地图点

    /**
     * requestPage is the page last asked for and loadedPage the page whose items are shown.
     * onPoiSearched compares the two to tell a load-more from a refresh, and copies requestPage
     * into loadedPage only when a page returns items.
     */
    private int requestPage = 0;
    private int loadedPage = 0;
    /**
     * Passed as the page size to both search calls; the marker icon arrays hold seven entries, one
     * per position on a page.
     */
    private int pageSize = 7;       //一次刷新加载的个数

    private TimerListener refreshTimer = new TimerListener();
    /**
     * Set on the first code 1000 result and never cleared in this class, so from then on
     * TimerListener stops resending requests.
     */
    private boolean searchFinished = false;   //判断是否查询结束
    private NaviLatLng naviStartPoint;
    private NaviRouteListener naviRouteListener = new NaviRouteListener();
    /**
     * Index into poiItems of the chosen row. The list paints that row differently and keys 30 and
     * 31 act on it. It is kept apart from highlightIndex, though the key, marker and row handlers
     * set both to the same value.
     */
    private int selectedIndex = 0;      //当前被选择的索引

    /**
     * Set at the start of onDestroy so that MapHandler drops screenshot retries arriving after
     * teardown.
     */
    private boolean destroyed = false;
    private MapHandler mapHandler = new MapHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first launch the search comes from the extras; after recreation the same keys are
        // read from the bundle written by onSaveInstanceState.
        if (null == savedInstanceState){
            Intent intent = getIntent();
            searchKeyword = intent.getStringExtra("ReqParamKeyString");
            searchType = intent.getIntExtra("ReqParamSearchKind", 0);
        }
        else{
            searchKeyword = savedInstanceState.getString("ReqParamKeyString");
            searchType = savedInstanceState.getInt("ReqParamSearchKind");
        }

        // 获取LayoutInflater对象
        LayoutInflater mInflater = getLayoutInflater();
        layoutInflater = LayoutInflater.from(this);

        //设置ContentVew 的资源文件
        setContentView(R.layout.activity_location_map);

        //设置标题、返回按钮事件
        Toolbar mToolbar = (Toolbar) findViewById(R.id.id_tool_bar);  //标题的文字需在setSupportActionBar之前，不然会无效  
        mToolbar.setTitle(R.string.activity_navi_locationInMap_tittle);//设置标题  
        setSupportActionBar(mToolbar);  

        // poiListView list列表初始化
        poiListView = (XRecyclerView)findViewById(R.id.rv_list);
        
        mapImageView = (ImageView) findViewById(R.id.MapView_image);
        
        //把当前View设为LinearLayoutManager,待命LinearLayoutManager到ListView上
        layoutManager = new LinearLayoutManager(this);
        // Orientation 1 is LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);
        poiListView.setLayoutManager(layoutManager);
        //把PoiAdapter赋给ListView作适配数据,待命
        poiAdapter = new PoiAdapter();
        poiListView.setAdapter(poiAdapter);
        poiListView.setHasFixedSize(true);

        poiListView.setRefreshProgressStyle(17);
        poiListView.setLoadingMoreProgressStyle(4);
        poiListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Page 0 has no earlier page, so no request is sent and refreshComplete() is called at once
                // instead.
                if (loadedPage > 0){
                    requestPage = loadedPage - 1;
                    requestPoi();
                }else {
                    poiListView.refreshComplete();
                }
            }


            @Override
            public void onLoadMore() {
                // Asks for the page after the one shown; when the result arrives, requestPage is
                // above loadedPage, so onPoiSearched ends the load-more spinner.
                requestPage = loadedPage + 1;
                requestPoi();
            }
        });


        // 获取地图上的控件，初始化amap
        mapView = (MapView) findViewById(R.id.mapview);
        //调整地图的下边距
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mapView.getLayoutParams();
        p.bottomMargin = -50;
        mapView.requestLayout();

        // 必须要实现
        mapView.onCreate(savedInstanceState); 
        // aMap is taken only after mapView.onCreate has run with the saved bundle.
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);
        uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        // Requests page 0 and arms the retry timer; the loading dialog shown next is hidden by the
        // first onPoiSearched callback, whatever its code.
        requestPoi();
		//显示等待中对话框
        showLoading(R.string.navi_Location_InMap_searching);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen; other items go to the base class.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void handleMessage2(RecognizeResult rr){
        super.handleMessage2(rr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the road-planning screen started by key 31 or a row's go-there button;
        // when it returns RESULT_OK, other activities are finished and the navigation view is
        // opened.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK){
                PlayTourApp.instance.finishOtherActivities();

                Intent temp = new Intent();
                temp.setClass(this, ActivityNaviView.class);
                startActivity(temp);
            }
        }
    }

    //截屏保存
    public void saveMapScreenshot(){
        // The image view is made visible before AMap is asked for a capture. On status 1 the
        // bitmap is shown there, the activity is saved through ToastUtil, the outcome is spoken,
        // and the image is hidden again whether the save worked or not.
        mapImageView.setVisibility(ImageView.VISIBLE);
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                //判断status code
                if (1 == status){
                    //在界面上显示截屏图片
                    mapImageView.setImageBitmap(bitmap);

                    //保存截屏
                    if (ToastUtil.saveActivityScreenshot(ActivityLocationInMap.this)){
                        // 保存成功
                        SpeakController.getInstance().speakText(ToastUtil.getStringRes(ActivityLocationInMap.this, R.string.SaveScreenOk));
                        //截屏保存后，隐藏截取下的图片

                        mapImageView.setVisibility(ImageView.GONE);
                    }else{
                        // save failed
                        SpeakController.getInstance().speakText(ToastUtil.getStringRes(ActivityLocationInMap.this, R.string.SaveScreenFailed1));
                        //保存失败时，隐藏截取下的图片
                        mapImageView.setVisibility(ImageView.GONE);
                    }
                }else{
                    // Any other status posts message 1 to mapHandler, which calls
                    // saveMapScreenshot again; capture therefore repeats until status 1 arrives or
                    // the activity is destroyed.
                    mapHandler.obtainMessage(1, null).sendToTarget();
                }
            }
        });
    }

    /**
     * 接收OBD 通知 按键消息
     */
    @Override
    protected void handleExitKey(int nKeyValue) {
        //处理默认事件
        super.handleExitKey(nKeyValue);

        // Keys are ignored while the vehicle SDK is not initialised or is shutting down.
        if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
            return;
        }

        // Keys 31 and 30 read poiItems at selectedIndex, so they do nothing while selectedIndex is
        // past the end, for example while poiItems is still empty before any result.
        if ((nKeyValue == 31 || nKeyValue == 30) && selectedIndex >= poiItems.size()) {
            return;
        }

        //路线规划
        if (nKeyValue == 31){
            Intent temp = new Intent();
            temp.setClass(this, ActivityNaviRoadPlanning.class);
            temp.putExtra("endLat", poiItems.get(selectedIndex).getLatLonPoint().getLatitude());
            temp.putExtra("endLong", poiItems.get(selectedIndex).getLatLonPoint().getLongitude());
            startActivityForResult(temp, 1001);

        }
        //快速导航
        else if (nKeyValue == 30){
            // Key 30 computes a route straight to the selected place. The route listener is
            // registered and the wait dialog updated only when calculateDriveRoute returns true;
            // otherwise a toast is shown and nothing waits for a result.
            naviStartPoint = new NaviLatLng(poiItems.get(selectedIndex).getLatLonPoint().getLatitude(), poiItems.get(selectedIndex).getLatLonPoint().getLongitude());
            boolean isGpsReady = NaviManager.getInstance().calculateDriveRoute(naviStartPoint, 13);
            if (!isGpsReady) {
                //提示用户
                ToastUtil.showToastText(getResources().getString(R.string.navi_Planning_Route_fail), 0);
            } else {
                //等待算路结果
                NaviManager.getInstance().addListener(naviRouteListener);
                //显示等待中对话框
                updateLoading(R.string.navi_Quickly_Planning_Route);
            }

        }
        else {
            //数字键及前后键
            int i = -100;

            // Keys 10 to 19 pick indexes 0 to 9 directly. For example, key 13 with three items
            // fails the test 3 < 3 and leaves i at -100, so nothing changes.
            switch(nKeyValue) {
                case 10:{
                    if (0 < poiItems.size()){
                        i=0;
                    }
                }
                break;
                case 11:{
                    if (1 < poiItems.size()){
                        i=1;
                    }
                }
                break;
                case 12:{
                    if (2 < poiItems.size()){
                        i=2;
                    }
                }
                break;
                case 13:{
                    if (3 < poiItems.size()){
                        i=3;
                    }
                }
                break;
                case 14:{
                    if (4 < poiItems.size()){
                        i=4;
                    }
                }
                break;
                case 15:{
                    if (5 < poiItems.size()){
                        i=5;
                    }
                }
                break;
                case 16:{
                    if (6 < poiItems.size()){
                        i=6;
                    }
                }
                break;
                case 17:{
                    if (7 < poiItems.size()){
                        i=7;
                    }
                }
                break;
                case 18:{
                    if (8 < poiItems.size()){
                        i=8;
                    }
                }
                break;
                case 19:{
                    if (9 < poiItems.size()){
                        i=9;
                    }
                }
                break;
                // 后
                case 26:
                case 28:{
                    if (selectedIndex > 0){
                        i = selectedIndex - 1;
                    }
                }
                break;
                //前
                case 27:
                case 29:{
                    if (selectedIndex < poiItems.size() - 1){
                        i = selectedIndex + 1;
                    }
                }
                break;

            }

            // Marker, camera and list are updated together, so highlightIndex and selectedIndex
            // both end at i.
            if ((0 <= i) && (i < poiItems.size())) {
                //高亮当前序号地图点
                highlightMarker(i);
                //更新摄影机中心
                moveCameraTo(i);
                //高亮当前序号选择项
                selectPoi(i);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Key code 4 is KeyEvent.KEYCODE_BACK; the activity finishes and the event is still
            // passed to the base class.
            case 4:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{

            // destroyed is set before the map is torn down so that a queued screenshot retry is
            // dropped. The timer is then killed and the route listener removed, and any exception
            // in these steps is ignored.
            destroyed = true;
            mapView.onDestroy();
            hideLoading();
            //停止定时器
            OLMgrCtrl.GetCtrl().killTimer(refreshTimer);
            //删除监听
            NaviManager.getInstance().removeListener(naviRouteListener);
        }catch (Exception ex){
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys as the intent extras, so onCreate reads either source the same
        // way.
        outState.putString("ReqParamKeyString",searchKeyword);
        outState.putInt("ReqParamSearchKind", searchType);
        //保存地图当前的状态
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void finish(){
        super.finish();
        // Unregisters the route listener as the screen closes; onDestroy removes it again.
        NaviManager.getInstance().removeListener(naviRouteListener);
    }

    //POISearch 回调 Function 功能定义
    @Override
    public void onPoiSearched(PoiResult result, int resultCode) {
        //列表加载更少或更多完成
        if (requestPage > loadedPage){
            //向上加载完成
            poiListView.loadMoreComplete();
        }else if (requestPage < loadedPage){
            //向下加载完成
            poiListView.refreshComplete();
        }

        // The loading dialog is hidden for every result code, errors included.
        hideLoading();

        //请求结果返回来了，会持续请求，直到间隔超时为止，所以这里要停止计时器.
        if (resultCode == 1103){
            ToastUtil.showToastResId(R.string.netTimeout,0);
            ((ActivityMain)PlayTourApp.instance.getRootActivity()).onVoiceResult(getString(R.string.netTimeout));
        }else if (resultCode == 3000){
            ToastUtil.showToastResId(R.string.error_file_outof_range,0);
            ((ActivityMain)PlayTourApp.instance.getRootActivity()).onVoiceResult(getString(R.string.error_file_outof_range));
        }else if (resultCode == 3001){
            ToastUtil.showToastResId(R.string.error_file_around_nosearch_road,0);
            ((ActivityMain)PlayTourApp.instance.getRootActivity()).onVoiceResult(getString(R.string.error_file_around_nosearch_road));
        }else if (resultCode == 3002){
            ToastUtil.showToastResId(R.string.error_file_Road_no_connected,0);
            ((ActivityMain)PlayTourApp.instance.getRootActivity()).onVoiceResult(getString(R.string.error_file_Road_no_connected));
        }else if (resultCode == 3003){
            ToastUtil.showToastResId(R.string.error_file_Road_long_road,0);
            ((ActivityMain)PlayTourApp.instance.getRootActivity()).onVoiceResult(getString(R.string.error_file_Road_long_road));
        }else if (resultCode == 1000){
            //停止定时器
            OLMgrCtrl.GetCtrl().killTimer(refreshTimer);
            //搜索完成
            searchFinished = true;

            //回调接口，检索POI结果
            ArrayList<PoiItem> newPois = result.getPois();

            //将所有的地图点进行标记
            if (newPois == null || newPois.size() == 0){
                // An empty page leaves poiItems and loadedPage unchanged. The list keeps the
                // previous page, and the next load-more asks for the same page number again.
                ToastUtil.showToastResId(R.string.NoSearchResult,0);
                ((ActivityMain)PlayTourApp.instance.getRootActivity()).onVoiceResult(getString(R.string.NoSearchResult));
            }else{
                // Each page replaces poiItems rather than adding to it, so the list and the
                // markers show one page at a time.
                poiItems = newPois;
                //将所有的标注显示出来
                refreshMarkers(0);

                //将摄影机移至第一个点
                moveCameraTo(0);

                // Builds one NaviInfo2 per item from its position, its title as endPos and its
                // area name as remark, and hands the list to the root ActivityMain through
                // onVoiceList.
                List<NaviInfo2> poiList = new ArrayList<NaviInfo2>();
                for (int i = 0; i < poiItems.size(); ++i){
                    ImageView imageView = new ImageView(this);
                    imageView.setPadding(10, 2, 10, 2);
                    if (i == 0){
                        imageView.setImageResource(R.drawable.shape_indicator_sel);
                    }else{
                        imageView.setImageResource(R.drawable.shape_indicator);
                    }
                    NaviInfo2 naviInfo2 = new NaviInfo2();
                    naviInfo2.latitude = poiItems.get(i).getLatLonPoint().getLatitude();
                    naviInfo2.longitude = poiItems.get(i).getLatLonPoint().getLongitude();
                    naviInfo2.endPos = poiItems.get(i).getTitle();
                    naviInfo2.remark = poiItems.get(i).getAdName();
                    poiList.add(naviInfo2);
                }

                ((ActivityMain)PlayTourApp.instance.getRootActivity()).onVoiceList(poiList);

                // loadedPage advances only here, after a non-empty page is shown.
                loadedPage = requestPage;
            }

            //刷新List
            if (poiItems == null){
                poiItems = new ArrayList<PoiItem>();
            }
            // The adapter is refreshed and item 0 selected on every code 1000 result, whether it
            // is empty or not.
            poiAdapter.notifyDataSetChanged();

            //设置默认选择项
            selectPoi(0);
        }else{
            // Any other code only shows a network error toast; the timer stays set, so the request
            // is sent again.
            ToastUtil.showToastResId(R.string.OLI_Ret_net_error,0);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

    }
    
    /**
     * Sends the search for requestPage and re-arms the 5000 ms timer on every call, including the
     * calls TimerListener makes. An unanswered request is therefore resent each interval until
     * searchFinished is true. Refresh and load-more also come through here.
     */
    private void requestPoi(){
        if(searchType == 0//关键字搜索
                ) {
            NaviManager.getInstance().searchPoi(searchKeyword,requestPage,pageSize,this);
        }else {
            NaviManager.getInstance().searchPoiNearby(searchKeyword,requestPage,pageSize,this);
        }
        //开启请求计时器
        OLMgrCtrl.GetCtrl().setTimer(refreshTimer, 5000);
    }

    //更新摄影机中心
    private void moveCameraTo(int index){
        // index must be a valid poiItems index; there is no bounds check.
        double latitude = poiItems.get(index).getLatLonPoint().getLatitude();
        double longitude = poiItems.get(index).getLatLonPoint().getLongitude();
        LatLng currentLatLng = new LatLng(latitude, longitude);
        CameraUpdate update = CameraUpdateFactory.changeLatLng(currentLatLng);
        // Animates toward the place and then also moves the camera there directly, so the view
        // ends centred on it.
        aMap.animateCamera(update);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
    }

    //刷新地图标记显示
    private void highlightMarker(int index){
        //高亮被选地图点
        int iconSize = ToastUtil.dipToPx(this, 40.0F);
        // Restores the previously highlighted marker to its _hl icon at z-index 1, then gives the
        // marker at index its plain icon at z-index 9 so it draws on top. For example, with
        // highlightIndex 0 and index 2, marker 0 drops to 1 and marker 2 rises to 9. Both icon
        // arrays have seven entries, so both indexes must be below 7 and within markers.
        Marker lastMarker = markers.get(highlightIndex);
        final int lastIndex = highlightIndex;
        int[] lastResIds = {
                R.drawable.b_poi_1_hl, R.drawable.b_poi_2_hl, R.drawable.b_poi_3_hl,
                R.drawable.b_poi_4_hl, R.drawable.b_poi_5_hl, R.drawable.b_poi_6_hl,
                R.drawable.b_poi_7_hl };
        Bitmap lastBitmap = ToastUtil.loadScaledBitmap(this, lastResIds[lastIndex], iconSize, iconSize);
        final BitmapDescriptor lastBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(lastBitmap);
        lastMarker.setIcon(lastBitmapDescriptor);
        lastBitmap.recycle();
        lastMarker.setZIndex(1.0f);

        Marker currentMarker = markers.get(index);
        int[] currentResIds = {
                R.drawable.b_poi_1, R.drawable.b_poi_2, R.drawable.b_poi_3,
                R.drawable.b_poi_4, R.drawable.b_poi_5, R.drawable.b_poi_6,
                R.drawable.b_poi_7};
        Bitmap currentBitmap = ToastUtil.loadScaledBitmap(this, currentResIds[index], iconSize, iconSize);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(currentBitmap);
        currentMarker.setIcon(bitmapDescriptor);
        currentBitmap.recycle();
        currentMarker.setZIndex(9.0f);

        //回收图片
        System.gc();
        //更新高亮
        highlightIndex = index;
    }

    //刷新地图标记显示
    private void refreshMarkers(int highlightIndex){
        int[] resIds = {
                R.drawable.b_poi_1, R.drawable.b_poi_2, R.drawable.b_poi_3,
                R.drawable.b_poi_4, R.drawable.b_poi_5, R.drawable.b_poi_6,
                R.drawable.b_poi_7 };

        int[] resIds2 = {
                R.drawable.b_poi_1_hl, R.drawable.b_poi_2_hl, R.drawable.b_poi_3_hl,
                R.drawable.b_poi_4_hl, R.drawable.b_poi_5_hl, R.drawable.b_poi_6_hl,
                R.drawable.b_poi_7_hl };

        //对于地图已经存在的点先进性clear操作(本地已经保存了这些点)
        int iconSize = ToastUtil.dipToPx(this, 40.0F);
        // aMap.clear removes every marker from the map before the new set is built; markers is
        // then replaced by the list addMarkers returns, in poiItems order.
        aMap.clear();
        markerOptionsList = new ArrayList<MarkerOptions>();
        for (int i=0; i < poiItems.size(); ++i){
            //获取经纬度对象
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(),poiItems.get(i).getLatLonPoint().getLongitude()));
            markerOptions.title(poiItems.get(i).getTitle());
            // In this class the plain b_poi icons mark the selected place and the _hl icons mark
            // the others, the same pairing that highlightMarker uses.
            if (i == highlightIndex){
                Bitmap bitmap = ToastUtil.loadScaledBitmap(this,resIds[i],iconSize,iconSize);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                bitmap.recycle();
            }else{
                Bitmap bitmap = ToastUtil.loadScaledBitmap(this,resIds2[i],iconSize,iconSize);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                bitmap.recycle();
            }
            markerOptionsList.add(markerOptions);
        }

        markers = aMap.addMarkers(markerOptionsList, false);
        // Zoom is reset to level 15 on every rebuild.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        int i = 0;
        // Marker 0 is raised to z-index 9 and the rest set to 1, whatever highlightIndex is
        // passed. With highlightIndex 2, marker 2 gets the selected icon but stays at 1 until
        // highlightMarker runs.
        for (Marker currentMarker : markers){
            if (i == 0){
                currentMarker.setZIndex(9.0f);
            }else {
                currentMarker.setZIndex(1.0f);
            }
            ++i;
        }

        //记录新的高亮点，旧索引可能超出新的标记列表
        this.highlightIndex = highlightIndex;

        //回收图片
        System.gc();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.hideInfoWindow();

        for(int i=0; i < poiItems.size(); ++i){
            // The tapped marker is matched by title against poiItems. The first place with that
            // title wins, so two places sharing a title both resolve to the earlier index.
            if (marker.getTitle().equals(poiItems.get(i).getTitle())){
                //高亮被选地图点
                highlightMarker(i);

                //更新摄影机中心
                moveCameraTo(i);

                //设置选择项
                selectPoi(i);
                break;
            }
        }

        // Returning false leaves the tap unconsumed, so the map's own marker handling still runs.
        return false;
    }

    //设置选中POI项
    public void selectPoi(int index){
        // notifyDataSetChanged makes every row rerun getItemViewType against the new
        // selectedIndex.
        selectedIndex = index;

        //刷新listview
        poiAdapter.notifyDataSetChanged();
        // List positions are one more than poiItems indexes; the holder code subtracts one from
        // getPosition() to map back.
        poiListView.scrollToPosition(index + 1);
    }

    /**
     * Feeds poiItems into the list, binding each row position directly to a poiItems index; the
     * row whose position equals selectedIndex gets view type 0.
     */
    class PoiAdapter extends RecyclerView.Adapter {
    	@Override
    	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    		bindPoiHolder((PoiViewHolder) holder, position);
    	}

    	@Override
    	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    		return createPoiHolder(parent, viewType);
    	}
    	public PoiViewHolder createPoiHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_loc_in_map, parent, false);
            PoiViewHolder holder = new PoiViewHolder(view);
            return holder;
        }
        public void bindPoiHolder(PoiViewHolder holder, int position) {
            // Titles are numbered from 1, so position 0 shows "1." in front of its title.
            holder.titleView.setText((position + 1) + "." + poiItems.get(position).getTitle());
            holder.addressView.setText(poiItems.get(position).getSnippet());
            // The distance from the search centre in kilometres; a keyword search has no centre (-1).
            int distance = poiItems.get(position).getDistance();
            // Worked example: getDistance 1250 gives 1250 / 100.0 = 12.5, which rounds to 13, then
            // 13 / 10.0 = 1.3, shown as 1.3 followed by the kilometre string.
            holder.distanceView.setText(distance < 0 ? "" : Math.round(distance / 100.0) / 10.0 + getResources().getString(R.string.navi_Location_InMap_kilometre));

            //被选择的项目设置背景色
            if (getItemViewType(position) == 0)
            {
              holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.roadblackgray));
            }

        }
        
        //获取显示布局类型
        @Override
        public int getItemViewType(int position) {
            if (position == selectedIndex)
            	return 0;
            else
                return 1;
        }
        
        @Override
        public int getItemCount() {
			return poiItems.size();
		}
    	
    }
    
    // 定义ViewHolder  PoiViewHolder
    class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        TextView distanceView;
        TextView addressView;
        RippleView goThereButton;
        RippleView naviButton;
        LinearLayout itemLayout;
        
        public PoiViewHolder(View itemView) {
        	super(itemView);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.item);
            titleView = (TextView) itemView.findViewById(R.id.tv_locpoi_tittle);
            distanceView = (TextView) itemView.findViewById(R.id.tv_locpoi_distance);
            addressView = (TextView) itemView.findViewById(R.id.tv_locpoi_address);
            goThereButton = (RippleView) itemView.findViewById(R.id.ry_locpoi_gothere);
            naviButton = (RippleView)itemView.findViewById(R.id.ry_locpoi_navi);

            //行事件
            itemView.setOnClickListener(this);

            //鼠标单击后事件处理
            goThereButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //显示路线规划
                    Intent temp = new Intent();
                    temp.setClass(ActivityLocationInMap.this, ActivityNaviRoadPlanning.class);
                    temp.putExtra("endLat", poiItems.get(getPosition() - 1).getLatLonPoint().getLatitude());
                    temp.putExtra("endLong", poiItems.get(getPosition() - 1).getLatLonPoint().getLongitude());
                    startActivityForResult(temp, 1001);
                }
            });
            //快速导航
            naviButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same quick-navigation flow as key 30, but for this row's place instead of
                    // selectedIndex.
                    naviStartPoint = new NaviLatLng(poiItems.get(getPosition() - 1).getLatLonPoint().getLatitude(), poiItems.get(getPosition() - 1).getLatLonPoint().getLongitude());
                    boolean isGpsReady = NaviManager.getInstance().calculateDriveRoute(naviStartPoint, 13);
                    if (!isGpsReady) {
                        //提示用户
                        ToastUtil.showToastText(getResources().getString(R.string.navi_Planning_Route_fail),0);
                    } else {
                        //等待算路结果
                        NaviManager.getInstance().addListener(naviRouteListener);
                        //显示等待中对话框
                        updateLoading(R.string.navi_Quickly_Planning_Route);
                    }
                }
            });
        }

        //行事件
        @Override
        public void onClick(View view) {
            //设置选择项
            selectPoi(getPosition() - 1);
            //刷新地图标记
            refreshMarkers(getPosition() - 1);
            //更新地图标记
            highlightMarker(getPosition()-1);
            // Worked example for a row at position 3: index 2 is selected, refreshMarkers(2)
            // rebuilds the markers and sets highlightIndex to 2, highlightMarker(2) restores and
            // then re-raises that same marker to z-index 9, and the camera moves to it.
            moveCameraTo(getPosition() - 1);
        }
    }
    
    //快速导航路径计算回调
    class NaviRouteListener extends NaviManager.NaviListenerAdapter {

        /**
         * On a single or multiple route success the dialog is hidden, other activities are
         * finished, ActivityNaviView is opened and the listener unregisters itself. On failure it
         * shows a toast and unregisters, so each registration serves one calculation.
         */
        @Override
        public void onCalculateRouteSuccess() {
            hideLoading();
            PlayTourApp.instance.finishOtherActivities();

            Intent intent = new Intent();
            intent.setClass(ActivityLocationInMap.this, ActivityNaviView.class);
            startActivity(intent);

            NaviManager.getInstance().removeListener(this);
        }

        @Override
        public void onCalculateMultipleRoutesSuccess(int[] routeIds) {
            super.onCalculateMultipleRoutesSuccess(routeIds);
            hideLoading();
            PlayTourApp.instance.finishOtherActivities();

            Intent intent = new Intent();
            intent.setClass(ActivityLocationInMap.this, ActivityNaviView.class);
            startActivity(intent);

            NaviManager.getInstance().removeListener(this);
        }

        @Override
        public void onCalculateRouteFailure(int errorInfo) {
            //计算路径失败，提示用户
            hideLoading();
            ToastUtil.showToastText(getResources().getString(R.string.navi_calc_route_failed), 0);
            NaviManager.getInstance().removeListener(this);
        }
    }

    class TimerListener implements OLMgrCtrl.ITimerListner
    {

        @Override
        public void onTimer() {
            // Each tick resends the current page request unless a code 1000 result has arrived;
            // requestPoi arms the timer again.
            if (!searchFinished){
                requestPoi();
            }
        }
    }

    /**
     * Static and holding only a WeakReference to the activity, so queued messages do not keep a
     * closed activity reachable. Messages are dropped once the activity is collected or destroyed,
     * and only what 1 is handled.
     */
    static class MapHandler extends Handler {
        WeakReference<ActivityLocationInMap> activityRef;

        MapHandler(ActivityLocationInMap activity) {
            activityRef = new WeakReference<ActivityLocationInMap>(activity);
            return;
        }

        @Override
        public void handleMessage(Message msg) {
            final ActivityLocationInMap thisObj = activityRef.get();
            if ((thisObj == null) || (thisObj.destroyed)) {
                return;
            }

            switch (msg.what) {
                case 1:
                    thisObj.saveMapScreenshot();
                    break;
            }
        }
    }
}
