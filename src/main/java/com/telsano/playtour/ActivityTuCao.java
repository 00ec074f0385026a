/*
 * Builds a shareable page for a tour. Snapshots of the current-location map, the route map and a
 * statistics panel fill a horizontal picker. From the picker, together with gallery, camera and
 * sticker images, the user composes a vertical share list, which the share action renders into one
 * merged PNG. loadTours obtains tour data through the OLMgrDR manager, TourDataThread reads track
 * points and POIs off the main thread, and MainHandler message 0 binds them. Messages 1, 2 and 3
 * capture the three snapshots into fixed files. showPicList, picWaterMarks and picTexts stay
 * index-aligned, one behind adapter positions because of the header row.
 */
package com.telsano.playtour;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.telsano.diag.net.BitmapCache;
import com.telsano.diag.net.VehicleManager;
import com.telsano.tile.TileMerger;
import com.telsano.playtour.chartstyle.PieChartStyle;
import com.telsano.playtour.check.IntPairChecker;
import com.telsano.playtour.check.PlainTag;
import com.telsano.playtour.snapshot.ViewSnapshot;
import com.telsano.playtour.sticker.StickerItem;
import com.telsano.playtour.sticker.StickerView;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLGeoImportantPoi;
import com.syrozo.obd_logic_frame.OLGeoWeightSection;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorItemPartitionParam;
import com.syrozo.obd_logic_frame.OLMonitorValue;
import com.syrozo.obd_logic_frame.OLMonitorValueSample;
import com.syrozo.obd_logic_frame.OLMonitorValueSamples;
import com.syrozo.obd_logic_frame.OLShapePoints;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_dr.OLMgrDR;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_dr.VMDRToursMgr;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as TileMerger.TileListener through onProgress and onDone, and as
 * LoadingDialog.CancelListener through onCancel2. It is also passed as the PlainTag to both
 * adapters.
 */
