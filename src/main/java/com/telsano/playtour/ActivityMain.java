/*
 * Runs the app's main screen in two phases. First a startup layout shows a cached advert or the
 * splash image while the vehicle SDK initialises. Then initMainView builds the main layout: a
 * navigation drawer, a pager of tour fragments and a diagnostic-report menu icon. SDK callbacks
 * arrive in VehicleListener, which posts to adHandler, diagHandler and statusHandler at once when
 * resumed2 is set; otherwise it records pendingAdUpdate, pendingDiagUpdate and pendingStatusUpdate
 * for onResume to replay. A pager position is also the range offset given to
 * playbackCtrl.switchRange and the index into tourFragments. Connect and disconnect work runs on
 * worker threads that report back through MainHandler messages.
 */
package com.telsano.playtour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.model.NaviInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.feedback.UMFeedbackService;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.telsano.diag.net.BitmapCache;
import com.telsano.diag.net.DetectorManager;
import com.telsano.diag.net.NaviManager;
import com.telsano.diag.net.SpeechManager;
import com.telsano.diag.net.UpdateManager;
import com.telsano.diag.net.VehicleManager;
import com.telsano.ble.BleAssistManager;
import com.telsano.playtour.BleAssist.ActivityBleAssistBind;
import com.telsano.playtour.BleAssist.ActivityBleAssistMain;
import com.telsano.playtour.navi.ActivityLocationInMap;
import com.telsano.playtour.navi.ActivityNaviView;
import com.telsano.playtour.service.RecognizeService;
import com.telsano.model.NaviInfo2;
import com.telsano.audio.SpeakController;
import com.mobclick.android.MobclickAgent;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.syrozo.SDKVehicleMgr;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_diag.OLDiagReportInfo;
import com.syrozo.obd_logic_frame.mgr_diag.OLMgrDiag;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides drawer item selection, it receives the date and time picker callbacks; a picked date is
 * turned into a pager offset by setDate.
 */
