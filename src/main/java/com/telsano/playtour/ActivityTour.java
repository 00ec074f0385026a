/*
 * Shows one recorded tour, or several tours merged into a synthesis, as a map header with the
 * track, colour bands, key points and a legend, above a list of chart cards. onCreate takes the
 * tour sample from the saved state or the intent, or searches the server for this week's tours.
 * loadTourData then opens the tour in the data manager directly, or downloads it first and
 * continues in OnSearchFinished. LoadInfoThread loads track points and key points and builds four
 * chart styles off the UI thread, then LoadResultHandler refreshes the map and fills the adapter
 * on the main thread. The build methods leave text fields and legendCache entries behind, and the
 * holders read them when they bind, so a build must run before the matching bind. Sharing captures
 * the map, draws the header and each card into one bitmap in ShareBitmapTask, saves it as a PNG
 * and hands its path to a send intent.
 */
package com.telsano.playtour;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.telsano.audio.SpeakController;
import com.telsano.diag.net.BitmapCache;
import com.telsano.diag.net.VehicleManager;
import com.telsano.playtour.chartstyle.ChartStyle;
import com.telsano.playtour.chartstyle.LineChartStyle;
import com.telsano.playtour.chartstyle.PieChartStyle;
import com.syrozo.SDKVehicleMgr;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLGeoImportantPoi;
import com.syrozo.obd_logic_frame.OLGeoWeightSection;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorItem;
import com.syrozo.obd_logic_frame.OLMonitorItemPartitionParam;
import com.syrozo.obd_logic_frame.OLMonitorItemValue;
import com.syrozo.obd_logic_frame.OLMonitorValue;
import com.syrozo.obd_logic_frame.OLMonitorValueSample;
import com.syrozo.obd_logic_frame.OLMonitorValueSamples;
import com.syrozo.obd_logic_frame.OLShapePoints;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_dr.OLMgrDR;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements IOLSearchDelegate so that it can be passed as the delegate of a tour download; the
 * manager reports the result through OnSearchFinished.
 */
public class ActivityTour extends ActivityChildBase implements IOLSearchDelegate {
    private final String logTag = "ActivityTour";

    private String selectedItemTitle; // 当前选中的项名称
    private OLMonitorItem selectedItem; // 当前选择项
    /**
     * Filled by LoadInfoThread from tourData. refreshView draws these points only while item 1052
     * is the current item.
     */
    private OLGeoImportantPoi[] importantPois; // 行程中的重点信息点

    /**
     * Kept because MapPanel is built later in onCreate and passes this bundle to MapView.onCreate.
     */
    private Bundle savedState;
	private RecyclerViewHeader header;
	private RecyclerView recyclerView;
    /**
     * Public so that ShareBitmapTask can create and bind holders off screen through the same
     * adapter the list uses.
     */
    public TourAdapter adapter;

    /**
     * Either a single tour or a synthesis of several tours (isSynthesis). Nearly every manager
     * call in this activity picks its single or plural form from this flag.
     */
    private OLTourSample tourSample;
    /**
     * Written by LoadInfoThread and null until the load ends. refreshView and
     * SpeedChartHolder.bindData return early while it is null.
     */
    private TourData tourData;

    private MapPanel mapPanel;

    /**
     * Both geocode listeners are created only on the server-search path in onCreate, which is the
     * only path that calls reverseGeocodeAt.
     */
    private OriginGeocodeListener beginGeocoder;
    private DestGeocodeListener endGeocoder;

    /**
     * Created while the activity object is constructed, which happens on the main thread, so its
     * messages are handled on the main looper even when they are sent from LoadInfoThread.
     */
    private LoadResultHandler loadHandler = new LoadResultHandler(this);

    /**
     * Set by releaseResources. The worker thread, both handlers and the geocode listeners check it
     * so they stop touching views after destroy has begun.
     */
    private boolean isFinished = false;

    /**
     * Registered with both managers in onCreate and removed in releaseResources.
     */
    private TourEventListener eventListener = new TourEventListener();

    private Date beginTime = null;
    private Date endTime = null;
    /**
     * Counts are kept as strings because DrivingHolder picks the text size from the number of
     * characters.
     */
    private String urgentAcceCntText = "";
    private String urgentDeceCntText = "";

    // 章节式统计
    private ArrayList<ChartStyle> statChartItems = new ArrayList<ChartStyle>();
    /**
     * Overwritten each time buildSpeedBarData or buildSpeedLineData runs for the current item.
     */
    private OLMonitorValueSamples speedSamples = null;

    /**
     * Keys 1, 2 and 3 hold the legends for the range pie, time pie and fuel pie. They are written
     * by the build methods and read by PieChartHolder.bindItem with the same numbers.
     */
    private HashMap<Integer, LegendData> legendCache = new HashMap<Integer, LegendData>();

    /**
     * Back first closes this controller's floating menu when it is open (see onKeyDown).
     */
    private FloatingMenuController backPressManager = new FloatingMenuController();

    /**
     * Start and end addresses come from the intent or the saved state, or from reverse geocoding,
     * with a fixed fallback text when geocoding fails. Both are saved in onSaveInstanceState.
     */
    private String beginAddr = "";
    private String endAddr = "";

    /**
     * The text fields from here down are produced by the build methods and read only by
     * PieChartHolder.bindItem.
     */
    private String speedDescText = "";
    private String speedOftenText = "";
    private String timeDescText = "";
    private String timeRangeText = "";
    private String oilDescText = "";
    private String oilPriceText = "";
    private String oilOftenText = "";

    /**
     * Slice colours indexed by partition. refreshView sets entries 0 to 5 from the partition
     * count, and buildSpeedBarData reads whatever values are present when it runs. The speed pie
     * is rebuilt on every bind, so after a refresh it uses the latest colours.
     */
    private int[] trackColors = new int[7];
    /**
     * Request code for the item selection screen, matched in onActivityResult.
     */
    private final int requestSelectItem = 1200;
    /**
     * Non-null only while the selected item has valueMVK 1. findEnumString looks labels up in it.
     */
    private OLMonitorItemValue[] itemEnumValues = null;
    /**
     * lastItemId and currentItemId both start at item 1052 and change together when another item
     * is picked.
     */
    private int lastItemId = 1052; // 上次选择的item
    private int currentItemId = 1052;
    /**
     * itemIds and itemTitles are parallel arrays filled by loadMonitorItems. The index returned by
     * the selection screen points into both.
     */
    private int[] itemIds = null;
    private String[] itemTitles = null;

    /**
     * Used to retry a failed save screenshot through the main thread.
     */
    private ShareHandler shareHandler = new ShareHandler(this);
    private Typeface typeface;

    /**
     * Custom view types, kept apart from 0, 1 and 2, the small numbers onCreateViewHolder also
     * handles for stored chart styles.
     */
    public final int viewTypeBarChart = 1001;
    public final int viewTypeDriving = 1002;
    public final int viewTypeSpeedChart = 1003;
    public final int viewTypeSpeedPie = 1004;
    public final int viewTypeTitle = 1005;

    protected boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(logTag, "oncreat()");
        // Store instance variable
        savedState = savedInstanceState;

		// Listeners are registered before any load starts, so an OnTourResume event can close this
		// screen at any point.
		SDKVehicleMgr.AddListener(eventListener);
		OLMgrCtrl.GetCtrl().AddListener(eventListener);

        enableDefaultBehavior = false;

        setContentView(R.layout.activity_tour);
		// Set up the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
		toolbar.setTitle(R.string.activity_tour_title);
		setSupportActionBar(toolbar);

        // The panel wraps the header view before the header is attached to the list. savedState is
        // already set, and tourData is still null, so no track is drawn yet.
        mapPanel = new MapPanel(findViewById(R.id.header));

        header = (RecyclerViewHeader) findViewById(R.id.header);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        header.attachTo(recyclerView, true);

        // The adapter reports zero items until LoadResultHandler appends the chart styles.
        adapter = new TourAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        backPressManager.setup(this);