public class ActivityTuCao extends ActivityChildBase implements TileMerger.TileListener,
		PlainTag,LoadingDialog.CancelListener {

	/**
	 * Counts live instances and is shared by all of them. Fresco is initialised only when the
	 * count is 0 in onCreate, and releaseResources shuts it down only once onDestroy has brought
	 * the count back to 0. With two instances open, closing one leaves 1 and keeps Fresco running
	 * for the other.
	 */
	private static int activeCount = 0;

	/*Map*/
	private ImageView mapViewIcon;
	private RelativeLayout currentLocationLayout;
	private MapView mapView;
	private TextView currentLocationText;
	private AMap map;
	private AMapLocationClient locationClient;
	/**
	 * Becomes true 5 s after captureMapPic starts. From then on, the next screenshot callback is
	 * saved whatever its status, which ends the repeat through message 1.
	 */
	private boolean locationTimeout = false;
	/**
	 * File behind picker slot 0 in place mode. It is rewritten on every location snapshot, so
	 * evictImageCache matches on this path to drop cached copies. routePicPath and statsPicPath
	 * play the same part for slots 1 and 2.
	 */
	private String locationPicPath;

	/* ROUTE */
	private ImageView routeMapIcon;
	private RelativeLayout routeLayout;
	private MapView routeMapView;
	private AMap routeMap;
	private TextView timeFrameText;
	/**
	 * Six entries each, filled in index order by initViews from the views numbered 0 to 5.
	 */
	private TextView[] weightLabels = {null, null, null, null, null, null};
	private View[] weightColors = {null, null, null, null, null, null};
	private LinearLayout[] weightLayouts = {null, null, null, null, null, null};
	private TextView routeMileageText;
	/*Route MAP*/
	private TrackOverlay routeDrawer = null;
	/**
	 * Same role as locationTimeout, for captureRoutePic and message 2.
	 */
	private boolean routeTimeout = false;
	private String routePicPath;

	// 展示路线图
	private TrackOverlay[] routeDrawers = null;
	/**
	 * Set only by onDataLoaded from the TourDataThread result; bindRouteSummary and computeBounds
	 * read it.
	 */
	private TourDataHolder tourData;
	private LoadImagesThread loadImagesThread;
	private UiHandler uiHandler;

	private String statsPicPath;
	private OLMgrDR drMgr;
	private OLUuid vehicleUuid;
	private OLTourSample tourSample;
	private Date beginDate;
	private Date endDate;

	private TourDataThread tourDataThread;
	/**
	 * Taken by loadTours; MainHandler subtracts it from the time at which message 0 arrives.
	 */
	private long startNanos;
	private OLGeoImportantPoi[] importantPois;
	/**
	 * Chooses the loading path in loadTours. 0 finds a tour itself, 1 opens or downloads
	 * tourSample, and 2 skips loading and takes the statistics and route snapshots at once. The
	 * value comes from the launch intent or the saved state.
	 */
	private int tourStatus = 0;
	private MainHandler mainHandler;

	/*Statistics*/
	private RelativeLayout statisticsLayout;
	private LinearLayout listItemLayout;
	private ImageView speedIcon;
	private TextView speedDescText;
	private TextView oftenSpeedText;
	private PieChart pieChart;
	private LinearLayout labelLayout;
	private TextView distanceText;
	private TextView avgMaxSpeedText;
	private TextView stopText;
	private TextView timeFrameStatText;
	private TextView beginEndText;
	/**
	 * searchListener handles the tour search started in loadTours; downloadListener handles tour
	 * downloads started in startTourDownload.
	 */
	private SearchListener searchListener;
	private DownloadSearchListener downloadListener;
	/**
	 * Local tour list whose tour 0 supplies the begin and end addresses shown on the statistics
	 * panel.
	 */
	private VMDRToursMgr toursMgr;

	/**
	 * Set in bindRouteSummary from the overlays' pointCount after the POIs are drawn, and read
	 * afterwards by bindStatistics.
	 */
	private int stopCount = 0;
	/**
	 * speedUnitText, speedSpanDesc, maxSpeed and avgSpeedText are written by buildWeightChartData
	 * and read by bindStatistics right after it. They keep these empty or zero defaults when
	 * monitor item 1052 is not supported.
	 */
	private String speedUnitText = "";
	private String speedSpanDesc = "";
	private int maxSpeed = 0;
	private String avgSpeedText = "";

	/*Page*/
	private RecyclerView picRecycler;
	/**
	 * Names and roles cross over here. listRecycler is the horizontal picker and hosts picAdapter
	 * over picSrcList, while picRecycler is the vertical share list and hosts listAdapter.
	 */
	private RecyclerView listRecycler;
	private PicAdapter picAdapter;
	private ShareListAdapter listAdapter;
	private LinearLayoutManager listLayoutManager;
	private ItemTouchHelper dragHelper;
	private RippleView photoTab;
	private RippleView pictureTab;
	private RippleView placeTab;
	private RippleView expressionTab;
	private ImageView photoIcon;
	private ImageView pictureIcon;
	private ImageView placeIcon;
	private ImageView expressionIcon;
	private String savePhotoPath;

	SharePageSource sharePageSource;
	private LocationListener2 locationListener;

	/**
	 * picSrcList feeds the picker and is refilled when the mode changes. showPicList holds the
	 * URIs of the share rows, and galleryPicList holds the newest-first device gallery plus camera
	 * shots.
	 */
	private ArrayList<String> picSrcList;
	private ArrayList<String> showPicList;
	private ArrayList<String> galleryPicList;
	/**
	 * One sticker list per share row. Every add, remove and swap is applied to showPicList,
	 * picWaterMarks and picTexts together, so one index names the same row in all three.
	 */
	private ArrayList<List<StickerItem>> picWaterMarks;
	private ArrayList<String> picTexts;
	private PieChartStyle pieBinder;
	private AddressResolver addressResolver = null;
	/**
	 * Picker mode set by the tabs. 1000 shows galleryPicList, 1001 the three snapshot files and
	 * 1002 the nine expression images; the activity starts in 1001.
	 */
	private int shareMode = 1001;
	/**
	 * photoDone, routeDone and statsDone start true and turn false once the matching snapshot has
	 * been attempted. PicAdapter keeps a slot's progress bar only while its flag is still true.
	 */
	private boolean photoDone = true;
	private boolean routeDone = true;
	private boolean statsDone = true;
	/**
	 * Set when a cancel finds the merge still running, that is when cancel() returned non-zero.
	 * onDone then skips sharing and clears the flag.
	 */
	private boolean shareCancelled = false;

	/**
	 * Set by releaseResources. Handlers, listeners and the snapshot methods test it, so work
	 * queued before destruction does nothing afterwards.
	 */
	private boolean destroyed = false;

	/**
	 * Merges the row images from sharePageSource into one share image; the results of its start
	 * and cancel calls drive the loading dialog.
	 */
	private TileMerger shareManager = new TileMerger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableDefaultBehavior = false;
		System.gc();
		setContentView(R.layout.activity_tucao);

		// Only the first live instance configures Fresco, with downsampling on and RGB_565
		// bitmaps, which use 2 bytes per pixel instead of the 4 of ARGB_8888.
		if(activeCount == 0) {
			ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
					.setDownsampleEnabled(true)
					.setBitmapsConfig(Bitmap.Config.RGB_565)
					.build();
			Fresco.initialize(this, config);
		}
		activeCount++;
		// Fresh lists are made first so the restore branch can replace them and the other branch
		// can fill them.
		picSrcList = new ArrayList();
		showPicList = new ArrayList<>();
		galleryPicList = new ArrayList<>();
		picWaterMarks = new ArrayList<>();
		picTexts = new ArrayList<>();
		savePhotoPath = "";
		locationPicPath = StaticUtil.GetWorkPath(this) + "/location.png";
		routePicPath = StaticUtil.GetWorkPath(this) + "/RouteTrajectory.png";
		statsPicPath = StaticUtil.GetWorkPath(this) + "/Travelstatistics.png";
		sharePageSource = new SharePageSource();
		locationListener = new LocationListener2();

		// These keys must match the ones written in onSaveInstanceState. savePhotoPath has to
		// survive recreation while the camera is open, so that onActivityResult can find the
		// photo. Stickers hold bitmaps and are not saved, so each restored item starts with none.
		if (savedInstanceState != null) {
			showPicList = savedInstanceState.getStringArrayList("showpicSrcList");
			picSrcList = savedInstanceState.getStringArrayList("picSrcList");
			picTexts = savedInstanceState.getStringArrayList("picTexts");
			for (int i = 0; i < showPicList.size(); i++)
				picWaterMarks.add(new ArrayList<StickerItem>());
			savePhotoPath = savedInstanceState.getString("mSavePhotoPath");
			tourStatus = savedInstanceState.getInt("ReqParamTourInfoStatus");
			tourSample = (OLTourSample)savedInstanceState.getParcelable("ReqParamTourInfo");
		} else {
			// On a fresh start the picker reuses the saved snapshots only when the location file
			// is younger than 86400000 ms, which is 24 hours. A file written 2 hours ago gives
			// three file URIs. One written 30 hours ago gives three empty strings, which a tap on
			// the picker does not add to the share list.
			File locationImgFile = new File(locationPicPath);
			if(locationImgFile.exists()) {
				long lastModify = locationImgFile.lastModified();
				long now = System.currentTimeMillis();
				if((now - lastModify) < 86400000){
					fillDefaultPics();
				} else {
					picSrcList.add("");
					picSrcList.add("");
					picSrcList.add("");
				}
			} else {
				picSrcList.add("");
				picSrcList.add("");
				picSrcList.add("");
			}
			// Without saved state, the tour and its status come from the launch intent; tourStatus
			// is 0 when the extra is absent, and tourSample may be null.
			Intent intent = getIntent();
			tourStatus = intent.getIntExtra("ReqParamTourInfoStatus", 0);
			tourSample = intent.getParcelableExtra("ReqParamTourInfo");
		}
		// A given sample becomes tour 0 here, so the address lookup and the begin and end text
		// refer to it.
		toursMgr = new VMDRToursMgr();
		if(tourSample != null)
			toursMgr.addTour(tourSample);

		Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
		toolbar.setTitle(R.string.activity_share_title);

		// With the toolbar as action bar, onCreateOptionsMenu places the share action in it.
		setSupportActionBar(toolbar);

		listRecycler = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
		listRecycler.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		listRecycler.setLayoutManager(layoutManager);
		picAdapter = new PicAdapter(this, this);
		listRecycler.setAdapter(picAdapter);

		listAdapter = new ShareListAdapter(this, this);
		picRecycler = (RecyclerView) findViewById(R.id.rv_list);
		picRecycler.setHasFixedSize(true);
		picRecycler.setAdapter(listAdapter);
		listLayoutManager = new LinearLayoutManager(this);
		listLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		picRecycler.setLayoutManager(listLayoutManager);
		// Long-press drags in the share list go through DragCallback to listAdapter.check, which
		// moves the row in all three parallel lists.
		DragCallback callback = new DragCallback(listAdapter);
		dragHelper = new ItemTouchHelper(callback);
		dragHelper.attachToRecyclerView(picRecycler);

		photoTab = (RippleView) findViewById(R.id.ry_PageCheck_photo);
		pictureTab = (RippleView) findViewById(R.id.ry_PageCheck_picture);
		placeTab = (RippleView) findViewById(R.id.ry_PageCheck_place);
		expressionTab = (RippleView) findViewById(R.id.ry_PageCheck_expression);

		photoIcon = (ImageView) findViewById(R.id.PageCheck_photo);
		pictureIcon = (ImageView) findViewById(R.id.PageCheck_picture);
		placeIcon = (ImageView) findViewById(R.id.PageCheck_place);
		expressionIcon = (ImageView) findViewById(R.id.PageCheck_expression);

		// The photo tab launches the camera and leaves the mode unchanged. The other three tabs
		// share one listener that switches the mode by view id.
		photoTab.setOnRippleCompleteListener(new CameraClickListener());
		pictureTab.setOnRippleCompleteListener(new TabClickListener());
		placeTab.setOnRippleCompleteListener(new TabClickListener());
		expressionTab.setOnRippleCompleteListener(new TabClickListener());

		// Both handlers are created on the main thread, so their messages are handled there even
		// when worker threads send them.
		mainHandler = new MainHandler(this);

		searchListener = new SearchListener();
		downloadListener = new DownloadSearchListener();

		uiHandler = new UiHandler(this);
		if(loadImagesThread != null) {
			loadImagesThread.stopped = true;
			loadImagesThread = null;
		}
		// Copies the expression images and reads the gallery in the background; the result reaches
		// the screen through uiHandler.
		loadImagesThread = new LoadImagesThread();
		loadImagesThread.start();

		// The order matters. initViews looks up the map views and calls their onCreate, and
		// initMap finds pieChart and starts the location request. initChart configures that chart
		// and creates the AddressResolver that bindStatistics needs. initRoute comes last because
		// loadTours may post snapshot messages and start threads whose results bind to all these
		// views.
		initViews(savedInstanceState);
		initMap(savedInstanceState);
		initChart();
		initRoute();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_share, menu);
		return true;
	}

	/**
	 * Only the share action starts a merge. The loading dialog appears only when start accepts the
	 * job; it cannot be closed by an outside tap and reports a cancel to onCancel2.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if(item.getItemId() == R.id.action_share) {
			// 启动分享
			if(shareManager.start(sharePageSource, StaticUtil.GetWorkPath(this) + "/sharepage/sharePage.png", this)) {
				showLoading(R.string.listview_loading);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setCancelListener(this);
			}
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Both AMap MapViews need the activity's resume and pause forwarded. onPause checks for null
	 * because releaseResources clears the views.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.mapView.onResume();
		this.routeMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mapView != null) {
			mapView.onPause();
		}
		if(routeMapView != null){
			routeMapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// A cancel that returns 0 hides the dialog now. Otherwise the merge is still finishing, so
		// shareCancelled tells onDone not to share its result.
		if(shareManager.cancel() == 0) {
			hideLoading();
		} else {
			shareCancelled = true;
		}
		// Decremented before releaseResources so that its Fresco check sees the count without this
		// instance.
		activeCount--;
		releaseResources();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putStringArrayList("picSrcList", picSrcList);
		outState.putStringArrayList("showpicSrcList", showPicList);
		outState.putStringArrayList("picTexts", picTexts);
		outState.putString("mSavePhotoPath", savePhotoPath);
		outState.putParcelable("ReqParamTourInfo", tourSample);
		outState.putInt("ReqParamTourInfoStatus", tourStatus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is tested, so any OK result is taken as the camera photo written to
		// savePhotoPath. The photo goes first in galleryPicList, matching its newest-first order,
		// and the picker is reloaded only in gallery mode. It is also appended as a share row with
		// an empty sticker list and caption, so the three parallel lists keep the same length.
		if(resultCode == RESULT_OK) {
			galleryPicList.add(0, "file://" + savePhotoPath);
			if(shareMode == 1000) {
				picSrcList.clear();
				picSrcList.addAll(galleryPicList);
				picAdapter.notifyDataSetChanged();
			}
			showPicList.add("file://" + savePhotoPath);
			picWaterMarks.add(new ArrayList<StickerItem>());
			picTexts.add("");
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each snapshot panel gets the full screen width and a height of width / 0.86, so a 1080 px
	 * screen gives 1255 px panels (1255.8 truncated). Both MapViews must receive onCreate with the
	 * saved state before initMap and initRoute call getMap.
	 */
	private void initViews(Bundle savedInstanceState) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int windowWidth = dm.widthPixels;
		int windowHeight = dm.heightPixels;

		currentLocationLayout = (RelativeLayout) findViewById(R.id.currentLocationLy);
		CoordinatorLayout.LayoutParams maplayoutParams = (CoordinatorLayout.LayoutParams) currentLocationLayout.getLayoutParams();
		maplayoutParams.width = windowWidth;
		maplayoutParams.height = (int) (windowWidth/0.86f);
		currentLocationLayout.setLayoutParams(maplayoutParams);
		mapView = (MapView)findViewById(R.id.bmapsView);
		mapView.onCreate(savedInstanceState);
		currentLocationText = (TextView) findViewById(R.id.currentLocation);
		mapViewIcon = (ImageView) findViewById(R.id.MapViewIV);

		routeLayout = (RelativeLayout) findViewById(R.id.routeLy);
		CoordinatorLayout.LayoutParams routeLp = (CoordinatorLayout.LayoutParams) routeLayout.getLayoutParams();
		routeLp.width = windowWidth;
		routeLp.height = (int) (windowWidth/0.86f);
		routeLayout.setLayoutParams(routeLp);
		routeMapView = (MapView)findViewById(R.id.routemapsView);
		routeMapView.onCreate(savedInstanceState);
		routeMapIcon = (ImageView) findViewById(R.id.routeMapViewIV);
		weightLabels[0] = (TextView)findViewById(R.id.tv_weight0);
		weightLabels[1] = (TextView)findViewById(R.id.tv_weight1);
		weightLabels[2] = (TextView)findViewById(R.id.tv_weight2);
		weightLabels[3] = (TextView)findViewById(R.id.tv_weight3);
		weightLabels[4] = (TextView)findViewById(R.id.tv_weight4);
		weightLabels[5] = (TextView)findViewById(R.id.tv_weight5);
		weightColors[0] = findViewById(R.id.tv_weight_color0);
		weightColors[1] = findViewById(R.id.tv_weight_color1);
		weightColors[2] = findViewById(R.id.tv_weight_color2);
		weightColors[3] = findViewById(R.id.tv_weight_color3);
		weightColors[4] = findViewById(R.id.tv_weight_color4);
		weightColors[5] = findViewById(R.id.tv_weight_color5);

		weightLayouts[0] = (LinearLayout)findViewById(R.id.ly_weight0);
		weightLayouts[1] = (LinearLayout)findViewById(R.id.ly_weight1);
		weightLayouts[2] = (LinearLayout)findViewById(R.id.ly_weight2);
		weightLayouts[3] = (LinearLayout)findViewById(R.id.ly_weight3);
		weightLayouts[4] = (LinearLayout)findViewById(R.id.ly_weight4);
		weightLayouts[5] = (LinearLayout)findViewById(R.id.ly_weight5);

		timeFrameText = (TextView)findViewById(R.id.tv_timeFrame);
		routeMileageText = (TextView)findViewById(R.id.tv_RouteMileage);

		statisticsLayout = (RelativeLayout)findViewById(R.id.travelstatisticsRy);
		CoordinatorLayout.LayoutParams statsLp = (CoordinatorLayout.LayoutParams) statisticsLayout.getLayoutParams();
		statsLp.width = windowWidth;
		statsLp.height = (int) (windowWidth/0.86f);
		statisticsLayout.setLayoutParams(statsLp);
		listItemLayout = (LinearLayout)findViewById(R.id.ly_list_item);
		// The statistics list row is widened to the display width as well; here the width is read
		// from the display rather than from the metrics.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params2 = listItemLayout.getLayoutParams();
		params2.width = screenWidth;
		listItemLayout.setLayoutParams(params2);
		speedIcon = (ImageView)findViewById(R.id.IV_speed_describe);
		speedDescText = (TextView)findViewById(R.id.Tv_speed_describe);
		oftenSpeedText = (TextView)findViewById(R.id.Tv_often_speed);
		distanceText = (TextView)findViewById(R.id.tv_DistanceAndSpendTime);
		avgMaxSpeedText = (TextView)findViewById(R.id.Tv_avgSpeedAndmaxSpeed);
		stopText = (TextView)findViewById(R.id.tv_stopTimeAndstopCount);
		timeFrameStatText = (TextView)findViewById(R.id.tv_TStimeFrame);
		beginEndText = (TextView)findViewById(R.id.tv_TSBeginandEnd);
		labelLayout = (LinearLayout)findViewById(R.id.rightLablely);
		labelLayout.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Teardown order: the location client and the OLMgrDR sessions stop first, the worker threads
	 * are flagged, destroyed is set, and only then are the maps destroyed. Callbacks that arrive
	 * later therefore see destroyed and leave the views alone. Its only caller is onDestroy.
	 */
	private void releaseResources() {
		if(locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stopLocation();
			locationClient = null;
			locationListener = null;
		}
		if(drMgr != null){
			drMgr.EndSearchTours(vehicleUuid);
			// Tour sessions end the way they began: the plural calls for a synthesis tour opened
			// with BeginRelTours or BeginDownloadTours, and the singular ones otherwise.
			if(tourSample != null && tourSample.isSynthesis()) {
				OLMgrCtrl.GetCtrl().mMgrDR.EndRelTours();
				OLMgrCtrl.GetCtrl().mMgrDR.EndDownloadTours();
			} else {
				OLMgrCtrl.GetCtrl().mMgrDR.EndRelTour();
				OLMgrCtrl.GetCtrl().mMgrDR.EndDownloadTour();
			}
		}
		// Fresco is shut down only when no other instance is live and this one has not been torn
		// down before.
		if(!destroyed && activeCount == 0){
			Fresco.shutDown();
		}
		// Threads are stopped only through their flags, which they read at fixed points. A thread
		// past its last check still finishes, and its handler then drops the message because
		// destroyed is set.
		if(tourDataThread != null) {
			tourDataThread.stopped = true;
			tourDataThread = null;
		}
		if(loadImagesThread != null) {
			loadImagesThread.stopped = true;
			loadImagesThread = null;
		}
		destroyed = true;

		if (mapView != null) {
			map.clear();
			map = null;
			mapView.clearAnimation();
			mapView.onDestroy();
			mapView = null;
		}
		if(routeMapView != null) {
			routeMap.clear();
			routeMap = null;
			routeMapView.onDestroy();
			routeMapView = null;
		}
		// Clearing the fields lets the view tree, maps, adapters and tour data be collected even
		// while inner listeners or pending work still reference this activity.
		locationPicPath = null;
		routePicPath = null;
		statsPicPath = null;
		picRecycler = null;
		listRecycler = null;
		dragHelper = null;
		picSrcList = null;
		showPicList = null;
		picWaterMarks = null;
		picTexts = null;
		photoTab = null;
		pictureTab = null;
		placeTab = null;
		expressionTab = null;
		listAdapter = null;
		savePhotoPath = null;
		locationClient = null;
		locationListener = null;
		picAdapter = null;
		map = null;
		mapView = null;
		currentLocationText = null;
		mapViewIcon = null;
		currentLocationLayout = null;
		routeMap = null;
		routeMapView = null;
		timeFrameText = null;
		routeMileageText = null;
		routeMapIcon = null;
		routeLayout = null;
		toursMgr = null;
		tourData = null;
		routeDrawer = null;
		drMgr = null;
		vehicleUuid = null;
		tourSample = null;
		mainHandler = null;
		beginDate = null;
		endDate = null;
		searchListener = null;
		downloadListener = null;
		statisticsLayout = null;
		listItemLayout = null;
		speedIcon = null;
		speedDescText = null;
		oftenSpeedText = null;
		pieChart = null;
		distanceText = null;
		avgMaxSpeedText = null;
		stopText = null;
		timeFrameStatText = null;
		beginEndText = null;
		pieBinder = null;
		speedUnitText = null;
		addressResolver = null;
		listLayoutManager = null;
		System.gc();
	}

	/**
	 * The nine expression files are expected under the work path, where LoadImagesThread copies
	 * them. The picker list is replaced with their file URIs in order 01 to 09.
	 */
	private void loadExpressionPics() {
		String gallery01 = StaticUtil.GetWorkPath(this) + "/assets/expression01.png";
		String gallery02 = StaticUtil.GetWorkPath(this) + "/assets/expression02.png";
		String gallery03 = StaticUtil.GetWorkPath(this) + "/assets/expression03.png";
		String gallery04 = StaticUtil.GetWorkPath(this) + "/assets/expression04.png";
		String gallery05 = StaticUtil.GetWorkPath(this) + "/assets/expression05.png";
		String gallery06 = StaticUtil.GetWorkPath(this) + "/assets/expression06.png";
		String gallery07 = StaticUtil.GetWorkPath(this) + "/assets/expression07.png";
		String gallery08 = StaticUtil.GetWorkPath(this) + "/assets/expression08.png";
		String gallery09 = StaticUtil.GetWorkPath(this) + "/assets/expression09.png";
		picSrcList.clear();
		picSrcList.add("file://" + gallery01);
		picSrcList.add("file://" + gallery02);
		picSrcList.add("file://" + gallery03);
		picSrcList.add("file://" + gallery04);
		picSrcList.add("file://" + gallery05);
		picSrcList.add("file://" + gallery06);
		picSrcList.add("file://" + gallery07);
		picSrcList.add("file://" + gallery08);
		picSrcList.add("file://" + gallery09);
	}

	/**
	 * Reads every image known to MediaStore, newest modification first, and keeps file URIs only
	 * for files that still exist.
	 */
	private ArrayList<String> loadGalleryPaths(Context c){
		ArrayList<String> imagePaths = new ArrayList<>();
		// 使用ContentProvider读取SD卡所有图片。
		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = c.getContentResolver().query(imageUri, null,
				null, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");

		if(cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String realPath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				File f = new File(realPath);
				if (!f.exists()) continue;
				// A path whose byte count in the default charset differs from its length is
				// skipped. Under UTF-8, any non-ASCII character drops the file, while
				// /sdcard/DCIM/a.jpg, 18 bytes for 18 characters, is kept.
				if (realPath.getBytes().length != realPath.length())
					continue;// 含有中文等非ASCII字符
				realPath = "file://" + realPath;
				// Files under the app's work path are left out, so its own snapshots and camera
				// shots do not also appear as gallery photos.
				if(realPath.indexOf(StaticUtil.GetWorkPath(this)) == -1)
					imagePaths.add(realPath);
			}
		}
		// A null cursor gives an empty list; an empty cursor is closed without being read.
		if(cursor != null) {
			cursor.close();
		}
		return imagePaths;
	}

	/**
	 * pieChart is looked up here, so initChart must come after. The map starts at zoom 18 with
	 * traffic shown, and a one-shot, high-accuracy position with address is requested.
	 * LocationListener2 then draws the marker and starts the location snapshot. If the client
	 * cannot be created the method returns early, and slot 0 is never captured.
	 */
	private void initMap(Bundle savedInstanceState) {
		pieChart = (PieChart) findViewById(R.id.chart);
		mapView.setFocusable(true);
		mapView.setFocusableInTouchMode(true);
		mapView.requestFocus();
		mapView.requestFocusFromTouch();
		map = mapView.getMap();
		//隐藏缩放按钮
		UiSettings settings = map.getUiSettings();
		settings.setZoomControlsEnabled(false);
		map.setTrafficEnabled(true);
		map.setMapType(AMap.MAP_TYPE_NORMAL);
		map.moveCamera(CameraUpdateFactory.zoomTo(18.0f));

		try {
			locationClient = new AMapLocationClient(this);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// 初始化AMapLocationClientOption对象
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		// 设置返回地址信息
		locationOption.setNeedAddress(true);
		// 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置只定位一次
		locationOption.setOnceLocation(true);
		// 设置强制刷新WIFI
		locationOption.setWifiScan(true);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
		// 启动定位
		locationClient.startLocation();
	}

	/**
	 * Also creates the AddressResolver used by bindStatistics. Slices show percentages around a
	 * hole of radius 40, rotation is off, centre and no-data texts are empty, and the legend sits
	 * to the right of the chart.
	 */
	private void initChart() {
		addressResolver = new AddressResolver();
		pieChart.setDrawCenterText(false);
		pieChart.setNoDataTextDescription("");
		pieChart.setHoleRadius(40f);
		pieChart.setRotationEnabled(false);
		pieChart.setUsePercentValues(true);
		pieChart.setUsePercentValues(true);
		pieChart.setNoDataText("");//如果没有数据的时候，会显示这个字符串

		Legend legend = pieChart.getLegend();
		legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		legend.setEnabled(true);
		legend.setXEntrySpace(7.0f);
		legend.setYEntrySpace(5.0f);
	}

	/**
	 * Only place mode is rewritten, so a snapshot that finishes while the gallery or expression
	 * picker is shown does not replace those items. The snapshots reappear when the place tab is
	 * chosen.
	 */
	private void fillDefaultPics() {
		if(shareMode == 1001) {
			picSrcList.clear();
			picSrcList.add("file://" + locationPicPath);
			picSrcList.add("file://" + routePicPath);
			picSrcList.add("file://" + statsPicPath);
		}
	}

	/**
	 * Takes an AMap screenshot and repeats until it is usable. A status of 1, or any status once
	 * the 5 s timer has set locationTimeout, saves it; any other status posts message 1, which
	 * calls this method again with a new timer. The image is placed in mapViewIcon over the map,
	 * and the whole panel with its address text is captured into location.png.
	 */
	private void captureMapPic() {
		if(!destroyed) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					locationTimeout = true;
				}
			}, 5000);
			map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
				@Override
				public void onMapScreenShot(Bitmap arg0) {
				}

				@Override
				public void onMapScreenShot(Bitmap bitmap, int i) {
					Log.v("ActivityTuCao", "onMapScreenShot i=" + i);
					// photoDone is cleared before the destroyed check, so slot 0 leaves its
					// loading state even when the activity is going away.
					if (i == 1 || locationTimeout) {
						photoDone = false;
						if (!destroyed) {
							mapViewIcon.setImageBitmap(bitmap);

							ViewSnapshot s = ViewSnapshot.capture(currentLocationLayout, currentLocationLayout.getWidth());
							Bitmap bmp = s.bitmap;
							// The old file is deleted and rewritten under the same path.
							// PicAdapter evicts Fresco's cache for that path on the next bind, so
							// the new image is decoded.
							deleteLocalFile(locationPicPath);
							File f = new File(locationPicPath);
							try {
								FileOutputStream fos = new FileOutputStream(f);
								// PNG is lossless, so the quality argument of 100 has no effect.
								if (bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
									fos.flush();
									fos.close();
								}
								fillDefaultPics();
								if(shareMode == 1001)
									picAdapter.notifyItemChanged(0);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							try {
								// The screenshot was needed only for the panel capture; it is
								// detached from the view and recycled to free its pixels.
								mapViewIcon.setImageBitmap(null);
								mapViewIcon.setImageResource(0);
								if (!bitmap.isRecycled()) {
									bitmap.recycle();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							System.gc();
						}

					} else {
						if (!locationTimeout) {
							mainHandler.obtainMessage(1, null).sendToTarget();
						}
					}
				}
			});
		}
	}

	/**
	 * Mirrors captureMapPic for the route map, using routeTimeout, message 2, RouteTrajectory.png
	 * and picker slot 1. Message 2 arrives after the camera move in bindRouteSummary or straight
	 * from a failed load; in the second case a map without a track is captured.
	 */
	private void captureRoutePic() {
		if(!destroyed) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					routeTimeout = true;
				}
			}, 5000);
			routeMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
				@Override
				public void onMapScreenShot(Bitmap arg0) {
				}

				@Override
				public void onMapScreenShot(Bitmap bitmap, int i) {
					Log.v("ActivityTuCao", "onMapScreenShot i=" + i);
					if (i == 1 || routeTimeout) {
						if (!destroyed) {
							routeDone = false;
							routeMapIcon.setImageBitmap(bitmap);

							ViewSnapshot s = ViewSnapshot.capture(routeLayout, routeLayout.getWidth());
							Bitmap bmp = s.bitmap;
							deleteLocalFile(routePicPath);
							File f = new File(routePicPath);
							try {
								FileOutputStream fos = new FileOutputStream(f);
								if (bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
									fos.flush();
									fos.close();
								}
								fillDefaultPics();
								if(shareMode == 1001)
									picAdapter.notifyItemChanged(1);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								bitmap.recycle();
								routeMapIcon.setImageBitmap(null);
								routeMapIcon.setImageResource(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
							System.gc();
						}
					} else {
						if (!routeTimeout) {
							mainHandler.obtainMessage(2, null).sendToTarget();
						}
					}
				}
			});
		}
	}

	/**
	 * Needs no map screenshot: the statistics panel is captured straight into Travelstatistics.png
	 * and slot 2 is refreshed. statsDone is cleared first, so the slot leaves its loading state on
	 * its next bind even when the capture yields no bitmap, although the old file has already been
	 * deleted by then.
	 */
	private void captureStatsPic() {
		if(destroyed) return;
		statsDone = false;
		deleteLocalFile(statsPicPath);
		ViewSnapshot s = ViewSnapshot.capture(statisticsLayout, statisticsLayout.getWidth());
		Bitmap bmp = s.bitmap;
		File f = new File(statsPicPath);
		if(bmp != null) {
			try {
				FileOutputStream fos = new FileOutputStream(f);
				if (bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.gc();
			fillDefaultPics();
			if (shareMode == 1001) {
				// 通知页面数据更新
				picAdapter.notifyItemChanged(2);
			}
		}
	}

	/**
	 * Sets up the route map like initMap, but without a zoom. It takes the selected vehicle only
	 * when logged in, fixes the 30-day search window and starts loading; the track is drawn from
	 * tourData, which arrives later through message 0.
	 */
	private void initRoute() {
		routeMapView.setFocusable(true);
		routeMapView.setFocusableInTouchMode(true);
		routeMapView.requestFocus();
		routeMapView.requestFocusFromTouch();
		routeMap = routeMapView.getMap();
		//隐藏缩放按钮
		UiSettings settings = routeMap.getUiSettings();
		settings.setZoomControlsEnabled(false);
		routeMap.setTrafficEnabled(true);
		routeMap.setMapType(AMap.MAP_TYPE_NORMAL);

		if(OLMgrCtrl.GetCtrl().IsLogined())
			vehicleUuid = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
		drMgr = OLMgrCtrl.GetCtrl().mMgrDR;
		computeDateRange();
		loadTours();
		if (tourData != null) {
			if (tourSample.isSynthesis()) {
				routeDrawers = new TrackOverlay[tourSample.mOLUuidLists.size()];
				for (int i = 0; i < tourSample.mOLUuidLists.size(); i++) {
					TrackOverlay routeDrawer0 = new TrackOverlay(this, tourData.tourPointsPerTour[i], routeMap);
					routeDrawers[i] = routeDrawer0;
				}
			} else {
				routeDrawer = new TrackOverlay(this, tourData.tourPoints, routeMap);
				routeDrawer.drawWeightSections((OLGeoWeightSection[]) null, map);
			}
		}
	}

	/**
	 * Opens the tour data locally when it can: a true BeginRelTour or BeginRelTours means the data
	 * is present, so TourDataThread starts at once. Otherwise a download starts with
	 * downloadListener, which opens the data and starts the thread on success. When the download
	 * cannot even start, a toast appears and messages 3 then 2 still take the statistics and route
	 * snapshots.
	 */
	private void startTourDownload(){
		if(tourSample.isSynthesis()){
			// 停止当前下载
			OLMgrCtrl.GetCtrl().mMgrDR.EndDownloadTours();
			if(OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTours(vehicleUuid, tourSample.ListToArray())){
				Log.v("ActivityTuCao", "BeginRelTour true");
				// A running thread is only flagged and replaced, so it may still finish its
				// current query.
				if(tourDataThread != null) {
					tourDataThread.stopped = true;
					tourDataThread = null;
				}
				tourDataThread = new TourDataThread();
				tourDataThread.start();
			} else {
				// The synthesis download receives the tour ids with their count, and shows a
				// loading text when the call does not return -1.
				if(OLMgrCtrl.GetCtrl().mMgrDR.BeginDownloadTours(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.ListToArray(), tourSample.ListToArray().length, downloadListener) != -1){
					showLoading("正在加载数据……");
				}else{
					Log.v("ActivityTuCao", "BeginDownloadTour false");
					ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
					Message msg3 = mainHandler.obtainMessage(3, null);
					mainHandler.sendMessage(msg3);
					Message msg2 = mainHandler.obtainMessage(2, null);
					mainHandler.sendMessage(msg2);
				}
			}
		} else {
			drMgr.EndDownloadTour();
			if(drMgr.BeginRelTour(vehicleUuid, tourSample.tourId)){
				Log.v("ActivityTuCao", "BeginRelTour true");
				if(tourDataThread != null) {
					tourDataThread.stopped = true;
					tourDataThread = null;
				}
				tourDataThread = new TourDataThread();
				tourDataThread.start();
			}else{
				Log.v("ActivityTuCao", "BeginRelTour false");
				if(drMgr.BeginDownloadTour(vehicleUuid, tourSample.tourId, downloadListener))
					Log.v("ActivityTuCao", "BeginDownloadTour success");
				else {
					Log.v("ActivityTuCao", "BeginDownloadTour false");
					ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
					Message msg3 = mainHandler.obtainMessage(3, null);
					mainHandler.sendMessage(msg3);
					Message msg2 = mainHandler.obtainMessage(2, null);
					mainHandler.sendMessage(msg2);
				}
			}
		}
	}

	/**
	 * The window starts 10 ms before local midnight 30 days ago and ends now. At 14:30, diff is
	 * 14.5 h in ms, so begin = now - 2592000000 ms (30 days) - 10 ms - 14.5 h. The deprecated Date
	 * constructor works in the default time zone.
	 */
	private void computeDateRange(){
		Date d0 = new Date();
		Date d1 = new Date(d0.getYear(), d0.getMonth(), d0.getDate(), 0, 0, 0);
		long diff = d0.getTime() - d1.getTime();
		long beginTime = d0.getTime() - 2592000000L - 10L - diff;// 30*24*3600*1000

		beginDate = new Date(beginTime);
		endDate = new Date();
	}

	/**
	 * Resets the tour address manager, then follows tourStatus. Each path here that cannot produce
	 * data posts message 3 before message 2, so the statistics and route slots still get snapshots
	 * of what is on screen.
	 */
	private void loadTours(){
		startNanos = System.nanoTime();
		drMgr.uninitTourAddrMgr();
		drMgr.initTourAddrMgr();

		if(!OLMgrCtrl.GetCtrl().IsLogined()){
			ToastUtil.showToastResId(R.string.NoOperator_DemoUser, 1);
			Message msg3 = mainHandler.obtainMessage(3, null);
			mainHandler.sendMessage(msg3);
			Message msg2 = mainHandler.obtainMessage(2, null);
			mainHandler.sendMessage(msg2);
		}else{
			switch(tourStatus)
			{
				case 0:// 要查询行程列表，并取第一个
				{
					// Case 0 has three routes. While VehicleManager.touring is set, the tours
					// gathered so far are read into a fresh sample, which is then opened or
					// downloaded.
					VehicleManager.getInstance();
					if (VehicleManager.touring) {
						tourSample = new OLTourSample();
						tourSample.Clear();
						if (!OLMgrCtrl.GetCtrl().mMgrDR.GetSearchTours(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample)) {
							ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
							Message msg3 = mainHandler.obtainMessage(3, null);
							mainHandler.sendMessage(msg3);
							Message msg2 = mainHandler.obtainMessage(2, null);
							mainHandler.sendMessage(msg2);
						} else {
							startTourDownload();
						}
					} else if (OLMgrCtrl.GetCtrl().mMgrDR != null && OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr != null
							&& !VehicleManager.touring && OLMgrCtrl.GetCtrl().IsLogined() && VehicleManager.touringVehicleUuid.equals(OLMgrCtrl.GetCtrl().GetUuidToString(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle()))) {
						// Reached when touring has ended on the selected vehicle.
						// VehicleManager.currentSample is used unless the manager's tour list
						// already holds its id; in that case only the snapshots are taken.
						boolean containLastTour = false;
						for (int j = 0; j < OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getTourCount(); j++) {
							if (OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getTourid(j, this).IsEqual(VehicleManager.currentSample.tourId)) {
								containLastTour = true;
							}
						}
						if (!containLastTour) {
							tourSample = VehicleManager.currentSample;
							startTourDownload();
						} else {
							Message msg3 = mainHandler.obtainMessage(3, null);
							mainHandler.sendMessage(msg3);
							Message msg2 = mainHandler.obtainMessage(2, null);
							mainHandler.sendMessage(msg2);
						}
					} else {
						// Otherwise any earlier search is ended and, when online, up to 20 tours
						// in the 30-day window are searched. SearchListener continues from the
						// result.
						drMgr.EndSearchTours(vehicleUuid);
						if(ToastUtil.isNetworkConnected(this))
						{
							if (!drMgr.BeginSearchTours(vehicleUuid, beginDate, endDate, 20, searchListener)) {
								ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
								Message msg3 = mainHandler.obtainMessage(3, null);
								mainHandler.sendMessage(msg3);
								Message msg2 = mainHandler.obtainMessage(2, null);
								mainHandler.sendMessage(msg2);
							}
						}
						else{
							ToastUtil.showToastText("请联网后重试！",
									Toast.LENGTH_SHORT);
							Message msg3 = mainHandler.obtainMessage(3, null);
							mainHandler.sendMessage(msg3);
							Message msg2 = mainHandler.obtainMessage(2, null);
							mainHandler.sendMessage(msg2);
						}
					}
				}
				break;
				// Case 1 uses the intent's tourSample as given and goes straight to opening or
				// downloading it.
				case 1:
					startTourDownload();
					break;
				case 2:
				{
					Message msg3 = mainHandler.obtainMessage(3, null);
					mainHandler.sendMessage(msg3);
					Message msg2 = mainHandler.obtainMessage(2, null);
					mainHandler.sendMessage(msg2);
				}
				break;
			}
		}
	}

	/**
	 * Computes bounds over all tours of a synthesis tour. Points are integers scaled by 100000,
	 * with y for latitude and x for longitude, so y 3990000 is 39.9. Points with a zero coordinate
	 * are skipped, and the extremes restart from the next point while any of them is still 0.
	 */
	private LatLngBounds computeBounds(){
		OLShapePoints st = new OLShapePoints();
		for (int i = 0; i < tourData.tourPointsPerTour.length; i++) {
			st.addPoints(tourData.tourPointsPerTour[i].points);
		}

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		double maxLat = 0;
		double maxLng = 0;
		double minLat = 0;
		double minLng = 0;
		for (int i = 0; i < st.points.length; i++) {
			LatLng loc = new LatLng(st.points[i].y / 100000.0, st.points[i].x / 100000.0);
			if (loc.latitude == 0 || loc.longitude == 0) {
				continue;
			}
			if (maxLat == 0 || maxLng == 0 || minLat == 0 || minLng == 0) {
				maxLat = loc.latitude;
				maxLng = loc.longitude;
				minLat = loc.latitude;
				minLng = loc.longitude;
			} else {
				maxLat = Math.max(maxLat, loc.latitude);
				maxLng = Math.max(maxLng, loc.longitude);
				minLat = Math.min(minLat, loc.latitude);
				minLng = Math.min(minLng, loc.longitude);
			}
		}
		// The north edge is raised by a fifth of the latitude span, so 30.0 to 30.5 becomes 30.0
		// to 30.6, leaving room above the track. If every point was skipped, both corners are (0,
		// 0).
		builder.include(new LatLng(maxLat+(maxLat-minLat)*0.2, maxLng));
		builder.include(new LatLng(minLat, minLng));
		return builder.build();
	}

	/**
	 * Runs on the main thread from message 0. bindRouteSummary must go first because it sets
	 * stopCount, which bindStatistics prints.
	 */
	private void onDataLoaded(TourDataHolder data) {
		Log.v("ActivityTuCao", "onLoadFinished");
		this.tourData = data;
		importantPois = tourData.importantPois;
		bindRouteSummary();
		bindStatistics();
	}

	/**
	 * buildWeightChartData has to run first, because besides the pie data it fills weightLegend
	 * and the speed fields used below. The icon is picked by comparing speedSpanDesc with the six
	 * speedSpanDec strings; with no match, such as the empty default, the icon stays as laid out.
	 */
	private void bindStatistics() {
		pieBinder = new PieChartStyle(buildWeightChartData(), this);
		pieBinder.applyToPieChart(pieChart);

		if(speedSpanDesc.equals(getResources().getString(R.string.speedSpanDec1))){
			speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed1));
		}else if(speedSpanDesc.equals(getResources().getString(R.string.speedSpanDec2))){
			speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed2));
		}else if(speedSpanDesc.equals(getResources().getString(R.string.speedSpanDec3))){
			speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed3));
		}else if(speedSpanDesc.equals(getResources().getString(R.string.speedSpanDec4))){
			speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed4));
		}else if(speedSpanDesc.equals(getResources().getString(R.string.speedSpanDec5))){
			speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed5));
		}else if(speedSpanDesc.equals(getResources().getString(R.string.speedSpanDec6))){
			speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed6));
		}
		speedDescText.setText(speedSpanDesc);
		speedDescText.setVisibility(View.GONE);
		oftenSpeedText.setText(speedUnitText);
		// Adds one legend row per pie slice, in slice order. When item 1052 is unsupported,
		// weightLegend is empty and no rows are added.
		for (int i = 0; i < weightLegend.colors.size(); i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_lable, null);
			layout.setLayoutParams(layoutParams);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			TextView color = (TextView) layout.findViewById(R.id.tv_weight_color);
			TextView describe = (TextView) layout.findViewById(R.id.tv_weight);
			color.setBackgroundColor(weightLegend.colors.get(i));
			describe.setText(weightLegend.labels.get(i));
			layout.setLayoutParams(layoutParams);
			labelLayout.addView(layout);
		}

		// Begin and end clock times of the tour in HH:mm, for example 08:05-09:40.
		SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
		String timeFrameStatStr = format1.format(tourSample.beginTime) + "-" + format1.format(tourSample.endTime);
		timeFrameStatText.setText(timeFrameStatStr);

		String timeFrameStr = ToastUtil.formatDurationHms(tourSample.driveTime+tourSample.idlingTime);
		// Distance in metres becomes kilometres to two places: 12345 m gives Math.round(1234.5) =
		// 1235, so 12.35. The mileage and duration are then located in the formatted text with
		// indexOf, which takes the first occurrence, and enlarged to 18 sp.
		String temp = String.format(getResources().getString(R.string.DistanceAndSpendTime), Math.round(tourSample.driveDistance/1000.0*100)/100.0, timeFrameStr);
		SpannableString tempString = new SpannableString(temp);
		StringBuffer tempBuffer = new StringBuffer(temp);
		AbsoluteSizeSpan distanceTimeSpan = new AbsoluteSizeSpan(ToastUtil.spToPx(this, 18));
		int distanceAndTime = tempBuffer.indexOf(String.valueOf(timeFrameStr));
		tempString.setSpan(distanceTimeSpan, tempBuffer.indexOf(String.valueOf(timeFrameStr)), distanceAndTime+String.valueOf(timeFrameStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan mileageSpan = new AbsoluteSizeSpan(ToastUtil.spToPx(this, 18));
		tempString.setSpan(mileageSpan, tempBuffer.indexOf(""+Math.round(tourSample.driveDistance/1000.0*100)/100.0), tempBuffer.indexOf(""+Math.round(tourSample.driveDistance/1000.0*100)/100.0)+(""+Math.round(tourSample.driveDistance/1000.0*100)/100.0).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		distanceText.setText(tempString);

		String temp1 = String.format(getResources().getString(R.string.avgSpeedAndmaxSpeed), avgSpeedText, maxSpeed);
		SpannableString tempString1 = new SpannableString(temp1);
		AbsoluteSizeSpan timeFrameAvgSpeed = new AbsoluteSizeSpan(ToastUtil.spToPx(this, 18));
		tempString1.setSpan(timeFrameAvgSpeed, temp1.indexOf(String.valueOf(avgSpeedText)), temp1.indexOf(String.valueOf(avgSpeedText))+String.valueOf(avgSpeedText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan maxSpeedSpan = new AbsoluteSizeSpan(ToastUtil.spToPx(this, 18));
		tempString1.setSpan(maxSpeedSpan, temp1.indexOf(String.valueOf(maxSpeed)), temp1.indexOf(String.valueOf(maxSpeed))+String.valueOf(maxSpeed).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		avgMaxSpeedText.setText(tempString1);

		// Idle time and stop count are enlarged the same way. The count is located with
		// lastIndexOf, so a count of 3 is not matched to the 3 inside an earlier time text such as
		// 00:03:12.
		String stopTimeStr = ToastUtil.formatDurationHmsPadded(tourSample.idlingTime);
		String temp2 = String.format(getResources().getString(R.string.stopTimeAndstopCount), stopTimeStr, stopCount);
		SpannableString tempString2 = new SpannableString(temp2);
		StringBuffer tempBuffer2 = new StringBuffer(temp2);
		AbsoluteSizeSpan stopCountSpan = new AbsoluteSizeSpan(ToastUtil.spToPx(this, 18));
		int stopTimeAndCount = tempBuffer2.indexOf(String.valueOf(stopTimeStr));
		tempString2.setSpan(stopCountSpan, temp2.indexOf(String.valueOf(stopTimeStr)), stopTimeAndCount+String.valueOf(stopTimeStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan stopCcountSpan = new AbsoluteSizeSpan(ToastUtil.spToPx(this, 18));
		tempString2.setSpan(stopCcountSpan, temp2.lastIndexOf(String.valueOf(stopCount)), temp2.lastIndexOf(String.valueOf(stopCount))+String.valueOf(stopCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		stopText.setText(tempString2);

		// When both addresses of tour 0 are already known, the stats snapshot (message 3) is
		// queued 3 s after the text is set. Otherwise AddressResolver looks them up and queues the
		// same snapshot once both are filled, or 3 s on if it has no tour to look up.
		if (toursMgr.getTourCount()> 0
				&& !toursMgr.getTourBeginAddr(0, this).equals("")
				&& !toursMgr.getTourEndAddr(0, this).equals("")) {
			String temp3 = String.format(getResources().getString(R.string.benginAndEndPlace), toursMgr.getTourBeginAddr(0, this), toursMgr.getTourEndAddr(0, this));
			beginEndText.setText(temp3);
			Message msg = mainHandler.obtainMessage(3, null);
			mainHandler.sendMessageDelayed(msg, 3000);
		} else {
			addressResolver.resolveStartAddress();
		}
	}

	/**
	 * colors and labels hold one entry per drawn pie slice, in slice order. buildWeightChartData
	 * replaces both lists and bindStatistics turns them into legend rows.
	 */
	class WeightLegend {
		private List<Integer> colors = new ArrayList();
		private List<String> labels = new ArrayList();
	}

	private WeightLegend weightLegend = null;
	/**
	 * Returns null and leaves the legend empty when the opened tour lacks item 1052. Otherwise it
	 * requests 4 estimated partitions of the item, the integer share of each partition and the
	 * samples used for the maximum. It then builds one slice for each partition whose share is
	 * above 0.
	 */
	private PieData buildWeightChartData(){
		PieData data = null;
		weightLegend = new WeightLegend();
		if(drMgr.IsSupportItemInRelTour(1052)){
			int speedProportionStatCnt = 4;
			OLMonitorItemPartitionParam[] partionParams = OLMgrCtrl.GetCtrl().mMgrDR.GetEstimatePartionParamsInRelTourByItemId(1052, speedProportionStatCnt);
			int[] proportions = OLMgrCtrl.GetCtrl().mMgrDR.GetProportionStatInRelTourByItemId(1052, partionParams, speedProportionStatCnt);
			// Six colours indexed by partition number, so a partition keeps its colour when
			// earlier partitions have no slice.
			int colorArray[] = {getResources().getColor(R.color.tour_track_weight0),
					getResources().getColor(R.color.tour_track_weight1),
					getResources().getColor(R.color.tour_track_weight2),
					getResources().getColor(R.color.tour_track_weight3),
					getResources().getColor(R.color.tour_track_weight4),
					getResources().getColor(R.color.tour_track_weight5),
			};
			ArrayList<Entry> yValues = new ArrayList<>();
			List<String> labels = new ArrayList<>();
			List<Integer> colors = new ArrayList();
			OLMonitorValueSamples samples = OLMgrCtrl.GetCtrl().mMgrDR.GetContinuousStatInRelTourByItemId(1052, 5);
			OLMgrCtrl.GetCtrl().mMgrDR.GetMonitorItemById(1052);
			int i;
			int j;
			int sampleCnt = samples.getSampleCnt();
			// maxSpeed becomes the largest nValue among the samples; with no samples it keeps its
			// previous value.
			for (i = 0; i < sampleCnt; i++) {
				OLMonitorValueSample cs = samples.getSampleByIdx(i);
				if (i==0) {
					maxSpeed = cs.nValue;
				}else if (maxSpeed < cs.nValue) {
					maxSpeed =cs.nValue;
				}
			}
			int maxInt = 0;
			// maxInt is the largest share, used below to find the dominant partition.
			for (j = 0; j < proportions.length; j++) {
				if (j==0) {
					maxInt= proportions[j];
				}else if (maxInt < proportions[j]) {
					maxInt = proportions[j];
				}
			}
			avgSpeedText = computeAverageSpeed();
			DecimalFormat decimalFormat = new DecimalFormat("#.00");
			// Range text per partition from its limit flags: both flags set gives min-max, only
			// isLimitlessMin gives >min, only isLimitlessMax gives <max, and neither gives an
			// empty text. mvk 0 prints nValue, mvk 3 prints dValue with #.00 (12.5 becomes 12.50
			// and 0.5 becomes .50), and any other kind leaves the text empty. Both flags set with
			// mvk 0 and limits 20 and 40 give 20-40.
			for(j = 0; j < partionParams.length; j++){
				int color = colorArray[j];
				String resultDescribe2 = "";
				if (partionParams[j].isLimitlessMin) {
					if (partionParams[j].isLimitlessMax) {
						switch (partionParams[j].minValue.mvk) {
							case 0:
								resultDescribe2 = partionParams[j].minValue.nValue + "-" + partionParams[j].maxValue.nValue;
								break;
							case 3:
								resultDescribe2 = decimalFormat.format(partionParams[j].minValue.dValue) + "-" + decimalFormat.format(partionParams[j].maxValue.dValue);
								break;
							default:
								break;
						}
					} else {
						switch (partionParams[j].minValue.mvk) {
							case 0:
								resultDescribe2 = ">"+partionParams[j].minValue.nValue;
								break;
							case 3:
								resultDescribe2 = ">" + decimalFormat.format(partionParams[j].minValue.dValue);
								break;
							default:
								break;
						}
					}
				} else if (partionParams[j].isLimitlessMax) {
					switch (partionParams[j].minValue.mvk) {
						case 0:
							resultDescribe2 = "<" + partionParams[j].maxValue.nValue;
							break;
						case 3:
							resultDescribe2 = "<" + decimalFormat.format(partionParams[j].maxValue.dValue);
							break;
						default:
							break;
					}
				} else {
					resultDescribe2 = "";
				}
				if (proportions[j] > 0) {
					colors.add(color);
					labels.add(resultDescribe2 + getResources().getString(R.string.demo_speed_has_unit_cn) + " " + proportions[j] +"%         ");
					// The entry keeps partition index j as its x index even when earlier
					// partitions were skipped.
					yValues.add(new Entry(proportions[j], j));
				}
				// The dominant partition sets speedUnitText and picks speedSpanDesc by its index.
				// When several partitions tie for the largest share the last one wins, and with
				// all shares 0 maxInt is 0, so the last partition wins as well.
				if (maxInt == proportions[j]) {
					speedUnitText = resultDescribe2 + getResources().getString(R.string.demo_speed_has_unit_cn);
					if (j == 0) {
						speedSpanDesc = getResources().getString(R.string.speedSpanDec1);
					}
					if (j == 1) {
						speedSpanDesc = getResources().getString(R.string.speedSpanDec2);
					}
					if (j == 2) {
						speedSpanDesc = getResources().getString(R.string.speedSpanDec3);
					}
					if (j == 3) {
						speedSpanDesc = getResources().getString(R.string.speedSpanDec4);
					}
					if (j == 4) {
						speedSpanDesc = getResources().getString(R.string.speedSpanDec5);
					}
					if (j == 5) {
						speedSpanDesc = getResources().getString(R.string.speedSpanDec6);
					}
				}
			}
			// Slices are drawn without gaps or value labels. The same lists become the legend, so
			// slice colours and legend colours line up.
			PieDataSet ds = new PieDataSet(yValues, "");
			ds.setSliceSpace(0f);
			ds.setColors(colors);
			weightLegend.colors = colors;
			weightLegend.labels = labels;
			ds.setDrawValues(false);
			data = new PieData(labels, ds);
		}
		return data;
	}

	/**
	 * Averages over the total tour time, reading the times as seconds: 30000 m in 3600 s gives
	 * 30.0, rounded to two places. With zero time and zero distance the division gives NaN, which
	 * Math.round turns into 0, so the text is 0.0.
	 */
	String computeAverageSpeed() {
		double en = tourSample.driveTime+tourSample.idlingTime;
		double avg = tourSample.driveDistance/1000.0/(en/3600.0);
		return ""+Math.round(avg*100)/100.0;
	}

	/**
	 * Fills the route panel, draws the track and ends by requesting the route snapshot through
	 * message 2. Overlays are created here from tourData: one overlay per tour in mOLUuidLists
	 * order for a synthesis tour, otherwise the single routeDrawer.
	 */
	private void bindRouteSummary(){
		if(tourData != null){
			SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
			String timeFrameStr = format1.format(tourSample.beginTime) + "-" + format1.format(tourSample.endTime);
			timeFrameText.setText(timeFrameStr);
			String timeFrameStr2 = ToastUtil.formatDurationHms(tourSample.driveTime+tourSample.idlingTime);
			// Uses the same kilometre rounding and 18 sp enlargement as the statistics distance
			// text.
			Double mileage = Math.round(tourSample.driveDistance/1000.0*100)/100.0;
			String temp = String.format(getResources().getString(R.string.ShareRoute), mileage, timeFrameStr2);
			SpannableString tempString = new SpannableString(temp);
			StringBuffer tempBuffer = new StringBuffer(temp);
			AbsoluteSizeSpan timeFrameStr2Span = new AbsoluteSizeSpan(ToastUtil.spToPx(this, 18));
			int mileageAndtimeFrameStr = tempBuffer.indexOf(String.valueOf(timeFrameStr2));
			tempString.setSpan(timeFrameStr2Span, tempBuffer.indexOf(String.valueOf(timeFrameStr2)), mileageAndtimeFrameStr+String.valueOf(timeFrameStr2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			AbsoluteSizeSpan mileageSpan = new AbsoluteSizeSpan(ToastUtil.spToPx(this, 18));
			tempString.setSpan(mileageSpan, tempBuffer.indexOf(""+mileage), tempBuffer.indexOf(""+mileage)+(""+mileage).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			routeMileageText.setText(tempString);

			if(tourData != null) {
				if(tourSample.isSynthesis()) {
					routeDrawers = new TrackOverlay[tourSample.mOLUuidLists.size()];
					for (int i = 0; i < tourSample.mOLUuidLists.size(); i++) {
						TrackOverlay routeDrawer0 = new TrackOverlay(this, tourData.tourPointsPerTour[i], routeMap);
						routeDrawers[i] = routeDrawer0;
					}
				} else {
					routeDrawer = new TrackOverlay(this, tourData.tourPoints, routeMap);
					routeDrawer.drawWeightSections((OLGeoWeightSection[]) null, map);
				}
			}
			OLMgrDR mr = OLMgrCtrl.GetCtrl().mMgrDR;
			int weightProportionStatCnt = 4;
			OLMonitorItemPartitionParam[] batteryParams;
			batteryParams = mr.GetEstimatePartionParamsInRelTourByItemId(1052, weightProportionStatCnt);
			OLGeoWeightSection[] sections;
			sections = new OLGeoWeightSection[0];
			OLGeoWeightSection[] sections2;

			OLUuid[] uuidLists;
			// For a synthesis tour, each tour gets its own partition estimate and weight sections,
			// drawn on that tour's overlay. sections also collects them end to end, so 3 sections
			// then 2 give 5. A single tour uses one estimate over the whole opened tour.
			if(tourSample.isSynthesis()) {
				int uuidCnt = tourSample.mOLUuidLists.size();
				uuidLists = tourSample.ListToArray();
				for (int j = 0; j < uuidCnt; j++) {
					OLMonitorItemPartitionParam[] batteryParams2 = mr.GetEstimatePartionParamsInRelToursByItemId(1052, weightProportionStatCnt, uuidLists[j]);
					OLGeoWeightSection[] sections3 = mr.ToursGetTrackWeightSectionsByItemId(1052, batteryParams2, uuidLists[j]);

					sections2 = new OLGeoWeightSection[sections.length+sections3.length];
					for (int i = 0; i < sections.length; i++) {
						sections2[i] = sections[i];
					}
					for (int i = sections.length; i < sections2.length; i++) {
						sections2[i] = sections3[i-sections.length];
					}
					sections = sections2;
					routeDrawers[j].drawWeightSections(sections3, routeMap);
				}
			} else {
				sections2 = mr.GetTrackWeightSectionsByItemId(1052, batteryParams);
				routeDrawer.drawWeightSections(sections2, routeMap);
			}
			LatLngBounds bound = null;
			// POIs are drawn on each overlay. stopCount sums their pointCount for a synthesis tour
			// and takes the single overlay's count otherwise. The camera first jumps to the bounds
			// with 10 px padding, then animates to them with none over 1000 ms.
			if(tourSample.isSynthesis()) {
				for(int i = 0; i < routeDrawers.length; i++){
					routeDrawers[i].drawImportantPois(importantPois, routeMap);
					stopCount += routeDrawers[i].pointCount;
				}
				bound = computeBounds();
				if(bound != null) {
					CameraUpdate bu = CameraUpdateFactory.newLatLngBounds(computeBounds(), 10);
					routeMap.moveCamera(bu);
				}
			} else {
				routeDrawer.drawImportantPois(importantPois, routeMap);
				stopCount = routeDrawer.pointCount;
				bound = routeDrawer.getBounds();
				if(bound != null) {
					CameraUpdate bu = CameraUpdateFactory.newLatLngBounds(routeDrawer.getBounds(), 10);
					routeMap.moveCamera(bu);
				}
			}
			if(bound != null) {
				CameraUpdate bu = CameraUpdateFactory.newLatLngBounds(bound, 0);
				// Message 2 is posted whether the animation finishes or is cancelled, so the route
				// snapshot follows the camera move in both cases.
				routeMap.animateCamera(bu, 1000, new AMap.CancelableCallback() {
					@Override
					public void onFinish() {
						mainHandler.obtainMessage(2, null).sendToTarget();
					}

					@Override
					public void onCancel() {
						mainHandler.obtainMessage(2, null).sendToTarget();
					}
				});
			} else {
				// Without bounds there is no camera move to wait for, so the snapshot is requested
				// at once.
				mainHandler.obtainMessage(2, null).sendToTarget();
			}
		}
	}

	/**
	 * Sends ACTION_SEND directly, without a chooser. A null or empty path sends a text/plain
	 * intent, and an existing file is attached as EXTRA_STREAM with type image/jpg. A missing file
	 * leaves the intent without type or stream.
	 */
	private void shareFile(String path){
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (path == null || path.equals("")) {
			intent.setType("text/plain"); // 纯文本

		} else {
			File f = new File(path);
			if (f != null && f.exists() && f.isFile()) {

				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		startActivity(intent);
	}

	/**
	 * Delete failures and a missing file are ignored; the next write creates the file again.
	 */
	private void deleteLocalFile(String path) {
		//删除照片
		try {
			File f = new File(path);
			f.delete();
			f.exists();
		} catch (Exception e) {
		}
	}

	private void evictImageCache(Uri uri) {
		if (!uri.getPath().equals(locationPicPath)
				&& !uri.getPath().equals(routePicPath)
				&& !uri.getPath().equals(statsPicPath))
			return;
		ImagePipeline cache = Fresco.getImagePipeline();
		cache.evictFromMemoryCache(uri);
		cache.evictFromDiskCache(uri);
		cache.evictFromCache(uri);
	}

	/**
	 * CheckAddress
	 *
	 */
	class AddressResolver implements GeocodeSearch.OnGeocodeSearchListener{
		/**
		 * Looks up the begin and end addresses of tour 0 one at a time by reverse geocoding.
		 * startPending and endPending tell which address the current lookup is for. pendingTourId
		 * is non-null while a lookup is outstanding, so another call does nothing until the result
		 * arrives.
		 */
		private boolean startPending = true;
		private boolean endPending = false;
		private OLUuid pendingTourId = null;
		void resolveStartAddress() {
			try {
				// The loop runs at most twice. The first pass sets pendingTourId and breaks after
				// starting a lookup; if both addresses were already known, the second pass meets
				// the non-null id and breaks.
				while (true) {
					if (pendingTourId == null) {
						pendingTourId = toursMgr.getTourSample(0).tourId;
						// 判断开始还是结束地址
						if(toursMgr.getTourBeginAddr(0, ActivityTuCao.this).equals("")) {
							startPending = true;
						} else if(toursMgr.getTourEndAddr(0, ActivityTuCao.this).equals("")) {
							endPending = true;
						}
						if (toursMgr.getTourBeginAddr(0, ActivityTuCao.this).equals("")
								|| toursMgr.getTourEndAddr(0, ActivityTuCao.this).equals("")) {
							OLTourSample sample = toursMgr.getTourSample(pendingTourId);
							LatLng latlon = null;
							if (startPending) {
								// Positions are scaled by 100000 like the track points, so x
								// 11639000 is longitude 116.39.
								double lng = (double) (sample.beginPos.x) / 100000.0;
								double lat = (double) (sample.beginPos.y) / 100000.0;
								latlon = new LatLng(lat, lng);
							} else if(endPending) {
								double lng = (double) (sample.endPos.x) / 100000.0;
								double lat = (double) (sample.endPos.y) / 100000.0;
								latlon = new LatLng(lat, lng);
							}
							// The reply arrives in onRegeocodeSearched of this same resolver.
							VehicleManager.getInstance().reverseGeocodeAt(latlon.latitude, latlon.longitude, addressResolver);
							break;
						}
					} else {
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// The lookup could not start (toursMgr holds no tour): the stats snapshot is still
				// taken, without the addresses, so its slot stops loading.
				Message msg = mainHandler.obtainMessage(3, null);
				mainHandler.sendMessageDelayed(msg, 3000);
			}
		}

		/**
		 * Only a result with code 1000 and a non-empty formatted address is used; anything else
		 * stores a fixed fallback text, so the address is no longer empty and the lookups can end.
		 * The address is written to toursMgr and to the OLMgrDR manager, the end address together
		 * with its coordinates. The next lookup starts from here until both addresses are known.
		 */
		@Override
		public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int ret) {
			if(destroyed) return;
			try {
				String addr = "";
				if (regeocodeResult != null && ret == 1000 &&
						!regeocodeResult.getRegeocodeAddress().getFormatAddress().equals("")) {
					RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
					addr = address.getFormatAddress();
				} else {
					addr = "\u6c92\u6709\u5730\u5740";
				}
				if(startPending) {
					toursMgr.putTourBeginAddr(pendingTourId, addr);
					drMgr.putBeginAddr(pendingTourId, addr);
				} else if(endPending) {
					toursMgr.putTourEndAddr(pendingTourId, addr);
					OLTourSample tourSample = toursMgr.getTourSample(pendingTourId);
					drMgr.putEndAddr(pendingTourId, addr, tourSample.endPos.x, tourSample.endPos.y);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// After each result the next lookup is for the end address, unless the begin address
			// is still empty. pendingTourId is cleared so resolveStartAddress can start that
			// lookup.
			startPending = false;
			endPending = true;
			pendingTourId = null;
			if(toursMgr.getTourBeginAddr(0, ActivityTuCao.this).equals("")
					|| toursMgr.getTourEndAddr(0, ActivityTuCao.this).equals("")){
				resolveStartAddress();
			} else {
				// With both addresses known, they are shown and message 3 is queued with the same
				// 3 s delay that bindStatistics uses.
				String temp3 = String.format(getResources().getString(R.string.benginAndEndPlace), toursMgr.getTourBeginAddr(0, ActivityTuCao.this), toursMgr.getTourEndAddr(0, ActivityTuCao.this));
				beginEndText.setText(temp3);
				Message msg = mainHandler.obtainMessage(3, null);
				mainHandler.sendMessageDelayed(msg, 3000);
			}
		}

		/**
		 * Only reverse lookups are started by this class; a forward result just detaches the
		 * listener from the shared GeocodeSearch.
		 */
		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int ret) {
			VehicleManager.getInstance().geocodeSearch.setOnGeocodeSearchListener(null);
		}
	}

	/**
	 * Result of TourDataThread: tourPoints for a single tour, tourPointsPerTour in mOLUuidLists
	 * order for a synthesis tour, and importantPois gathered over all tours.
	 */
	static class TourDataHolder {
		OLShapePoints tourPoints;
		OLShapePoints[] tourPointsPerTour;
		OLGeoImportantPoi importantPois[];
	}

	/**
	 * Reads track points and important POIs from the opened tour data off the main thread and
	 * hands them to MainHandler as message 0. A failed track read is swallowed and leaves the
	 * point fields null, and the POI query still runs. stopped is checked after each stage, and
	 * destroyed is checked before sending.
	 */
	class TourDataThread extends Thread{
		boolean stopped = false;
		@Override
		public void run(){
			Looper.prepare();
			try {
				TourDataHolder data = new TourDataHolder();
				try {
					if(tourSample.isSynthesis()){
						for(int i = 0; i < tourSample.mOLUuidLists.size(); i++){
							OLShapePoints st = OLMgrCtrl.GetCtrl().mMgrDR.GetTrackShapePointsInRelTours(tourSample.mOLUuidLists.get(i));
							if(data.tourPointsPerTour == null){
								data.tourPointsPerTour = new OLShapePoints[tourSample.mOLUuidLists.size()];
							}
							data.tourPointsPerTour[i] = st;
						}
					} else {
						data.tourPoints = OLMgrCtrl.GetCtrl().mMgrDR.GetTrackShapePointsInRelTour();
					}
				} catch (Exception e2) {
				}
				if(stopped) return;

				// 查询行程的重要点
				OLMonitorItemPartitionParam itemPartitionParam = new OLMonitorItemPartitionParam();
				// Both ends are flagged limitless and closed, with integer limits of 0; this
				// partition is passed for item 1052 when matching POIs.
				itemPartitionParam.isLimitlessMin = true;
				itemPartitionParam.isLimitlessMax = true;
				itemPartitionParam.isMaxOpenSection = false;
				itemPartitionParam.isMinOpenSection = false;
				itemPartitionParam.minValue = new OLMonitorValue();
				itemPartitionParam.minValue.mvk = 0;
				itemPartitionParam.minValue.nValue = 0;
				itemPartitionParam.maxValue = new OLMonitorValue();
				itemPartitionParam.maxValue.mvk = 0;
				itemPartitionParam.maxValue.nValue = 0;
				if(tourSample.isSynthesis()){
					for(int i = 0; i < tourSample.mOLUuidLists.size(); i++){
						OLGeoImportantPoi[] importantPoiArray = OLMgrCtrl.GetCtrl().mMgrDR.ToursGetTrackMatchImportPoisByItemId(1052, itemPartitionParam, tourSample.mOLUuidLists.get(i));
						// Per-tour POI arrays are appended end to end in tour order, so 2 POIs
						// then 3 give 5.
						if(data.importantPois != null){
							OLGeoImportantPoi[] temp = new OLGeoImportantPoi[data.importantPois.length+importantPoiArray.length];
							for (int j = 0; j < data.importantPois.length; j++) {
								temp[j] = data.importantPois[j];
							}
							for (int j = data.importantPois.length; j < temp.length; j++) {
								temp[j] = importantPoiArray[j-data.importantPois.length];
							}
							data.importantPois = temp;
						}else{
							data.importantPois = importantPoiArray;
						}
					}
				}else{
					data.importantPois = OLMgrCtrl.GetCtrl().mMgrDR.GetTrackMatchImportPoisByItemId(1052, itemPartitionParam);
				}

				if(stopped || destroyed) return;

				Message msg = mainHandler.obtainMessage(0, null);
				msg.obj = data;
				msg.sendToTarget();
			} catch (Exception e3) {
			}
		}
	}

	/**
	 * Holds the activity weakly, so a message delayed by 3 s does not keep a finished activity
	 * alive, and it drops messages once destroyed is set. what 0 binds loaded data; 1, 2 and 3
	 * take the location, route and statistics snapshots.
	 */
	static class MainHandler extends Handler {
		WeakReference<ActivityTuCao> activityRef;
		MainHandler(ActivityTuCao activity){
			activityRef = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			ActivityTuCao activity = activityRef.get();
			if(activity == null || activity.destroyed) return;

			switch (msg.what) {
				case 0:{
						long dur = System.nanoTime()-activity.startNanos;
						activity.onDataLoaded((TourDataHolder)msg.obj);
				}
				break;
				case 1:
					activity.captureMapPic();
					System.gc();
					break;
				case 2:
					activity.captureRoutePic();
					System.gc();
					break;
				case 3:
					activity.captureStatsPic();
					System.gc();
					break;
			}
		}
	}

	/**
	 * Copies the expression images and reads the gallery off the main thread, then asks UiHandler
	 * to refresh the strip. galleryPicList is replaced from this thread.
	 */
	class LoadImagesThread extends Thread{
		/**
		 * Checked once, before any work; after that the thread runs to the end.
		 */
		boolean stopped = false;

		@Override
		public void run(){
			Looper.prepare();
			try {
				if(stopped) return;
				ToastUtil.copyExpressionAssets(ActivityTuCao.this);
				galleryPicList = loadGalleryPaths(ActivityTuCao.this);
				uiHandler.obtainMessage(0, null).sendToTarget();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Refreshes the picker once gallery loading ends. The picker shows picSrcList, so newly read
	 * gallery items appear only when the picture tab copies galleryPicList.
	 */
	static class UiHandler extends Handler {
		WeakReference<ActivityTuCao> activityRef;

		UiHandler(ActivityTuCao activity){
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg){
			ActivityTuCao activity = activityRef.get();
			if(activity == null ||activity.destroyed) return;
			switch (msg.what) {
				case 0:
					activity.picAdapter.notifyDataSetChanged();
					break;
			}
		}
	}

	/**
	 * 查询网络行程列表
	 *
	 */
	private class SearchListener implements IOLSearchDelegate{
		/**
		 * -21 is handled as a network error. Codes 0 and 5 copy into toursMgr the search results
		 * beyond the count it already holds, so with 0 held and 3 found, indices 0 to 2 are added;
		 * tour 0 is then opened. Any other code, or an empty result, only takes the snapshots.
		 */
		@Override
		public void OnSearchFinished(int ret) {
			if(destroyed) return;
			switch (ret) {
				case -21: {
					Message msg3 = mainHandler.obtainMessage(3, null);
					mainHandler.sendMessage(msg3);
					Message msg2 = mainHandler.obtainMessage(2, null);
					mainHandler.sendMessage(msg2);
					ToastUtil.showToastResId(R.string.OLI_Ret_net_error, 1);
				}
				break;
				case 0:
				case 5: {
					int toursSearchCnt9 = drMgr.GetSearchToursCnt(vehicleUuid);
					int toursRemovedCnt9 = toursMgr.getTourCount();
					if(toursRemovedCnt9 != toursSearchCnt9){
						OLTourSample swapTourSample;
						for(int i = toursRemovedCnt9; i < toursSearchCnt9; i++){
							swapTourSample = drMgr.GetSearchToursByIdx(vehicleUuid, i);
							toursMgr.addTour(swapTourSample);
						}
					}
					if(toursMgr.getTourCount() != 0){
						tourSample = toursMgr.getTourSample(0);
						startTourDownload();
					}else{
						// 查询失败
						Message msg3 = mainHandler.obtainMessage(3, null);
						mainHandler.sendMessage(msg3);
						Message msg2 = mainHandler.obtainMessage(2, null);
						mainHandler.sendMessage(msg2);
					}
				}
				break;
				default: {
					// 查询失败
					Message msg3 = mainHandler.obtainMessage(3, null);
					mainHandler.sendMessage(msg3);
					Message msg2 = mainHandler.obtainMessage(2, null);
					mainHandler.sendMessage(msg2);
					ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
				}
				break;
			}
		}

		@Override
		public void OnSearchPicUpdate(int i, boolean realTime) {

		}
	}

	/**
	 * 下载网络行程
	 *
	 */
	private class DownloadSearchListener implements IOLSearchDelegate{
		/**
		 * Code 0 means the download finished: the tours are opened and a new TourDataThread reads
		 * them. Any other code takes the statistics and route snapshots and shows a failure toast.
		 */
		@Override
		public void OnSearchFinished(int i) {
			if(destroyed) return;
			Log.v("ActivityTuCao", "DownloadSearchListening ret=" + i);
			if (i==0) {
				if(tourSample.isSynthesis())
					OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTours(vehicleUuid, tourSample.ListToArray());
				else
					OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTour(vehicleUuid, tourSample.tourId);
				if(tourDataThread != null) {
					tourDataThread.stopped = true;
					tourDataThread = null;
				}
				tourDataThread = new TourDataThread();
				tourDataThread.start();
			} else {
				Message msg3 = mainHandler.obtainMessage(3, null);
				mainHandler.sendMessage(msg3);
				Message msg2 = mainHandler.obtainMessage(2, null);
				mainHandler.sendMessage(msg2);
				ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
			}
		}

		@Override
		public void OnSearchPicUpdate(int i, boolean realTime) {

		}
	}

	/**
	 * 实现实时位置回调监听
	 */
	private class LocationListener2 implements AMapLocationListener {
		double longitude = 0;
		double latitude = 0;
		/**
		 * Handles the single position result. It keeps the coordinates, redraws the map with only
		 * the locked-GPS marker, centres the camera there and shows the address, then stops the
		 * client and captures the panel. mapView is null after releaseResources, so a late result
		 * is ignored.
		 */
		@Override
		public void onLocationChanged(AMapLocation location) {
			if(destroyed) return;
			if (location != null) {
				if(mapView != null) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					map.clear();
					LatLng ll = new LatLng(latitude, longitude);
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.navi_map_gps_locked);
					MarkerOptions options = new MarkerOptions().position(ll).icon(bitmap);
					map.addMarker(options);
					map.moveCamera(CameraUpdateFactory.changeLatLng(ll));
					currentLocationText.setText(location.getAddress());
					locationClient.stopLocation();
					captureMapPic();
				}
			}
		}

	}

	/**
	 * 侧边选项卡点击事件监听器
	 */
	private class TabClickListener implements RippleView.OnRippleCompleteListener {
		/**
		 * Resets all three tab icons before marking the chosen one, then reloads the picker from
		 * the list for that mode. Gallery mode copies galleryPicList as it is now, which is empty
		 * until LoadImagesThread has finished. Place mode lists the three snapshot paths even when
		 * the files do not exist yet.
		 */
		@Override
		public void onRippleComplete(RippleView rippleView) {
			pictureIcon.setImageDrawable(getResources().getDrawable(R.drawable.page_check_picture));
			placeIcon.setImageDrawable(getResources().getDrawable(R.drawable.page_check_place));
			expressionIcon.setImageDrawable(getResources().getDrawable(R.drawable.page_check_expression));
			switch (rippleView.getId()) {
				case R.id.ry_PageCheck_picture:
					shareMode = 1000;
					pictureIcon.setImageDrawable(getResources().getDrawable(R.drawable.page_check_picture_checked));
					picSrcList.clear();
					picSrcList.addAll(galleryPicList);
					break;
				case R.id.ry_PageCheck_place:
					shareMode = 1001;
					placeIcon.setImageDrawable(getResources().getDrawable(R.drawable.page_check_place_checked));
					picSrcList.clear();
					picSrcList.add("file://" + locationPicPath);
					picSrcList.add("file://" + routePicPath);
					picSrcList.add("file://" + statsPicPath);
					break;
				case R.id.ry_PageCheck_expression:
					shareMode = 1002;
					expressionIcon.setImageDrawable(getResources().getDrawable(R.drawable.page_check_expression_checked));
					loadExpressionPics();
					break;
			}
			picAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 侧边选项卡点击事件监听器
	 */
	class CameraClickListener implements RippleView.OnRippleCompleteListener {
		/**
		 * Picks the first unused name image1.png, image2.png and so on in the pic folder of the
		 * work path; with image1 and image2 present it chooses image3.png. savePhotoPath is set
		 * before the camera starts, so onActivityResult can find the photo, also through the saved
		 * state if the activity is recreated.
		 */
		@Override
		public void onRippleComplete(RippleView rippleView) {
			File outputImage = new File(Environment.getExternalStorageDirectory(), "image.jpg");
			File dir;
			int i = 0;
			for (; ; ) {
				i++;
				dir = new File(StaticUtil.GetWorkPath(ActivityTuCao.this) + "/pic", "image" + i + ".png");
				if (!dir.exists())
					break;
			}
			dir.getParentFile().mkdirs();
			savePhotoPath = dir.getPath();
			Uri cameraImgUrl = Uri.fromFile(dir);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUrl);
			startActivityForResult(intent, 666);
		}

	}

	/**
	 * The trailing painting row. It has no data to bind, and SharePageSource renders it only as
	 * the last page image.
	 */
	class PaintingViewHolder extends RecyclerView.ViewHolder {

		public PaintingViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * 照片列表的ViewHolder
	 */
	 class PicViewHolder extends RecyclerView.ViewHolder {
		public final SimpleDraweeView photoView;
		private ProgressBar loadingBar;

		public PicViewHolder(View itemView) {
			super(itemView);
			photoView = (SimpleDraweeView) itemView.findViewById(R.id.iv_sharepic);
			loadingBar = (ProgressBar) itemView.findViewById(R.id.LoadingPg);
		}
	}

	/**
	 * 分享页面的ViewHolder
	 */
	class ShareItemViewHolder extends RecyclerView.ViewHolder {
		/**
		 * A share row: the photo with its sticker layer, a caption editor and a delete button.
		 */
		public final ImageView deleteButton;
		public final EditText captionEdit;
		public final RelativeLayout pressLayout;
		public final SimpleDraweeView photoView;
		public final StickerView stickerView;
		public final RelativeLayout itemLayout;

		public ShareItemViewHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.item);
			pressLayout = (RelativeLayout) itemView.findViewById(R.id.ry_PageCheck_photo);
			deleteButton = (ImageView) itemView.findViewById(R.id.IV_del);
			captionEdit = (EditText) itemView.findViewById(R.id.ev_sharetext);
			photoView = (SimpleDraweeView) itemView.findViewById(R.id.iv_sharepic);
			stickerView = (StickerView) itemView.findViewById(R.id.sticker_view);
			// A long press adds 40 px margins as feedback, and the touch listener below removes
			// them on up or cancel. That listener returns false, so click and long-click handling
			// still happen.
			pressLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemLayout.getLayoutParams();
					params.setMargins(40, 40, 40, 40);
					itemLayout.setLayoutParams(params);
					return true;
				}
			});

			pressLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemLayout.getLayoutParams();
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							params.setMargins(0, 0, 0, 0);
							itemLayout.setLayoutParams(params);
							break;
					}
					return false;
				}
			});

			// While the sticker view is scaling, dragging or deleting, the three nearest parents
			// are told not to intercept, so the list does not take the gesture, and the event is
			// consumed. Otherwise interception is allowed again and the event passes on.
			stickerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean flag = false;
					if (stickerView.scaling || stickerView.dragging || stickerView.deleting) {
						v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
						v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
						v.getParent().requestDisallowInterceptTouchEvent(true);
						flag = true;
					} else {
						v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
						v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					return flag;
				}
			});
		}

		/**
		 * position is an index into showPicList, picWaterMarks and picTexts, which is the adapter
		 * position minus the header. The height follows the file's own aspect ratio: a 4000 x 3000
		 * image has ratio 1.333, so 1080 wide gives 810. The listeners use the row's layout
		 * position instead, because a drag moves the row without binding it again.
		 */
		public void bindItem(final int position) {
			String showPic = showPicList.get(position);
			Uri uri = Uri.parse(showPic);
			BitmapFactory.Options option = ToastUtil.readBitmapBounds(showPic.substring(showPic.indexOf("file://") + 7, showPic.length()));
			double ratio = option.outWidth / (option.outHeight * 1.0);
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
			imageRequestBuilder.setAutoRotateEnabled(true);
			int pictureWidth = ToastUtil.dipToPx(ActivityTuCao.this, screenWidth);
			int pictureHeight = ToastUtil.dipToPx(ActivityTuCao.this, (int) (screenWidth / ratio));
			ResizeOptions resizeOptions = new ResizeOptions(pictureWidth, pictureHeight);
			imageRequestBuilder.setResizeOptions(resizeOptions);
			ImageRequest request = imageRequestBuilder.build();
			PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
					.setImageRequest(request)
					.setTapToRetryEnabled(true)
					.setOldController(photoView.getController());
			BaseControllerListener infoListener = new BaseControllerListener();
			draweeControllerBuilder.setControllerListener(infoListener);
			AbstractDraweeController controller = draweeControllerBuilder.build();
			photoView.setAspectRatio((float) ratio);
			photoView.setController(controller);
			// The row shows the sticker list stored for its index, so stickers survive rebinding
			// for as long as the list entry is kept.
			stickerView.setWaterMark(picWaterMarks.get(position));
			if (!picTexts.get(position).equals("")) {
				captionEdit.setText(picTexts.get(position));
			} else {
				captionEdit.setText("");
			}
			// The caption is saved only when focus leaves the field, at layout position minus one
			// for the header row.
			captionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						//获得焦点
					} else {
						//失去焦点
						picTexts.set(getLayoutPosition() - 1, captionEdit.getText().toString());
					}
				}
			});
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for confirmation first; only the confirm button removes the row.
					SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(ActivityTuCao.this, 3);
					sweetAlertDialog.setTitleText(getResources().getString(R.string.sure));
					sweetAlertDialog.setContentText(getResources().getString(R.string.delShareItem));
					sweetAlertDialog.setCancelText(getResources().getString(R.string.isNo));
					sweetAlertDialog.setConfirmText(getResources().getString(R.string.isok));
					sweetAlertDialog.showCancelButton(true);

					sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
					sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// A caption still being typed is saved first, while the row indexes
							// hold; the relayout below would save it at its old index.
							picRecycler.clearFocus();
							// The same index is removed from all three parallel lists, and the
							// whole list rebinds because every later row moves up one position.
							showPicList.remove(getLayoutPosition() - 1);
							picWaterMarks.remove(getLayoutPosition() - 1);
							picTexts.remove(getLayoutPosition() - 1);
							listAdapter.notifyDataSetChanged();
							sweetAlertDialog.dismiss();
						}
					});
					sweetAlertDialog.show();
				}
			});

			// Tapping the photo area shows or hides the delete button.
			pressLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isDeleting = deleteButton.getVisibility() == View.VISIBLE;
					if (isDeleting) {
						deleteButton.setVisibility(View.GONE);
					} else {
						deleteButton.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * 分享页面list的ViewHolder
	 */
	class HeaderViewHolder extends RecyclerView.ViewHolder {
		public final EditText timeText;
		public final SimpleDraweeView avatarView;
		public final EditText titleText;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			timeText = (EditText) itemView.findViewById(R.id.tv_now_Time);
			avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_head_sculpture);
			titleText = (EditText) itemView.findViewById(R.id.ed_show_tittle);
		}

		public void bindHeader() {
			OLUserSecondaryInfo info = new OLUserSecondaryInfo();
			OLMgrCtrl.GetCtrl().mMgrUser.GetSecondaryInfo(info);
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日    HH:mm     ");
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
			Date currentTime = new Date(System.currentTimeMillis());
			String time = format.format(currentTime);
			timeText.setText(time);
			titleText.setText(dateFormat.format(currentTime) + getResources().getString(R.string.AtRoad));
			if (info.portraitFilePath != null && info.portraitFilePath.length() > 0) {
				String fileName = info.portraitFilePath;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < fileName.length(); i++) {
					sb.append(Character.toLowerCase(fileName.charAt(i)));
				}
				String imgUri = "file://" + sb.toString();
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUri))
						.setResizeOptions(new ResizeOptions(ToastUtil.dipToPx(ActivityTuCao.this, 50), ToastUtil.dipToPx(ActivityTuCao.this, 50))).build();
				PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
						.setImageRequest(request)
						.setTapToRetryEnabled(true)
						.setOldController(avatarView.getController());
				BaseControllerListener infoListener = new BaseControllerListener();
				draweeControllerBuilder.setControllerListener(infoListener);
				AbstractDraweeController controller = draweeControllerBuilder.build();
				avatarView.setController(controller);
			} else {
				ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(Uri.parse("res://" + getPackageName() + "/" + R.drawable.ico_settings_photo_defult))
						.setAutoRotateEnabled(true).setResizeOptions(new ResizeOptions(ToastUtil.dipToPx(ActivityTuCao.this, 50), ToastUtil.dipToPx(ActivityTuCao.this, 50)))
						.build();
				PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
						.setImageRequest(request)
						.setTapToRetryEnabled(true)
						.setOldController(avatarView.getController());
				BaseControllerListener infoListener = new BaseControllerListener();
				draweeControllerBuilder.setControllerListener(infoListener);
				AbstractDraweeController controller = draweeControllerBuilder.build();

				avatarView.setController(controller);
			}
		}
	}

	/**
	 * Picker strip over picSrcList. Each bind evicts the snapshot files from Fresco's cache and
	 * loads a thumbnail resized to 130 by 120 dp, shown square.
	 */
	class PicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {		private final PlainTag listener;

		public PicAdapter(Context context, PlainTag listener){
			this.listener = listener;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_tucao_pic, parent, false);
			PicViewHolder holder = new PicViewHolder(itemView);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
			final PicViewHolder holder = (PicViewHolder) h;
			Uri uri = Uri.parse(picSrcList.get(position));
			evictImageCache(uri);
			ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
			imageRequestBuilder.setAutoRotateEnabled(true);
			ResizeOptions resizeOptions = new ResizeOptions(ToastUtil.dipToPx(ActivityTuCao.this, 130), ToastUtil.dipToPx(ActivityTuCao.this, 120));
			imageRequestBuilder.setResizeOptions(resizeOptions);
			ImageRequest request = imageRequestBuilder.build();
			PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
					.setImageRequest(request)
					.setTapToRetryEnabled(true);
			AbstractDraweeController controller = draweeControllerBuilder.build();

			// Spinners appear only in place mode: slot 0 always shows one, while slots 1 and 2
			// show one only when logged in. Each slot drops its spinner once its done flag has
			// turned false, so after the route snapshot routeDone is false and slot 1 shows none.
			if (shareMode == 1001) {
				if (position == 0 || OLMgrCtrl.GetCtrl().IsLogined()) {
					holder.loadingBar.setVisibility(View.VISIBLE);
				} else {
					holder.loadingBar.setVisibility(View.INVISIBLE);
				}
				if (position == 0 && !photoDone) {
					holder.loadingBar.setVisibility(View.INVISIBLE);
				}
				if (position == 1 && !routeDone) {
					holder.loadingBar.setVisibility(View.INVISIBLE);
				}
				if (position == 2 && !statsDone) {
					holder.loadingBar.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.loadingBar.setVisibility(View.INVISIBLE);
			}
			holder.photoView.setAspectRatio(1.0f);
			holder.photoView.setController(controller);
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In expression mode a tap adds the image as a sticker on a visible share
					// item. In the other modes it appends the picture to the share list, unless it is
					// a place slot still empty while its snapshot is pending.
					if (shareMode == 1002) {
						// A share row must be visible, and position 0 is the header, so lastIndex
						// 0 means only the header is on screen. The sticker goes to row 1 when the
						// header is fully visible, otherwise to the first fully visible row. That
						// row's sticker list is then stored at index - 1.
						int lastIndex = listLayoutManager.findLastVisibleItemPosition();
						int firstIndex = listLayoutManager.findFirstCompletelyVisibleItemPosition();
						int index = listLayoutManager.findFirstVisibleItemPosition();

						if (lastIndex != 0) {
							String photoFilePath = picSrcList.get(holder.getAdapterPosition()).substring(6, picSrcList.get(holder.getAdapterPosition()).length());

							Bitmap sticker = ToastUtil.loadBitmapFromFile(photoFilePath);
							if (firstIndex == 0) {
								index = firstIndex + 1;
							} else if (firstIndex == 0 || firstIndex == RecyclerView.NO_POSITION) {
								index = lastIndex;
							} else {
								index = firstIndex;
							}
							// The target row must be laid out, because its view holder is taken
							// from the views currently on screen.
							ShareItemViewHolder i = (ShareItemViewHolder) picRecycler.getChildViewHolder(listLayoutManager.findViewByPosition(index));
							i.stickerView.addSticker(sticker, null);
							picWaterMarks.set(index - 1, i.stickerView.stickers);
							System.gc();
						} else {
							Toast.makeText(ActivityTuCao.this, "当前没有添加分享内容", Toast.LENGTH_SHORT).show();
						}
					} else if (!picSrcList.get(holder.getAdapterPosition()).equals("")) {
						showPicList.add(picSrcList.get(holder.getAdapterPosition()));
						picWaterMarks.add(new ArrayList<StickerItem>());
						picTexts.add("");
						listAdapter.notifyDataSetChanged();
						// With the header at 0, the new row's adapter position equals the new
						// size, so the third item sits at position 3.
						picRecycler.scrollToPosition(showPicList.size());
						System.gc();
					}
				}
			});

			// Long presses are consumed, so they do nothing in the picker.
			holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		}

		@Override
		public int getItemCount() {
			return picSrcList.size();
		}
	}

	/**
	 * Share list adapter. Position 0 is the header (type 1001), and positions 1 to size are share
	 * rows (type 1002), bound with index position - 1. Type 1003, the painting, is returned only
	 * for positions past the count; SharePageSource creates it directly.
	 */
	class ShareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements IntPairChecker {
		private final PlainTag listener;

		public ShareListAdapter(Context context, PlainTag listener) {
			this.listener = listener;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			if (viewType == 1001) {
				View itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_tucao_tittle, parent, false);
				holder = new HeaderViewHolder(itemView);
			} else if (viewType == 1003) {
				View itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_tittle_painting, parent, false);
				holder = new PaintingViewHolder(itemView);
			} else {
				View itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_tucao, parent, false);
				holder = new ShareItemViewHolder(itemView);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int type = getItemViewType(position);
			switch (type) {
				case 1001: {
					HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
					headerHolder.bindHeader();
					break;
				}
				case 1002: {
					ShareItemViewHolder itemHolder = (ShareItemViewHolder) holder;
					itemHolder.bindItem(position - 1);
					break;
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 1001;
			} else if (position < getItemCount()) {
				return 1002;
			}
			return 1003;
		}

		/**
		 * Moves a dragged row by swapping the same pair in all three lists, so adapter positions 2
		 * and 3 swap list indices 1 and 2. The header at 0 can be neither source nor target.
		 */
		@Override
		public boolean check(int fromPos, int toPos) {
			boolean ret = false;
			if (fromPos != 0 && toPos != 0) {
				if (fromPos > 0 && toPos > 0) {
					Collections.swap(showPicList, fromPos - 1, toPos - 1);
					Collections.swap(picWaterMarks, fromPos - 1, toPos - 1);
					Collections.swap(picTexts, fromPos - 1, toPos - 1);
				}
				notifyItemMoved(fromPos, toPos);
				ret = true;
			}
			return ret;
		}

		@Override
		public int getItemCount() {
			// Once releaseResources clears showPicList, only the header is counted.
			return showPicList != null ? showPicList.size() + 1 : 1;
		}
	}

	/**
	 * The header returns no movement flags, so it cannot be dragged; the other rows drag up and
	 * down. Swipe flags are set, but swiping is disabled, so onSwiped is never reached.
	 */
	class DragCallback extends ItemTouchHelper.Callback {
		private final IntPairChecker moveListener;
		public DragCallback(IntPairChecker listener){
			moveListener = listener;
		}

		private boolean dragging = false;

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			int flags = 0;
			if(viewHolder.getAdapterPosition() == 0)
				return flags;
			return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN, (ItemTouchHelper.START|ItemTouchHelper.END));
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return false;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		}

		/**
		 * Forwards adapter positions to the adapter's check, which does the swap; returning true
		 * lets the helper continue the drag.
		 */
		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
			boolean ret = false;
			if (srcHolder.getAdapterPosition() != 0 && targetHolder.getAdapterPosition() != 0) {
				moveListener.check(srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
				ret = true;
			}
			return ret;
		}
	}

	/**
	 * Creates only the last folder level and returns true only when it made it; an existing folder
	 * returns false.
	 */
	private boolean ensureDir(String filePath){
		boolean ret = false;
		File file = new File(filePath);
		if (!file.exists()) {
			ret = file.mkdir();
		}
		return ret;
	}

	/**
	 * Writes the bitmap as name.png in the sharepage folder of the work path, which is the same
	 * path pathAt returns for its index. Write errors are printed and otherwise ignored.
	 */
	public void saveBitmap(Bitmap bmp, String name){
		String dirName = "/sharepage";
		ensureDir(StaticUtil.GetWorkPath(this) + dirName);
		String path = StaticUtil.GetWorkPath(this) + dirName + "/" + name + ".png";
		try{
			File f = null;
			try {
				f = new File(path);
				FileOutputStream fout = new FileOutputStream(f);
				long beginTimer = System.nanoTime();
				if (bmp.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
					fout.flush();
					fout.close();
				}
				String path2 = f.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}catch(Exception ex){

		}
	}

	/**
	 * Cancel from the loading dialog, handled like the cancel in onDestroy.
	 */
	@Override
	public void onCancel2() {
		if(shareManager.cancel() == 0) {
			hideLoading();
		} else {
			shareCancelled = true;
		}
	}

	/**
	 * 分享页面
	 */
	class SharePageSource implements TileMerger.TileSource {
		/**
		 * Renders the share list for TileMerger, one image per index. Index 0 is the header, 1 up
		 * to the last share row are the rows, and an index equal to the adapter count is the
		 * painting, so count() is the adapter count plus one.
		 */
		private Bitmap pageBitmap;
		private RecyclerView.ViewHolder headerHolder;
		private RecyclerView.ViewHolder itemHolder;
		private RecyclerView.ViewHolder paintingHolder;

		@Override
		public int count() {
			return listAdapter.getItemCount() + 1;
		}

		/**
		 * Each index is built as a fresh view holder off screen. It is measured at picRecycler's
		 * width with unbounded height, laid out, drawn into its drawing cache and saved as
		 * index.png. Passing index to onBindViewHolder binds share row index - 1, as in the list
		 * on screen.
		 */
		@Override
		public String pathAt(int index) {
			if(index == 0) {
				headerHolder = listAdapter.createViewHolder(picRecycler, 1001);
				picRecycler.getAdapter().onBindViewHolder(headerHolder, index);
				headerHolder.itemView.measure(
						View.MeasureSpec.makeMeasureSpec(
								picRecycler.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(
								0, View.MeasureSpec.UNSPECIFIED));
				headerHolder.itemView.layout(0, 0, headerHolder.itemView.getMeasuredWidth(),
						headerHolder.itemView.getMeasuredHeight());
				headerHolder.itemView.setDrawingCacheEnabled(true);
				headerHolder.itemView.buildDrawingCache();
				pageBitmap = headerHolder.itemView.getDrawingCache();
			} else if(index < listAdapter.getItemCount()) {
				itemHolder = picRecycler.getAdapter().createViewHolder(picRecycler, 1002);
				picRecycler.getAdapter().onBindViewHolder(itemHolder, index);
				// Rows with an empty caption hide the caption box, so the page image has no blank
				// field.
				String edit = ((ShareItemViewHolder) itemHolder).captionEdit.getText().toString();
				if (edit.equals("")) {
					((ShareItemViewHolder) itemHolder).captionEdit.setVisibility(View.GONE);
				}
				itemHolder.itemView.measure(
						View.MeasureSpec.makeMeasureSpec(
								picRecycler.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(
								0, View.MeasureSpec.UNSPECIFIED));
				itemHolder.itemView.layout(0, 0, itemHolder.itemView.getMeasuredWidth(),
						itemHolder.itemView.getMeasuredHeight());
				itemHolder.itemView.setDrawingCacheEnabled(true);
				itemHolder.itemView.buildDrawingCache();
				pageBitmap = itemHolder.itemView.getDrawingCache();
			} else if(index == listAdapter.getItemCount()) {
				// The painting's height follows the drawable's aspect ratio: 720 by 240 on a 1080
				// px list gives ratio 0.667 and height 360. The drawable is loaded only for its
				// size and is then recycled.
				int picWidth = picRecycler.getMeasuredWidth();
				Bitmap painting = BitmapCache.getInstance().getBitmapArgb8888( R.drawable.ico_tittle_painting__slogan);
				float actualWidth = painting.getWidth();
				float actualHeight = painting.getHeight();
				float ratio = actualWidth/picWidth;
				double picHeight = (double) actualHeight / ratio;
				painting.recycle();
				paintingHolder = picRecycler.getAdapter().createViewHolder(picRecycler, 1003);
				paintingHolder.itemView.measure(
						View.MeasureSpec.makeMeasureSpec(
								picRecycler.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(
								0, View.MeasureSpec.UNSPECIFIED));
				paintingHolder.itemView.layout(0, 0, paintingHolder.itemView.getMeasuredWidth(),
						(int)picHeight);
				paintingHolder.itemView.setDrawingCacheEnabled(true);
				paintingHolder.itemView.buildDrawingCache();
				pageBitmap = paintingHolder.itemView.getDrawingCache();
			}
			String filePath;
			// When no bitmap was produced, the previous index's file is returned in its place.
			if(pageBitmap != null) {
				saveBitmap(pageBitmap, "" + index);
				filePath = StaticUtil.GetWorkPath(ActivityTuCao.this) + "/sharepage/" + index + ".png";
			} else {
				filePath = StaticUtil.GetWorkPath(ActivityTuCao.this) + "/sharepage/" + (index-1) + ".png";
			}
			return filePath;
		}
	}

	/**
	 * Shows merge progress in the loading dialog as the creating-image text followed by the
	 * percentage, such as 40%.
	 */
	@Override
	public void onProgress(int progress) {
		updateLoading(getResources().getString(R.string.creatShareBitmaping) + progress + "%");
	}

	/**
	 * On success the merged page is shared unless a cancel came in meanwhile. In every case the
	 * flag is then reset and the dialog hidden.
	 */
	@Override
	public void onDone(boolean flag) {
		System.gc();
		if (flag) {
			if(!shareCancelled) {
				ToastUtil.showToastResId(R.string.shareSuccess, 1);
				shareFile(StaticUtil.GetWorkPath(this) + "/sharepage/sharePage.png");
			}
		} else {
			ToastUtil.showToastResId(R.string.OLI_Ret_failed, 1);
		}
		shareCancelled = false;
		hideLoading();
	}
}
