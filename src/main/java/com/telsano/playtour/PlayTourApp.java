/*
 * Holds the process-wide application object. It creates the shared managers at startup and keeps
 * its own ordered list of registered activities. It routes speech recognition results and
 * Bluetooth assist-device events to those activities. Activities register through addActivity and
 * removeActivity, and many voice commands cast the entry at index 0 to ActivityMain. initApp
 * registers the speech, vehicle and Bluetooth listeners, so those callbacks need it to have run;
 * releaseApp and exitApp undo that. The anti-lost fields form a small state machine driven by
 * connect and disconnect events, a repeating two-second ring and a delayed confirmation dialog.
 */
package com.telsano.playtour;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.Toast;

import com.telsano.diag.net.BitmapCache;
import com.telsano.diag.net.DetectorManager;
import com.telsano.diag.net.NaviManager;
import com.telsano.diag.net.SpeechManager;
import com.telsano.diag.net.StatusManager;
import com.telsano.diag.net.VehicleManager;
import com.telsano.ble.BleAssistManager;
import com.telsano.ble.BleAssistManager.BleAssistListener;
import com.telsano.playtour.navi.ActivityLocationInMap;
import com.telsano.playtour.navi.ActivityNaviRoadPlanning;
import com.telsano.playtour.navi.ActivityNaviView;
import com.telsano.playtour.service.RecognizeService;
import com.telsano.playtour.service.ServiceAlive;
import com.telsano.speech.XunfeiHelper;
import com.telsano.audio.SpeakController;
import com.telsano.recognize.net.SpeechRecognitionManager.SpeechCallback;
import com.telsano.model.CmdInfo;
import com.telsano.model.RecognizeResult;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlayTourApp extends MultiDexApplication implements VehicleManager.VehicleStateCallback {

	private ActivityManager activityManager; 
	private String packageName; 

	/**
	 * Set in onCreate and used elsewhere in this class as the context for intents and string
	 * lookups; null until onCreate runs.
	 */
	public static PlayTourApp instance = null;
	/**
	 * When true, onResult2 skips command handling but still forwards every result to the
	 * registered activities.
	 */
	public static boolean paused = false;
	
	private ActivityStack activityStack = new ActivityStack();
	private MessageListener commandListener = new MessageListener(); 
	private DeviceStateListener deviceListener = new DeviceStateListener();
	
	/**
	 * True while the assist device is connected; onDisconnected starts the alarm only when it was
	 * set by an earlier connection.
	 */
	public boolean antiLostActive = false;
	/**
	 * Ring counter for the anti-lost alarm: -1 means idle or cancelled, and 0 starts ringing.
	 * ringAntiLost keeps going while the counter is at most antiLostMaxCount, so a full cycle
	 * plays 11 rings, at counts 0 through 10.
	 */
	public int antiLostCount = -1;
	private static int antiLostMaxCount = 10;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		packageName = getPackageName();	
		
		// These calls only make sure each singleton exists; their init calls with this context and
		// the listeners come later in initApp.
		BitmapCache.getInstance();
		NaviManager.getInstance();
		SpeechManager.getInstance();
		VehicleManager.getInstance();
		DetectorManager.getInstance();
		StatusManager.getInstance();
		
		ServiceAlive.start(this);
        Intent intent = new Intent(this,RecognizeService.class);
        startService(intent);
        
		// Debug builds tell the OBD library not to capture crashes, while the default handler
		// below is installed in every build.
		if(ToastUtil.isDebugBuild()){
            OLMgrCtrl.IsNeedCaptureCrash(false);
        }
		
		// Installed after the managers are created, so it replaces any default handler in place at
		// this point.
		CrashHandler crashHandler = new CrashHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		
		Log.v("init","onCreate");
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install has to run in attachBaseContext, before onCreate and before any class
		// from a secondary dex file is loaded.
		MultiDex.install(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Finishes startup by starting each manager with this context. It hooks commandListener into
	 * speech results, this object into vehicle state changes and deviceListener into assist-device
	 * events. Starting RecognizeService again is harmless if onCreate already started it, because
	 * startService on a running service only delivers another start request.
	 */
	public void initApp() {
		NaviManager.getInstance().start(this);
		BitmapCache.getInstance().init(this);
		SpeechManager.getInstance().init(this, commandListener);
		XunfeiHelper.setNaviPrefix(ToastUtil.getStringRes(this, R.string.RecognizeNaviPrefix));
		VehicleManager.getInstance().init(this);
		StatusManager.getInstance().init(this);
		DetectorManager.getInstance().init(this);
		VehicleManager.getInstance().addCallback(this);
        Intent intent = new Intent(instance,RecognizeService.class);
        instance.startService(intent);
        BleAssistManager.getInstance().init(this);
        BleAssistManager.getInstance().addListener(deviceListener); 
        Log.v("init","initApp");
	}
	
	/**
	 * Releases the managers started by initApp without ending the process. Setting exiting first
	 * keeps onDisconnected from bringing the app to the front while Bluetooth is torn down.
	 */
	public void releaseApp() {
		exiting = true;
		NaviManager.getInstance().release();
		VehicleManager.getInstance().uninit();
		SpeechManager.getInstance().release();
		BitmapCache.getInstance().release();
		StatusManager.getInstance().release();
		DetectorManager.getInstance().uninit();
        BleAssistManager.getInstance().removeListener(deviceListener);
        BleAssistManager.getInstance().release();
	}
	
	/**
	 * Set by releaseApp and exitApp; onDisconnected checks it so that shutdown does not trigger
	 * the anti-lost bring-to-front and vibration.
	 */
	private boolean exiting = false;
	/**
	 * Stops the keep-alive and recognition services, finishes every registered activity and then
	 * ends the process with System.exit, so nothing after this call runs. onDeactivated also
	 * reaches it.
	 */
	public void exitApp() {
		exiting=true;
		ServiceAlive.stop(this);
		Intent intent = new Intent(instance,RecognizeService.class);
	    instance.stopService(intent);
		finishAllActivities();
		System.exit(0);
	}
	
	public void finishAllActivities() {
		activityStack.finishAll();
	}
	
	public void finishOtherActivities() {
		activityStack.finishAllButRoot();
	}	
	
	public void addActivity(Activity activity) {
		activityStack.push(activity);
	}
	
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}
	
	/**
	 * The argument is ignored; the count of all registered activities is returned.
	 */
	public int getActivityCount(Activity activity) {
		return activityStack.size(activity);
	}
	
	public Activity getRootActivity() {
		// Reads index 0 directly, so it throws IndexOutOfBoundsException when no activity is
		// registered.
		return activityStack.activities.get(0);
	}
	
	public Activity getTopActivity() {
		return activityStack.peek();
	}
	
	/**
	 * Only the process whose name equals the package name counts; a null process list is treated
	 * as background.
	 */
	public boolean isAppInForeground() {
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// The name of the process that this object is associated with.
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Receives recognition results from SpeechManager, which registers it in initApp. Successful
	 * action-1 results are matched by command id and act on the app or on the root ActivityMain.
	 * Afterwards every result, successful or not, is passed on to the registered activities.
	 */
	class MessageListener implements SpeechCallback {
		
		@Override
		public void onResult2(RecognizeResult result) {
			if(result.isOk && !paused) {
				// 命令
				if(result.action == 1) {
					CmdInfo cmdInfo = result.getCmdInfo();
					if(cmdInfo != null) {
						if(cmdInfo.cmdId == 24) {
							// 回到桌面
							if(isAppInForeground()) {
								goToHome();
							}							
						} else if(cmdInfo.cmdId == 25) {
							// 切换到前台
							if(!isAppInForeground()) {
								bringAppToFront();
							}
						} else if(cmdInfo.cmdId == 1) {
							// Each branch that casts index 0 to ActivityMain is wrapped in
							// try/catch, because the list may be empty or its root may be another
							// type; the exception is only printed and the command is dropped.
							try {
								ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
								activityMain.startAutoCheck();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(cmdInfo.cmdId == 3) {
							try {
								ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
								activityMain.pauseTour();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(cmdInfo.cmdId == 6) {							
							try {
								ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
								// Commands 6 and 7 both pass their own id, so selectTourMode tells
								// the two modes apart by that value.
								activityMain.selectTourMode(cmdInfo.cmdId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(cmdInfo.cmdId == 7) {
							try {
								ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
								activityMain.selectTourMode(cmdInfo.cmdId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(cmdInfo.cmdId == 9) {
							// Leaves only the root activity running.
							finishOtherActivities();
						} else if(cmdInfo.cmdId == 8) {
							try {
								ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
								activityMain.openNaviView();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(cmdInfo.cmdId == 20) {
							// When the announcement returns false, a failure message is spoken
							// instead.
							if(!SpeechManager.getInstance().announceTrafficRestriction()) {
								SpeechManager.getInstance().speak(ToastUtil.getStringRes(PlayTourApp.instance, R.string.LimitDriveSpeakFailed));
							}
						} else if(cmdInfo.cmdId == 4) {
							// 关闭仪表盘
							SpeakController.getInstance().enabled = false;
							// Command 4 turns speech off in SpeakController and takes ActivityMain
							// out of meter mode; command 5 below reverses both.
							SpeakController.getInstance().setVoiceOpen(false);
							try {
								ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
								activityMain.setMeterMode(false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(cmdInfo.cmdId == 5) {							
							// 打开仪表盘
							SpeakController.getInstance().enabled = true;
							SpeakController.getInstance().setVoiceOpen(true);
							try {
								ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
								activityMain.setMeterMode(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(cmdInfo.cmdId == 21) {
							try {
								// Finishes the navigation view if it is on top. When NaviManager
								// reports a nonzero status, it also disables recognition in the
								// root activity.
								Activity activity = getTopActivity();
								if(ActivityNaviView.class.isInstance(activity)) {
									activity.finish();
								}
								if(NaviManager.getInstance().getNaviStatus() != 0) {
									ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
									activityMain.disableRecognition();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(cmdInfo.cmdId == 32) {							
							// 显示车起位置地图
							try {
								ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
								activityMain.openCarLocation();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(cmdInfo.cmdId == 33) {							
							// 显示诊断
							try {
								ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
								activityMain.openDiag();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(cmdInfo.cmdId == 34) {							
							// 显示仪表
							try {
								ActivityMain activityMain = (ActivityMain) activityStack.activities.get(0);
								activityMain.openMeter();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}						
					}
				} else if(result.action == 3) { 
				}
			}
			
			// Iterates over a copy because handlers may finish activities and so change the list;
			// the contains check skips any activity removed by an earlier handler in this same
			// loop.
			List<Activity> activities = new ArrayList<Activity>();
			activities.addAll(activityStack.activities);
			for(Activity activity : activities) {
				if(activityStack.activities.contains(activity)) {
					if(ActivityBase.class.isInstance(activity)) {
						ActivityBase ab = (ActivityBase) activity;
						ab.handleMessage2(result);
					} else if(ActivityNaviView.class.isInstance(activity)) {
						((ActivityNaviView) activity).onNaviMessage(result);
					}				
				}
			}
		}

		@Override
		public void onVolumeChanged2(int volume) {	
		}

		@Override
		public void onSpeechBegin() {
		}

		@Override
		public void onSpeechEnd() {
		}
		
		@Override
		public void onError2(String errorString, int errorCode) {
		}
	}

	/**
	 * Activities in registration order: index 0 is the root and the last element is the top.
	 */
	class ActivityStack {
		
		private List<Activity> activities = new LinkedList<Activity>();

		void finishAll() {
			// Copies first, because finish may lead to removeActivity changing the list mid-loop;
			// activities are then finished from top down to root.
			Activity[] list = new Activity[activities.size()];
			for (int i = 0; i < activities.size(); i++) {
				list[i] = activities.get(i);
			}
			for (int i = activities.size() - 1; i >= 0; i--) {
				list[i].finish();
			}
			// Cleared explicitly, so the list is empty even if finish does not remove entries
			// synchronously.
			activities.clear();
		}
		
		public void finishAllButRoot() {
			Activity[] list = new Activity[activities.size()];
			for (int i = 0; i < activities.size(); i++) {
				list[i] = activities.get(i);
			}
			// Stops at i > 0, so the root is kept. Each entry is removed before finish, which
			// makes a later removeActivity for it a no-op.
			for (int i = activities.size() - 1; i > 0; i--) {
				activities.remove(list[i]);
				list[i].finish();
			}
		}	

		public void push(Activity activity) {
			activities.add(activity);
		}

		public void remove(Activity activity) {
			activities.remove(activity);
		}
		
		public int size(Activity activity) {
			return activities.size();
		}

		public Activity peek() {
			// Returns null when the list is empty.
			return (activities.size() == 0 ? null : activities.get(activities.size() - 1));
		}

	}
	
	@Override
	public void onActivated(VehicleManager vm) {
	}

	@Override
	public void onDeactivated(VehicleManager vm) {
		// Vehicle deactivation ends the whole process through exitApp.
		exitApp();
	}
	
	private void goToHome() {
		// Launches the home screen, which sends this app to the background without finishing its
		// activities.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);			
	}
	
	private void bringAppToFront() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Checks up to 100 running tasks and moves each task whose top activity belongs to this
		// package to the front. If none matches, ActivityMain is started in a new task, and
		// SINGLE_TOP avoids a duplicate when it is already on top.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);

		boolean isFound = false;
		for (ActivityManager.RunningTaskInfo task : taskList) {
			if (task.topActivity.getPackageName().equals(this.getPackageName())) {
				am.moveTaskToFront(task.id, 0);
				isFound = true;
			}
		}

		if (!isFound) {
			Intent intent = new Intent(this, ActivityMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	/**
	 * Handles assist-device events; registered in initApp and removed in releaseApp.
	 */
	class DeviceStateListener implements BleAssistListener {
		
		@Override
		public void onSingleClick(BleAssistManager bleAssistManager) {
		}

		@Override
		public void onDoubleClick(BleAssistManager bleAssistManager) {
			// The action depends on a BleAssistManager setting: 0 clears queued speech, 1 stops
			// navigation in every registered activity that supports it, and 2 takes a screenshot.
			// Any other value does nothing.
			switch(BleAssistManager.getInstance().getDoubleClickType()) {
				case 0:
					SpeakController.getInstance().clearQueue();
					break;
				case 1:
					for(Activity activity : activityStack.activities) {
						if(ActivityChildBase.class.isInstance(activity)) {
							ActivityChildBase acb = (ActivityChildBase) activity;
							acb.onStopNavi();
						} else if(ActivityNaviView.class.isInstance(activity)) {
							ActivityNaviView anv = (ActivityNaviView) activity;
							anv.exitNavi();
						}
					}
					break;
				case 2:
					// 截屏
					if(isAppInForeground()) {
						// In the foreground, the top activity uses its own capture method when it
						// has one. Otherwise the generic activity screenshot is taken and its
						// result is both shown and spoken.
						if(ActivityCarLocation.class.isInstance(activityStack.peek())) {
							((ActivityCarLocation)(activityStack.peek())).captureScreen();
						} else if(ActivityMain.class.isInstance(activityStack.peek())) {
							((ActivityMain)(activityStack.peek())).captureScreen();
						} else if(ActivityTour.class.isInstance(activityStack.peek())) {
							((ActivityTour)(activityStack.peek())).captureScreenForSave();
						} else if(ActivityLocationInMap.class.isInstance(activityStack.peek())) {
							((ActivityLocationInMap)(activityStack.peek())).saveMapScreenshot();
						}  else if(ActivityNaviRoadPlanning.class.isInstance(activityStack.peek())) {
							((ActivityNaviRoadPlanning)(activityStack.peek())).captureMapScreenshot();
						} else {
							boolean ok = ToastUtil.saveActivityScreenshot(getTopActivity());
							if(ok) {
								ToastUtil.showToastResId(R.string.SaveScreenOk, Toast.LENGTH_LONG);
								SpeakController.getInstance().speakText(ToastUtil.getStringRes(instance, R.string.SaveScreenOk));	
							} else {
								ToastUtil.showToastResId(R.string.SaveScreenFailed0, Toast.LENGTH_LONG);
								SpeakController.getInstance().speakText(ToastUtil.getStringRes(instance, R.string.SaveScreenFailed0));	
							}
						}
					} else {
						// In the background only captureScreenWithRoot is tried, and the result is
						// only spoken.
						if(ToastUtil.captureScreenWithRoot(instance)) {
							SpeakController.getInstance().speakText(ToastUtil.getStringRes(instance, R.string.SaveScreenOk));
						} else {
							SpeakController.getInstance().speakText(ToastUtil.getStringRes(instance, R.string.SaveScreenFailed1));
						}
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onConnectStateChanged(BleAssistManager bleAssistManager, boolean isConnected) {
			// A connection arms the alarm and resets the counter to -1, which also ends any
			// ringing still running, because ringAntiLost returns on a negative count.
			if(isConnected) {
				antiLostActive = true;
				antiLostCount = -1;
			}
		}

		@Override
		public void onDisconnected(BleAssistManager bleAssistManager) {				
			// Only a disconnect after a connection starts the alarm. antiLostActive is cleared at
			// the end, so a repeated disconnect event does not ring again.
			if(antiLostActive) {
				antiLostCount = 0;
				ringAntiLost();
				// The app is brought forward with a 3000 ms vibration only when it is in the
				// background, anti-lost is enabled and the app is not shutting down.
				if(!isAppInForeground() && BleAssistManager.getInstance().isAntiLostEnabled() && !exiting) {
					bringAppToFront();	
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(3000);
				}
				if(BleAssistManager.getInstance().isAntiLostEnabled()) {
					Handler handler4showDialog = new Handler();
					// Shown after 4000 ms, by which time antiLostActive is false as
					// shouldWarnAntiLost requires; it is skipped if a reconnect reset the counter
					// to -1 in the meantime.
					handler4showDialog.postDelayed(new Runnable() {
						@Override
						public void run() {
							showAntiLostDialog();
						}
					}, 4000);
				}
			}
			antiLostActive = false;
		}

		@Override
		public void onDevicesChanged(BleAssistManager bleAssistManager) {			
		}

		@Override
		public void onSignalUpdated(BleAssistManager bleAssistManager) {				
		}
	}
		
	private boolean shouldWarnAntiLost() {
		// True only while disconnected, with anti-lost enabled and the counter within
		// 0..antiLostMaxCount, that is, while a ring cycle is in progress.
		return !antiLostActive && BleAssistManager.getInstance().isAntiLostEnabled() && antiLostCount >= 0 && antiLostCount <= antiLostMaxCount;
	}

	private void showAntiLostDialog() {			
		if(!shouldWarnAntiLost()) {
			return;
		}
		// Uses the top activity as the dialog context, since an application context cannot show a
		// normal dialog window. Confirming calls cancelAntiLost, while cancelling lets the rings
		// run out.
		new AlertDialog.Builder(getTopActivity()).setTitle(R.string.app_name).setMessage(getResources().getString(R.string.CloseAntiLostBleDeviceTishi)).setIcon(R.drawable.ic_launcher)
			.setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					cancelAntiLost();
				}
			})
			.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();		
	}
	
	private void cancelAntiLost() {
		if(!shouldWarnAntiLost()) {			
			return;
		}
		// With -1, the next scheduled ringAntiLost returns without playing, which ends the cycle.
		antiLostCount = -1;
	}
	
	private void ringAntiLost() {
		// Each call plays the sound once and reschedules itself after 2000 ms, and the chain stops
		// when the counter passes antiLostMaxCount or is -1. Example: starting at 0, rings play at
		// counts 0 to 10 over about 20 seconds, then the call at count 11 returns.
		if(!BleAssistManager.getInstance().isAntiLostEnabled() || antiLostCount < 0 || antiLostCount > antiLostMaxCount) { 
			return;
		}
		antiLostCount += 1;
		SpeakController.getInstance().playType(R.raw.ble_antilost);
		Handler handlerBLE = new Handler();
		handlerBLE.postDelayed(new Runnable() {
			@Override
			public void run() {
				ringAntiLost();
			}
		}, 2000);
	}

}