		// Typeface applied by DrivingHolder to the two count texts.
		typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/GBK.TTF");
        // On restore these fields are read back and the saved tour is loaded again.
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState. If no tour was saved,
            // nothing is loaded.
            tourSample = (OLTourSample) savedInstanceState.getParcelable("ReqParamTourInfo");
            beginAddr = savedInstanceState.getString("ReqParamTourBeginAddr");
            endAddr = savedInstanceState.getString("ReqParamTourEndAddr");
            if (tourSample != null) {
                // Counts become strings so that their length can drive the text size.
                urgentAcceCntText = tourSample.urgentAcceCnt + "";
                urgentDeceCntText = tourSample.urgentDeceCnt + "";

                beginTime = tourSample.beginTime;
                endTime = tourSample.endTime;
                loadTourData();
            }
        } else {
            // Fresh start: the caller may pass a tour and its addresses.
            Intent intent = getIntent();
            tourSample = intent.getParcelableExtra("ReqParamTourInfo");
            beginAddr = intent.getStringExtra("ReqParamTourBeginAddr");
            endAddr = intent.getStringExtra("ReqParamTourEndAddr");
            // With no tour given, this week's tours are searched on the server. Only this path
            // creates the geocoders, since only it resolves addresses itself.
            if (tourSample == null) {
                beginGeocoder = new OriginGeocodeListener();
                endGeocoder = new DestGeocodeListener();
                // 初始化默认的查询时间段（从本周一开始）
                initDefaultDates();
                // 从服务器下载行程
                loadTourFromServer();
            } else {
                // 显示首页的加速和减速次数
                urgentAcceCntText = tourSample.urgentAcceCnt + "";
                // A tour passed in already carries its counts and times, so loading can start
                // right away.
                urgentDeceCntText = tourSample.urgentDeceCnt + "";

                beginTime = tourSample.beginTime;
                endTime = tourSample.endTime;
                // 加载行程数据
                loadTourData();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestSelectItem && resultCode == RESULT_OK) {
            // The returned index points into itemIds; 0 is used when the extra is absent.
            int idx = data.getIntExtra("ReturnIdxKey", 0);
            // Only a different item triggers work. After selectMonitorItem updates the title, item
            // and enum values, positions 0 to 2 are rebound, and the speed chart and speed pie
            // rebuild their data for the new item on bind. The map is then redrawn with the new
            // item's colour bands.
            if (itemIds[idx] != lastItemId) {
                lastItemId = itemIds[idx];
                currentItemId = lastItemId;
                // 改变了选项
                selectMonitorItem();
                // 更新界面
				adapter.notifyItemChanged(0);
				adapter.notifyItemChanged(1);
				adapter.notifyItemChanged(2);
                mapPanel.refreshView();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tour and addresses stored here are read back by onCreate under the same keys.
        outState.putParcelable("ReqParamVehicleUuid", OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle());
        outState.putParcelable("ReqParamTourInfo", tourSample);
        outState.putString("ReqParamTourBeginAddr", beginAddr);
        outState.putString("ReqParamTourEndAddr", endAddr);

        if (mapPanel != null) {
            // Lets MapView keep its own state in the same bundle.
            mapPanel.saveMapState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
		// Keeps the screen on while this page is visible when the user setting asks for it.
		if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mapPanel != null) {
            mapPanel.resumeMap();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapPanel != null) {
            mapPanel.pauseMap();
        }
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed first, because releaseResources then drops the reference to
        // mapPanel.
        if (mapPanel != null) {
            mapPanel.destroyMap();
        }

        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only the first press of Back (repeat count 0) is handled here. An open floating menu is
        // closed instead of leaving the page; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (backPressManager.fabMenu.isOpened()) {
                backPressManager.fabMenu.close(true);
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_tour_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_share) {
            // Sharing needs all four chart styles that LoadInfoThread builds. Any other count
            // means the data is not loaded yet, so a toast is shown instead.
            if(statChartItems!=null && statChartItems.size()!=4){
                ToastUtil.showToastResId(R.string.TourNoDeta,Toast.LENGTH_SHORT);
            }else{
                // The loading text is later replaced by the percentage ticker of ShareBitmapTask.
                showLoading("Loading......");
                shareTour();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Starts sharing with a map capture. The map image is placed in an ImageView over the map so
     * that drawing the header view includes it, and then the bitmap task runs.
     */
    public void shareTour() {
        mapPanel.map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap){}
            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
                // Status 1 is treated as success; any other status asks for a new capture, so the
                // request repeats until one succeeds.
                if (i == 1) { // 高德地图截屏成功
                    mapPanel.screenshotView.setImageBitmap(bitmap);
                    mapPanel.screenshotView.setVisibility(View.VISIBLE);
                    // Runs on the callback's thread. onPreExecute of the task needs the list and
                    // header already laid out.
                    new ShareBitmapTask(ActivityTour.this).execute(new Void[0]);
                } else { // 高德地图截屏失败
                    shareTour();
                }
            }
        });
    }

    /**
     * Each branch first ends any earlier download. It then tries to open the tour(s) from data
     * already present (BeginRelTour/BeginRelTours). On success the worker thread starts right
     * away. Otherwise a download starts with this activity as delegate, and OnSearchFinished
     * resumes the flow later. If both fail, a toast is shown and loading is hidden.
     */
    public void loadTourData() {
        if (tourSample.isSynthesis()) {
            OLMgrCtrl.GetCtrl().mMgrDR.EndDownloadTours();
            // The synthesis form takes the tour ids as an array from tourSample.ListToArray().
            if (OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTours(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.ListToArray()) == true) {
                Log.v("ActivityTour", "relTour() BeginRelTour");
                showLoading("正在加载数据……");
                new LoadInfoThread(this).start();
            } else if (OLMgrCtrl.GetCtrl().mMgrDR.BeginDownloadTours(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.ListToArray(), tourSample.ListToArray().length, this) != -1) {
                showLoading("正在加载数据……");
                Log.v("ActivityTour", "relTour() BeginDownloadTour");
            } else {
                ToastUtil.showToastResId(R.string.OLI_download_failed, Toast.LENGTH_LONG);
                hideLoading();
            }
        } else {
            // Single tour: the same three-way choice, keyed by tourSample.tourId.
            OLMgrCtrl.GetCtrl().mMgrDR.EndDownloadTour();
            if (OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTour(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.tourId) == true) {
                Log.v("ActivityTour", "relTour() BeginRelTour");
                showLoading("正在加载数据……");
                new LoadInfoThread(this).start();
            } else if (OLMgrCtrl.GetCtrl().mMgrDR.BeginDownloadTour(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.tourId, this) == true) {
                showLoading("正在加载数据……");
                Log.v("ActivityTour", "relTour() BeginDownloadTour");
            } else {
                ToastUtil.showToastResId(R.string.OLI_download_failed, Toast.LENGTH_LONG);
                hideLoading();
            }
        }
    }

    /**
     * Ends whatever tour session matches the tour kind, so it must run while tourSample is still
     * set. isFinished is raised before the listeners are removed and before pending messages are
     * dropped, so callbacks already on their way return early.
     */
    private void releaseResources() {
        if(tourSample != null && tourSample.isSynthesis()) {
            OLMgrCtrl.GetCtrl().mMgrDR.EndRelTours();
            OLMgrCtrl.GetCtrl().mMgrDR.EndDownloadTours();
        }else if (tourSample != null) {
            OLMgrCtrl.GetCtrl().mMgrDR.EndRelTour();
            OLMgrCtrl.GetCtrl().mMgrDR.EndDownloadTour();
        }

        isFinished = true;

		OLMgrCtrl.GetCtrl().RemoveListener(eventListener);
		SDKVehicleMgr.RemoveListener(eventListener);
        // Drops a styles message that has not been delivered yet, so no list update lands after
        // teardown.
        loadHandler.removeCallbacksAndMessages(null);

        // Fields are cleared so the activity no longer holds tour data, views or listeners.
        tourSample = null;
        tourData = null;
        speedSamples = null;

        recyclerView = null;
        loadHandler = null;
        tourData = null;

        endTime = null;
        beginTime = null;
        statChartItems = null;

        itemTitles = null;
        itemIds = null;
        selectedItem = null;
        itemEnumValues = null;
        importantPois = null;
        adapter = null;
        mapPanel = null;
        header = null;
        eventListener = null;

        // The floating menu controller gets its own release before being cleared.
        backPressManager.release();
        backPressManager = null;
    }

    /**
     * Result of LoadInfoThread. trackPoints is used for a single tour. segmentPoints holds one
     * entry per tour in a synthesis, in the order of mOLUuidLists.
     */
    static class TourData {
        OLShapePoints trackPoints;
        OLShapePoints[] segmentPoints;
        OLGeoImportantPoi[] importantPois;
    }

    /**
     * Static, with only a weak reference, so a queued message does not keep a closed activity
     * alive. It does nothing once the activity is gone or finished.
     */
    static class LoadResultHandler extends Handler {
        WeakReference<ActivityTour> activityRef;

        LoadResultHandler(ActivityTour activity) {
            super();
            activityRef = new WeakReference<ActivityTour>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityTour activity = activityRef.get();
            if (activity != null && activity.isFinished == false) {
                switch (msg.what) {
                    // Message 0 carries the ArrayList of chart styles in obj. The map is refreshed
                    // first, then the styles are appended and the whole list is rebound. The item
                    // count goes from 0 to size plus one.
                    case 0: // 加载数据完毕
                        Log.i("DRTour", "message.what");
                        activity.hideLoading();
                        activity.mapPanel.refreshView();
                        activity.statChartItems.addAll((ArrayList<ChartStyle>) msg.obj);
                        activity.adapter.notifyDataSetChanged();
                        break;
                }
            }
        }

    }

    /**
     * Of the tour events, only OnTourResume acts: it closes this page. The other callbacks are
     * empty overrides.
     */
    class TourEventListener extends VehicleManager.DefaultVehicleListener {
        @Override
        public void OnTourBegined() {
        }

        @Override
        public void OnTourPause(OLTourSample tour) {
        }

        @Override
        public void OnTourResume() {
            ActivityTour.this.finish();
        }

        @Override
        public void OnTourFinished(OLTourSample tour) {
        }
    }

    /**
     * Worker that loads the track, the key points and the four chart styles off the UI thread. It
     * reads and writes fields of the enclosing activity directly, and hands its result over only
     * through loadHandler.
     */
    class LoadInfoThread extends Thread {
        WeakReference<ActivityTour> activityRef;

        LoadInfoThread(ActivityTour activity) {
            super();
            activityRef = new WeakReference<ActivityTour>(activity);
        }

        @Override
        public void run() {
            super.run();
            Log.i(logTag, "LoadInfoThread run");
            // Gives this worker a Looper, since creating a Handler on a thread without one throws.
            Looper.prepare();
            TourData tourData = new TourData();

            // Any exception while reading track points is swallowed, which leaves trackPoints or
            // segmentPoints null.
            try {// 加载轨迹点
                if (tourSample.isSynthesis()) {
                    for (int i = 0; i < tourSample.mOLUuidLists.size(); i++) {
                        OLUuid tourId = tourSample.mOLUuidLists.get(i);
                        OLShapePoints tmpOLShapePoints = OLMgrCtrl.GetCtrl().mMgrDR.GetTrackShapePointsInRelTours(tourId);

                        // The segment array is created once, sized to the tour list, so index i
                        // always matches the i-th tour id.
                        if (tourData.segmentPoints == null) {
                            tourData.segmentPoints = new OLShapePoints[tourSample.mOLUuidLists.size()];
                        }

                        tourData.segmentPoints[i] = tmpOLShapePoints;
                    }

                } else {
                    OLShapePoints trackPoints = OLMgrCtrl.GetCtrl().mMgrDR.GetTrackShapePointsInRelTour();
                    tourData.trackPoints = trackPoints;
                }
            } catch (Exception e) {
            }

            // Checked after each slow step, so the thread stops early once the page is being
            // destroyed.
            if (isFinished) {
                return;
            }

            // 加载默认选中项重点信息点
            OLMonitorItemPartitionParam partitionParam = new OLMonitorItemPartitionParam();
            // Partition used for the key-point query: both ends are flagged limitless, neither end
            // is open, and both bounds are integer values of 0.
            partitionParam.isLimitlessMin = true;
            partitionParam.isLimitlessMax = true;
            partitionParam.isMaxOpenSection = false;
            partitionParam.isMinOpenSection = false;
            partitionParam.minValue = new OLMonitorValue();
            partitionParam.minValue.mvk = 0;
            partitionParam.minValue.nValue = 0;
            partitionParam.maxValue = new OLMonitorValue();
            partitionParam.maxValue.mvk = 0;
            partitionParam.maxValue.nValue = 0;

            // 拼接几段轨迹上的 重点信息点
            if (tourSample.isSynthesis()) {
                for (int i = 0; i < tourSample.mOLUuidLists.size(); i++) {
                    OLUuid tourId = tourSample.mOLUuidLists.get(i);
                    // Each tour's key points for item 1052 are queried separately and appended in
                    // tour order.
                    OLGeoImportantPoi[] segmentImportantPois = OLMgrCtrl.GetCtrl().mMgrDR.ToursGetTrackMatchImportPoisByItemId(1052, partitionParam, tourId);

                    if (tourData.importantPois != null) {
                        // The array grows by copying. For example, 3 points so far plus 2 from
                        // this segment give a new array of 5, with the segment's points at indexes
                        // 3 and 4.
                        int newPoisLength = tourData.importantPois.length + segmentImportantPois.length;
                        OLGeoImportantPoi[] newImportantPois = new OLGeoImportantPoi[newPoisLength];

                        int oldPoisLenght = tourData.importantPois.length;
                        for (int j = 0; j < tourData.importantPois.length; j++) {
                            newImportantPois[j] = tourData.importantPois[j];
                        }

                        for (int m = oldPoisLenght; m < newImportantPois.length; m++) {
                            newImportantPois[m] = segmentImportantPois[m - oldPoisLenght];
                        }

                        tourData.importantPois = newImportantPois;

                    } else
                        tourData.importantPois = segmentImportantPois;
                }

            } else {
                // A single tour makes one query against the tour already opened.
                tourData.importantPois = OLMgrCtrl.GetCtrl().mMgrDR.GetTrackMatchImportPoisByItemId(1052, partitionParam);
            }

            if (isFinished) {
                return;
            }

            // Published before the message is sent. The main thread reads tourData only after the
            // handler has run, in refreshView.
            ActivityTour.this.tourData = tourData;
            importantPois = tourData.importantPois;


            if (isFinished)
                return;
            // Collected here and added to statChartItems on the main thread by loadHandler.
            ArrayList<ChartStyle> styles = new ArrayList<ChartStyle>();
            // Collected here and appended on the main thread by the handler.
            try{
                // loadMonitorItems must come first, because selectMonitorItem searches itemIds.
                // selectMonitorItem sets selectedItem, whose unit the range pie uses in its
                // labels.
                ActivityTour.this.loadMonitorItems(); // 加载项目
                ActivityTour.this.selectMonitorItem();

                // The order is fixed: line chart, range pie, time pie, fuel pie. The index in
                // statChartItems is the adapter position, and PieChartHolder.bindItem treats
                // positions 2 and 3 as the time and fuel cards.
                for(int type=0;type<4;type++){
                    ChartStyle style = null;
                    switch (type){
                        case 0:
                            style = new LineChartStyle(buildSpeedLineData(),ActivityTour.this);
                            styles.add(style);
                            break;
                        case 1:
                            style = new PieChartStyle(buildSpeedBarData(),ActivityTour.this);
                            styles.add(style);
                            break;
                        case 2:
                            style = new PieChartStyle(buildTimeBarData(), ActivityTour.this);
                            styles.add(style);
                            break;
                        case 3:
                            style = new PieChartStyle(buildOilBarData(), ActivityTour.this);
                            styles.add(style);
                            break;
                    }
                }
            }catch (Exception e){
                // An exception here discards every style and sends no message, so the list stays
                // empty.
                e.printStackTrace();
                return;
            }


            // Read once into a local, because releaseResources on the main thread may set the
            // field to null at any time.
            LoadResultHandler handler = loadHandler;
            if (handler == null)
                return;
            Message msg = handler.obtainMessage(0, null);
            msg.obj = styles;
            msg.sendToTarget();
        }
    }

    /**
     * Collects only the items the opened tour supports, skipping any item whose lookup throws. The
     * results go into the parallel arrays itemTitles and itemIds, which are empty when nothing
     * qualifies.
     */
    private void loadMonitorItems() { // 取得项目id
        ArrayList<OLMonitorItem> tmpItems = new ArrayList<OLMonitorItem>();
        OLMgrDR mgrDr = OLMgrCtrl.GetCtrl().mMgrDR;
        int cnt = mgrDr.GetMonitorItemCnt();

        for (int i = 0; i < cnt; i++) {
            try {
                OLMonitorItem curItem = mgrDr.GetMonitorItemByIdx(i);
                if (!mgrDr.IsSupportItemInRelTour(curItem.itemId))
                    continue;

                tmpItems.add(curItem);
            } catch (Exception e) {
                continue;
            }
        }

        // The arrays are replaced, never appended to, so calling this again resets the list.
        int tmpCnt = tmpItems.size();
        itemTitles = new String[tmpCnt];
        itemIds = new int[tmpCnt];
        for (int i = 0; i < tmpCnt; i++) {
            OLMonitorItem curItem = tmpItems.get(i);
            itemTitles[i] = curItem.title;
            itemIds[i] = curItem.itemId;
        }
    }

    /**
     * Sets beginTime to Monday 00:00 of the current week in local time, and endTime to defaultSlot
     * days later minus 10 ms.
     */
    private void initDefaultDates() {
        Date now = new Date(); // 当前时间
        // Midnight of today, rebuilt from the year, month and day fields.
        Date today = new Date(now.getYear(), now.getMonth(), now.getDate(), 0, 0, 0); // 当前零点时间
        long todayOffset = now.getTime() - today.getTime(); // 距离当前零点的毫秒数

        long weeksBegin = 0;
        // Date.getDay counts Sunday as 0. Sunday maps to 6 days back and the other days to day
        // minus 1. For example, Wednesday (3) at 15:30 goes back 2 days and 15.5 hours, which
        // lands on Monday 00:00.
        long dayOfWeek = now.getDay(); // 星期（0为周天）
        if (dayOfWeek == 0)
            dayOfWeek = 6;
        else
            dayOfWeek = (int) (dayOfWeek - 1);

        // 本周一零点
        weeksBegin = now.getTime() - (24 * 3600 * 1000 * dayOfWeek) - todayOffset;
        // The subtracted term is multiplied by 0, so beginTime is exactly Monday midnight.
        beginTime = new Date(weeksBegin - 0 * (86400 * 1000 * VehicleManager.getInstance().defaultSlot));
        // For example, with defaultSlot 7 the range ends on Sunday at 23:59:59.990.
        endTime = new Date(beginTime.getTime() + (long) (VehicleManager.getInstance().defaultSlot) * 86400 * 1000 - 10);
    }

    /**
     * Users who are not logged in only get a toast. Otherwise the search fills a new tour sample
     * directly, and on success its times and counts replace the defaults, both ends are reverse
     * geocoded, and the tour is loaded.
     */
    private void loadTourFromServer() {
        if (OLMgrCtrl.GetCtrl().IsLogined() == false) {
            ToastUtil.showToastResId(R.string.NoOperator_DemoUser, Toast.LENGTH_LONG);
        } else {
            tourSample = new OLTourSample();
            // The sample is cleared before the search fills it.
            tourSample.Clear();
            if (OLMgrCtrl.GetCtrl().mMgrDR.GetSearchTours(
                    OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample)) {
                showLoading("正在加载数据……");

                // 显示首页的加速和减速次数
                urgentAcceCntText = tourSample.urgentAcceCnt + "";
                urgentDeceCntText = tourSample.urgentDeceCnt + "";

                beginTime = tourSample.beginTime;
                endTime = tourSample.endTime;

                // Positions are stored as integers scaled by 100000, with y passed as latitude and
                // x as longitude; for example, y 3123456 becomes 31.23456. The answers arrive
                // later in the two geocode listeners.
                VehicleManager.getInstance().reverseGeocodeAt(tourSample.beginPos.y / 100000.0, tourSample.beginPos.x / 100000.0, beginGeocoder);
                VehicleManager.getInstance().reverseGeocodeAt(tourSample.endPos.y / 100000.0, tourSample.endPos.x / 100000.0, endGeocoder);

                loadTourData();
            } else {
                ToastUtil.showToastResId(R.string.OLI_Ret_failed, Toast.LENGTH_LONG);
                hideLoading();
            }
        }
    }

    /**
     * Needs itemIds already filled by loadMonitorItems; an empty array triggers a reload. The
     * index search falls back to 0 when currentItemId is not in the list.
     */
    protected void selectMonitorItem() {
        if (itemIds.length == 0) { // 判空
            loadMonitorItems();
        }

        int selIdx = 0;
        int tmpCnt = itemIds.length;
        for (int i = 0; i < tmpCnt; i++) {
            if (itemIds[i] == currentItemId) {
                selIdx = i;
                break;
            }
        }

        if (selIdx != itemIds.length) {
            selectedItemTitle = itemTitles[selIdx];
            // The item itself is fetched by id from the manager, while the title comes from the
            // matched index.
            selectedItem = OLMgrCtrl.GetCtrl().mMgrDR.GetMonitorItemById(currentItemId);
            // Enum values are loaded only for items with valueMVK 1 and cleared otherwise, since
            // findEnumString depends on them.
            if (selectedItem.valueMVK == 1)
                itemEnumValues = OLMgrCtrl.GetCtrl().mMgrDR.GetMonitorItemsInEnumById(currentItemId);
            else
                itemEnumValues = null;
        }
    }

    /**
     * Called when a download started in loadTourData ends. err 0 means success: the tour(s) are
     * opened and the worker starts. Any other value hides loading and shows a failure toast.
     */
    @Override
    public void OnSearchFinished(int err) {
        Log.v(logTag, "OnSearchFinished()");
        if (err == 0) {
            if (tourSample.isSynthesis()) {
                // The return value of opening is not checked here; the worker runs in both cases.
                OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTours(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.ListToArray());
            } else {
                OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTour(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.tourId);
            }

            Log.i(logTag, "BeginRelTour");
            new LoadInfoThread(this).start();
        } else {
            hideLoading();
            ToastUtil.showToastResId(R.string.OLI_download_failed, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void OnSearchPicUpdate(int position, boolean isDel) {
    }

    /**
     * Saves a screenshot of the whole page with the map shown as a captured image. The result is
     * spoken, not shown, and the overlay is hidden again in both outcomes.
     */
    public void captureScreenForSave() {
        // 保存地图截屏
        mapPanel.screenshotView.setVisibility(View.VISIBLE);
        mapPanel.map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap){}

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
                if (i == 1) { // 高德地图截屏成功
                    mapPanel.screenshotView.setImageBitmap(bitmap);

                    // The capture is taken while the map image sits in the overlay, so the saved
                    // picture includes it.
                    boolean res = ToastUtil.saveActivityScreenshot(ActivityTour.this);
                    if (res) {
                        SpeakController.getInstance().speakText(ToastUtil.getStringRes(ActivityTour.this, R.string.SaveScreenOk));
                        mapPanel.screenshotView.setVisibility(View.GONE);
                    } else {
                        SpeakController.getInstance().speakText(ToastUtil.getStringRes(ActivityTour.this, R.string.SaveScreenFailed1));
                        mapPanel.screenshotView.setVisibility(View.GONE);
                    }
                } else { // 高德地图截屏失败
                    // A failed capture is not retried inside the callback. Message 1 goes to
                    // shareHandler, which calls this method again on the main thread.
                    shareHandler.obtainMessage(1, null).sendToTarget(); // 委托到Handler
                }
            }
        });
    }

    /**
     * Static, with a weak reference, like LoadResultHandler. Message 1 retries
     * captureScreenForSave unless the activity is gone or finishing.
     */
    static class ShareHandler extends Handler {
        WeakReference<ActivityTour> activityRef;

        ShareHandler(ActivityTour activty) {
            super();
            activityRef = new WeakReference<ActivityTour>(activty);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityTour activity = activityRef.get();
            if (activity != null && activity.isFinished == false) {
                switch (msg.what) {
                    case 1: // 截屏失败后重试
                        activity.captureScreenForSave();
                        break;
                }
            }
        }

    }

    /**
     * Prints a value with as few decimals as its first three fractional digits need, using the
     * default locale's decimal sign. Examples: 12.340 gives afterPoint 340 (x 3, y 4, z 0) and
     * prints "12.34"; 12.5 prints "12.5"; 12.0 prints "12".
     */
    private String formatSpeed(double speed) {
        int itemp = (int) speed;

        // The fraction, scaled to thousandths and rounded, is split into its tenths, hundredths
        // and thousandths digits.
        int afterPoint = (int) Math.round((speed - itemp) * 1000);//扩大1000倍
        int x = afterPoint / 100;
        int y = afterPoint % 100 / 10;
        int z = afterPoint % 10;

        String sValue = "";
        // The lowest non-zero digit decides the precision, so trailing zeros are never printed.
        if (z != 0) {
            sValue = String.format(Locale.getDefault(), "%.3f", speed);
            return sValue;
        }

        if (y != 0) {
            sValue = String.format(Locale.getDefault(), "%.2f", speed);
            return sValue;
        }

        if (x != 0) {
            sValue = String.format(Locale.getDefault(), "%.1f", speed);
            return sValue;
        }

        sValue = String.format(Locale.getDefault(), "%d", itemp);

        return sValue;
    }

    /**
     * Linear search over the enum values for the entry whose integer equals value. When nothing
     * matches, the label of entry 0 is returned.
     */
    private String findEnumString(int value) {
        int index = 0;
        for( int i = 0; i < itemEnumValues.length; i++ ) {
            if( value == itemEnumValues[i].dataValue.nValue ) {
                index = i;
                break;
            }

        }

        return itemEnumValues[index].stringValue;
    }



    /**
     * Legend rows for one pie. colors and labels are parallel lists, filled only by the build
     * methods.
     */
    class LegendData{

        private List<Integer> colors = new ArrayList<>();

        private List<String> labels = new ArrayList<>();

        LegendData(){

        }
    }

    /**
     * Builds the pie of time share per value range of the selected item, using 4 partitions. It
     * also sets speedOftenText/speedDescText and legend 1. Returns null when the item isn't
     * supported in the open tour.
     */
    public PieData buildSpeedBarData() {
        // Starts empty. It is stored in legendCache under key 1 only when the build reaches its
        // end.
        LegendData legendData = new LegendData();
        // Returns null for items the opened tour does not support; no text field or legend changes
        // then.
        if( !OLMgrCtrl.GetCtrl().mMgrDR.IsSupportItemInRelTour(currentItemId) )
            return null;

        speedSamples = OLMgrCtrl.GetCtrl().mMgrDR.GetContinuousStatInRelTourByItemId(currentItemId, 5);

        OLMonitorItem speedItem = OLMgrCtrl.GetCtrl().mMgrDR.GetMonitorItemById(currentItemId);
        // The range bounds and per-range shares come from two calls with the same count of 4.
        // counts[idx] is shown as a percentage of range idx.
        OLMonitorItemPartitionParam[] speedParams = OLMgrCtrl.GetCtrl().mMgrDR.GetEstimatePartionParamsInRelTourByItemId(currentItemId, 4);
        int[] counts = OLMgrCtrl.GetCtrl().mMgrDR.GetProportionStatInRelTourByItemId(currentItemId, speedParams, 4);

        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> speedRangeList = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        int pecMax = 0;

        DecimalFormat df = new DecimalFormat("#.00");

        // The label depends on the two flags. Both limitless gives "min-max", only min limitless
        // gives ">min", only max limitless gives "<max", and neither gives an empty label. mvk 0
        // prints integers; mvk 3 prints doubles with the "#.00" pattern (40.5 becomes "40.50").
        // Other kinds leave the label empty.
        for (int idx = 0; idx < speedParams.length; idx++) {
            String rangeText = "";
            if (speedParams[idx].isLimitlessMin) {
                if (speedParams[idx].isLimitlessMax) {
                    switch (speedParams[idx].minValue.mvk) {
                        case 0: {
                            rangeText = speedParams[idx].minValue.nValue + "-" + speedParams[idx].maxValue.nValue;
                        }
                        break;
                        case 3: {
                            rangeText = df.format(speedParams[idx].minValue.dValue) + "-" + df.format(speedParams[idx].maxValue.dValue);
                        }
                        break;
                        default: {
                        }
                        break;
                    }
                } else {
                    switch (speedParams[idx].minValue.mvk) {
                        case 0: {
                            rangeText = ">" + speedParams[idx].minValue.nValue;
                        }
                        break;
                        case 3: {
                            rangeText = ">" + df.format(speedParams[idx].minValue.dValue);
                        }
                        break;
                        default:
                            break;
                    }
                }
            } else {
                if (speedParams[idx].isLimitlessMax) {
                    switch (speedParams[idx].minValue.mvk) {
                        case 0: {
                            rangeText = "<" + speedParams[idx].maxValue.nValue;
                        }
                        break;
                        case 3: {
                            rangeText = "<" + df.format(speedParams[idx].maxValue.dValue);
                        }
                        break;
                        default: {
                        }
                        break;
                    }
                }
            }

            // Only ranges with a positive share add a colour, a label and an entry, so the three
            // lists stay aligned when ranges are skipped. The entry's x index keeps the range
            // index.
            if (counts[idx] > 0) {
                colors.add(trackColors[idx]);
                speedRangeList.add(rangeText + selectedItem.unit + " " + counts[idx] + "%");
                Entry e = new Entry(counts[idx], idx);
                yVals.add(e);
            }

            // The strict comparison keeps the earliest range on a tie. For example, counts {10,
            // 55, 30, 5} pick range 1, its label and speedSpanDec2. If every count is 0,
            // speedOftenText and speedDescText keep their earlier values.
            if (counts[idx] > pecMax) {
                speedOftenText = rangeText + selectedItem.unit;
                if (idx == 0) {
                    speedDescText = getResources().getString(R.string.speedSpanDec1);
                }
                if (idx == 1) {
                    speedDescText = getResources().getString(R.string.speedSpanDec2);
                }
                if (idx == 2) {
                    speedDescText = getResources().getString(R.string.speedSpanDec3);
                }
                if (idx == 3) {
                    speedDescText = getResources().getString(R.string.speedSpanDec4);
                }
                if (idx == 4) {
                    speedDescText = getResources().getString(R.string.speedSpanDec5);
                }
                if (idx == 5) {
                    speedDescText = getResources().getString(R.string.speedSpanDec6);
                }
                pecMax = counts[idx];
            }
        }

        PieDataSet ds1 = new PieDataSet(yVals, "");
        ds1.setSliceSpace(0f);
        ds1.setColors(colors);
        ds1.setDrawValues(false);

        legendData.colors = colors;
        legendData.labels = speedRangeList;
        // Writing null and then the new legend amounts to replacing entry 1.
        legendCache.put(1, null);
        legendCache.put(1,legendData);

        PieData data = new PieData(speedRangeList, ds1);

        return data;
    }

    /**
     * Plots one point per sample of the current item. The x labels are whole minutes since the
     * first sample. For an unsupported item, the chart data is empty.
     */
    public LineData buildSpeedLineData() {

        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> timeLabels = new ArrayList<>();

        if (OLMgrCtrl.GetCtrl().mMgrDR.IsSupportItemInRelTour(currentItemId)) {
            speedSamples = OLMgrCtrl.GetCtrl().mMgrDR.GetContinuousStatInRelTourByItemId(currentItemId, 5);

            OLMonitorItem speedItem = OLMgrCtrl.GetCtrl().mMgrDR.GetMonitorItemById(currentItemId);

            // Times are in milliseconds. A sample starting 150000 ms after the first gets the
            // label "2", since the integer division drops the remainder.
            OLMonitorValueSample firstSample = speedSamples.getFirstSample();
            int sampleCnt = speedSamples.getSampleCnt();
            for (int idx = 0; idx < sampleCnt; idx++) {
                OLMonitorValueSample curSample = speedSamples.getSampleByIdx(idx);
                int minutesOffset = (int) ((curSample.beginTime - firstSample.beginTime) / 1000 / 60); // 分钟

                double nsValue = 0;
                // Kinds 0, 1 and 2 plot the integer value, kind 3 the double value. Any other kind
                // plots 0.
                if (speedItem.valueMVK == 0) {
                    nsValue = curSample.nValue;
                } else if (speedItem.valueMVK == 2) {
                    nsValue = curSample.nValue;
                } else if (speedItem.valueMVK == 1) {
                    nsValue = curSample.nValue;
                } else if (speedItem.valueMVK == 3) {
                    nsValue = curSample.dValue;
                }

                Entry v01 = new Entry((float) nsValue, idx);
                yVals1.add(v01);
                // Inserting at idx appends, because the list always holds exactly idx labels at
                // this point.
                timeLabels.add(idx, minutesOffset + "");
            }
        }

        LineDataSet lineData = new LineDataSet(yVals1, "速度");
        // The line width is set twice; the later 1f is the value in effect.
        lineData.setLineWidth(2.5f);
        lineData.setCircleRadius(4.5f);
        lineData.setHighLightColor(Color.rgb(28, 189, 211));
        lineData.setDrawValues(false);
        lineData.setCircleColor(Color.rgb(127, 127, 127));
        // With intensity 0 the line is drawn without curve smoothing between points.
        lineData.setCubicIntensity(0f);
        lineData.setLineWidth(1f);
        lineData.setValueTextColor(Color.rgb(28, 189, 211));

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineData);

        LineData data = new LineData(timeLabels, dataSets);
        data.setValueTextColor(Color.rgb(28, 189, 211));

        return data;
    }

    /**
     * 创建时间统计数据
     */
    public PieData buildTimeBarData() {

        // Total time is drive plus idle. It is shown as the card's description, and the tour's
        // clock range as its second line.
        int totalTimes = tourSample.driveTime + tourSample.idlingTime;
        String str2 = ToastUtil.formatDurationLocalized(totalTimes);
        timeDescText = str2;
        SimpleDateFormat sdf =  new SimpleDateFormat("HH:mm");
        LegendData legendData = new LegendData();
        timeRangeText = sdf.format(tourSample.beginTime) + "-" + sdf.format(tourSample.endTime);

        // Shares are rounded to two decimals. For example, drive 3000 and idle 1000 give 0.75 and
        // 0.25, shown as "75%" and "25%". With both times 0 the ratio is NaN, Math.round turns it
        // into 0, and the pie shows a single 0% drive slice.
        double speedDrive = Math.round(tourSample.driveTime / Double.valueOf(totalTimes).doubleValue() * 100.0) / 100.0;
        double speedslowly = Math.round(tourSample.idlingTime / Double.valueOf(totalTimes).doubleValue() * 100.0) / 100.0;

        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> speedRangeList = new ArrayList<>();
        java.util.List<Integer> colors = new ArrayList<>();
        // The drive slice always comes first with this colour. The idle colour, label and entry
        // are added only when the rounded idle share is above 0, so the lists stay aligned.
        colors.add(Color.argb(255, 227, 97, 11));

        speedRangeList.add(0, "行驶：" + (int) Math.round(speedDrive * 100) + "%" + "\n" + ToastUtil.formatDurationLocalized(
                tourSample.driveTime));
        if (speedslowly > 0) {
            colors.add(Color.argb(255, 245, 170, 51));
            speedRangeList.add(1, "怠速：" + (int) Math.round(speedslowly * 100) + "%" + "\n" + ToastUtil.formatDurationLocalized(
                    tourSample.idlingTime));
        }

        Entry e1 = new Entry((float) speedDrive, 0);
        yVals.add(e1);

        if (speedslowly > 0) {
            Entry e2 = new Entry((float) speedslowly, 1);
            yVals.add(e2);
        }

        PieDataSet ds1 = new PieDataSet(yVals, "");
        ds1.setSliceSpace(0f);
        ds1.setColors(colors);

        legendData.colors = colors;
        legendData.labels = speedRangeList;
        // Replaces legend entry 2, read by bindItem(2).
        legendCache.put(2,null);
        legendCache.put(2,legendData);

        // create a data object with the datasets
        ds1.setDrawValues(false);
        PieData data = new PieData(speedRangeList,  ds1);
        return data;
    }

    /**
     * 创建油耗统计数据
     */
    public PieData buildOilBarData() {
        LegendData legendData = new LegendData();
        // Total fuel sets the description, the price (fuelPrice times total) and the per-100 km
        // figure shown on the fuel card.
        double sumOil = tourSample.idlingFuel + tourSample.driveFuel; // 总油耗

        // The format has no explicit locale, so the decimal sign follows the device default.
        oilDescText = String.format("%.02f", sumOil) + getResources().getString(R.string.unit_cn_l);
        oilPriceText = "￥" + String.format("%.02f", tourSample.fuelPrice * sumOil);
        // Consumption per 100 km. 6 L over driveDistance 80900 gives 80.9 km, so 6 / 80.9 × 100
        // prints "7.42".
        oilOftenText = String.format("%.02f", (sumOil / (tourSample.driveDistance / 1000.) * 100)) + getResources().getString(R.string.unit_cn_l_km_e);

        // Both shares are rounded to two decimals. percentOil is the idle share and speedDrive the
        // driving share. For example, 1.5 L idle of 6 L total gives 0.25 and 0.75.
        double percentOil = Math.round(tourSample.idlingFuel / sumOil * 100.0) / 100.0;
        double speedDrive = Math.round(tourSample.driveFuel / sumOil * 100.0) / 100.0;

        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> speedRangeList = new ArrayList<>();
        java.util.List<Integer> colors = new ArrayList<>();
        colors.add(Color.argb(255, 99, 102, 138));

        // The drive label always comes first and holds its share, litres and price. The idle
        // label, colour and entry follow only when the idle share rounds above 0.
        speedRangeList.add(0, "行驶:" + (int) Math.round(speedDrive * 100) + "%" + "\n" +
                String.format("%.02f", tourSample.driveFuel) + getResources().getString(R.string.unit_cn_l)
                + "￥" + String.format("%.02f", tourSample.fuelPrice * tourSample.driveFuel));

        Entry e1 = new Entry((float) speedDrive, 0);
        yVals.add(e1);

        if (percentOil > 0) {
            colors.add(Color.argb(255, 248, 121, 112));
            speedRangeList.add(1, "怠速:" + (int) Math.round(percentOil * 100) + "%" + "\n" +
                    String.format("%.02f", tourSample.idlingFuel) + getResources().getString(R.string.unit_cn_l)
                    + "￥" + String.format("%.02f", tourSample.fuelPrice * tourSample.idlingFuel));
            Entry e2 = new Entry((float) percentOil, 1);
            yVals.add(e2);
        }

        PieDataSet ds1 = new PieDataSet(yVals, "");
        ds1.setSliceSpace(0f);
        ds1.setColors(colors);

        legendData.colors = colors;
        legendData.labels = speedRangeList;
        // Replaces legend entry 3, read by bindItem(3).
        legendCache.put(3,null);
        legendCache.put(3,legendData);

        // create a data object with the datasets
        ds1.setDrawValues(false);
        PieData data = new PieData(speedRangeList, ds1);
        return data;
    }


    /*******************************动态界面相关代码：*********************************/


    public class DrivingHolder extends RecyclerView.ViewHolder {

        private TextView accCountText;
        private TextView decCountText;

        public DrivingHolder(View itemView) {
            super(itemView);
            accCountText = (TextView) itemView.findViewById(R.id.tv_rapid_acc);
            decCountText = (TextView) itemView.findViewById(R.id.tv_rapid_dec);
        }

        /**
         * Text size follows digit count: "7" is drawn at 40sp, "12" at 35sp, and "128" or more at
         * 30sp. The same rule is applied to both counts.
         */
        public void bindData() {
            if (urgentAcceCntText.length() >= 3) {//位数大于等于3
                accCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            } else if (urgentAcceCntText.length() >= 2 && urgentAcceCntText.length() < 3) {//位数大于等于2
                accCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            } else {
                accCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            }
            accCountText.setText(urgentAcceCntText);

            if (urgentDeceCntText.length() >= 3) {//位数大于等于3
                decCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            } else if (urgentDeceCntText.length() >= 2 && urgentDeceCntText.length() < 3) {//位数大于等于2
                decCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            } else {
                decCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            }
            decCountText.setText(urgentDeceCntText);

            // The asset typeface loaded in onCreate is set on every bind.
            decCountText.setTypeface(typeface);
            accCountText.setTypeface(typeface);
        }
    }

    /**
     * Fills the inherited barChart field, so a chart style can be applied to this holder.
     */
    public class BarChartHolder extends ChartViewHolder {

        public BarChartHolder(View itemView) {
            super(itemView);
            barChart = (BarChart) itemView.findViewById(R.id.chart);
        }
    }

    /**
     * Card for the three pies. bindItem fills its title, description and legend from fields the
     * matching build method set.
     */
    public class PieChartHolder extends ChartViewHolder {

        private TextView titleText;
        private ImageView describeIcon;
        private TextView describeText;
        private TextView oftenText;

        private LinearLayout legendContainer;
        private RelativeLayout listItemLayout;
        private LinearLayout titleLayout;

        public PieChartHolder(View itemView) {
            super(itemView);
            // Sets the inherited pieChart field that the chart styles draw into.
            pieChart = (PieChart) itemView.findViewById(R.id.chart);

            listItemLayout = (RelativeLayout) itemView.findViewById(R.id.ly_list_item);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ly_tour_item_tittle);
            titleText = (TextView) itemView.findViewById(R.id.tv_tour_item_tittle);

            describeIcon = (ImageView) itemView.findViewById(R.id.IV_speed_describe);
            describeText = (TextView) itemView.findViewById(R.id.Tv_speed_describe);
            oftenText = (TextView) itemView.findViewById(R.id.Tv_often_speed);

            legendContainer = (LinearLayout) itemView.findViewById(R.id.rightLablely);
        }

        /**
         * type is the adapter position: 1 is the range pie, 2 the time pie, 3 the fuel pie. Any
         * other value leaves the views unchanged.
         */
        void bindItem(int type) {
            LegendData data = new LegendData();
            switch (type) {
                case 1: { // 速度统计
                    String oftenSpeedStr = null;
                    // For items other than 1052, the description icon and text are hidden and the
                    // generic "often" string is used. Item 1052 uses the speed wording.
                    if (currentItemId != 1052) {
                        describeIcon.setVisibility(View.GONE);
                        describeText.setVisibility(View.GONE);
                        oftenSpeedStr = getResources().getString(R.string.tour_item_often);
                    } else {
                        describeIcon.setVisibility(View.VISIBLE);
                        describeText.setVisibility(View.VISIBLE);
                        oftenSpeedStr = getResources().getString(R.string.tour_item_often_speed);
                    }

                    listItemLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    // The range pie has no title bar; the time and fuel cards show one.
                    titleLayout.setVisibility(View.INVISIBLE);
                    // The icon is picked by comparing speedDescText with the six description
                    // strings, so buildSpeedBarData must have run for the current item.
                    // onBindViewHolder does that just before calling here.
                    if (speedDescText.equals(getResources().getString(R.string.speedSpanDec1))) {
                        describeIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed1));
                    } else if (speedDescText.equals(getResources().getString(R.string.speedSpanDec2))) {
                        describeIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed2));
                    } else if (speedDescText.equals(getResources().getString(R.string.speedSpanDec3))) {
                        describeIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed3));
                    } else if (speedDescText.equals(getResources().getString(R.string.speedSpanDec4))) {
                        describeIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed4));
                    } else if (speedDescText.equals(getResources().getString(R.string.speedSpanDec5))) {
                        describeIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed5));
                    } else if (speedDescText.equals(getResources().getString(R.string.speedSpanDec6))) {
                        describeIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed6));
                    }

                    // Whatever the branch above chose, the description text ends hidden here; only
                    // its content is still updated.
                    describeText.setVisibility(View.GONE);
                    describeText.setText(speedDescText);
                    // format is String's static method called through an instance, so the resource
                    // string is the pattern and speedOftenText fills it.
                    oftenText.setText(oftenSpeedStr.format(oftenSpeedStr, speedOftenText));

                    // The legend rows are rebuilt from the cache. removeAllViews keeps rebinds
                    // from stacking rows; with no cached entry, earlier rows stay.
                    data = legendCache.get(1);
                    if(data!=null){
                        legendContainer.removeAllViews();
                        for (int j = 0; j < data.colors.size(); j++) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Rows are inflated without a parent, so their layout params are set
                            // explicitly before they are added.
                            View labelLayout = LayoutInflater.from(ActivityTour.this)
                                    .inflate(R.layout.item_lable, null);
                            TextView colorText = (TextView) labelLayout.findViewById(R.id.tv_weight_color);
                            TextView labelText = (TextView) labelLayout.findViewById(R.id.tv_weight);
                            colorText.setBackgroundColor(data.colors.get(j));
                            labelText.setText(data.labels.get(j));
                            labelLayout.setLayoutParams(params);
                            legendContainer.addView(labelLayout);
                        }
                    }
                }
                    break;
                case 2: { // 时间统计
                    listItemLayout.setBackgroundColor(getResources().getColor(R.color.tour_list_item));
                    titleLayout.setBackgroundColor(getResources().getColor(R.color.tour_list_item_time));
                    titleLayout.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.tour_item_tittle_Time_Statistics));

                    describeIcon.setImageDrawable(getResources().getDrawable(R.drawable.time_statistics));

                    String describeStr = getResources().getString(R.string.tour_item_time_describe);
                    // Same static format call: the resource string is the pattern and timeDescText
                    // its argument.
                    describeText.setText(describeStr.format(describeStr, timeDescText));
                    // The size is in scaled pixels, the unit TextView uses when none is given.
                    describeText.setTextSize(12);

                    oftenText.setTextColor(getResources().getColor(R.color.black));
                    describeText.setTextColor(getResources().getColor(R.color.black));
                    oftenText.setText(timeRangeText);

                    data = legendCache.get(2);
                    if(data!=null){
                        legendContainer.removeAllViews();
                        for (int j = 0; j < data.colors.size(); j++) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            View labelLayout = LayoutInflater.from(ActivityTour.this)
                                    .inflate(R.layout.item_lable, null);
                            TextView colorText = (TextView) labelLayout.findViewById(R.id.tv_weight_color);
                            TextView labelText = (TextView) labelLayout.findViewById(R.id.tv_weight);
                            colorText.setBackgroundColor(data.colors.get(j));
                            labelText.setText(data.labels.get(j));
                            labelLayout.setLayoutParams(params);
                            legendContainer.addView(labelLayout);
                        }
                    }
                }
                    break;
                case 3: { // 油耗统计
                    listItemLayout.setBackgroundColor(getResources().getColor(R.color.tour_list_item));
                    titleLayout.setBackgroundColor(getResources().getColor(R.color.tour_list_item_oil));
                    titleLayout.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.tour_item_tittle_oil_wear_Statistics));

                    describeIcon.setImageDrawable(getResources().getDrawable(R.drawable.oil_wear_statistics));

                    String describeStr = getResources().getString(R.string.tour_item_oil_describe);
                    String oftenOilStr = getResources().getString(R.string.tour_item_oil_often_speed);
                    // The fuel pattern takes two arguments, total litres and price.
                    describeText.setText(describeStr.format(describeStr, oilDescText, oilPriceText));
                    describeText.setTextSize(12);

                    oftenText.setTextColor(getResources().getColor(R.color.black));
                    describeText.setTextColor(getResources().getColor(R.color.black));
                    oftenText.setText(oftenOilStr.format(oftenOilStr, oilOftenText));

                    // Legend 3 was written by buildOilBarData.
                    data = legendCache.get(3);
                    if(data!=null){
                        legendContainer.removeAllViews();
                        for (int j = 0; j < data.colors.size(); j++) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            View labelLayout = LayoutInflater.from(ActivityTour.this)
                                    .inflate(R.layout.item_lable, null);
                            TextView colorText = (TextView) labelLayout.findViewById(R.id.tv_weight_color);
                            TextView labelText = (TextView) labelLayout.findViewById(R.id.tv_weight);
                            colorText.setBackgroundColor(data.colors.get(j));
                            labelText.setText(data.labels.get(j));
                            labelLayout.setLayoutParams(params);
                            legendContainer.addView(labelLayout);
                        }
                    }
                }
                    break;
            }
        }
    }

    /**
     * Line chart card. The axes and legend are set up once per holder. bindData only sets the unit
     * text, while the data itself comes from a chart style.
     */
    public class SpeedChartHolder extends ChartViewHolder {

        private TextView unitText;

        public SpeedChartHolder(View itemView) {
            super(itemView);
            lineChart = (LineChart) itemView.findViewById(R.id.chart);
            unitText = (TextView) itemView.findViewById(R.id.tv_selItemUnit);

            lineChart.setDrawGridBackground(true); // 网格背景
            lineChart.getLegend().setEnabled(false);

            // The font is loaded from assets each time a holder is created.
            Typeface mTfLight = Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Regular.ttf");
            XAxis lineXAxis = lineChart.getXAxis();
            lineXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            lineXAxis.setTypeface(mTfLight);
            lineXAxis.setDrawGridLines(false);
            lineXAxis.setTextColor(Color.argb(255, 0, 181, 207));
            lineXAxis.setDrawAxisLine(true);

            YAxis lineYLeftAxis = lineChart.getAxisLeft();
            lineYLeftAxis.setTypeface(mTfLight);
            // Five left-axis labels, not forced; 15 % headroom above the highest value.
            lineYLeftAxis.setLabelCount(5, false);
            lineYLeftAxis.setSpaceTop(15.0f);
            lineYLeftAxis.setTextColor(Color.argb(255, 0, 181, 207));

            YAxis lineYRightAxis = lineChart.getAxisRight();
            // Only the left axis is drawn.
            lineYRightAxis.setEnabled(false);
        }

        public void bindData() {
            // Before the load ends, or before an item is selected, the unit is left as it is.
            if (tourData == null || selectedItem == null) {
                return;
            }

            unitText.setText(selectedItem.unit);
        }
    }


    /**
     * Header row of the shared image. It is created directly by ShareBitmapTask and not bound.
     */
    class TitleHolder extends RecyclerView.ViewHolder {
        public TitleHolder(View itemView) {
            super(itemView);
        }
    }

    /************
     * 适配器
     ********************************************************/
    public class TourAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private final Context context;

        public TourAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Types 0, 1 and 2 are the types stored chart styles report; the custom types are the
         * fixed rows. Both the speed-chart types use the same layout. An unknown type returns
         * null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case 0:
                    holder = new BarChartHolder(inflater.inflate(R.layout.list_item_barchart,
                            parent, false));
                    break;
                case 1:
                    holder = new SpeedChartHolder(inflater.inflate(R.layout.list_item_tour_detailed_speed,
                            parent, false));
                    break;
                case 2:
                    holder = new PieChartHolder(inflater.inflate(R.layout.list_item_tour_piechart,
                            parent, false));
                    break;
                case viewTypeDriving:
                    holder = new DrivingHolder(inflater.inflate(R.layout.list_item_tour_driving_behavior,
                            parent, false));
                    break;
                case viewTypeSpeedChart:
                    holder = new SpeedChartHolder(inflater.inflate(R.layout.list_item_tour_detailed_speed,
                            parent, false));
                    break;
                case viewTypeSpeedPie:
                    holder = new PieChartHolder(inflater.inflate(R.layout.list_item_speed_piechart,
                            parent, false));
                    break;
                case viewTypeTitle:
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tittle_painting,
                            parent, false);
                    holder = new TitleHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Rows 0 and 1 ignore the stored styles and build fresh data for the current item, so
            // an item change shows without touching statChartItems.
            int type = getItemViewType(position);
            switch (type) {
                // Stored style types apply the style at the same position. Type 2 also fills the
                // card's texts, passing the position as the card kind.
                case 0:
                    statChartItems.get(position).applyStyle(
                            (BarChartHolder) holder,  position);
                    break;
                case 1:
                    statChartItems.get(position).applyStyle(
                            (SpeedChartHolder) holder,  position);
                    //动态变化的元素进行绑定：
                    ((SpeedChartHolder) holder).bindData();
                    break;
                case 2:
                    statChartItems.get(position).applyStyle(
                            (PieChartHolder) holder, position);

                    ((PieChartHolder) holder).bindItem(position);

                    break;
                case viewTypeSpeedPie:
                    // A new speed pie is built on each bind, which also refreshes legendCache
                    // entry 1 and the speed texts that bindItem reads next.
                    new PieChartStyle(buildSpeedBarData(), ActivityTour.this).applyStyle(
                            (PieChartHolder) holder,position);

                    ((PieChartHolder) holder).bindItem(position);

                    break;
                case viewTypeDriving:
                    ((DrivingHolder) holder).bindData();
                    break;
                case viewTypeSpeedChart:
                    // A new line chart is built for the current item on each bind.
                    new LineChartStyle(buildSpeedLineData(), ActivityTour.this).applyStyle(
                            (SpeedChartHolder) holder,position);
                    ((SpeedChartHolder) holder).bindData();
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the styles arrive, then one extra row for driving behaviour. With
            // four styles the rows are: 0 line, 1 speed pie, 2 time pie, 3 fuel pie, 4 driving.
            // Position size+1 (the title) is past the count, so the title never appears in the
            // list.
            return statChartItems.size()==0?0:statChartItems.size()+1;
        }

        /**
         * Positions 0 and 1 and the last row are fixed; the rest take their stored style's type.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return viewTypeSpeedChart;
            if (position == 1)
                return viewTypeSpeedPie;
            if (position == statChartItems.size())
                return viewTypeDriving;
            if (position == (statChartItems.size()+1))
                return viewTypeTitle;

            return statChartItems.get(position).getType();
        }
    }

    /**
     * Owns the map header: the MapView lifecycle, the top info texts, six legend rows and the
     * track overlays. refreshView rebuilds all of it for the current item.
     */
    public class MapPanel {
        public AMap map;
        public ImageView screenshotView; // 行程界面的截屏视图
        private MapView mapView;
        private RelativeLayout mapContainer;
        /**
         * Six slots, one per partition index, filled in the constructor and shown or hidden by
         * refreshView.
         */
        private TextView[] tourInfoTexts = {null, null, null, null, null, null};
        private View[] colorViews = {null, null, null, null, null, null};
        private LinearLayout[] legendLayouts = {null, null, null, null, null, null};

        private TextView valueText;
        private TextView unitText;
        private RelativeLayout valueLayout;
        private TrackOverlay trackOverlay = null; // 轨迹
        /**
         * One overlay per tour in a synthesis, in the order of mOLUuidLists.
         */
        private TrackOverlay[] trackOverlays = null; // 多段轨迹

        private TextView originText;
        private TextView destText;
        private TextView routeText;

        /**
         * 构造方法：
         * l_header：header的布局
         */
        public MapPanel(View l_header) {
            // 地图布局：
            mapContainer = (RelativeLayout) l_header.findViewById(R.id.mapRy);
            mapView = (MapView) l_header.findViewById(R.id.bmapsView);

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();
            int screenHeight = wm.getDefaultDisplay().getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
            // A negative bottom margin lets the map extend 50 px past the bottom edge of its slot.
            params.bottomMargin = -50;
            mapView.requestLayout();

            mapView.onCreate(savedState); // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
            // The map is resumed right away, because the panel is created inside onCreate.
            mapView.onResume();

            // 地图截屏
            screenshotView = (ImageView) l_header.findViewById(R.id.MapViewIV);

            // 信息栏：
            valueLayout = (RelativeLayout) l_header.findViewById(R.id.ly_value);
            valueText = (TextView) l_header.findViewById(R.id.tv_value);

            tourInfoTexts[0] = (TextView) l_header.findViewById(R.id.tv_weight0);
            tourInfoTexts[1] = (TextView) l_header.findViewById(R.id.tv_weight1);
            tourInfoTexts[2] = (TextView) l_header.findViewById(R.id.tv_weight2);
            tourInfoTexts[3] = (TextView) l_header.findViewById(R.id.tv_weight3);
            tourInfoTexts[4] = (TextView) l_header.findViewById(R.id.tv_weight4);
            tourInfoTexts[5] = (TextView) l_header.findViewById(R.id.tv_weight5);

            colorViews[0] = l_header.findViewById(R.id.tv_weight_color0);
            colorViews[1] = l_header.findViewById(R.id.tv_weight_color1);
            colorViews[2] = l_header.findViewById(R.id.tv_weight_color2);
            colorViews[3] = l_header.findViewById(R.id.tv_weight_color3);
            colorViews[4] = l_header.findViewById(R.id.tv_weight_color4);
            colorViews[5] = l_header.findViewById(R.id.tv_weight_color5);

            legendLayouts[0] = (LinearLayout) l_header.findViewById(R.id.ly_weight0);
            legendLayouts[1] = (LinearLayout) l_header.findViewById(R.id.ly_weight1);
            legendLayouts[2] = (LinearLayout) l_header.findViewById(R.id.ly_weight2);
            legendLayouts[3] = (LinearLayout) l_header.findViewById(R.id.ly_weight3);
            legendLayouts[4] = (LinearLayout) l_header.findViewById(R.id.ly_weight4);
            legendLayouts[5] = (LinearLayout) l_header.findViewById(R.id.ly_weight5);

            originText = (TextView) l_header.findViewById(R.id.tv_tourOrigin);
            destText = (TextView) l_header.findViewById(R.id.tv_tourdes);
            routeText = (TextView) l_header.findViewById(R.id.tv_tourRoute);

            unitText = (TextView) l_header.findViewById(R.id.tv_value_unit);

            // 初始化Map对象：
            mapView.setFocusable(true);
            mapView.setFocusableInTouchMode(true);
            mapView.requestFocus();
            mapView.requestFocusFromTouch();
            // The map object is taken after the view has been created with the saved bundle.
            map = mapView.getMap();

            //关闭缩放按钮
            UiSettings l_ui_setting = map.getUiSettings();
            l_ui_setting.setZoomControlsEnabled(false);

            // 关闭交通流量开关
            map.setTrafficEnabled(false);
            // 标准地图
            map.setMapType(1);
            // 隐藏默认的缩放ZoomControls
            View zoomView = mapView.getChildAt(1);
            // Hides the map view's child at index 1, but only when that child is an image or a
            // zoom control.
            if (zoomView != null && (zoomView instanceof ImageView || zoomView instanceof ZoomControls))
                zoomView.setVisibility(View.INVISIBLE);


            // On every touch, three ancestor levels are told not to intercept events, so the
            // surrounding scrolling list does not take the pan gestures.
            map.setOnMapTouchListener(new AMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent event) {
                    // 禁止父view拦截事件
                    mapView.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    mapView.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    mapView.getParent().requestDisallowInterceptTouchEvent(true);
                }
            });

            // 控件点击事件
            valueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens item selection with the titles in itemTitles, single choice. The
                    // picked index comes back in onActivityResult under request code
                    // requestSelectItem.
                    Intent newActive = new Intent();
                    newActive.setClass(ActivityTour.this, VMActivityMonitorItemSel.class); // 显示的Activity
                    newActive.putExtra("MenuItemKey", itemTitles);
                    newActive.putExtra("MenuItemIsNeedSupport", false);
                    newActive.putExtra("ReqMenuItemMulSel", false);
                    startActivityForResult(newActive, requestSelectItem); // 界面产生
                }
            });

            // 初始化轨迹图：
            if (tourData != null) {
                // Only runs when tourData already exists; in onCreate it is still null, so this
                // step is skipped there.
                trackOverlay = new TrackOverlay(ActivityTour.this, tourData.trackPoints, map);
                trackOverlay.drawWeightSections((OLGeoWeightSection[]) null, map);
            }
        }

        void resumeMap() {
            mapView.onResume();
        }

        void pauseMap() {

        }

        /**
         * Releases the MapView and drops the view references. releaseResources runs right after
         * and sets isFinished, which refreshView checks first.
         */
        void destroyMap() {
            mapView.onDestroy();

            map = null;
            mapView = null;
            screenshotView = null;
            tourInfoTexts = null;
            colorViews = null;
            legendLayouts = null;
            valueText = null;
            unitText = null;
            valueLayout = null;
            trackOverlay = null;
            originText = null;
            destText = null;
            routeText = null;

        }

        void saveMapState(Bundle outState) {
            mapView.onSaveInstanceState(outState);
        }

        /**
         * 界面刷新
         */
        protected void refreshView() {

            // Nothing is drawn until the worker has produced tourData, or once teardown has begun.
            // Geocode answers that arrive earlier are shown on the later refresh.
            if (tourData == null || isFinished)
                return;

            // All overlays are recreated below, so the old lines and markers are removed first.
            map.clear(); // 移除现有轨迹

            // 填充上方信息栏：
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");//定义起始日期

            String timeRange = formatter.format(tourSample.beginTime) + "-" + formatter.format(tourSample.endTime);
            String timeSpan = ToastUtil.formatDurationLocalized(tourSample.driveTime + tourSample.idlingTime);
            String str0 = String.format(getResources().getString(R.string.tourOrigin), timeRange);
            String str1 = String.format(getResources().getString(R.string.tourRoute), beginAddr, endAddr);
            // Distance is shown in km with two decimals; for example, driveDistance 80900 gives
            // 80.9.
            String str2 = String.format(getResources().getString(R.string.tourDes), timeSpan, Math.round(tourSample.driveDistance / 1000. * 100) / 100., averageSpeedText());

            originText.setText(str0);
            routeText.setText(str1);
            destText.setText(str2);

            // Three parts of the text are enlarged to 18sp. Each span is found with indexOf on the
            // formatted string, so it lands on the first occurrence of that substring.
            Spannable spannable = new SpannableString(str2);
            StringBuffer buffer = new StringBuffer(str2);
            AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(ToastUtil.spToPx(ActivityTour.this, 18));
            spannable.setSpan(span1, buffer.indexOf(timeSpan), buffer.indexOf(timeSpan) + timeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            double tmpDriveMileage = Math.round(tourSample.driveDistance / 1000. * 100.) / 100.;

            AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(ToastUtil.spToPx(ActivityTour.this, 18));
            // The distance is matched by its Double text; for example, 80.9 is searched as "80.9".
            spannable.setSpan(span2, buffer.indexOf(tmpDriveMileage + ""), buffer.indexOf(tmpDriveMileage + "") + (tmpDriveMileage + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            AbsoluteSizeSpan span3 = new AbsoluteSizeSpan(ToastUtil.spToPx(ActivityTour.this, 18));
            spannable.setSpan(span3, buffer.indexOf(averageSpeedText()), buffer.indexOf(averageSpeedText()) + averageSpeedText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            destText.setText(spannable);

            valueText.setText(selectedItemTitle);

            // 显示轨迹数据
            if (tourSample.isSynthesis()) {
                // One overlay per tour, built from the segment points at the same index.
                trackOverlays = new TrackOverlay[tourSample.mOLUuidLists.size()];
                for (int i = 0; i < tourSample.mOLUuidLists.size(); i++) {
                    TrackOverlay tmp = new TrackOverlay(ActivityTour.this, tourData.segmentPoints[i], map);
                    trackOverlays[i] = tmp;
                }
            } else {
                trackOverlay = new TrackOverlay(ActivityTour.this, tourData.trackPoints, map);
            }

            // 显示底部色带数据
            OLMgrDR mgrDr = OLMgrCtrl.GetCtrl().mMgrDR;
            // Four partitions for the map bands, as the pie.
            OLMonitorItemPartitionParam[] itemParams = mgrDr.GetEstimatePartionParamsInRelTourByItemId(currentItemId, 4);
            // Starts empty and grows by one segment's sections per pass. Each segment is drawn
            // with sections from its own four-way estimate, not from itemParams.
            OLGeoWeightSection[] weightSecs = new OLGeoWeightSection[0];

            if (tourSample.isSynthesis()) {
                int segCount = tourSample.mOLUuidLists.size();
                OLUuid[] tourIds = tourSample.ListToArray();

                for (int i = 0; i < segCount; i++) {
                    OLMonitorItemPartitionParam[] segParams = mgrDr.GetEstimatePartionParamsInRelToursByItemId(currentItemId, 4, tourIds[i]);
                    OLGeoWeightSection[] tmpWeighSections = mgrDr.ToursGetTrackWeightSectionsByItemId(currentItemId, segParams, tourIds[i]);

                    // Concatenation by copying: for example, 7 sections so far plus 5 from this
                    // segment give 12, with the new ones at indexes 7 to 11.
                    OLGeoWeightSection[] finalWeightSections = new OLGeoWeightSection[weightSecs.length + tmpWeighSections.length];
                    for (int j = 0; j < weightSecs.length; j++) {
                        finalWeightSections[j] = weightSecs[j];
                    }

                    for (int k = weightSecs.length; k < finalWeightSections.length; k++) {
                        finalWeightSections[k] = tmpWeighSections[k - weightSecs.length];
                    }
                    trackOverlays[i].drawWeightSections(tmpWeighSections, map);

                    weightSecs = finalWeightSections;
                }

            } else {

                // A single tour uses the four-way partition computed for the opened tour.
                OLGeoWeightSection[] weightSections = mgrDr.GetTrackWeightSectionsByItemId(currentItemId, itemParams);
                trackOverlay.drawWeightSections(weightSections, map);
            }

            unitText.setText(selectedItem.unit);


            if (tourSample.isSynthesis()) {
                for (int i = 0; i < trackOverlays.length; i++) {
                    // Key points are drawn only for item 1052; other items pass nulls instead.
                    if (1052 == currentItemId) {
                        trackOverlays[i].drawImportantPois(importantPois, map);
                    } else {
                        trackOverlays[i].drawImportantPois((OLGeoImportantPoi[]) null, (AMap) null);
                    }
                }

                // The camera fits the merged bounds of all segments with 10 px padding;
                // computeBounds runs once for the check and again for the update.
                if (computeBounds() != null) {
                    CameraUpdate changeBounds = CameraUpdateFactory.newLatLngBounds(computeBounds(), 10);
                    map.moveCamera(changeBounds);
                }

            } else { // 调整摄像头，确保轨迹在屏幕内
                // 刷新重点信息点坐标:
                if (1052 == currentItemId) {
                    trackOverlay.drawImportantPois(importantPois, map);
                } else {
                    trackOverlay.drawImportantPois((OLGeoImportantPoi[]) null, (AMap) null);
                }

                // A single tour fits the overlay's own bounds when it has any.
                if (trackOverlay.getBounds() != null) {
                    CameraUpdate changeBounds = CameraUpdateFactory.newLatLngBounds(trackOverlay.getBounds(), 10);
                    map.moveCamera(changeBounds);
                }
            }

            // One legend row is shown per partition, and trackColors gets the colour for each
            // shown index. The texts depend on the value kind: 0 is integer, 1 is enum, 3 is
            // double. Other kinds leave the texts as they were.
            switch (itemParams.length) {
                // No partitions: a single row with the "no track" message.
                case 0: // 无数据？
                {
                    trackColors[0] = getResources().getColor(R.color.tour_track_weight0);
                    legendLayouts[0].setVisibility(View.VISIBLE);
                    legendLayouts[1].setVisibility(View.GONE);
                    legendLayouts[2].setVisibility(View.GONE);
                    legendLayouts[3].setVisibility(View.GONE);
                    legendLayouts[4].setVisibility(View.GONE);
                    legendLayouts[5].setVisibility(View.GONE);

                    tourInfoTexts[0].setText(R.string.VMDRTourNoTrack);
                }
                break;
                // One partition: a single row labelled by its minimum.
                case 1: // 只有1个等级？
                {
                    trackColors[0] = getResources().getColor(R.color.tour_track_weight0);
                    legendLayouts[0].setVisibility(View.VISIBLE);
                    legendLayouts[1].setVisibility(View.GONE);
                    legendLayouts[2].setVisibility(View.GONE);
                    legendLayouts[3].setVisibility(View.GONE);
                    legendLayouts[4].setVisibility(View.GONE);
                    legendLayouts[5].setVisibility(View.GONE);

                    OLMonitorItemPartitionParam itemParam0 = itemParams[0];

                    switch (selectedItem.valueMVK) {
                        case 0:
                            if (selectedItem.unit == null || selectedItem.unit.length() <= 0) {
                                str0 = String.format("%s %d", getResources().getString(R.string.ComSmaller), itemParam0.minValue.nValue);
                                tourInfoTexts[0].setText(str0);

                            } else {
                                str0 = String.format("%d", itemParam0.minValue.nValue);
                                tourInfoTexts[0].setText(str0);
                            }
                            break;
                        case 1:
                            String str01 = findEnumString(itemParam0.minValue.nValue);
                            tourInfoTexts[0].setText(str01);
                            break;
                        case 3:
                            if (selectedItem.unit == null || selectedItem.unit.length() <= 0) {
                                str0 = String.format("%s", formatSpeed(itemParam0.minValue.dValue));
                                tourInfoTexts[0].setText(str0);

                            } else {
                                str0 = String.format("%s", formatSpeed(itemParam0.minValue.dValue));
                                tourInfoTexts[0].setText(str0);
                            }
                            break;
                    }

                }
                break;
                // Two partitions: the first row is labelled "smaller than" its maximum, the second
                // "larger than" its minimum. Enum items use the enum labels of both minimums.
                case 2: // 有2个等级？
                {
                    trackColors[0] = getResources().getColor(R.color.tour_track_weight0);
                    trackColors[1] = getResources().getColor(R.color.tour_track_weight1);
                    legendLayouts[0].setVisibility(View.VISIBLE);
                    legendLayouts[1].setVisibility(View.VISIBLE);
                    legendLayouts[2].setVisibility(View.GONE);
                    legendLayouts[3].setVisibility(View.GONE);
                    legendLayouts[4].setVisibility(View.GONE);
                    legendLayouts[5].setVisibility(View.GONE);

                    OLMonitorItemPartitionParam itemParam0 = itemParams[0];
                    OLMonitorItemPartitionParam itemParam1 = itemParams[1];

                    switch (selectedItem.valueMVK) {
                        case 0: {
                            if (selectedItem.unit == null || selectedItem.unit.length() <= 0) {
                                str0 = String.format("%s %d", getResources().getString(R.string.ComSmaller), itemParam0.maxValue.nValue);
                                str1 = String.format("%s %d", getResources().getString(R.string.ComLarger), itemParam1.minValue.nValue);
                                tourInfoTexts[0].setText(str0);
                                tourInfoTexts[1].setText(str1);
                            } else {
                                str0 = String.format("%s %d", getResources().getString(R.string.ComSmaller), itemParam0.maxValue.nValue);
                                str1 = String.format("%s %d", getResources().getString(R.string.ComLarger), itemParam1.minValue.nValue);
                                tourInfoTexts[0].setText(str0);
                                tourInfoTexts[1].setText(str1);
                            }
                        }
                        break;
                        case 3: {
                            if (selectedItem.unit == null || selectedItem.unit.length() <= 0) {
                                str0 = String.format("%s %s", getResources().getString(R.string.ComSmaller), formatSpeed(itemParam0.maxValue.dValue));
                                str1 = String.format("%s %s", getResources().getString(R.string.ComLarger), formatSpeed(itemParam1.minValue.dValue));
                                tourInfoTexts[0].setText(str0);
                                tourInfoTexts[1].setText(str1);
                            } else {
                                str0 = String.format("%s %s", getResources().getString(R.string.ComSmaller), formatSpeed(itemParam0.maxValue.dValue));
                                str1 = String.format("%s %s", getResources().getString(R.string.ComLarger), formatSpeed(itemParam1.minValue.dValue));
                                tourInfoTexts[0].setText(str0);
                                tourInfoTexts[1].setText(str1);
                            }
                        }
                        break;
                        case 1: {
                            String str01 = findEnumString(itemParam0.minValue.nValue);
                            String str11 = findEnumString(itemParam1.minValue.nValue);
                            tourInfoTexts[0].setText(str01);
                            tourInfoTexts[1].setText(str11);
                        }
                        break;
                    }
                }
                break;
                // Three or more partitions: rows 3 to 5 are shown only up to the count, and a
                // count of 3 hides them all. The first row shows "smaller than" its maximum, the
                // last "larger than" its minimum, and middle rows "min ~ max". For example, bounds
                // 0–40, 40–60, 60–80 and 80–120 give "<40", "40 ~ 60", "60 ~ 80", ">80" in the
                // resource wording.
                default: { // 超过2个等级
                    trackColors[0] = getResources().getColor(R.color.tour_track_weight0);
                    trackColors[1] = getResources().getColor(R.color.tour_track_weight1);
                    trackColors[2] = getResources().getColor(R.color.tour_track_weight2);

                    legendLayouts[0].setVisibility(View.VISIBLE);
                    legendLayouts[1].setVisibility(View.VISIBLE);
                    legendLayouts[2].setVisibility(View.VISIBLE);

                    if (itemParams.length == 4) {
                        trackColors[3] = getResources().getColor(R.color.tour_track_weight3);

                        legendLayouts[3].setVisibility(View.VISIBLE);
                        legendLayouts[4].setVisibility(View.GONE);
                        legendLayouts[5].setVisibility(View.GONE);

                    } else if (itemParams.length == 5) {
                        trackColors[3] = getResources().getColor(R.color.tour_track_weight3);
                        trackColors[4] = getResources().getColor(R.color.tour_track_weight4);

                        legendLayouts[3].setVisibility(View.VISIBLE);
                        legendLayouts[4].setVisibility(View.VISIBLE);
                        legendLayouts[5].setVisibility(View.GONE);

                    } else if (itemParams.length == 6) {
                        trackColors[3] = getResources().getColor(R.color.tour_track_weight3);
                        trackColors[4] = getResources().getColor(R.color.tour_track_weight4);
                        trackColors[5] = getResources().getColor(R.color.tour_track_weight5);
                        legendLayouts[3].setVisibility(View.VISIBLE);
                        legendLayouts[4].setVisibility(View.VISIBLE);
                        legendLayouts[5].setVisibility(View.VISIBLE);

                    } else {
                        legendLayouts[3].setVisibility(View.GONE);
                        legendLayouts[4].setVisibility(View.GONE);
                        legendLayouts[5].setVisibility(View.GONE);
                    }

                    switch (selectedItem.valueMVK) {
                        case 0: {
                            if (selectedItem.unit == null || selectedItem.unit.length() <= 0) {
                                for (int i = 0; i < itemParams.length; i++) {
                                    TextView text = tourInfoTexts[i];
                                    OLMonitorItemPartitionParam itemParam = itemParams[i];
                                    if (i == 0) {
                                        String str = String.format("%s %d", getResources().getString(R.string.ComSmaller), itemParam.maxValue.nValue);
                                        text.setText(str);
                                    } else if (i == itemParams.length - 1) {
                                        String str = String.format("%s %d", getString(R.string.ComLarger), itemParam.minValue.nValue);
                                        text.setText(str);
                                    } else {
                                        String str = String.format("%d ~ %d", itemParam.minValue.nValue, itemParam.maxValue.nValue);
                                        text.setText(str);
                                    }
                                }
                            } else {
                                for (int i = 0; i < itemParams.length; i++) {
                                    TextView text = tourInfoTexts[i];
                                    OLMonitorItemPartitionParam itemParam = itemParams[i];
                                    if (i == 0) {
                                        String str = String.format("%s %d", getResources().getString(R.string.ComSmaller), itemParam.maxValue.nValue);
                                        text.setText(str);
                                    } else if (i == itemParams.length - 1) {
                                        String str = String.format("%s %d", getResources().getString(R.string.ComLarger), itemParam.minValue.nValue);
                                        text.setText(str);
                                    } else {
                                        String str = String.format("%d ~ %d", itemParam.minValue.nValue, itemParam.maxValue.nValue);
                                        text.setText(str);
                                    }
                                }
                            }
                        }
                        break;
                        // Enum items label every row with the enum string of its minimum value.
                        case 1: {

                            for (int i = 0; i < itemParams.length; i++) {
                                OLMonitorItemPartitionParam itemParam = itemParams[i];
                                String str = findEnumString(itemParam.minValue.nValue);
                                tourInfoTexts[i].setText(str);
                            }

                        }
                        break;
                        case 3: {
                            if (selectedItem.unit == null || selectedItem.unit.length() <= 0) {
                                for (int i = 0; i < itemParams.length; i++) {
                                    TextView text = tourInfoTexts[i];
                                    OLMonitorItemPartitionParam itemParam = itemParams[i];
                                    if (i == 0) {
                                        String str = String.format("%s %s", getResources().getString(R.string.ComSmaller), formatSpeed(itemParam.maxValue.dValue));
                                        text.setText(str);
                                    } else if (i == itemParams.length - 1) {
                                        String str = String.format("%s %s", getResources().getString(R.string.ComLarger), formatSpeed(itemParam.minValue.dValue));
                                        text.setText(str);
                                    } else {
                                        String str = String.format("%s ~ %s", formatSpeed(itemParam.minValue.dValue), formatSpeed(itemParam.maxValue.dValue));
                                        text.setText(str);
                                    }
                                }
                            } else {
                                for (int i = 0; i < itemParams.length; i++) {
                                    TextView text = tourInfoTexts[i];
                                    OLMonitorItemPartitionParam itemParam = itemParams[i];
                                    if (i == 0) {
                                        String str = String.format("%s %s", getResources().getString(R.string.ComSmaller), formatSpeed(itemParam.maxValue.dValue));
                                        text.setText(str);
                                    } else if (i == itemParams.length - 1) {
                                        String str = String.format("%s %s", getResources().getString(R.string.ComLarger), formatSpeed(itemParam.minValue.dValue));
                                        text.setText(str);
                                    } else {
                                        String str = String.format("%s ~ %s", formatSpeed(itemParam.minValue.dValue), formatSpeed(itemParam.maxValue.dValue));
                                        text.setText(str);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }

        }


        /**
         * Merges all segment points and converts them from 1/100000-degree integers. Points with a
         * zero latitude or longitude are skipped. The first valid point seeds the extremes and
         * later points widen them. With no valid point, both corners end at 0,0.
         */
        private LatLngBounds computeBounds() {
            OLShapePoints shapePoints = new OLShapePoints();
            for (int i = 0; i < tourData.segmentPoints.length; i++) {
                shapePoints.addPoints(tourData.segmentPoints[i].points);
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            double maxLag = 0.0;
            double maxLog = 0.0;
            double minLag = 0.0;
            double minLog = 0.0;

            for (int i = 0; i < shapePoints.points.length; i++) {
                LatLng latlng = new LatLng(shapePoints.points[i].y / 100000., shapePoints.points[i].x / 100000.);
                if (latlng.latitude == 0 || latlng.longitude == 0)
                    continue;

                // While any extreme is still 0, the current point resets all four, which is how
                // the first valid point seeds them.
                if (maxLag == 0 || maxLog == 0 || minLag == 0 || minLog == 0) {
                    maxLag = latlng.latitude;
                    maxLog = latlng.longitude;
                    minLag = latlng.latitude;
                    minLog = latlng.longitude;

                } else {
                    maxLag = Math.max(maxLag, latlng.latitude);
                    maxLog = Math.max(maxLog, latlng.longitude);
                    minLag = Math.min(minLag, latlng.latitude);
                    minLog = Math.min(minLog, latlng.longitude);
                }
            }

            // The north edge is raised by 20% of the latitude span; for example, latitudes 30.0 to
            // 30.5 give a top corner at 30.6.
            builder.include(new LatLng(maxLag + (maxLag - minLag) * (0.2), maxLog));
            builder.include(new LatLng(minLag, minLog));

            return builder.build();
        }
    }


    /**
     * Receives the reverse geocode of the end position. Result code 1000 with a result is taken as
     * success; anything else stores the fallback text. The map is then refreshed to show the route
     * line.
     */
    class DestGeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        	if (isFinished)
        		return;
        	if (result != null && rCode == 1000)
                endAddr = result.getRegeocodeAddress().getFormatAddress();
            else
                endAddr = "没有地址";

            mapPanel.refreshView();
        }

        /**
         * Forward geocode answers only detach the listener from the shared geocoder.
         */
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        	VehicleManager.getInstance().geocodeSearch.setOnGeocodeSearchListener(null);
        }
    }

    /**
     * Same handling as the end listener, for the start address.
     */
    class OriginGeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
        	if (isFinished)
        		return;
            if (result != null && rcode == 1000)
                beginAddr = result.getRegeocodeAddress().getFormatAddress();
            else
                beginAddr = "没有地址";

            mapPanel.refreshView();// 更新地图界面
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        	VehicleManager.getInstance().geocodeSearch.setOnGeocodeSearchListener(null);
        }
    }

    /**
     * Average speed in km/h with two decimals. Distance is divided by 1000 and the summed times by
     * 3600; for example, driveDistance 30000 over 1800 gives 60.0.
     */
    String averageSpeedText() {// 计算平均速度
        return "" + Math.round(tourSample.driveDistance / 1000. / ((tourSample.driveTime + tourSample.idlingTime) / 3600.) * 100.) / 100.;
    }


    /**
     * Builds the share image in seven steps on two threads. The worker asks for each step with
     * publishProgress. The UI thread, in updateDrawingCache, captures the view for stepIndex into
     * viewBitmap. The worker then draws it below the previous one and moves on. A separate timer
     * shows a percentage ticker until the task ends.
     */
    public class ShareBitmapTask extends AsyncTask {

        private Bitmap shareBitmap;
        /**
         * Written on the UI thread and read and cleared on the worker, so it is volatile, like
         * stepIndex.
         */
        private volatile Bitmap viewBitmap;
        private Context context;
        private String savedPath;
        private int itemCount;
        private String targetPath;
        private Paint paint;
        private Canvas canvas;
        private volatile int stepIndex;
        /**
         * Top edge of the next piece on the canvas, advanced by each drawn bitmap's height.
         */
        private int yOffset = 0;
        private int progressCount = 0;
        private Handler progressHandler = new Handler();
        private ProgressRunnable progressTask = new ProgressRunnable();
        /**
         * Set when the task ends, which stops the ticker from posting again.
         */
        private boolean cancelled = false;
        private RecyclerView.ViewHolder speedHolder;
        private RecyclerView.ViewHolder speedPieHolder;
        private RecyclerView.ViewHolder barHolder;
        private RecyclerView.ViewHolder oilHolder;
        private RecyclerView.ViewHolder drivingHolder;
        private RecyclerView.ViewHolder titleHolder;

        public ShareBitmapTask(Context context) {
            super();
            this.context = context;
            savedPath = null;
            itemCount = 0;
            shareBitmap = null;
            viewBitmap = null;
            // A fixed file name, so each share overwrites the previous image.
            targetPath = StaticUtil.GetWorkPath(context) + "/shareBitmap.png";
        }

        @Override
        protected void onPreExecute() {
            // With four styles the adapter reports 5 rows, so the count is 7, one per case of
            // updateDrawingCache: the header, five cards and the title.
            itemCount = recyclerView.getAdapter().getItemCount()+2;

            // start masuring all views:
            speedHolder = adapter.createViewHolder(recyclerView,viewTypeSpeedChart);
            // Each card is created and bound through the adapter at its list position. It is then
            // measured at the list width with unbounded height and laid out at the origin, so that
            // its drawing cache gets a real size.
            adapter.onBindViewHolder(speedHolder, 0);
            speedHolder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

            speedHolder.itemView.layout(0, 0, speedHolder.itemView.getMeasuredWidth(), speedHolder.itemView.getMeasuredHeight());

            speedPieHolder = adapter.createViewHolder(recyclerView,viewTypeSpeedPie);
            adapter.onBindViewHolder(speedPieHolder,1);
            speedPieHolder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            speedPieHolder.itemView.layout(0, 0, speedPieHolder.itemView.getMeasuredWidth(), speedPieHolder.itemView.getMeasuredHeight());

            // The time and fuel cards both use type 2 (PieChartHolder) and differ only in the
            // position, 2 or 3, passed to bind.
            barHolder = adapter.createViewHolder(recyclerView,2);
            adapter.onBindViewHolder(barHolder,2);
            barHolder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

            barHolder.itemView.layout(0, 0, barHolder.itemView.getMeasuredWidth(), barHolder.itemView.getMeasuredHeight());
            oilHolder = adapter.createViewHolder(recyclerView,2);
            adapter.onBindViewHolder(oilHolder,3);
            oilHolder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

            oilHolder.itemView.layout(0, 0, oilHolder.itemView.getMeasuredWidth(), oilHolder.itemView.getMeasuredHeight());
            drivingHolder = adapter.createViewHolder(recyclerView,viewTypeDriving);
            adapter.onBindViewHolder(drivingHolder,4);
            drivingHolder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            drivingHolder.itemView.layout(0, 0, drivingHolder.itemView.getMeasuredWidth(), drivingHolder.itemView.getMeasuredHeight());

            // The title row is created and measured but not bound.
            titleHolder = adapter.createViewHolder(recyclerView,viewTypeTitle);
            titleHolder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            titleHolder.itemView.layout(0, 0, titleHolder.itemView.getMeasuredWidth(), titleHolder.itemView.getMeasuredHeight());

            int totalWidth = header.getWidth();
            // The height adds up the header and the five card rows; the title row gets separate
            // room below.
            int totalHeight = header.getHeight()+
                    speedHolder.itemView.getMeasuredHeight()+
                    speedPieHolder.itemView.getMeasuredHeight()+
                    barHolder.itemView.getMeasuredHeight()+
                    oilHolder.itemView.getMeasuredHeight()+
                    drivingHolder.itemView.getMeasuredHeight();

            Bitmap logoImage = BitmapCache.getInstance().getBitmapArgb8888(R.drawable.ico_tittle_painting__slogan);
            float logoImageWidth = logoImage.getWidth();
            int logoImageHeight = logoImage.getHeight();
            // 按画布宽度等比缩放后的标题图高度
            double scale = logoImageWidth / totalWidth;


            // The extra height is the logo's height after scaling it to the canvas width. For
            // example, a 720×200 logo on a 1080-wide canvas adds 300. RGB_565 has no alpha
            // channel, and the canvas is filled white first.
            shareBitmap = Bitmap.createBitmap(totalWidth, totalHeight + (int) ((double) logoImageHeight / scale),
                    Bitmap.Config.RGB_565);
            canvas = new Canvas(shareBitmap);
            canvas.drawColor(Color.WHITE);
            paint = new Paint();

            // Starts the percentage ticker on the UI thread's handler.
            scheduleNextProgress();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return composeBitmap((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBitmapSaved((Boolean)result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateDrawingCache((Void[])values);
        }

        /**
         * Runs on the UI thread for each publishProgress and captures the view for the current
         * stepIndex. Step 0 also hides the map image overlay after the header is captured, so the
         * live map shows again.
         */
        protected void updateDrawingCache(Void... params) {
        	super.onProgressUpdate(params);
            switch (stepIndex){
                //order : header,speedChart,speedPie,timePie,oilPie,driving,title
                case 0:
                    header.setDrawingCacheEnabled(true);
                    header.buildDrawingCache();
                    viewBitmap = header.getDrawingCache();
                    mapPanel.screenshotView.setVisibility(View.GONE);
                    break;
                case 1:
                    speedHolder.itemView.setDrawingCacheEnabled(true);
                    speedHolder.itemView.buildDrawingCache();
                    viewBitmap = speedHolder.itemView.getDrawingCache();
                    break;
                case 2:
                    speedPieHolder.itemView.setDrawingCacheEnabled(true);
                    speedPieHolder.itemView.buildDrawingCache();
                    viewBitmap = speedPieHolder.itemView.getDrawingCache();
                    break;
                case 3:
                    barHolder.itemView.setDrawingCacheEnabled(true);
                    barHolder.itemView.buildDrawingCache();
                    viewBitmap = barHolder.itemView.getDrawingCache();
                    break;
                case 4:
                    oilHolder.itemView.setDrawingCacheEnabled(true);
                    oilHolder.itemView.buildDrawingCache();
                    viewBitmap = oilHolder.itemView.getDrawingCache();
                    break;
                case 5:
                    drivingHolder.itemView.setDrawingCacheEnabled(true);
                    drivingHolder.itemView.buildDrawingCache();
                    viewBitmap = drivingHolder.itemView.getDrawingCache();
                    break;
                case 6:
                    titleHolder.itemView.setDrawingCacheEnabled(true);
                    titleHolder.itemView.buildDrawingCache();
                    viewBitmap = titleHolder.itemView.getDrawingCache();
                    break;
            }
        }

        // 更新进度提示
        private void scheduleNextProgress() {
            // The percentage rises by 1 every 200, 400 or 600 ms, picked at random, up to 100. It
            // is not tied to the drawing steps.
            progressCount++;//每次+1：
            updateLoading(getResources().getString(R.string.creatShareBitmaping) + progressCount + "%");
            int delay = 0;
            int mod = (int) (Math.random() * 100) % 3;
            if (mod == 0)
                delay = 200;
            else if (mod == 1)
                delay = 400;
            else if (mod == 2)
                delay = 600;

            // Stops posting at 100 or once the task has finished.
            if (progressCount < 100 && !cancelled)
                progressHandler.postDelayed(progressTask, delay);
        }

        private class ProgressRunnable implements Runnable {
            @Override
            public void run() {
                scheduleNextProgress();
            }
        }

        /**
         * Loops until all itemCount steps are drawn. When a capture is waiting it is drawn and the
         * next step is requested. Otherwise a capture is requested and the worker waits 500 ms
         * before checking again.
         */
        protected Boolean composeBitmap(Void... params) {

            while(true) {
                // Clearing viewBitmap after drawing marks the step as consumed before the next
                // step is requested.
                if (viewBitmap != null) { // 绘制有效的getDrawingCache
                    canvas.drawBitmap(viewBitmap, 0, yOffset, paint);
                    yOffset += viewBitmap.getHeight();
                    viewBitmap = null;
                    stepIndex++;
                    publishProgress(new Void[0]);
                } else  {
                    if( stepIndex<itemCount ){
                        publishProgress(new Void[0]);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // After the last step the canvas is written as a PNG. savedPath holds the
                        // file path on success and null on any failure. true is returned in every
                        // case, so onBitmapSaved always calls shareImage.
                        try {
                            File file = new File(targetPath);
                            try {
                                FileOutputStream os = new FileOutputStream(file);

                                try {
                                    long startMs = System.nanoTime();
                                    // PNG is lossless, so the quality argument has no effect on
                                    // the output.
                                    if (shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) { // 100%压缩
                                        os.flush();
                                        os.close();
                                    }
                                    long timeCost = System.nanoTime() - startMs;
                                } finally {
                                    os.close();
                                }

                                savedPath = file.toString();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                savedPath = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                                savedPath = null;
                            }
                        } catch (Exception e) {
                            savedPath = null;
                        }
                        return true;
                    }
                }
            }
        }

        /**
         * Runs on the UI thread. It hides the loading view and stops the ticker before sharing.
         */
        protected void onBitmapSaved(Boolean res) {
            hideLoading();
            cancelled = true;
            if (res) {
                shareImage(savedPath);
            }
        }
    }

    /**
     * Sends ACTION_SEND. An existing file is attached as a stream with an image type. A null or
     * empty path sends a text/plain intent with no content. A path whose file is missing sends the
     * intent with no type and no stream.
     */
    public void shareImage(String path) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (path!=null && !path.equals("")) {
            File file = new File(path);
            if (file != null && file.exists() && file.isFile()){
                shareIntent.setType("image/jpg");
                Uri uri = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }else{
            shareIntent.setType("text/plain");
        }
        startActivity(shareIntent);
    }

}