public class ActivityMain extends ActivityBase
     implements NavigationView.OnNavigationItemSelectedListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{
  /**
   * Created in initMainView, so it is null while the startup layout is showing; nextPage,
   * enterShareMode and the settings action all dereference it.
   */
  private TourPagerAdapter pagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
  private ViewPager viewPager;

  private Toolbar toolbar;
  /**
   * Kept from onCreateOptionsMenu so that updateDiagIcon, diagHandler and the share-mode switches
   * can change its icon or swap its whole resource; diagHandler checks it for null, the other
   * users do not.
   */
  Menu menu;
  /**
   * No case in onActivityResult matches this code or requestLogin, so those results only get
   * dismissProgress and the super call.
   */
  private final int requestUserEdit = 100;
  private final int requestLogin = 99;
  private final int requestVehicleSel = 101;
  /**
   * Used by the bind dialog in toggleConnection when the selected vehicle has no Bluetooth
   * address.
   */
  private final int requestDeviceSearch = 102;
  /**
   * requestBleBind and requestBleMain form a loop in onActivityResult: a successful bind opens the
   * BLE main screen, and an OK from the main screen with no saved device address opens the bind
   * screen again.
   */
  private final int requestBleBind = 103;
  private final int requestBleMain = 104;
  private final int requestUnused = 105;
  private final int defaultRequest = 0;

  /**
   * Key-value store named "adv". It holds "uuid", "count" and "idx", plus "img", "url_action" and
   * "expires_in" keys with the item index appended. loadAdvert writes these keys and initStartup
   * reads them on the next launch.
   */
  private AdCache adCache;
  /**
   * Set true only at the end of initMainView. adHandler, diagHandler and statusHandler do nothing
   * until then, because the pager, menu and drawer header only exist after the main layout is
   * built.
   */
  private boolean ready = false;
  /**
   * Limits the spoken fault-code prompt in OnAutoDiagFinish to one per connection;
   * OnVehicleStatusUpdated clears it whenever the link reports status 3.
   */
  private boolean diagReported = false;

  /**
   * Receives the end of every diagMgr.BeginDownloadReport started here. After a successful
   * download it reopens the related report and refreshes the diagnostic icon, either at once or,
   * while paused, through pendingDiagUpdate.
   */
  class SearchListener implements IOLSearchDelegate {
    @Override
    public  void OnSearchPicUpdate(int arg1,boolean bl2){

    }
    @Override
    public  void OnSearchFinished(int arg1){
      // The log text labels 0 as the OK result and -21 as a network error; any other code only
      // reaches the EndDownloadReport after the switch.
      switch (arg1)
      {
        case 0:
        {
          Log.v("diag", "SearchFinished OLI_RET_OK ret="+arg1);
          // The open related report is ended before the downloaded one is begun, with the same
          // vehicle, downloadUuid and reportUuid that started the download.
          diagMgr.EndRelReport();
          if (diagMgr.BeginRelReport(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), downloadUuid, reportUuid)) {
            if (resumed2) {
              diagHandler.sendEmptyMessageDelayed(0, 0);
              pendingDiagUpdate = false;
            } else {
              pendingDiagUpdate = true;
            }
          }
        }
        break;
        case -21:
        {
          Log.v("diag", "SearchFinished OLI_RET_NET_ERROR ret="+arg1);
        }
        break;
      }
      // Runs after every result code, so the download session is closed on success, on network
      // error and on any other value.
      diagMgr.EndDownloadReport();
    }
  };
  /**
   * One shared instance is passed to every BeginDownloadReport call in this class, from
   * diagHandler, OnAutoDiagFinish and OnVehicleSelChanged.
   */
  SearchListener searchListener = new SearchListener();


  private final static String TAG="ActivityMain";
  long startTime;

  /**
   * Null until OnAutoDiagFinish assigns a report id or a handler reads one back through
   * ToastUtil.getReportVehicleUuid; diagHandler and OnVehicleSelChanged only use it when non-null.
   */
  OLUuid reportUuid;
  /**
   * Starts as a fresh OLUuid. OnAutoDiagFinish replaces it with the first auto-diagnosis unit's
   * uuid when the unit count is above zero. Every BeginRelReport and BeginDownloadReport call
   * passes it as the unit argument.
   */
  OLUuid downloadUuid = new OLUuid();
  /**
   * The list index equals the pager position and range offset. Index 0 is the current-tours
   * fragment and every later entry is a history fragment. The list only grows by appending, except
   * replaceTourFragment, which swaps an entry in place.
   */
  List<FragmentToursMain> tourFragments = new ArrayList<>();

  /**
   * Scratch object shared between MainHandler and ConnectThread. The MSG_CONNECT loop overwrites
   * it once per vehicle index, and ConnectThread connects whichever uuid it holds when that thread
   * runs.
   */
  private OLVehicleInfo vehicleInfo = new OLVehicleInfo();
  /**
   * Built in onCreate on the UI thread, so its messages run on the main looper. The weak reference
   * lets a message still queued after the activity is gone find null and return without touching
   * views.
   */
  class MainHandler extends Handler {
    WeakReference<Context> contextRef;
    MainHandler(Context context){
      contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
      // Only ActivityMain instances are passed to the constructor, so the cast matches what
      // onCreate supplies.
      ActivityMain activityMain = (ActivityMain)contextRef.get();
      if (activityMain==null){
        return;
      }

      switch (msg.what) {
        // A disconnect that did not yield a tour to show: the loading view opened by
        // toggleConnection is hidden and a spoken prompt is given.
        case MSG_DISCNNECT: {
          activityMain.hideLoading();
          SpeechManager.getInstance().showPrompt(1, activityMain.getResources().getString(R.string.DisConnected));
          break;
        }
        // Makes vehicleInfo's uuid the selected vehicle, then starts ConnectThread. That thread
        // connects off the UI thread and later posts MSG_CONNECT back here.
        case 1: {
          activityMain.hideLoading();
          SpeechManager.getInstance().showPrompt(1, activityMain.getResources().getString(R.string.DisConnected));
          activityMain.selectedVehicle = activityMain.vehicleInfo.uuid;
          ConnectThread connectThread = activityMain.new ConnectThread();
          connectThread.start();
          activityMain.refreshHeader();
          break;
        }
        // Posted by ConnectThread after SelCurVehicle and ConnectVehicle have returned. The
        // selected vehicle is read again from the SDK, and refreshHeader redraws the drawer with
        // the new connection state.
        case MSG_CONNECT: {
          activityMain.hideLoading();
          int cnt = OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleCount();
          activityMain.selectedVehicle = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
          for (int i = 0; i < cnt; i++) {
            OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoByIdx(i, activityMain.vehicleInfo);
            if (activityMain.selectedVehicle!=null) {
              if (activityMain.selectedVehicle.IsEqual(activityMain.vehicleInfo.uuid)) {

              }
            }
          }
          activityMain.refreshHeader();
          break;
        }
        // obj carries the OLTourSample that DisconnectThread related successfully. It is sent as
        // the "ReqParamTourInfo" extra so ActivityTour opens on that tour.
        case MSG_TOUR_COMFIRM: {
          activityMain.hideLoading();
          SpeechManager.getInstance().showPrompt(1, activityMain.getResources().getString(R.string.DisConnected));
          OLTourSample tourSample = (OLTourSample) msg.obj;
          Intent intent = new Intent();
          intent.setClass(ActivityMain.this, ActivityTour.class);
          intent.putExtra("ReqParamTourInfo", tourSample);
          startActivity(intent);
          break;
        }
      }
    }
  };
  /**
   * Created in onCreate; DisconnectThread and ConnectThread post to it, so onCreate must have run
   * before either thread starts.
   */
  private MainHandler mainHandler;
  private OLUuid selectedVehicle;

  /**
   * Every VehicleListener tour and login callback calls this with result 0 and no sample before
   * its own work, as does onResume.
   */
  public void forwardTourSample(int forwardResult, OLTourSample sample)
  {
    if (tourPanel!=null) {
      tourPanel.setTourInfo(forwardResult, sample);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.v(TAG, " onCreate()");


    // Kept because initMainView can run later, from startupHandler or onInited, and still needs
    // the bundle for createTourFragments.
    savedState = savedInstanceState;

    Window window = getWindow();
    window.setFormat(PixelFormat.TRANSLUCENT);

    exitPressCount = 0;
    // Created before the state switch below, because initMainView and the listeners can lead to
    // threads that post to it.
    mainHandler = new MainHandler(this);
    com.github.mikephil.charting.utils.Utils.init(this);

    // The same listener instance is registered with both SDKVehicleMgr and OLMgrCtrl, and
    // onDestroy removes it from both.
    SDKVehicleMgr.AddListener(vehicleListener);
    OLMgrCtrl.GetCtrl().AddListener(vehicleListener);

    //数据缓存
    adCache = AdCache.get(this, "adv");
    // State 0 shows the startup layout, initialises the app and starts the timer. State 1 shows
    // the startup layout only. State 2 builds the main view at once, with no advert. State 3 shows
    // the startup layout with the exiting text. Any other value sets no content view here.
    int state = VehicleManager.getInstance().getState();
    switch (state) {
      case 0:
      {
        initStartup(savedInstanceState);
        PlayTourApp.instance.initApp();
        startTime = System.currentTimeMillis();
        break;
      }
      case 1:
      {
        initStartup(savedInstanceState);
        break;
      }
      case 2:
      {
        initMainView();
        break;
      }
      case 3:
      {
        ToastUtil.showToastResId(R.string.AppExiting, Toast.LENGTH_LONG);
        initStartup(savedInstanceState);
        // tipText is only assigned inside initStartup, so this line has to stay after that call.
        tipText.setText(R.string.AppExiting);
        break;
      }
    }

    // startupHandler makes this bar visible when the advert countdown ends before SDKVehicleMgr
    // reports it is initialised.
    startupProgress = (ProgressBar) findViewById(R.id.progress_init);

    // Registered for the activity's lifetime; onDestroy removes it.
    NaviManager.getInstance().addListener(naviListener);
  }

  /**
   * True between onResume and onPause. Listener callbacks read it to decide between posting to a
   * handler now or setting a pending flag that onResume replays.
   */
  private boolean resumed2 = false;
  @Override
  protected void onResume() {
    super.onResume();

    forwardTourSample(0,null);

    resumed2 = true;
    Log.v(TAG, " onResume()");

    // onPause clears this flag every time, so it is set again on each resume while the long-light
    // setting is on.
    if (OLMgrCtrl.GetCtrl()!=null && OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // The pager is reset when an advert update was deferred or when the merge interval setting
    // changed while away. For example, a value of 5 recorded earlier against 10 now read triggers
    // adHandler. The new value is stored first so the next resume compares against it.
    if (pendingAdUpdate || lastSettingValue!=ToastUtil.getMergeTourIntervalTime(this)) {
      lastSettingValue = ToastUtil.getMergeTourIntervalTime(this);
      adHandler.sendEmptyMessageDelayed(0,0);
      pendingAdUpdate = false;
    }

    // Each pending flag is cleared as its handler is posted, so a deferred update is replayed once
    // per resume.
    if (pendingDiagUpdate) {
      diagHandler.sendEmptyMessageDelayed(0,0);
      pendingDiagUpdate = false;
    }

    if (pendingStatusUpdate) {
      statusHandler.sendEmptyMessageDelayed(0,0);
      pendingStatusUpdate = false;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    Log.v(TAG, " onDestroy()");

    // Drops any queued countdown tick, so startupHandler cannot call initMainView or touch views
    // after destruction.
    startupHandler.removeCallbacksAndMessages(null);
    // Null when the advert thread has not yet created its queue; the field is volatile because
    // that thread writes it and this UI-thread method reads it.
    if (advertQueue != null) {
      advertQueue.stop();
    }
    // diagMgr is only set by initMainView, so this also skips releasing playbackCtrl when the main
    // view was never built.
    if (diagMgr != null) {
      diagMgr.EndRelReport();
      diagMgr.EndDownloadReport();
      playbackCtrl.release();
    }
    NaviManager.getInstance().removeListener(naviListener);

    // Unregisters the same listener from both sources it was added to in onCreate.
    OLMgrCtrl.GetCtrl().RemoveListener(vehicleListener);
    SDKVehicleMgr.RemoveListener(vehicleListener);
  }

  /**
   * Reached through the default BACK handling that dispatchKeyEvent passes on. When the current
   * layout has no drawer_layout, such as the startup layout, nothing happens.
   */
  @Override
  public void onBackPressed() {
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    if (drawer!=null) {
      if (drawer.isDrawerOpen(GravityCompat.START)) {
        drawer.closeDrawer(GravityCompat.START);
      } else {
        super.onBackPressed();
      }
    }
  }

  /**
   * Delegates to playbackCtrl, which initMainView binds to this activity; before that it has not
   * been bound.
   */
  public Bitmap getNavBitmap()
  {
    return playbackCtrl.captureHeadBitmap();
  }

  /**
   * Keeps the Menu so the diagnostic icon and the share-mode menu swap can be applied later
   * without another inflate call.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    this.menu = menu;
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }



  /**
   * The settings action depends on editMode. In share mode it clears the statistics of the current
   * page, and only for a logged-in user. In normal mode it opens the diagnosis screen.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean ret;
    int id = item.getItemId();
    if (id == R.id.action_settings)
    {
      if (editMode != 0)
      {
        if (OLMgrCtrl.GetCtrl().IsLogined())
        {
          // getTourAt may append a history fragment when the current page is the last entry, so
          // the list can grow here.
          int off = viewPager.getCurrentItem();
          FragmentToursMain tours = pagerAdapter.getTourAt(off);
          tours.clearStat();
        }
        else
        {
          ToastUtil.showToastResId(R.string.VMDiagCheckNoVehicle,Toast.LENGTH_SHORT);
        }
      }
      else
      {
        Intent intent = new Intent();
        intent.setClass(ActivityMain.this, ActivityDiag.class);
        startActivity(intent);
      }
      ret = true;
    }
    else
    {
      ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  /**
   * OLMgrCtrl's diagnosis manager, assigned in initMainView; handlers and listener callbacks
   * dereference it without a null check.
   */
  private OLMgrDiag diagMgr;

  @Override
  protected void onPause() {
    super.onPause();

    // Cleared first, so any callback arriving while paused records a pending flag instead of
    // posting.
    resumed2=false;
    Log.v(TAG, " onPause()");

    // Only when the SDK reports state 2 and the main view has set diagMgr. Both report sessions
    // are ended; diagHandler reopens them on the next run.
    if (VehicleManager.getInstance().getState() == 2) {
      if (diagMgr!=null) {
        tourPanel.dismissProgress();
        diagMgr.EndRelReport();
        diagMgr.EndDownloadReport();
      }
    }
    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    System.gc();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Runs for every request code, before the code is dispatched below.
    tourPanel.dismissProgress();
    switch (requestCode)
    {
      // Opens the BLE main screen for request code 1 without checking resultCode.
      case 1: {
        Intent intent = new Intent();
        intent.setClass(ActivityMain.this, ActivityBleAssistMain.class);
        startActivity(intent);
        break;
      }
      case requestBleBind: {
        if (resultCode == Activity.RESULT_OK)
        {
          Intent intent = new Intent();
          intent.setClass(ActivityMain.this, ActivityBleAssistMain.class);
          startActivity(intent);
        }
        break;
      }
      // An OK from the BLE main screen restarts binding when no device address is saved, and
      // finishes this activity when one is.
      case requestBleMain: {
        if (resultCode == Activity.RESULT_OK)
        {
          BleAssistManager bleAssistManager = BleAssistManager.getInstance();
          String m = bleAssistManager.getSavedDeviceAddress();
          if (m==null || m.length() == 0) {
            Intent intent = new Intent();
            intent.setClass(ActivityMain.this, ActivityBleAssistBind.class);
            startActivityForResult(intent, requestBleBind);
          }
          else
          {
            finish();
          }
        }
        break;
      }
      // The picked time arrives as milliseconds in "PICKED_TIME_EXT"; its year, month and day are
      // turned into a pager offset by the same per-slot steps as setDate.
      case 1002: {
        if (resultCode == Activity.RESULT_OK) {
          Calendar calendar = Calendar.getInstance(Locale.CHINA);
          // data is only read on RESULT_OK; a missing extra yields 0, the epoch, which lies in the
          // past and passes the future check.
          long pickedTime = data.getLongExtra("PICKED_TIME_EXT", 0);
          calendar.setTime(new Date(pickedTime));
          int y = calendar.get(Calendar.YEAR);
          int  m = calendar.get(Calendar.MONTH);
          int d = calendar.get(Calendar.DAY_OF_MONTH);
          int slot = VehicleManager.getInstance().defaultSlot;
          int offset = 0;
          Calendar cal = Calendar.getInstance(Locale.CHINA);
          cal.set(Calendar.YEAR, y);
          cal.set(Calendar.MONTH, m);
          cal.set(Calendar.DAY_OF_MONTH, d);
          Calendar b = Calendar.getInstance(Locale.CHINA);
          Calendar e = Calendar.getInstance(Locale.CHINA);
          Date date = new Date();
          Calendar nowCal = Calendar.getInstance(Locale.CHINA);
          nowCal.setTime(date);
          // cal keeps the current time of day and was created before nowCal, so picking today is
          // never treated as future; a later date shows a toast and returns.
          if (cal.getTimeInMillis() > nowCal.getTimeInMillis())
          {
            ToastUtil.showToastResId(R.string.VMSearchselectTime, Toast.LENGTH_SHORT);
            return;
          }
          // defaultSlot selects the range length: 1 uses day-sized steps of 86400000 ms, 7 uses
          // week-sized steps of 604800000 ms, and 30 counts calendar months. Any other value
          // leaves offset at 0.
          switch (slot)
          {
            case 1:
            {
              b.set(Calendar.YEAR,y);
              b.set(Calendar.MONTH,m);
              b.set(Calendar.DAY_OF_MONTH,d);
              b.set(Calendar.HOUR, 0);


              e.set(Calendar.YEAR,y);
              e.set(Calendar.MONTH,m);
              e.set(Calendar.DAY_OF_MONTH,d);
              e.set(Calendar.HOUR, 23);
              e.set(Calendar.MINUTE,59);

              // Offset 0 while the chosen day's 23:59 end is still ahead. Otherwise it is the
              // number of whole days from that end to now, plus one. A day two days back, checked
              // at 10:00, gives 34h01m, which is 1 whole day, so offset 2.
              if (e.getTimeInMillis()>nowCal.getTimeInMillis())
              {
                offset = 0;
              }
              else
              {
                Long diff = nowCal.getTimeInMillis() - e.getTimeInMillis();

                offset = (int)(diff / 86400000L);
                offset += 1;
              }
              long be = b.getTimeInMillis();
              long ee = e.getTimeInMillis();
              break;
            }
            case 7:
              // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7. On a Wednesday the 15th
              // (value 4), the start day is 15 - 4 + 2 = 13, the Monday of that week.
              int currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

              int dofm = d - currentDayOfWeek + 2;
              b.set(Calendar.YEAR,y);
              b.set(Calendar.MONTH,m);
              // A negative start day falls before the month, so the start becomes the last day of
              // the previous month.
              if (dofm < 0)
              {
                int prevM = m - 1;
                if (prevM < 0)
                {
                  b.set(Calendar.YEAR,y-1);
                  b.set(Calendar.MONTH,12);
                  int maxDofm = b.getActualMaximum(Calendar.DAY_OF_MONTH);
                  dofm = maxDofm;
                }
                else
                {
                  b.set(Calendar.YEAR,y);
                  b.set(Calendar.MONTH,prevM);
                  int maxDofm = b.getActualMaximum(Calendar.DAY_OF_MONTH);
                  dofm = maxDofm;
                }
              }
              b.set(Calendar.DAY_OF_MONTH,dofm);
              b.set(Calendar.HOUR, 0);


              e.set(Calendar.YEAR,y);
              e.set(Calendar.MONTH,m);
              // The end day is d + 7 - dayOfWeek. For Wednesday the 29th of a 30-day month this is
              // 32, which exceeds 30, so the end moves to day 2 of the next month.
              dofm = d + 7 - currentDayOfWeek;
              int maxDofm = e.getActualMaximum(Calendar.DAY_OF_MONTH);
              if (dofm > maxDofm)
              {
                int nextM = m + 1;
                if (nextM > 12)
                {
                  e.set(Calendar.YEAR,y+1);
                  e.set(Calendar.MONTH,1);
                }
                else
                {
                  e.set(Calendar.YEAR,y);
                  e.set(Calendar.MONTH,nextM);
                }
                dofm = dofm - maxDofm;
              }

              e.set(Calendar.DAY_OF_MONTH,dofm);
              e.set(Calendar.HOUR, 24);

              // Offset 0 while the week's end is still ahead; otherwise whole weeks from that end
              // to now, plus one.
              if (e.getTimeInMillis()> nowCal.getTimeInMillis())
              {
                offset = 0;
              }
              else
              {
                Long diff = nowCal.getTimeInMillis() - e.getTimeInMillis();

                offset = (int)(diff / 604800000L);
                offset += 1;
              }
              long be = b.getTimeInMillis();
              long ee = e.getTimeInMillis();
              break;
            // The month offset counts calendar months between the chosen month and now. With now
            // in March (MONTH 2) and November of the previous year (MONTH 10) picked, it is 1*12 +
            // 2 - 10 = 4.
            case 30:
              b.set(Calendar.YEAR,y);
              b.set(Calendar.MONTH,m);
              b.set(Calendar.DAY_OF_MONTH,1);
              b.set(Calendar.HOUR, 0);


              e.set(Calendar.YEAR,y);
              e.set(Calendar.MONTH,m);

              // maxDofm, be and ee were declared in the unbraced case 7. Java gives the whole
              // switch block one scope, so these lines are assignments; adding braces around case
              // 7 would break this case.
              maxDofm = e.getActualMaximum(Calendar.DAY_OF_MONTH);
              e.set(Calendar.DAY_OF_MONTH,maxDofm);
              e.set(Calendar.HOUR, 23);
              e.set(Calendar.MINUTE,59);


              int yearOffset = 0;
              int monthOffset = 0;
              yearOffset = (nowCal.get(Calendar.YEAR)-b.get(Calendar.YEAR));
              if (yearOffset==0)
              {
                monthOffset = nowCal.get(Calendar.MONTH)-b.get(Calendar.MONTH);
              }
              else
              {
                monthOffset = (yearOffset)*12 + nowCal.get(Calendar.MONTH) - b.get(Calendar.MONTH);
              }
              offset = monthOffset;

              be = b.getTimeInMillis();
              ee = e.getTimeInMillis();
              break;
          }



          // The range is switched first, then the list is extended so index offset exists, and
          // only then is the pager moved.
          playbackCtrl.switchRange(offset);
          // The loop runs from size-1 to offset. With 2 fragments and offset 4 it appends four,
          // leaving six entries, one beyond the target index.
          if (tourFragments.size()<offset+1) {
            for (int j=tourFragments.size()-1;j<offset+1;j++) {
              addHisTourFragment();
            }
          }
          tourFragments.get(offset).setDayOffset(offset);

          viewPager.setCurrentItem(offset,true);
        }
        break;
      }
      // Custom begin and end milliseconds from the extras go to playbackCtrl and to the fragment
      // of the page currently showing.
      case 10024: {
        if (resultCode == Activity.RESULT_OK) {
          long beginDate = data.getLongExtra("ReqParamBeginDate", 0);
          long endDate = data.getLongExtra("ReqParamEndDate", 0);
          playbackCtrl.setCustomRange(beginDate, endDate);
          int off = viewPager.getCurrentItem();
          tourFragments.get(off).setDateRange(beginDate, endDate);
        }
        break;
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Together with lastBackTime this implements press-back-twice-to-exit: the second press has to
   * come within 3000 ms of the first.
   */
  private int exitPressCount = 0;
  private long lastBackTime = 0;

  /**
   * Only the BACK key's ACTION_DOWN is consumed here, and only when tourPanel.fabMenu exists. An
   * open floating menu is closed first, then an open drawer, and only then does the exit logic
   * run.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean ret = false;
    int action = event.getAction();

    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_BACK:
      {
        if (action == KeyEvent.ACTION_DOWN && tourPanel.fabMenu != null) {
          if (tourPanel.fabMenu.isOpened()) {
            tourPanel.fabMenu.close(true);
            ret = true;
            break;
          }

          DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
          if (drawer.isDrawerOpen(navView)) {
            drawer.closeDrawer(GravityCompat.START);
            ret = true;
            break;
          }
          // In VehicleManager states 1 and 3 a single press finishes without releaseApp. Otherwise
          // a press at t=0 shows the toast and one at 2500 ms releases the app and finishes. A
          // press at 3500 ms would instead show the toast again and restart the window.
          int vehicleState = VehicleManager.getInstance().getState();
          if ((vehicleState == 1)||(vehicleState==3)) {
            this.finish();
          } else if (exitPressCount != 0 && System.currentTimeMillis() - lastBackTime < 3000) {
            PlayTourApp.instance.releaseApp();
            this.finish();
          } else {
            exitPressCount = 1;
            ToastUtil.showToastResId(R.string.AppFinishComTishi, Toast.LENGTH_SHORT);
            lastBackTime = System.currentTimeMillis();
          }
          // Set even when only the toast was shown, so the press never reaches the default
          // handling that leads to onBackPressed.
          ret = true;
          break;
        }
        // not handled here: fall through to the default handling
      }
      // Key-up events for BACK always arrive here, since only ACTION_DOWN is handled above.
      default:
        ret = super.dispatchKeyEvent(event);
    }

    return ret;
  }

  /**
   * True while an advert image with its countdown is on screen. onInited skips initMainView while
   * it is set, leaving the countdown to build the main view when it ends.
   */
  private boolean adShowing = false;
  /**
   * Seconds left on the advert. Each MSG_TIME_UPDATE, one second apart, lowers it by one, so
   * starting from 6 the advert ends on the sixth tick. The skip button sets it to 0 so the next
   * tick ends it.
   */
  private int adCountdown = 6;
  private Bundle savedState = null;
  /**
   * Shows the startup layout with the version code and name. It then picks the cached advert at
   * "idx", shows it if still valid, and finally starts loadAdvert to refresh the cache for the
   * next launch.
   */
  private void initStartup(Bundle savedInstanceState) {
    setContentView(R.layout.activity_start_up);
    versionText = (TextView)findViewById(R.id.tv_version);
    versionNameText = (TextView)findViewById(R.id.tv_version_name);
    tipText = (TextView)findViewById(R.id.tv_tishi);
    versionText.setText(""+ToastUtil.getVersionCode(this));
    versionNameText.setText(ToastUtil.getVersionName(this));


    // Both are absent until loadAdvert has stored a first advert set; loadAdvert writes count and
    // idx together, so a present idx comes with a count.
    Integer idx = (Integer)adCache.getAsObject("idx");
    Integer count = (Integer)adCache.getAsObject("count");
    Bitmap bitmap = null;

    if (idx!=null) {
      // Wraps the rotation: with count 3 and a stored idx of 3, the advert shown is index 0.
      if (idx+1>count) {
        idx = 0;
      }
      bitmap = adCache.getAsBitmap("img" + idx);
      final String actionUrl = adCache.getAsString("url_action"+idx);
      final String expiresIn = adCache.getAsString("expires_in"+idx);
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      Date oldDate = null;
      try {
        if (expiresIn != null) {
          oldDate = df.parse(expiresIn);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      // An expired ad, or one without a readable expiry, falls back to the splash image, but idx
      // still advances.
      if (oldDate == null || oldDate.getTime() < System.currentTimeMillis()) {
        bitmap = null;
      }
      // Stores the next index for the next launch without wrapping it; the wrap above applies when
      // it is read. With count 3 the sequence shown is 0, 1, 2, 0.
      adCache.put("idx", idx+1);
      TextView versionName = (TextView)findViewById(R.id.tv_version);
      versionName.setText(ToastUtil.getVersionName(this));
      ImageView image = (ImageView)findViewById(R.id.iv_startup);
      // The advert is shown only with a valid cached image, while SDKVehicleMgr is not
      // uninitialising, and outside landscape orientation; otherwise the splash drawable is used.
      if (bitmap!=null && !SDKVehicleMgr.isUniniting() && getResources().getConfiguration().orientation!= Configuration.ORIENTATION_LANDSCAPE) {
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A tap opens the advert's action URL in a viewer through ACTION_VIEW, and does so
            // only when a non-empty URL was cached for this index.
            if (actionUrl!=null && actionUrl.length() > 0) {
              MobclickAgent.onEvent(ActivityMain.this, "StartupAdv");
              Intent intent=new Intent();
              intent.setAction(Intent.ACTION_VIEW);
              Uri uri = Uri.parse(actionUrl);
              intent.setData(uri);
              startActivity(intent);
            }
          }
        });

        adShowing = true;
        // Starts the countdown; each tick schedules the next one, so one tick is pending at a
        // time.
        startupHandler.sendEmptyMessageDelayed(MSG_TIME_UPDATE, 1000);

        adSkipButton = (Button)findViewById(R.id.tv_ad_exit);
        adCountText = (TextView)findViewById(R.id.tv_ad_exit_text);

        adSkipButton.setVisibility(View.VISIBLE);
        adCountText.setVisibility(View.VISIBLE);

        adSkipButton.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            // The advert does not close at once; it ends on the next tick, up to one second later.
            adCountdown = 0;
          }
        });
      }
      else {
        image.setImageResource(R.drawable.splash); /* 本地图片 */
      }
    }
    else {
      ((ImageView)findViewById(R.id.iv_startup)).setImageResource(R.drawable.splash); /* 本地图片 */
    }

    // Called on both the advert and the splash path; what it fetches is stored for the next
    // startup, after this one has already read the cache.
    loadAdvert();
  }

  /**
   * dragging follows the pager's scroll state, and pagingLeft and pagingRight record the last drag
   * direction. lastPage holds the previous positionOffsetPixels, not a page index.
   */
  private boolean dragging = false;
  private boolean pagingLeft = false;
  private boolean pagingRight = false;
  private int lastPage = -1;
  private String tag = "Main";
  /**
   * 0 is normal mode and 1 is share mode, switched by enterShareMode and exitShareMode. It selects
   * the menu resource, the side captured by captureScreen and what the settings action does.
   */
  int editMode = 0;
  private static final int MSG_TIME_UPDATE = 1;
  private static final int MSG_INIT_OK = 0;
  private ProgressBar startupProgress;
  private TextView adCountText;
  private Button adSkipButton;

  /**
   * Created at field initialisation on the UI thread, so its messages run on the main looper. It
   * drives the advert countdown and the switch to the main view.
   */
  private Handler startupHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // If the SDK is already initialised the main view is built. Otherwise the advert controls
        // are hidden, the splash returns and the progress bar shows. Because adShowing is now
        // false, onInited builds the main view when it arrives.
        case MSG_INIT_OK: {
          if (SDKVehicleMgr.isInited()) {
            initMainView();
            break;
          }
          adSkipButton.setVisibility(View.GONE);
          adCountText.setVisibility(View.GONE);
          adShowing = false;
          ((ImageView)findViewById(R.id.iv_startup)).setImageResource(R.drawable.splash);
          startupProgress.setVisibility(View.VISIBLE);
          break;
        }
        // The counter is lowered before the check, so the tick that reaches zero takes the same
        // exit as MSG_INIT_OK and schedules nothing more.
        case MSG_TIME_UPDATE: {
          adCountdown--;
          Log.v("init", "ActivityMain MSG_TIME_UPDATE" + adCountdown);
          if (adCountdown <= 0) {
            if (SDKVehicleMgr.isInited()) {
              initMainView();
              break;
            }
            adSkipButton.setVisibility(View.GONE);
            adCountText.setVisibility(View.GONE);
            adShowing = false;
            ((ImageView)findViewById(R.id.iv_startup)).setImageResource(R.drawable.splash);
            startupProgress.setVisibility(View.VISIBLE);
            break;
          }
          if (adCountText != null) {
            adCountText.setText("" + adCountdown);
          }
          // Only reached while the counter is still positive, so the countdown stops once the
          // advert ends.
          startupHandler.sendEmptyMessageDelayed(MSG_TIME_UPDATE, 1000);
          break;
        }
      }
    }
  };

  /**
   * Builds the main layout, and the order matters. The drawer and header views must exist before
   * refreshHeader. The fragment list must be filled before the adapter is set. ready becomes true
   * only after the pager works, and the handlers posted at the end check that flag.
   */
  private void initMainView() {

    setContentView(R.layout.activity_main);
    long curTime = System.currentTimeMillis();
    long spend = curTime - startTime;

    editMode = 0;

    // Assigned here, so anything that uses diagMgr before the main view is built sees null.
    diagMgr = OLMgrCtrl.GetCtrl().mMgrDiag;
    // Baseline for onResume, which resets the pager when the merge interval setting later differs
    // from this value.
    lastSettingValue = ToastUtil.getMergeTourIntervalTime(this);
    if (OLMgrCtrl.GetCtrl()!=null && OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    OLConnectStatusContent lastStatusContent = new OLConnectStatusContent();
    OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), lastStatusContent);
    DetectorManager.getInstance().refreshLocationListener();

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.activity_Main_title);
    setSupportActionBar(toolbar);

    // The toggle links the drawer to the toolbar's navigation button; syncState draws the button
    // to match the drawer's current state.
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.setDrawerListener(toggle);
    toggle.syncState();

    tourPanel.setup(this);
    playbackCtrl.bind(this);

    navView = (NavigationView) findViewById(R.id.nav_view);
    navView.setNavigationItemSelectedListener(this);

    // Header view 0 holds the user and vehicle widgets that refreshUserInfo and
    // refreshVehicleStatus write to, so refreshHeader must not run before these lookups.
    navHeader = navView.getHeaderView(0);
    userPortrait = (ImageView)navHeader.findViewById(R.id.iv_user_portrait);
    onlineIcon = (ImageView)navHeader.findViewById(R.id.iv_line_State);
    welcomeText = (TextView)navHeader.findViewById(R.id.tv_welcome);
    vehicleTitleText = (TextView)navHeader.findViewById(R.id.tv_title);
    changeVehicleButton = (ImageButton)navHeader.findViewById(R.id.tv_change_vehicle);
    vehicleStatusText = (TextView)navHeader.findViewById(R.id.tv_vehicle_status);
    connectButton = (ImageButton)navHeader.findViewById(R.id.ib_connectordis);
    syncButton = (ImageButton)navHeader.findViewById(R.id.ib_syncData);
    syncText = (TextView)navHeader.findViewById(R.id.SyncData_txt);
    deviceCtrlText = (TextView)navHeader.findViewById(R.id.DeviceController_txt);

    changeVehicleButton.setOnClickListener(new VehicleSelClickListener());
    connectButton.setOnClickListener(new ConnectClickListener());
    // Sync is allowed only for a logged-in user whose selected vehicle has a bound Bluetooth
    // address. Limited vehicles and non-MOBD vehicles each get a purchase dialog instead. Only
    // when both uuid strings match does the device sync screen open.
    syncButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        OLMgrUser mgr = OLMgrCtrl.GetCtrl().mMgrUser;
        if (OLMgrCtrl.GetCtrl().IsLogined()) {
          OLUuid vehicleUuid = mgr.GetCurSelVehicle();
          OLVehicleInfo info = new OLVehicleInfo();
          OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleUuid, info);
          if (info.deviceInfo.btAddr==null || info.deviceInfo.btAddr.length() == 0) {
            ToastUtil.showToastResId(R.string.VMVehicleDeviceNoSyncFile, Toast.LENGTH_LONG);
            return;
          }
          // The first string comes from the selected vehicle, the second from the info fetched for
          // that same uuid; a mismatch shows the sync hint and stops.
          String vUuidString = OLMgrCtrl.GetCtrl().GetUuidToString(mgr.GetCurSelVehicle());
          String cUuidString = OLMgrCtrl.GetCtrl().GetUuidToString(info.uuid);
          if (mgr.IsVehicleLimited(info.uuid)){
            ToastUtil.showBuyDialog(ActivityMain.this, R.string.VMVehicleDeviceNoMyDeviceTishi2);
          }
          else {
            if (!mgr.IsVehicleMOBD(info.uuid)) {
              ToastUtil.showBuyDialog(ActivityMain.this, R.string.VMVehicleDeviceNoMyMOBDTishi1);
              return;
            }
            if (!vUuidString.equals(cUuidString)) {
              ToastUtil.showToastResId(R.string.syncTiShi, Toast.LENGTH_LONG);
              return;
            }else{
              Bundle b = new Bundle();
              b.putParcelable("ReqParamVehicleUuidKey", info.uuid);
              Intent intent = new Intent();
              intent.setClass(ActivityMain.this, ActivityVehicleDeviceSync.class);
              intent.putExtras(b);
              startActivity(intent);
            }
          }
        } else {
          ToastUtil.showToastResId(R.string.NoOperator_DemoUser, Toast.LENGTH_LONG);
        }
      }
    });

    Bitmap headBitmap = BitmapCache.getInstance().getBitmapArgb8888(R.drawable.navigation_head_bk);
    ImageView headImageView = (ImageView)navHeader.findViewById(R.id.iv_bk);
    headImageView.setImageBitmap(headBitmap);
    userPortrait.setOnClickListener(new UserClickListener());
    welcomeText.setOnClickListener(new UserClickListener());



    // The callback is set before the first switchRange, so the panel's range buttons reach
    // ControlCallback from the start.
    playbackCtrl.setCallback(controlCallback);
    playbackCtrl.setPendingOffset(2);
    playbackCtrl.switchRange(0);

    // Set up the ViewPager with the sections adapter.
    viewPager = (ViewPager) findViewById(R.id.tourmain_viewpager);

    // The anonymous listener shares dragging, pagingLeft, pagingRight and lastPage with the
    // activity, and it switches playbackCtrl to every page that becomes selected.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      int selectedPage=0;
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Direction is judged only while a finger drags. A drop in offset pixels, say 120 then 80,
        // sets pagingLeft; a rise sets pagingRight; an equal value clears both.
        if (dragging) {
          if (lastPage > positionOffsetPixels) {
            pagingLeft = true;pagingRight=false;
          } else if (lastPage < positionOffsetPixels) {
            pagingLeft = false;pagingRight=true;
          } else if (lastPage == positionOffsetPixels) {
            pagingLeft = pagingRight = false;
          }
        }
        lastPage = positionOffsetPixels;
      }

      // The selected position becomes the range offset. After a drag the fragment's mode is set to
      // the neighbouring index it came from: position+1 after pagingLeft, position-1 after
      // pagingRight. Both flags are then cleared for the next swipe.
      @Override
      public void onPageSelected(int position) {
        selectedPage = position;
        playbackCtrl.switchRange(position);
        tourFragments.get(position).setDayOffset(position);
        if (pagingLeft) {
          tourFragments.get(position).setMode(position+1);
        }
        else if (pagingRight)
        {
          tourFragments.get(position).setMode(position-1);
        }
        pagingLeft = pagingRight = false;
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
          dragging = true;
        }
        else {
          dragging = false;
        }
      }
    });
    // Must come before the adapter is set, because getItem reads tourFragments by index.
    createTourFragments(savedState);
    pagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    tourFragments.get(0).setDayOffset(0);
    // Replaces the pager's scroller after the adapter is set, so each page change animates over a
    // fixed 1000 ms.
    setupScroller();
    // From here on the three update handlers act; the posts below and any pending flags replayed
    // in onResume depend on it.
    ready = true;

    refreshHeader();
    checkOverlayPermission();
    // adHandler ignores msg.what, so this MSG_INIT_OK post only resets the pager once.
    adHandler.sendEmptyMessageDelayed(MSG_INIT_OK,0);
    diagHandler.sendEmptyMessageDelayed(0,0);
    showNoticeDialog();
  }

  /**
   * Called when the selected vehicle reports connected; the firmware check runs only when the
   * device version string contains "B".
   */
  private void showDeviceVersion(){
    LayoutInflater inflater = getLayoutInflater();
    WindowManager wm = getWindowManager();
    UpdateManager updateManager = new UpdateManager(ActivityMain.this,inflater,wm);
    OLVehicleInfo info = new OLVehicleInfo();
    OLUuid vehicleUuid = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
    OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleUuid, info);
    String deviceVersion = OLMgrCtrl.GetCtrl().mMgrUser.DeviceGetVersion(info.deviceInfo);
    // DeviceGetVersion's result is used without a null check; the check is a plain substring test.
    if (deviceVersion.contains("B")) {
      updateManager.checkFirmwareUpdate(false, deviceVersion);
    }
  }

  /**
   * Each call builds a new UpdateManager to check for an app update and fetch version information.
   */
  private void showNoticeDialog() {
    LayoutInflater inflater = getLayoutInflater();
    WindowManager wm = getWindowManager();
    UpdateManager updateManager = new UpdateManager(ActivityMain.this,inflater,wm);

    updateManager.checkUpdate(false);
    updateManager.fetchVersionInfo();
  }

  /**
   * Whatever the item, the drawer is closed and true is returned, so the selection is always
   * reported as handled.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id==R.id.nav_setting) {
      Intent intent = new Intent();
      intent.setClass(ActivityMain.this, ActivitySetting.class);
      startActivity(intent);
    } else if (id == R.id.nav_userfeedback) {
      UMFeedbackService.openUmengFeedbackSDK(ActivityMain.this);
    } else if (id == R.id.nav_help_about) {
      Intent intent = new Intent();
      intent.setClass(ActivityMain.this, ActivityOtherHelpAbout.class);
      startActivity(intent);
    } else if (id == R.id.nav_ble_device) {
      // With a saved device address the BLE main screen opens; without one, the bind screen does.
      // Both results come back to onActivityResult under their own request codes.
      Intent intent = new Intent();
      BleAssistManager bleAssistManager = BleAssistManager.getInstance();
      String m = bleAssistManager.getSavedDeviceAddress();
      if (m!=null && m.length() > 0) {
        intent.setClass(ActivityMain.this, ActivityBleAssistMain.class);
        startActivityForResult(intent, requestBleMain);
      } else {
        intent.setClass(ActivityMain.this, ActivityBleAssistBind.class);
        startActivityForResult(intent, requestBleBind);
      }
    } else if (id == R.id.nav_velAS) {
      if (OLMgrCtrl.GetCtrl().IsLogined()) {
        Intent intent = new Intent();
        intent.setClass(ActivityMain.this, ActivityVehicleMgr.class);
        startActivity(intent);
      } else {
        ToastUtil.showToastResId(R.string.NoOperator_DemoUser, Toast.LENGTH_LONG);
      }
    }
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    return true;
  }

  /**
   * The public entry points from here on share a guard: they return silently unless SDKVehicleMgr
   * is initialised and not uninitialising. Most also close other activities so the requested
   * screen opens over this one.
   */
  public void pauseTour()
  {
    if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
      return;
    }
    PlayTourApp.instance.finishOtherActivities();

    tourPanel.openTucao();
  }

  /**
   * Returns without action while NaviManager reports navigation status 1.
   */
  public void selectTourMode(int mode)
  {
    if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
      return;
    }

    // Status 1 blocks route planning here and in searchLocation; openNaviView instead needs a
    // status other than 0.
    if (NaviManager.getInstance().getNaviStatus() == 1)
    {
      return;
    }

    PlayTourApp.instance.finishOtherActivities();

    // Only modes 6 and 7 plan a route; any other mode closes the other activities and does nothing
    // more.
    switch (mode)
    {
      case 6:
      {
        tourPanel.planFuelRoute();
        break;
      }
      case 7: {
        tourPanel.planParkingRoute();
        break;
      }
    }
  }
  /**
   * The same initialisation and navigation-status guards as selectTourMode, then the map search
   * opens with the key.
   */
  public void searchLocation(String key){
    if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
      return;
    }

    if (NaviManager.getInstance().getNaviStatus() == 1)
    {
      return;
    }
    PlayTourApp.instance.finishOtherActivities();
    openLocationMap(key);
  }

  private RecognizeService.RecognizeCallback voiceCallback;
  /**
   * The callback is stored after searchLocation returns, even when its guards made it return
   * early. It is a one-shot: the first onVoiceResult or onVoiceList call uses it and clears it.
   */
  public void startVoiceSearch(String key,RecognizeService.RecognizeCallback callback)
  {
    searchLocation(key);
    voiceCallback = callback;
  }

  /**
   * Later calls after the first result find null and are ignored until startVoiceSearch stores a
   * new callback.
   */
  public void onVoiceResult(String num){
    if (voiceCallback!=null) {
      voiceCallback.callPhone(num);
      voiceCallback = null;
    }
  }
  public void onVoiceList(List<NaviInfo2> poiList){
    if (voiceCallback!=null) {
      voiceCallback.onPoiResults(poiList);
      voiceCallback = null;
    }
  }

  /**
   * A known location is checked before network connectivity, and each failure shows its own toast.
   * On success the key is passed with search kind 0.
   */
  public void openLocationMap(String key)
  {
    if (!NaviManager.getInstance().hasLocation()) {
      ToastUtil.showToastText(getResources().getString(R.string.navi_Quickly_location_wait), Toast.LENGTH_SHORT);
    }else if (!ToastUtil.isNetworkConnected(ActivityMain.this)){
      ToastUtil.showToastText(getResources().getString(R.string.User_Info_Offline), Toast.LENGTH_SHORT);
    }else {
      Intent intent = new Intent();
      intent.setClass(ActivityMain.this, ActivityLocationInMap.class);
      intent.putExtra("ReqParamKeyString", key);
      intent.putExtra("ReqParamSearchKind", 0);
      startActivity(intent);
    }
  }

  /**
   * The tour side is captured only in normal mode (editMode 0); in share mode, the stats side.
   */
  public void captureScreen()
  {
    boolean tourSide = false;
    if (editMode==0) {
      tourSide = true;
    }
    // The pager position indexes tourFragments directly, so the fragment captured is the one on
    // screen.
    int off = viewPager.getCurrentItem();
    FragmentToursMain tours = tourFragments.get(off);
    tours.captureScreen(tourSide);
  }

  /**
   * Needs a logged-in user and a selected vehicle with connect status 3. The loading view shows
   * only when BeginAutoCheck reports the check is under way, and the result arrives later in
   * OnAutoDiagFinish.
   */
  public void startAutoCheck()
  {
    if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
      return;
    }

    PlayTourApp.instance.finishOtherActivities();

    if (OLMgrCtrl.GetCtrl().IsLogined()) {
      int connected = OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(
          OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle());
      // The same status value that refreshVehicleStatus treats as connected.
      if (connected == 3) {

        boolean retGoing = diagMgr.BeginAutoCheck();
        if (retGoing) {
          showLoading(R.string.checking);
        }
      } else {
        ToastUtil.showToastResId(R.string.VMDiagCheckNoVehicle, Toast.LENGTH_SHORT);
      }
    }
    else {
      ToastUtil.showToastResId(R.string.NoOperator_DemoUser, Toast.LENGTH_SHORT);
    }
  }
  /**
   * Opens the navigation view only when NaviManager's status is not 0.
   */
  public void openNaviView()
  {
    if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
      return;
    }
    if (NaviManager.getInstance().getNaviStatus() == 0)
    {
      return;
    }
    PlayTourApp.instance.finishOtherActivities();

    Intent intent = new Intent();
    intent.putExtra("name", "name");
    intent.setClass(this, ActivityNaviView.class);
    startActivity(intent);
  }

  /**
   * SpeakController.getInstance is called before the static enabled flag is written; the mute icon
   * is refreshed afterwards to show the new value.
   */
  public void setMeterMode(boolean enabled)
  {
    if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
      return;
    }
    SpeakController.getInstance();
    SpeakController.enabled = enabled;
    tourPanel.refreshMuteIcon();
  }

  /**
   * The same guard, then the car-location screen opens over this one after other activities are
   * finished.
   */
  public void openCarLocation()
  {
    if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
      return;
    }
    PlayTourApp.instance.finishOtherActivities();

    Intent intent = new Intent();
    intent.setClass(this, ActivityCarLocation.class);
    startActivity(intent);
  }
  public void openDiag()
  {
    if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
      return;
    }
    PlayTourApp.instance.finishOtherActivities();

    Intent intent = new Intent();
    intent.setClass(this, ActivityDiag.class);
    startActivity(intent);
  }

  public void openMeter() {
    if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
      return;
    }
    PlayTourApp.instance.finishOtherActivities();

    Intent intent = new Intent();
    intent.setClass(this,ActivityMeter.class);
    startActivity(intent);
  }


  /**
   * Maps the stats panel's buttons onto the pager. Older moves to a higher page index and newer to
   * a lower one. Reset returns to page 0, and the detail toggle flips between normal and share
   * mode by editMode.
   */
  class ControlCallback implements TourStatsPanel.Callback
  {

    @Override
    public void onOlderRange() {
      nextPage();
    }

    @Override
    public void onNewerRange() {
      prevPage();
    }

    @Override
    public void onReset() {
      resetPager();
    }

    @Override
    public void onDetailToggle() {
      if (editMode==0)
      {
        enterShareMode(true);
      }
      else
      {
        exitShareMode(true);
      }
    }
  }

  /**
   * Hides the loading view when navigation starts or stops; per-update navigation info is ignored.
   */
  class NaviListener extends NaviManager.NaviListenerAdapter {

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo)
    {
    }

    @Override
    public void onNaviStarted() {
      super.onNaviStarted();

      hideLoading();

    }

    @Override
    public void onNaviStopped() {
      super.onNaviStopped();

      hideLoading();

    }

    /**
     * Each route result shows a loading message and hides it right away, through ActivityBase's
     * loading helpers.
     */
    @Override
    public void onCalculateRouteSuccess()
    {
      super.onCalculateRouteSuccess();

      showLoading("路线规划成功");
      hideLoading();
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] routeIds)
    {
      super.onCalculateMultipleRoutesSuccess(routeIds);

      showLoading("路线规划成功");
      hideLoading();
    }

    @Override
    public void onCalculateRouteFailure(int errorCode)
    {
      super.onCalculateRouteFailure(errorCode);

      showLoading("路线规划失败");
      hideLoading();
    }
  }
  private NaviListener naviListener = new NaviListener();

  /**
   * Runs the disconnect off the UI thread and reports back only through mainHandler:
   * MSG_TOUR_COMFIRM when a tour was related, MSG_DISCNNECT otherwise.
   */
  class DisconnectThread extends Thread
  {
    @Override
    public void run() {
      super.run();

      // Gives this worker thread its own looper.
      Looper.prepare();

      OLMgrUser mgr = OLMgrCtrl.GetCtrl().mMgrUser;
      OLUuid vehicleUuid = mgr.GetCurSelVehicle();
      OLConnectStatusContent content = new OLConnectStatusContent();
      mgr.GetVehicleConnectStatus(vehicleUuid, content);
      // When the vehicle is at status 3, the current tour is looked up and its pause is spoken
      // before DisconnectVehicle. The tour is then related so the UI thread can open it.
      if (content.status==3) {
        OLTourSample tourSample = new OLTourSample();
        tourSample.Clear();
        boolean found = OLMgrCtrl.GetCtrl().mMgrDR.GetSearchTours(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample);
        if (found) {
          OLMgrCtrl.GetCtrl().OnTourPauseSpeak(tourSample);
        }
        OLMgrCtrl.GetCtrl().mMgrUser.DisconnectVehicle();
        boolean confirmed = false;
        if (tourSample!=null) {
          // A synthesis sample is related as a list with BeginRelTours and EndRelTours; a single
          // tour goes by its tourId with BeginRelTour and EndRelTour.
          if (tourSample.isSynthesis()) {
            if (OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTours(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.ListToArray())) {
              OLMgrCtrl.GetCtrl().mMgrDR.EndRelTours();
              Message m = mainHandler.obtainMessage(MSG_TOUR_COMFIRM,tourSample);
              m.sendToTarget();
              confirmed = true;
            }
          }
          else if (OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTour(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.tourId)) {
            OLMgrCtrl.GetCtrl().mMgrDR.EndRelTour();
            Message m = mainHandler.obtainMessage(MSG_TOUR_COMFIRM,tourSample);
            m.sendToTarget();
            confirmed = true;
          }
        }
        // Falls back to MSG_DISCNNECT when relating failed, so one message is posted on each path
        // through run.
        if (!confirmed) {
          Message m = mainHandler.obtainMessage(MSG_DISCNNECT, null);
          m.sendToTarget();
        }
      }else {
        OLMgrCtrl.GetCtrl().mMgrUser.DisconnectVehicle();
        Message m = mainHandler.obtainMessage(MSG_DISCNNECT, null);
        m.sendToTarget();
      }
    }
  }

  /**
   * Selects and connects the vehicle whose uuid is in the shared vehicleInfo field.
   * OnVehicleSelChanged is notified before MSG_CONNECT is sent, although the message was obtained
   * earlier.
   */
  class ConnectThread extends Thread
  {
    @Override
    public void run() {
      super.run();

      Looper.prepare();

      // vehicleInfo is read on this thread while MainHandler can overwrite it on the UI thread;
      // MainHandler case 1 sets it up right before starting this thread.
      OLMgrCtrl.GetCtrl().mMgrUser.SelCurVehicle(vehicleInfo.uuid);
      OLMgrCtrl.GetCtrl().mMgrUser.ConnectVehicle();
      Message m = mainHandler.obtainMessage(MSG_CONNECT,null);
      OLMgrCtrl.GetCtrl().OnVehicleSelChanged();
      m.sendToTarget();
    }
  }

  /**
   * Vehicle selection requires login; the chosen vehicle returns to onActivityResult under
   * requestVehicleSel.
   */
  class VehicleSelClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      if (OLMgrCtrl.GetCtrl().IsLogined()) {
        Intent intent = new Intent();
        intent.setClass(ActivityMain.this, ActivityVehicleSel.class);
        ActivityMain.this.startActivityForResult(intent, requestVehicleSel);
      }else {
        ToastUtil.showToastResId(R.string.NoOperator_DemoUser, Toast.LENGTH_LONG);
      }
    }

  }

  /**
   * A logged-in user opens profile editing; anyone else opens the login screen; each uses its own
   * request code.
   */
  class UserClickListener implements View.OnClickListener
  {

    @Override
    public void onClick(View v) {
      if (OLMgrCtrl.GetCtrl().IsLogined()) {
        Intent intent = new Intent();
        intent.setClass(ActivityMain.this, ActivityUserEdit.class);
        ActivityMain.this.startActivityForResult(intent, requestUserEdit);
      }
      else {
        Intent intent = new Intent();
        intent.setClass(ActivityMain.this, ActivityUserLogin.class);
        ActivityMain.this.startActivityForResult(intent, requestLogin);
      }
    }

  }

  class ConnectClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v) {
      toggleConnection();
    }
  }



  /**
   * Registered with both SDKVehicleMgr and OLMgrCtrl. Each callback turns an SDK event into UI
   * work, either by posting to the update handlers or, while paused, by setting pending flags.
   */
  class VehicleListener extends VehicleManager.DefaultVehicleListener
  {
    @Override
    public void onInited()
    {
      super.onInited();

      Log.v("init", "ActivityMain onInited");

      long curTime = System.currentTimeMillis();
      long spend = curTime - startTime;
      startTime = System.currentTimeMillis();

      // While the advert is still up, the countdown builds the main view; otherwise it is built
      // here and the header refresh is posted or deferred.
      if (!adShowing) {
        initMainView();
        if (resumed2) {
          statusHandler.sendEmptyMessageDelayed(0,0);
          pendingStatusUpdate = false;
        } else {
          pendingStatusUpdate = true;
        }

        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }

    }

    /**
     * A login refreshes the pager, the diagnostic icon and the header together, or marks all three
     * pending while paused.
     */
    @Override
    public void OnUserLoginedOnline(boolean firstLogin, OLUserEncourageStatusInfo encourageStatusInfo)
    {
      forwardTourSample(0,null);

      if (resumed2) {
        adHandler.sendEmptyMessageDelayed(0,0);
        diagHandler.sendEmptyMessageDelayed(0,0);
        statusHandler.sendEmptyMessageDelayed(0, 0);
        pendingAdUpdate = false;
        pendingStatusUpdate = false;
        pendingDiagUpdate = false;
      } else {
        pendingAdUpdate = true;
        pendingStatusUpdate = true;
        pendingDiagUpdate = true;
      }
    }

    @Override
    public void OnUserLoginedFailed(int errorCode)
    {
    }

    /**
     * Online and offline events only affect the drawer header, so only the status update is posted
     * or deferred.
     */
    @Override
    public void OnUserOnline(OLUserEncourageStatusInfo encourageStatusInfo)
    {
      if (resumed2) {
        statusHandler.sendEmptyMessageDelayed(0, 0);
        pendingStatusUpdate = false;
      } else {
        pendingStatusUpdate = true;
      }
    }

    @Override
    public void OnUserOffline()
    {
      if (resumed2) {
        statusHandler.sendEmptyMessageDelayed(0, 0);
        pendingStatusUpdate = false;
      } else {
        pendingStatusUpdate = true;
      }
    }

    @Override
    public void OnUserLogout()
    {
      forwardTourSample(0,null);

      if (resumed2) {
        adHandler.sendEmptyMessageDelayed(0, 0);
        diagHandler.sendEmptyMessageDelayed(0, 0);
        statusHandler.sendEmptyMessageDelayed(0, 0);
        pendingAdUpdate = false;
        pendingStatusUpdate = false;
        pendingDiagUpdate = false;
      } else {
        pendingAdUpdate = true;
        pendingStatusUpdate = true;
        pendingDiagUpdate = true;
      }
    }

    /**
     * The header is refreshed for any status change. A live connection at status 3 also re-arms
     * the one-time diagnosis prompt and runs the firmware version check.
     */
    @Override
    public void OnVehicleStatusUpdated(OLUuid uuid, OLConnectStatusContent status)
    {
      super.OnVehicleStatusUpdated(uuid, status);

      if (resumed2) {
        statusHandler.sendEmptyMessageDelayed(0, 0);
        pendingStatusUpdate = false;
      } else {
        pendingStatusUpdate = true;
      }
      // Fires on every update that reports status 3 while connected, so the firmware check can run
      // more than once per connection.
      if (OLMgrCtrl.GetCtrl().mMgrUser.IsConnectVehicle() && status.status == 3){
        diagReported = false;
        showDeviceVersion();
      }
    }

    @Override
    public void OnAutoDiagBegin(String path)
    {
      super.OnAutoDiagBegin(path);
    }

    @Override
    public void OnAutoDiagStep(String step,int count)
    {
      super.OnAutoDiagStep(step,count);
    }

    /**
     * After an auto-check returns 0, the report id is stored and the related report is opened. If
     * it opens locally, the icon is refreshed and the result is spoken once. Otherwise it is
     * downloaded, and searchListener finishes the job. EndAutoCheck runs on every outcome.
     */
    @Override
    public void OnAutoDiagFinish(int errorCode,OLUuid reportId)
    {
      super.OnAutoDiagFinish(errorCode,reportId);
      // Any non-zero error code only shows the failure toast before EndAutoCheck.
      if (errorCode==0){
        if (diagMgr.GetAutoDiagUnitCnt() > 0) {
          downloadUuid = diagMgr.GetAutoDiagUnitUuidByIdx(0);
        }
        reportUuid = reportId;
        String id = OLMgrCtrl.GetCtrl().GetUuidToString(reportId);

        ToastUtil.saveSelectedVehicleUuid(ActivityMain.this, reportId);
        if (diagMgr.BeginRelReport(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), downloadUuid, reportUuid))
        {
          if (resumed2){
            diagHandler.sendEmptyMessageDelayed(0, 0);
            pendingDiagUpdate = false;
          } else {
            pendingDiagUpdate = true;
          }
          // Fault-code count for mode 0: any count above zero picks the fault prompt and zero
          // picks the no-fault prompt; diagReported keeps this to one prompt.
          int tccount = diagMgr.GetModeReportTCCount(0);
          if (!diagReported) {
            if (tccount > 0) {
              SpeechManager.getInstance().showPrompt(13, getResources().getString(R.string.DiagCheckUnit_DTC));
            } else {
              SpeechManager.getInstance().showPrompt(13, getResources().getString(R.string.DiagCheckUnit_NO_DTC));
            }
            diagReported = true;
          }
        }
        else
        {
          // Download path: searchListener.OnSearchFinished later opens the related report and
          // refreshes the icon.
          diagMgr.BeginDownloadReport(reportId, OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), downloadUuid, searchListener);
        }
      }
      else
      {
        ToastUtil.showToastResId(R.string.OLI_Ret_failed, Toast.LENGTH_LONG);
      }
      // Ends the check on both branches, after the report has been opened or its download started.
      diagMgr.EndAutoCheck();
    }

    /**
     * A vehicle change reloads the saved report, opening it locally or downloading it, then
     * refreshes pager, icon and header, either now or when resumed.
     */
    @Override
    public void OnVehicleSelChanged()
    {
      forwardTourSample(0,null);

      super.OnVehicleSelChanged();
      // getReportVehicleUuid may return null, in which case no report is opened or downloaded for
      // the new vehicle.
      reportUuid = ToastUtil.getReportVehicleUuid(ActivityMain.this);
      if (reportUuid != null) {
        if (diagMgr.BeginRelReport(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), downloadUuid, reportUuid)) {
          if (resumed2) {
            statusHandler.sendEmptyMessageDelayed(0, 0);
            pendingStatusUpdate = false;
          } else {
            pendingStatusUpdate = true;
          }
        } else {
          diagMgr.BeginDownloadReport(reportUuid, OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), downloadUuid, searchListener);
        }
      }

      if (resumed2) {
        adHandler.sendEmptyMessageDelayed(0, 0);
        diagHandler.sendEmptyMessageDelayed(0, 0);
        statusHandler.sendEmptyMessageDelayed(0, 0);
        pendingAdUpdate = false;
        pendingStatusUpdate = false;
        pendingDiagUpdate = false;
      } else {
        pendingAdUpdate = true;
        pendingStatusUpdate = true;
        pendingDiagUpdate = true;
      }
    }

    /**
     * On page 0 a tour start refreshes the pager, now or on resume. The meter screen then opens
     * whether or not the activity is resumed.
     */
    @Override
    public void OnTourBegined()
    {
      forwardTourSample(0,null);

      super.OnTourBegined();
      if (viewPager.getCurrentItem()==0) {
        if (resumed2) {
          adHandler.sendEmptyMessageDelayed(0, 0);
          pendingAdUpdate = false;
        } else {
          pendingAdUpdate = true;
        }
      }

      // Opened for every tour start, on whatever page the pager shows.
      Intent intent = new Intent();
      intent.setClass(ActivityMain.this,ActivityMeter.class);
      startActivity(intent);
    }

    /**
     * Relates the paused tour and opens it, the same way DisconnectThread does but directly on the
     * calling thread. When page 0 is showing, the pager is then refreshed.
     */
    @Override
    public void OnTourPause(OLTourSample tourSample)
    {
      forwardTourSample(0,null);

      super.OnTourPause(tourSample);
      if (tourSample != null) {
        if (tourSample.isSynthesis()) {
          if (OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTours(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.ListToArray())) {
            OLMgrCtrl.GetCtrl().mMgrDR.EndRelTours();
            Intent intent = new Intent();
            intent.setClass(ActivityMain.this, ActivityTour.class);
            intent.putExtra("ReqParamTourInfo", tourSample);
            startActivity(intent);
          }
        } else if (OLMgrCtrl.GetCtrl().mMgrDR.BeginRelTour(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), tourSample.tourId)) {
          OLMgrCtrl.GetCtrl().mMgrDR.EndRelTour();
          Intent intent = new Intent();
          intent.setClass(ActivityMain.this, ActivityTour.class);
          intent.putExtra("ReqParamTourInfo", tourSample);
          startActivity(intent);
        }
      }

      if (viewPager.getCurrentItem()==0) {
        if (resumed2) {
          adHandler.sendEmptyMessageDelayed(0, 0);
          pendingAdUpdate = false;
        } else {
          pendingAdUpdate = true;
        }
      }
    }

    @Override
    public void OnTourResume()
    {
      forwardTourSample(0,null);

      super.OnTourResume();
      if (viewPager.getCurrentItem()==0) {
        if (resumed2) {
          adHandler.sendEmptyMessageDelayed(0, 0);
          pendingAdUpdate = false;
        } else {
          pendingAdUpdate = true;
        }
      }
    }

    @Override
    public void OnTourFinished(OLTourSample tourSample)
    {
      forwardTourSample(0,null);

      super.OnTourFinished(tourSample);
    }
  }
  private VehicleListener vehicleListener = new VehicleListener();

  /**
   * As fragments resume and pause, their statistics and tour lists are attached to and detached
   * from tourPanel's scroll tracking, so only visible fragments' lists are tracked.
   */
  class TourSelectListener implements FragmentToursMain.FragmentListener {
    @Override
    public void onFragmentResumed(FragmentToursMain fragment)
    {
      tourPanel.attachScrollListener(fragment.getStatList());
      tourPanel.attachScrollListener(fragment.getTourList());

    }

    @Override
    public void onFragmentPaused(FragmentToursMain fragment)
    {
      tourPanel.detachScrollListener(fragment.getStatList());
      tourPanel.detachScrollListener(fragment.getTourList());
    }
  }
  TourSelectListener tourSelectListener = new TourSelectListener();

  /**
   * Forces every pager scroll to last scrollDuration (1000 ms), whatever duration the pager asks
   * for.
   */
  public static class ViewPagerScroller extends Scroller {
    private int scrollDuration = 1000;

    public ViewPagerScroller(Context context) {
      super(context);
    }

    /**
     * Both startScroll overloads pass scrollDuration, so neither the pager's requested duration
     * nor the default applies.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      // 忽略传入的时间，使用固定的滑动时间
      super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
      // 使用固定的滑动时间
      super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    /**
     * 设置内部的Scroller对象
     *
     * @param viewpger
     */

    public void attachTo(ViewPager viewpger) {
      // Replaces ViewPager's private "mScroller" field by reflection; when the field cannot be
      // set, the exception is printed and the pager keeps its own scroller.
      try {
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        scroller.set(viewpger, this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Fills index 0 with the current-tours fragment and index 1 with a history fragment. Both
   * receive the saved-state bundle as arguments, null on a first start. Fragments appended later
   * by addHisTourFragment get no arguments.
   */
  void createTourFragments(Bundle savedInstanceState)
  {
    for (int f = 0; f < 2; f++) {
      if (f == 0) {
        FragmentToursMain curTours = new FragmentToursMainCur();
        curTours.setListener(tourSelectListener);
        curTours.setArguments(savedInstanceState);
        tourFragments.add(curTours);
      } else {
        FragmentToursMain fragment = new FragmentToursMainHis();
        fragment.setArguments(savedInstanceState);
        fragment.setListener(tourSelectListener);
        tourFragments.add(fragment);
      }
    }
  }

  /**
   * For a logged-in user it shows the account, the online icon and a round portrait taken from the
   * stored file or the default photo. Otherwise it shows the default photo, hides the icon and
   * shows the login text.
   */
  private void refreshUserInfo() {
    OLMgrCtrl mgr = OLMgrCtrl.GetCtrl();
    try {
      if (mgr.IsLogined()) {
        OLUserSecondaryInfo userSecondaryInfo = new OLUserSecondaryInfo();
        OLMgrCtrl.GetCtrl().mMgrUser.GetSecondaryInfo(userSecondaryInfo);

        welcomeText.setText(mgr.GetCurAccount());
        onlineIcon.setVisibility(View.VISIBLE);
        if (OLMgrCtrl.GetCtrl().IsOnlineLogined()){
          onlineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_user_online));
        }else{
          onlineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_user_offline));
        }

        if (userSecondaryInfo.portraitFilePath != null && userSecondaryInfo.portraitFilePath.length() > 0) {
          Bitmap portraitBitmap = ToastUtil.loadBitmapFromFile(userSecondaryInfo.portraitFilePath);

          Bitmap bmp = ToastUtil.toCircleBitmap(portraitBitmap);
          userPortrait.setImageBitmap(bmp);
          // Only the round bitmap is displayed; the decoded source is recycled once the conversion
          // returns.
          portraitBitmap.recycle();
        } else {
          Bitmap bitmapA = ToastUtil.decodeRawBitmap(this, R.drawable.user_photo);
          Bitmap bmp = ToastUtil.toCircleBitmap(bitmapA);
          userPortrait.setImageBitmap(bmp);
        }
      }
      else {
        Bitmap bitmapA = ToastUtil.decodeRawBitmap(this,R.drawable.user_photo);
        Bitmap bmp = ToastUtil.toCircleBitmap(bitmapA);
        userPortrait.setImageBitmap(bmp);
        onlineIcon.setVisibility(View.INVISIBLE);
        welcomeText.setText(getResources().getString(R.string.RootMenuUser_RegLogin));
      }
    } catch (Exception e) {
      // Any exception while filling the header still leaves the login prompt text in place.
      welcomeText.setText(getResources().getString(R.string.RootMenuUser_RegLogin));
    }
  }
  /**
   * Whether the connect button last received the disconnected image. The not-connected branches
   * use it to skip setting the same image again; the status branches set their image every time.
   */
  private boolean buttonDisconnected = true;
  /**
   * Chooses the menu icon from the fault-code count of mode 0: counts 0 to 9 each have their own
   * drawable. Needs menu to be non-null, because it is dereferenced directly.
   */
  void updateDiagIcon()
  {
    switch(diagMgr.GetModeReportTCCount(0))
    {
      case 0:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.icn_check)); //无异常icon
        break;
      }
      case 1:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.erro_one)); //一异常icon
        break;
      }
      case 2:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.error_two)); //两异常icon
        break;
      }
      case 3:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.error_three)); //三异常icon
        break;
      }
      case 4:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.error_four)); //四异常icon
        break;
      }
      case 5:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.error_five)); //五异常icon
        break;
      }
      case 6:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.error_six)); //六异常icon
        break;
      }
      case 7:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.error_seven)); //七异常icon
        break;
      }
      case 8:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.error_eight)); //八异常icon
        break;
      }
      case 9:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.error_nine)); //九异常icon
        break;
      }
      // Ten or more faults, and any negative count, use the generic many-faults icon.
      default:
      {
        menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.errormore)); //多异常icon
        break;
      }
    }
  }
  /**
   * Without login, all texts read unconnected and no vehicle is named. When connected, the button
   * image and texts follow the SDK status code. In every logged-in case the title is the vehicle's
   * ID or a numbered default name.
   */
  void refreshVehicleStatus()
  {
    OLMgrCtrl mgr = OLMgrCtrl.GetCtrl();
    if (!mgr.IsLogined()) {
      if (!buttonDisconnected) {
        connectButton.setImageResource(R.drawable.selector_disconnect);
      }
      buttonDisconnected = true;
      vehicleStatusText.setText(R.string.VehicleUnConnected);
      deviceCtrlText.setText(getResources().getString(R.string.VMVehicleDeviceController_unConnected));
      vehicleTitleText.setText(R.string.RootMenuVehicle_NULL);
    }
    else {
      OLMgrUser userMgr = mgr.mMgrUser;
      OLUuid curVehicle = userMgr.GetCurSelVehicle();
      boolean connected = userMgr.IsConnectVehicle();
      if (connected) {
        if (buttonDisconnected) {
          connectButton.setImageResource(R.drawable.selector_disconnect);
        }
        buttonDisconnected = false;
        OLConnectStatusContent content = new OLConnectStatusContent();
        userMgr.GetVehicleConnectStatus(curVehicle, content);
        // The status text comes straight from the SDK's statusContent for the selected vehicle.
        vehicleStatusText.setText(content.statusContent);

        // 0:未连接 1:连接中 2:已握手 3:已连接
        if (content.status==3) {
          connectButton.setImageResource(R.drawable.selector_connect);
          deviceCtrlText.setText(getResources().getString(R.string.VMVehicleDeviceController_onConnected));
        }
        else if (content.status==0){
          connectButton.setImageResource(R.drawable.selector_disconnect);
          deviceCtrlText.setText(getResources().getString(R.string.VMVehicleDeviceController_unConnected));
        }else if (content.status==1){
          connectButton.setImageResource(R.drawable.selector_connecting);
          deviceCtrlText.setText(getResources().getString(R.string.VMVehicleDeviceController_isConnected));
        }else{
          connectButton.setImageResource(R.drawable.selector_holdhands);
          deviceCtrlText.setText(getResources().getString(R.string.VMVehicleDeviceController_isConnected));
        }
      }
      else {
        if (!buttonDisconnected) {
          connectButton.setImageResource(R.drawable.selector_disconnect);
        }
        buttonDisconnected = true;
        deviceCtrlText.setText(getResources().getString(R.string.VMVehicleDeviceController_unConnected));
        vehicleStatusText.setText(R.string.VehicleUnConnected);
      }
      // The title is looked up even when not connected, so it always names the selected vehicle.
      OLVehicleInfo info = new OLVehicleInfo();
      userMgr.GetVehicleInfoById(curVehicle, info);
      if (info.baseInfo.vehicleID != null && info.baseInfo.vehicleID.length() > 0) {
        vehicleTitleText.setText(info.baseInfo.vehicleID);
      } else {
        String fm = getResources().getString(R.string.VehicleDefTitleFormat);
        // The format gets a 1-based number: the vehicle at index 0 is shown with 1.
        String localname = String.format(fm,userMgr.GetVehicleIdx(curVehicle)+1);
        vehicleTitleText.setText(localname);
      }
    }
  }

  /**
   * The navigation icon reflects login state before user and vehicle details are redrawn. toolbar
   * and the header widgets must exist, so this only runs after initMainView.
   */
  private void refreshHeader() {
    OLMgrCtrl mgr = OLMgrCtrl.GetCtrl();
    if (mgr.IsLogined()) {
      toolbar.setNavigationIcon(getResources()
          .getDrawable(R.drawable.btn_more_common));
    } else {
      toolbar.setNavigationIcon(getResources()
          .getDrawable(R.drawable.btn_more_tishi_common));
    }
    refreshUserInfo();
    refreshVehicleStatus();
  }

  /**
   * Appends at the end, so the new fragment's index is the next pager position.
   */
  void addHisTourFragment() {
    FragmentToursMain fragment = new FragmentToursMainHis();
    fragment.setListener(tourSelectListener);
    tourFragments.add(fragment);
  }

  /**
   * Puts a new history fragment at the given index, replacing the entry already there.
   */
  void replaceTourFragment(int position) {
    FragmentToursMain fragment = new FragmentToursMainHis();
    fragment.setListener(tourSelectListener);
    tourFragments.set(position,fragment);
  }

  /**
   * Serves tourFragments to the pager, extending the list on demand so the page after any
   * requested one exists.
   */
  class TourPagerAdapter extends FragmentStatePagerAdapter {

    public TourPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Asking for the last existing index appends one more: with two fragments, getItem(1) grows
     * the list to three.
     */
    @Override
    public Fragment getItem(int position) {
      if (position == tourFragments.size() - 1) {
        addHisTourFragment();
      }
      return tourFragments.get(position);
    }

    /**
     * A fixed page count of 100; nextPage stops at index 99.
     */
    @Override
    public int getCount() {
      return 100;
    }

    /**
     * Appends when off reaches the last index, and replaces a null slot with a new history
     * fragment, so the returned entry is never a null slot.
     */
    public FragmentToursMain getTourAt(int off) {
      if (off >= tourFragments.size() - 1) {
        addHisTourFragment();
      } else {
        if (tourFragments.get(off)==null) {
          replaceTourFragment(off);
        }
      }
      return tourFragments.get(off);
    }

    /**
     * Pages carry no titles.
     */
    @Override
    public CharSequence getPageTitle(int position) {

      return "";
    }
  }

  private NavigationView navView;
  private View navHeader;
  private ImageView userPortrait;
  private ImageView onlineIcon;
  private TextView welcomeText;
  private TextView vehicleTitleText;
  private ImageButton changeVehicleButton;
  private TextView vehicleStatusText;
  private ImageButton connectButton;
  private TextView deviceCtrlText;
  private ImageButton syncButton;
  private TextView syncText;

  /**
   * tourPanel, playbackCtrl and controlCallback are created with the activity; they are only set
   * up and linked in initMainView.
   */
  FloatingMenuController tourPanel = new FloatingMenuController();
  TourStatsPanel playbackCtrl = new TourStatsPanel();
  ControlCallback controlCallback = new ControlCallback();

  /**
   * attachTo already catches its own reflection errors; this catch only covers an
   * IllegalArgumentException thrown while the scroller is created.
   */
  private void setupScroller() {
    try {
      ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
      scroller.attachTo(viewPager);
    } catch (IllegalArgumentException ex) {

    }
  }

  /**
   * Only acts when not already in share mode. It swaps in the share menu and refreshes statistics
   * on the current page with true and on other pages with false. editMode becomes 1 last.
   */
  private void enterShareMode(boolean anim) {

    if (editMode != 1) {
      menu.clear();
      getMenuInflater().inflate(R.menu.main_share, menu);

      int off = viewPager.getCurrentItem();
      pagerAdapter.getTourAt(off).refreshStat(true);
      // Covers indices 0 to off+1. With off = 2, pages 0, 1 and 3 are refreshed with false, and
      // getTourAt(3) may append a fragment.
      for (int i = 0; i < off+2; i++) {
        if (i != off) {
          pagerAdapter.getTourAt(i).refreshStat(false);
        }
      }
      editMode = 1;
    }

  }

  /**
   * Reverses enterShareMode: restores the main menu and refreshes the tour side of pages 0 to
   * off+1, with true only for the current page.
   */
  private void exitShareMode(boolean anim) {
    if (editMode == 1) {
      menu.clear();
      getMenuInflater().inflate(R.menu.main, menu);

      int off = viewPager.getCurrentItem();
      pagerAdapter.getTourAt(off).refreshTourSide(true);
      // Here editMode is reset before the other pages are refreshed, whereas enterShareMode sets
      // it only after.
      editMode = 0;
      for (int i = 0; i < off+2; i++) {
        if (i != off) {
          pagerAdapter.getTourAt(i).refreshTourSide(false);
        }
      }

    }
  }

  /**
   * Moves to the next older range for a logged-in user, stopping at the adapter's last page.
   * Before the move it makes sure the target fragment exists.
   */
  private void nextPage() {
    if (OLMgrCtrl.GetCtrl().IsLogined()) {
      int off = viewPager.getCurrentItem();
      // Index 99 is the last page, given getCount's 100.
      if (off != pagerAdapter.getCount() - 1) {
        if (off == tourFragments.size() - 1) {
          addHisTourFragment();
        }
        // The range is switched and the fragment told its offset before the pager moves;
        // onPageSelected then switches to the same offset again.
        playbackCtrl.switchRange(off + 1);
        tourFragments.get(off + 1).setDayOffset(off + 1);

        viewPager.setCurrentItem(off + 1, true);
      }
    }
    else {
      ToastUtil.showToastResId(R.string.NoOperator_DemoUser, Toast.LENGTH_SHORT);
    }
  }

  /**
   * Moves one page back toward offset 0 for a logged-in user; on page 0 nothing happens.
   */
  private void prevPage() {
    if (OLMgrCtrl.GetCtrl().IsLogined()) {
      int select = viewPager.getCurrentItem();
      if (select != 0) {
        playbackCtrl.switchRange(select - 1);
        tourFragments.get(select - 1).setDayOffset(select - 1);
        viewPager.setCurrentItem(select - 1, true);
      }
    }
    else {
      ToastUtil.showToastResId(R.string.NoOperator_DemoUser, Toast.LENGTH_SHORT);
    }
  }

  /**
   * Returns the pager to page 0 and reloads that page's data. Any reflection or other exception is
   * printed and the reset is abandoned.
   */
  private void resetPager() {
    try {
      // Setting ViewPager's private "mFirstLayout" flag makes the following setCurrentItem apply
      // as on a first layout, without a scroll animation.
      Field first = ViewPager.class.getDeclaredField("mFirstLayout");
      first.setAccessible(true);
      first.set(viewPager, true);

      pagerAdapter.notifyDataSetChanged();

      // The range switch and data refresh come after the page change, so page 0 ends up showing
      // offset 0.
      viewPager.setCurrentItem(0);
      playbackCtrl.switchRange(0);
      tourFragments.get(0).refreshData();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stops navigation through NaviManager with argument false.
   */
  public void disableRecognition(){
    NaviManager.getInstance().stopNavi(false);
  }

  /**
   * Maps remote key codes to pages. Codes 10 and 12 to 19 go to pages 0 and 2 to 9, and code 11
   * keeps the default page 1. Codes 26 and 28 move one page older, 27 and 29 one page newer, and
   * all others are ignored.
   */
  @Override
  protected void handleExitKey(int keyCode)
  {
    super.handleExitKey(keyCode);

    if (!SDKVehicleMgr.isInited() || SDKVehicleMgr.isUniniting()) {
      return;
    }

    // -100 marks the key as handled, or ignored, without a direct page jump; only page >= 0
    // reaches the jump below.
    int page = 1;
    int off = viewPager.getCurrentItem();
    switch (keyCode)
    {
      case 10:
        page = 0;
        break;
      case 11:
        break;
      case 12:
        page = 2;
        break;
      case 13:
        page = 3;
        break;
      case 14:
        page = 4;
        break;
      case 15:
        page = 5;
        break;
      case 16:
        page = 6;
        break;
      case 17:
        page = 7;
        break;
      case 18:
        page = 8;
        break;
      case 19:
        page = 9;
        break;
      // These codes step one page instead of jumping, so they reuse nextPage and prevPage with
      // their login checks.
      case 26:
      case 28:
        if (off>=0)
        {
          nextPage();
        }
        page = -100;
        break;
      case 27:
      case 29:
      {
        if (off>=0)
        {
          prevPage();
        }
        page = -100;
      }
      break;
      default:
        page = -100;
        break;
    }
    // A direct jump repeats resetPager's reflection step, then rebuilds the target page's tours
    // before moving to it.
    if (page >= 0)
    {
      if (OLMgrCtrl.GetCtrl().IsLogined()) {
        try {
          Field first = ViewPager.class.getDeclaredField("mFirstLayout");
          first.setAccessible(true);
          first.set(viewPager, true);
          pagerAdapter.notifyDataSetChanged();
          // Keeps the list at least page + 2 long: key 13 gives page 3, so it grows to five
          // entries, one past the target.
          while (tourFragments.size() < page + 2) {
            addHisTourFragment();
          }
          playbackCtrl.switchRange(page);
          tourFragments.get(page).setDayOffset(page);
          tourFragments.get(page).rebuildTours(false);
          viewPager.setCurrentItem(page);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        ToastUtil.showToastResId(R.string.NoOperator_DemoUser, Toast.LENGTH_SHORT);
      }
    }
  }

  /**
   * The date picker's year, month and day go straight to setDate.
   */
  @Override
  public void onDateSet(DatePickerDialog fragment, int year, int monthOfYear, int dayOfMonth) {
    setDate(year,monthOfYear,dayOfMonth);
  }
  /**
   * Converts a picked date into a pager offset by defaultSlot, with the same per-slot steps as
   * request 1002, then switches range, extends the fragment list and moves the pager. A date in
   * the future only shows a toast.
   */
  public void setDate(int year, int month, int day){
    int slot = VehicleManager.getInstance().defaultSlot;
    int offset = 0;
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    Calendar b = Calendar.getInstance(Locale.CHINA);
    Calendar e = Calendar.getInstance(Locale.CHINA);
    Date date = new Date();
    Calendar nowCal = Calendar.getInstance(Locale.CHINA);
    nowCal.setTime(date);
    // calendar keeps the current time of day, so today's date is never rejected as future.
    if (calendar.getTimeInMillis() > nowCal.getTimeInMillis())
    {
      ToastUtil.showToastResId(R.string.VMSearchselectTime, Toast.LENGTH_SHORT);
    }
    else {
      // Only slots 1, 7 and 30 change offset; any other value jumps to page 0.
      switch (slot) {
        case 1:
          b.set(Calendar.YEAR, year);
          b.set(Calendar.MONTH, month);
          b.set(Calendar.DAY_OF_MONTH, day);
          b.set(Calendar.HOUR, 0);

          e.set(Calendar.YEAR, year);
          e.set(Calendar.MONTH, month);
          e.set(Calendar.DAY_OF_MONTH, day);
          e.set(Calendar.HOUR, 23);
          e.set(Calendar.MINUTE, 59);

          if (e.getTimeInMillis() > nowCal.getTimeInMillis()) {
            offset = 0;
          } else {
            Long diff = nowCal.getTimeInMillis() - e.getTimeInMillis();

            offset = (int) (diff / 86400000L);
            offset += 1;
          }
          long be = b.getTimeInMillis();
          long ee = e.getTimeInMillis();
          break;
        // Week bounds from DAY_OF_WEEK. A Saturday the 20th (value 7) gives a start of 20 - 7 + 2
        // = 15 and an end of 20 + 7 - 7 = 20. Offset 0 while that end is ahead; otherwise whole
        // weeks since it, plus one.
        case 7:
          int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

          int dofm = day - currentDayOfWeek + 2;
          b.set(Calendar.YEAR, year);
          b.set(Calendar.MONTH, month);
          if (dofm < 0) {
            int prevM = month - 1;
            if (prevM < 0) {
              b.set(Calendar.YEAR, year - 1);
              b.set(Calendar.MONTH, 12);
              int maxDofm = b.getActualMaximum(Calendar.DAY_OF_MONTH);
              dofm = maxDofm;
            } else {
              b.set(Calendar.YEAR, year);
              b.set(Calendar.MONTH, prevM);
              int maxDofm = b.getActualMaximum(Calendar.DAY_OF_MONTH);
              dofm = maxDofm;
            }
          }
          b.set(Calendar.DAY_OF_MONTH, dofm);
          b.set(Calendar.HOUR, 0);

          e.set(Calendar.YEAR, year);
          e.set(Calendar.MONTH, month);
          // An end day past the month length moves into the next month by subtracting that length.
          dofm = day + 7 - currentDayOfWeek;
          int maxDofm = e.getActualMaximum(Calendar.DAY_OF_MONTH);
          if (dofm > maxDofm) {
            int nextM = month + 1;
            if (nextM > 12) {
              e.set(Calendar.YEAR, year + 1);
              e.set(Calendar.MONTH, 1);
            } else {
              e.set(Calendar.YEAR, year);
              e.set(Calendar.MONTH, nextM);
            }
            dofm = dofm - maxDofm;
          }

          e.set(Calendar.DAY_OF_MONTH, dofm);
          e.set(Calendar.HOUR, 24);

          if (e.getTimeInMillis() > nowCal.getTimeInMillis()) {
            offset = 0;
          } else {
            Long diff = nowCal.getTimeInMillis() - e.getTimeInMillis();

            offset = (int) (diff / 604800000L);
            offset += 1;
          }
          be = b.getTimeInMillis();
          ee = e.getTimeInMillis();
          break;
        // Picking any day in the current month gives yearOffset 0 and monthOffset 0, so the pager
        // returns to page 0.
        case 30:
          b.set(Calendar.YEAR, year);
          b.set(Calendar.MONTH, month);
          b.set(Calendar.DAY_OF_MONTH, 1);
          b.set(Calendar.HOUR, 0);

          e.set(Calendar.YEAR, year);
          e.set(Calendar.MONTH, month);

          maxDofm = e.getActualMaximum(Calendar.DAY_OF_MONTH);
          e.set(Calendar.DAY_OF_MONTH, maxDofm);
          e.set(Calendar.HOUR, 23);
          e.set(Calendar.MINUTE, 59);

          int yearOffset = 0;
          int monthOffset = 0;
          yearOffset = (nowCal.get(Calendar.YEAR) - b.get(Calendar.YEAR));
          if (yearOffset == 0) {
            monthOffset = nowCal.get(Calendar.MONTH) - b.get(Calendar.MONTH);
          } else {
            monthOffset = (yearOffset) * 12 + nowCal.get(Calendar.MONTH) - b.get(Calendar.MONTH);
          }
          offset = monthOffset;

          be = b.getTimeInMillis();
          ee = e.getTimeInMillis();
          break;
      }
      // The range switch comes before the list is extended, and the pager moves only after the
      // target fragment has its offset.
      playbackCtrl.switchRange(offset);
      if (tourFragments.size() < offset + 1) {
        for (int j = tourFragments.size() - 1; j < offset + 1; j++) {
          addHisTourFragment();
        }
      }
      tourFragments.get(offset).setDayOffset(offset);

      viewPager.setCurrentItem(offset, true);
    }
  }
  /**
   * Only shows the picked hour and minute in a toast; nothing else uses them.
   */
  @Override
  public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
    String time = "new time:"+ hour+"-"+minute;
    Toast.makeText(this,time,Toast.LENGTH_LONG).show();
  }
  /**
   * A connected vehicle gets a confirm dialog, and confirming starts DisconnectThread behind a
   * loading view. A disconnected vehicle without a Bluetooth address gets a dialog offering device
   * search. One with an address is connected directly on the UI thread. Users who are not logged
   * in only see a toast.
   */
  public void toggleConnection()
  {
    OLMgrCtrl mgr = OLMgrCtrl.GetCtrl();
    OLMgrUser userMgr = mgr.mMgrUser;
    if (mgr.IsLogined()) {
      if (userMgr.IsConnectVehicle()) {
        new SweetAlertDialog(ActivityMain.this, 3)
                .setTitleText(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.VMVehicleDisConnectTishi))
                .setCancelText(getResources().getString(R.string.navi_Location_dialog_cancel))
                .setConfirmText(getResources().getString(R.string.btn_sure))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                  @Override
                  public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                  }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                  @Override
                  public void onClick(SweetAlertDialog sDialog) {


                    showLoading(R.string.DisConnecting);
                    DisconnectThread disconnectThread = new DisconnectThread();
                    disconnectThread.start();
                    sDialog.cancel();
                  }
                })
                .show();
      } else {
        // Decided from the selected vehicle's device info, looked up by its uuid.
        OLUuid vehicleUuid = userMgr.GetCurSelVehicle();
        OLVehicleInfo info = new OLVehicleInfo();
        userMgr.GetVehicleInfoById(vehicleUuid, info);
        // An empty or missing address sends the user to device search instead of trying to
        // connect.
        if (info.deviceInfo.btAddr==null || info.deviceInfo.btAddr.length() == 0) {

          new SweetAlertDialog(ActivityMain.this, 3)
                  .setTitleText(getResources().getString(R.string.app_name))
                  .setContentText(getResources().getString(R.string.VMVehicleNoBindConnectTishi))
                  .setCancelText(getResources().getString(R.string.navi_Location_dialog_cancel))
                  .setConfirmText(getResources().getString(R.string.btn_sure))
                  .showCancelButton(true)
                  .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                      sDialog.cancel();
                    }
                  })
                  .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                      OLMgrUser mgr = OLMgrCtrl.GetCtrl().mMgrUser;

                      Bundle b = new Bundle();
                      // The search screen receives an empty device info together with the selected
                      // vehicle's uuid, and reports back under requestDeviceSearch.
                      b.putParcelable("ReqParamDeviceInfoKey", new OLVehicleDeviceInfo());
                      b.putParcelable("ReqParamVehicleUuidKey", mgr.GetCurSelVehicle());
                      Intent intent = new Intent();
                      intent.setClass(ActivityMain.this, ActivityVehicleDeviceSearch.class);
                      intent.putExtras(b);
                      startActivityForResult(intent, requestDeviceSearch);
                      sDialog.cancel();
                    }
                  })
                  .show();
        } else {
          // Connects synchronously, then redraws the header; status changes after that arrive
          // through OnVehicleStatusUpdated.
          userMgr.ConnectVehicle();
          refreshHeader();
        }
      }
    } else {
      ToastUtil.showToastResId(R.string.NoOperator_DemoUser, Toast.LENGTH_LONG);
    }
  }

  /**
   * Only warns, with both a toast and a spoken prompt, when the overlay window operation is
   * missing; it does not request the permission.
   */
  private  void checkOverlayPermission(){
    if (!ToastUtil.hasSystemAlertWindowOp(this)){
      ToastUtil.showToastResId(R.string.SuspensionWindowPermissionAlert,Toast.LENGTH_LONG);
      SpeechManager.getInstance().showPrompt(1,getResources().getString(R.string.SuspensionWindowPermissionAlert));
    }
  }

  /**
   * Set while paused by callbacks that would otherwise post to adHandler; onResume replays it
   * once.
   */
  private boolean pendingAdUpdate = false;
  /**
   * Ignores msg.what: any message resets the pager, once the main view is ready.
   */
  private Handler adHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      if (ready) {
        resetPager();
      }
    }
  };

  /**
   * Set while paused by callbacks that would otherwise post to diagHandler; onResume replays it
   * once.
   */
  private boolean pendingDiagUpdate = false;
  /**
   * Resets the icon, then shows the fault count of an open report that is not OK. Otherwise it
   * reopens the saved report locally, or downloads it again; searchListener posts back here after
   * a successful download.
   */
  private Handler diagHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      try {
        if (ready) {
          OLDiagReportInfo reportInfo = diagMgr.GetRelReportInfo();
          if (menu!=null) {
            menu.findItem(R.id.action_settings).setIcon(getResources().getDrawable(R.drawable.icn_check));
          }
          // A related report that is not OK keeps its fault-count icon, and the saved report is
          // not reopened.
          if (reportInfo!=null) {
            if (!reportInfo.isOK){
              updateDiagIcon();
              return;
            }
          }
          // The report uuid is read back each time, so a report id saved by OnAutoDiagFinish is
          // picked up here.
          reportUuid = ToastUtil.getReportVehicleUuid(ActivityMain.this);
          if (reportUuid!=null) {
            diagMgr.EndRelReport();
            if (diagMgr.BeginRelReport(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), downloadUuid, reportUuid)) {
              updateDiagIcon();
            } else {
              // The old download session is ended before a new one is started with the shared
              // searchListener.
              diagMgr.EndDownloadReport();
              diagMgr.BeginDownloadReport(reportUuid, OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), downloadUuid, searchListener);
            }
          }
        }
      }
      catch(Exception e){
        System.out.print(e);
      }
    }
  };

  /**
   * MainHandler message codes; MSG_DISCNNECT and MSG_INIT_OK share the value 0 but go to different
   * handlers.
   */
  private final static int  MSG_CONNECT   = 2;
  private final static int  MSG_DISCNNECT = 0;
  private final static int  MSG_TOUR_COMFIRM = 4;
  private TextView versionText;
  private TextView versionNameText;
  private TextView tipText;
  private int lastSettingValue;
  /**
   * Written on the advert thread and read in onDestroy on the UI thread, hence volatile.
   */
  private volatile RequestQueue advertQueue;

  /**
   * A worker thread creates a request queue and fetches the advert list from the host set by the
   * "playtour.server" system property, with a default. If the list's uuid differs from the cached
   * one, the cache is rewritten and the rotation restarts at index 0.
   */
  protected void loadAdvert() {
    Thread thread = new Thread(new Runnable(){
      @Override
      public void run() {
        try {
          // Queue creation happens on this thread; the JSON and image responses are delivered
          // through Volley's response delivery, which by default runs on the main thread.
          final RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
          advertQueue = queue;

          // A response missing "uuid", "items" or an item field throws JSONException, which is
          // printed; keys already written stay in the cache.
          JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(System.getProperty("playtour.server", "https://adv.example") + "/adv.json",
                  new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                      try {
                        String uuid = response.getString("uuid");
                          /* 记录下本次获取到广告的uuid，用下一次请求。 */
                        JSONArray jsonarr = response.getJSONArray("items");

                        int count = jsonarr.length();

                        // An unchanged uuid keeps the whole cache, including the current rotation
                        // index.
                        if (uuid.equals(adCache.getAsString("uuid"))) {

                        } else { /* 获取到新的广告数据，更新缓存。 */
                          // uuid, count and idx are written together, so initStartup always finds
                          // a count alongside an idx.
                          adCache.put("uuid", uuid);

                          adCache.put("count", count);

                          /* 从第一个广告开始播放。 */
                          adCache.put("idx", 0);

                          // For each item, an image request is queued and the action URL and
                          // expiry text are stored under keys ending in that item's index.
                          for (int i = 0; i < count; i++) {
                            String url_pic = jsonarr.getJSONObject(i).getString("url_pic");
                            final String url_action = jsonarr.getJSONObject(i).getString("url_action");
                            final String expires_in = jsonarr.getJSONObject(i).getString("expires_in");
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date oldDate = null;
                            try {
                              oldDate = df.parse(expires_in);
                            } catch (ParseException e) {
                              e.printStackTrace();
                            }

                            final int idx = i;
                            final Date expireAt = oldDate;
                            // maxWidth and maxHeight of 0 ask Volley not to scale the image. It is
                            // decoded as RGB_565 and, once loaded, cached with the seconds left
                            // until its expiry: an expiry two hours ahead gives 7200.
                            ImageRequest imageRequest = new ImageRequest(url_pic,
                                    new Response.Listener<Bitmap>() {
                                      @Override
                                      public void onResponse(Bitmap response) {
                                        if (expireAt != null) {
                                          adCache.put("img" + idx, response,
                                                  (int) ((expireAt.getTime() - System.currentTimeMillis()) / 1000));
                                        }
                                      }
                                    }, 0, 0,
                                    Bitmap.Config.RGB_565, null);
                            queue.add(imageRequest);

                            // Stored whether or not the image later loads, so a cached index can
                            // lack an image; initStartup then shows the splash for that index.
                            adCache.put("url_action"+i, url_action);
                            adCache.put("expires_in"+i, expires_in);
                          }
                        }
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                    }
                  },
                  new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                      Log.e("get ad", error.toString());
                    }
                  }
          );
          // The JSON request goes on the same queue as the image requests it later adds.
          queue.add(jsonObjectRequest);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    thread.start();
  }

  /**
   * Set while paused by callbacks that would otherwise post to statusHandler; onResume replays it
   * once.
   */
  private boolean pendingStatusUpdate = false;
  /**
   * Redraws the drawer header only after initMainView has created its views.
   */
  private Handler statusHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      if (ready) {
        refreshHeader();
      }
    }
  };
}
