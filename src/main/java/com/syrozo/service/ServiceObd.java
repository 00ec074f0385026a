/*
 * Runs as an Android service that keeps the vehicle connection state visible and audible while the
 * app is in use. It registers MyGlobalListen with the OLMgrCtrl controller when a client binds,
 * and removes it on unbind or destroy. Controller callbacks update one ongoing notification, show
 * toasts and hand text to SDKVehicleMgr for speech. They cover connection changes, warnings, trip
 * end and points earned. onStartCommand must run before status updates, because it builds the
 * notification manager and pending intent that later notifications reuse. A connectivity receiver
 * feeds the current network type into the controller, and MyBinder lets a client report whether
 * the app is in the foreground.
 */
package com.syrozo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.syrozo.SDKVehicleMgr;
import com.syrozo.obd_logic_frame.IOLGobalDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.StaticUtilUser;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarningContent;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceObd extends Service {
	/**
	 * One id serves both startForeground and every later notify call, so each status update
	 * replaces the foreground notification instead of adding a new one.
	 */
	private static final int NOTIFYCATION_ID = 1;

	/**
	 * 在调用 startService方法时，需要传递的参数 表示语言类型
	 */
	public static final String ReqParamLanguage = "ReqParamLanguage";
	/**
	 * 当前程序 的包名
	 */
	public static final String ReqParamPackageName = "ReqParamPackageName"; // 当前程序的包名
	/**
	 * NotificationIcon 的 ResourceId ，在显示系统通知的时候使用
	 */
	public static final String ReqParamNotificationIconId = "ReqParamNotificationIconId";
	/**
	 * 应用的文件目录名称
	 */
	public static final String ReqParamFolderName = "ReqParamFolderName"; // 应用的文件目录名称

	/**
	 * Kept static so a later start whose intent cannot be read still reuses the icon id from an
	 * earlier start.
	 */
	private static int msNotificationIconId = 0;

	// Binder
	private MyBinder mMyBinder = new MyBinder();
	/**
	 * Holds the key "status" for the last connection status seen and the key "time" for the
	 * milliseconds of the last "connecting" voice prompt. A time of 0 means the next prompt is not
	 * held back.
	 */
	private HashMap<String, Long> connectState = new HashMap<String, Long>();//存储连接状态、连接上次语音播报的时间
	@Override
	public IBinder onBind(Intent intent) {
		Log.v("BUG", "ServiceObd:onBind(Intent arg0)");
		// 添加监听器
		if (mMgr == null) {
			mMgr = OLMgrCtrl.GetCtrl();
		}
		if (mMgr != null) {
			mMgr.AddListener(mGlobalListen);
		}
		return mMyBinder;
	}

	@Override
	public void onCreate() {
		Log.v("BUG", "ServiceObd:onCreate()");
		super.onCreate();
		super.onCreate();
		mMgr = OLMgrCtrl.GetCtrl();
		//初始化连接状态
		connectState.put("status", 0l);
		connectState.put("time", 0l);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the listener, removes the foreground notification and unregisters the network
		// receiver, then drops both references.
		mMgr.RemoveListener(mGlobalListen);
		destroyStatusBar();
		NetStatusReceiver.release(mNetStatusReceiver);
		mNetStatusReceiver = null;
		mMgr = null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Passes the system low-memory signal on to the controller.
		mMgr.memoryWarning();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// If intent is null, getIntExtra throws and the catch falls back to the static icon
			// id. Otherwise the new id is also stored statically for later starts.
			mNotificationIconId = intent.getIntExtra(ReqParamNotificationIconId, 0);
			msNotificationIconId = mNotificationIconId;
		} catch (Exception e) {
			mNotificationIconId = msNotificationIconId;
		}
		/** 网络状态变化通知 */
		if (mNetStatusReceiver == null) {
			mNetStatusReceiver = NetStatusReceiver.create(this);
		}
		// Each start rebuilds the notification with the idle text. Later status updates overwrite
		// it under the same id.
		createStatusBar();
		return START_NOT_STICKY; // 第二个参数是重入标志，此值不占用CPU不会重启Service,需要再次新建，需要再次OnCreate
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Pairs with the AddListener in onBind, so callbacks stop reaching this service once
		// clients unbind.
		mMgr.RemoveListener(mGlobalListen);
		return super.onUnbind(intent);
	}

	/**
	 * Maps the active network to a code the controller takes: 0 for no network or an unavailable
	 * one, 2 for Wi-Fi, 1 for mobile or any other type. It keeps the context it was registered on
	 * so release can unregister it.
	 */
	static class NetStatusReceiver extends BroadcastReceiver {
		public Context mCtx = null;

		public static NetStatusReceiver create(Context ctx) {
			NetStatusReceiver n = new NetStatusReceiver();
			n.mCtx = ctx;
			IntentFilter f = new IntentFilter();
			f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			ctx.registerReceiver(n, f);
			return n;
		}

		public static void release(NetStatusReceiver n) {
			if (n != null) {
				// release must receive the instance create returned. Clearing mCtx afterwards
				// means the instance cannot be released a second time without a
				// NullPointerException.
				n.mCtx.unregisterReceiver(n);
				n.mCtx = null;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			// Stays 0 when getActiveNetworkInfo returns null or the network is not available.
			int status = 0;
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				switch (mNetworkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE: // 当前使用2G/3G/4G网络
					status = 1;
					break;
				case ConnectivityManager.TYPE_WIFI: // 当前使用无线网络
					status = 2;
					break;
				default: // 有联网能力的其他网络，但是不是移动网络和wifi网络
					status = 1;
					break;
				}
			}
			try {
				// Any exception from the controller is swallowed, so a broadcast arriving before
				// the controller is ready does not crash the receiver.
				OLMgrCtrl.GetCtrl().setCurNetStatus(status);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Binder handed to bound clients. Its single method switches the controller between foreground
	 * and background run modes.
	 */
	public class MyBinder extends Binder {
		private boolean mIsOnForceground = true;

		public void onForcegroundChanged(boolean isOn) {
			try {
				if (mMgr == null || !mMgr.isInited())
					// 还未初始化 不能调用 EnterFGRun 或 EnterBGRun 否则如果被
					// 系统杀掉 则无法再次创建。
					return;
				mIsOnForceground = isOn;
				if (mIsOnForceground) {
					mMgr.EnterFGRun();
				} else {
					mMgr.EnterBGRun();
					// When moving to the background, the background-run prompt is spoken only if
					// the selected vehicle's connect status equals 3.
					OLUuid curVehicleUuid = mMgr.mMgrUser.GetCurSelVehicle();
					int connState = mMgr.mMgrUser.GetVehicleConnectStatus(curVehicleUuid);
					if (connState == 3) {
						SDKVehicleMgr.speakBackgroundRun();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private OLMgrCtrl mMgr;
	/**
	 * mState and mCurVehicle record the last status and vehicle handled by
	 * notifyVehicleStatusUpdated, which compares against them.
	 */
	private int mState = 0; // 0 空闲，1连接过程，2连接中
	private OLUuid mCurVehicle = new OLUuid();

	private MyGlobalListen mGlobalListen = new MyGlobalListen();

	private NetStatusReceiver mNetStatusReceiver = null;

	private int mLanguage = 0;
	private int mNotificationIconId = 0;
	private NotificationManager mNotificationMgr;

	/**
	 * Builds the ongoing notification with the app name and idle text. It also stores
	 * mNotificationMgr and mNotifyPendingIntent, which notifyVehicleStatusUpdated reuses; until
	 * this runs, those updates throw inside their try blocks and change nothing. Catching
	 * NoSuchMethodError means a platform lacking a Builder method just gets no notification.
	 */
	public void createStatusBar() {
		try {
			// ===================修改系统通知======================//
			mNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Tapping the notification opens the class SDKVehicleMgr names, as a launcher main
			// intent. SINGLE_TOP keeps an instance already on top from being stacked again.
			mNotifyIntent = new Intent(this.getApplicationContext(),
					SDKVehicleMgr.getNotifyClass());
			mNotifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mNotifyIntent.setAction(Intent.ACTION_MAIN);
			mNotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			

			mNotifyPendingIntent = PendingIntent.getActivity(this, 0,
					mNotifyIntent, 0);

			long when = System.currentTimeMillis();

			Notification mNotification = new Notification.Builder(this)
					.setContentTitle(StaticUtil.GetAppName(this))
					.setContentText(
							StaticUtil.getString(this, "Obd2L_status_bar_vehicle_idle"))
					.setSmallIcon(mNotificationIconId)
					.setContentIntent(mNotifyPendingIntent)
					.setWhen(when)
					.build();
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			
			// For the rearview app type the service is not promoted to the foreground and no
			// notification is shown.
			if(StaticUtil.APP_TYPE!=StaticUtil.APP_TYPE_REARVIEW)
			{
		       startForeground(NOTIFYCATION_ID, mNotification);//startForeground会自动创建(如果还不存在的话)并显示
			}
		} catch (NoSuchMethodError e) {
		}
		catch(Exception error)
		{
		}
	}

	public void destroyStatusBar() {
		// Passing true removes the notification together with the foreground state.
		stopForeground(true);
	}

	private Intent mNotifyIntent; // 放在service中用以显示该通知时的参数
	private PendingIntent mNotifyPendingIntent;

	OLUuid preVehicleUuid = new OLUuid();
	int preStatus = 0;
	long preHandTime = -1;

	/**
	 * Controller delegate. Most callbacks are empty; the rest drive the notification, toasts and
	 * voice prompts, and several branch on StaticUtil.APP_TYPE.
	 */
	private class MyGlobalListen implements IOLGobalDelegate {

		@Override
		public void OnUserEncourageStatusUpdate(
				OLUserEncourageStatusInfo encourageStatusInfo) {
			showReward(encourageStatusInfo);
		}

		@Override
		public void OnVehicleFuelUpdate(OLUuid vehicleUuid) {

		}

		@Override
		public void OnVehicleDRUpdate(OLUuid vehicleUuid) {

		}

		@Override
		public void OnVehiclePosUpdate(OLUuid vehicleUuid) {

		}

		@Override
		public void OnVehicleMileageUpdate(OLUuid vehicleUuid) {

		}

		@Override
		public void OnUserLoginedOnline(boolean succeed,
				OLUserEncourageStatusInfo encourageStatusInfo) {
			if (succeed) {
				showReward(encourageStatusInfo);
			}
		}

		@Override
		public void OnUserLoginedFailed(int errCode) {

		}

		@Override
		public void OnUserOnline(OLUserEncourageStatusInfo encourageStatusInfo) {
			showReward(encourageStatusInfo);
		}
		
		@Override
		public void OnUserOffline() {

		}

		@Override
		public void OnUserLogout() {
		}

		@Override
		public void OnVehicleDriveInfoUpdate(OLUuid vehicleUuid) {

		}

		@Override
		public void OnVehicleStatusUpdated(OLUuid vehicleUuid,
				OLConnectStatusContent connectStatusContent) {
			// The notification is updated first, whether or not a toast follows.
			notifyVehicleStatusUpdated(connectStatusContent.status,
					vehicleUuid);
			if (connectStatusContent.statusContent != null
					&& connectStatusContent.statusContent.length() != 0) {
				boolean isConnectVehicle= mMgr.mMgrUser.IsConnectVehicle();
				if (isConnectVehicle || connectStatusContent.status != StaticUtilUser.OLI_CONNECT_STATUS_Idle) {// 未连接车辆且状态为空闲时显示断开提示，否则显示状态内容
					StaticUtil.showToast(ServiceObd.this,
							connectStatusContent.statusContent,
							Toast.LENGTH_LONG);
				} else {
					// Reached only when no vehicle is connected and the status is idle. A fixed
					// Chinese or English message is chosen by Language_Type 0 or not.
					if (StaticUtil.Language_Type == 0) {
						StaticUtil.showToast(ServiceObd.this, "已断开适配器连接",
								Toast.LENGTH_LONG);
					} else {
						StaticUtil.showToast(ServiceObd.this, "Disconnect connection",
								Toast.LENGTH_LONG);
					}
				}
			}
			try{
				if(connectState!=null){
					long oldStatus  = connectState.get("status");
					long oldTime  = connectState.get("time");
					long newTime = System.currentTimeMillis();
					// 1000*60*5 = 300000 ms. With the initial time of 0, the first
					// Building-or-Idle to Connecting change is spoken. Another within five minutes
					// of that prompt is not.
					boolean is5MinuteAfter = newTime-oldTime>1000*60*5;
					if(is5MinuteAfter && (oldStatus==StaticUtilUser.OLI_CONNECT_STATUS_Chunnel_Building || oldStatus==StaticUtilUser.OLI_CONNECT_STATUS_Idle) && connectStatusContent.status==StaticUtilUser.OLI_CONNECT_STATUS_Connecting){
						SDKVehicleMgr.speakVoice(3, connectStatusContent.statusContent);
						connectState.put("time", System.currentTimeMillis());
					}
					else if(oldStatus==StaticUtilUser.OLI_CONNECT_STATUS_Connecting && connectStatusContent.status==StaticUtilUser.OLI_CONNECT_STATUS_Connected){
						SDKVehicleMgr.speakVoice(4, connectStatusContent.statusContent);
						connectState.put("time", 0l);
					}
					Log.d("OnVehicleStatusUpdated", String.format("oldStatus=%d,newStatus=%d,oldTime=%d,newTime=%d,status:%s", oldStatus,connectStatusContent.status,oldTime,newTime,connectStatusContent.statusContent));
				}
			}
			catch(Exception e){}	
			// Stored outside the try, so the next update compares against this status even if the
			// voice logic threw.
			connectState.put("status", (long)connectStatusContent.status);
			
		}

		@Override
		public void OnVehicleWarnUnitHappened(OLUuid vehicleUuid,
				OLUuid unitUuid, OLWarningContent warningContent) {
			// If the setting check throws, the warning is still shown and spoken.
			try {
				// 该预警单元未开启提示时不处理
				if (!mMgr.SettingIsWarnUnitGuide(unitUuid)) {
					return;
				}
			} catch (Exception e) {
			}
			// 去掉float小数点后面的0
			Pattern p_float = Pattern.compile("\\.\\d+");
			// The matcher scans the original string, whose indices do not change as warnContent is
			// reassigned. That is why the replacement positions subtract shift.
			Matcher m_float = p_float.matcher(warningContent.warnContent);
			int shift = 0;
			while (m_float.find()) {
				String float1 = m_float.group();
				// Copy of the untrimmed fragment, kept to measure how many characters the trim
				// removed.
				String float2 = String.copyValueOf(float1.toCharArray());
				while (float1.endsWith("0") || float1.endsWith(".")) {
					float1 = float1
							.substring(0, float1.length() - 1);
				}
				// Only the fragment just found is replaced, at its place; shift is how many
				// characters the earlier trims have taken out.
				warningContent.warnContent = warningContent.warnContent.substring(0, m_float.start() - shift)
						+ float1 + warningContent.warnContent.substring(m_float.end() - shift);
				// For "1.50 and 2.00", the first match drops 1 character. The second match, at
				// original index 9, is then cut at 8 in the shortened text, giving "1.5 and 2".
				shift += float2.length() - float1.length();
			}
			StaticUtil.showToast(ServiceObd.this, warningContent.warnContent,
					Toast.LENGTH_LONG);
			// Only warnKind 1, 2, 16 and 17 are spoken, as voice kinds 6 to 9. Every other kind
			// gets the toast alone.
			switch(warningContent.warnKind){
			case 1:
				SDKVehicleMgr.speakVoice(6, warningContent.warnContent);
				break;
			case 2:
				SDKVehicleMgr.speakVoice(7, warningContent.warnContent);
				break;
			case 16:
				SDKVehicleMgr.speakVoice(8, warningContent.warnContent);
				break;
			case 17:
				SDKVehicleMgr.speakVoice(9, warningContent.warnContent);
				break;
			}
		}

		private void notifyVehicleStatusUpdated(int newStatus,
				OLUuid vehicleUuid) {
			// Returns with nothing changed only when the status equals the last one and the
			// vehicle differs. In every other case the notification is rebuilt and the new state
			// is recorded.
			if (newStatus == mState && !vehicleUuid.IsEqual(mCurVehicle)) {
				return;
			}
			if(StaticUtil.APP_TYPE!=StaticUtil.APP_TYPE_REARVIEW)
			{
			// Building, Connecting and Connected each get their own text; any other status shows
			// the idle text. Reposting under NOTIFYCATION_ID replaces the notification from
			// createStatusBar in place.
			switch (newStatus) {
			case StaticUtilUser.OLI_CONNECT_STATUS_Chunnel_Building: {
				try {
					String content = StaticUtil.getString(ServiceObd.this,
							"Obd2L_status_bar_vehicle_connect_chunnel_Building");
					// 隐藏参数NotificationInstanceId，每次使用同一id的notification才会覆盖原有内容

					long when = System.currentTimeMillis();
					Notification mNotification = new Notification.Builder(
							ServiceObd.this)
							.setContentTitle(
									StaticUtil.GetAppName(ServiceObd.this))
							.setContentText(content)
							.setSmallIcon(mNotificationIconId)
							.setContentIntent(mNotifyPendingIntent).setWhen(when)
							.build();
					mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

					mNotificationMgr.notify(NOTIFYCATION_ID, mNotification);
				} catch (NoSuchMethodError e) {
				} catch (Exception error) {
				}

				break;
			}
			case StaticUtilUser.OLI_CONNECT_STATUS_Connecting: {
				try {
					String content = StaticUtil.getString(ServiceObd.this,
							"Obd2L_status_bar_vehicle_connect_Connecting");
					// 隐藏参数NotificationInstanceId，每次使用同一id的notification才会覆盖原有内容

					long when = System.currentTimeMillis();
					Notification mNotification = new Notification.Builder(
							ServiceObd.this)
							.setContentTitle(
									StaticUtil.GetAppName(ServiceObd.this))
							.setContentText(content)
							.setSmallIcon(mNotificationIconId)
							.setContentIntent(mNotifyPendingIntent).setWhen(when)
							.setDefaults(0).build();
					mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

					mNotificationMgr.notify(NOTIFYCATION_ID, mNotification);
				} catch (NoSuchMethodError e) {
				} catch (Exception error) {
				}
				break;
			}
			case StaticUtilUser.OLI_CONNECT_STATUS_Connected: {
				try {
					String content = StaticUtil.getString(ServiceObd.this,
							"Obd2L_status_bar_vehicle_connect_Connected");
					// 隐藏参数NotificationInstanceId，每次使用同一id的notification才会覆盖原有内容

					long when = System.currentTimeMillis();
					Notification mNotification = new Notification.Builder(
							ServiceObd.this)
							.setContentTitle(
									StaticUtil.GetAppName(ServiceObd.this))
							.setContentText(content)
							.setSmallIcon(mNotificationIconId)
							.setContentIntent(mNotifyPendingIntent).setWhen(when)
							.setDefaults(0).build();
					mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

					mNotificationMgr.notify(NOTIFYCATION_ID, mNotification);
				} catch (NoSuchMethodError e) {
				} catch (Exception error) {
				}
				break;
			}
			default: {

				try {
					String content = StaticUtil.getString(ServiceObd.this,
							"Obd2L_status_bar_vehicle_idle");
					// 隐藏参数NotificationInstanceId，每次使用同一id的notification才会覆盖原有内容

					long when = System.currentTimeMillis();
					Notification mNotification = new Notification.Builder(
							ServiceObd.this)
							.setContentTitle(
									StaticUtil.GetAppName(ServiceObd.this))
							.setContentText(content)
							.setSmallIcon(mNotificationIconId)
							.setContentIntent(mNotifyPendingIntent).setWhen(when)
							.setDefaults(0).build();
					mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

					mNotificationMgr.notify(NOTIFYCATION_ID, mNotification);
				} catch (NoSuchMethodError e) {
				} catch (Exception error) {
				}
			}
			}
			}
			// Recorded even for the rearview type and after a caught exception, so the next
			// comparison uses this status.
			mState = newStatus;
			vehicleUuid.CopyTo(mCurVehicle);
		}

		@Override
		public void OnVehicleSelChanged() {
			// A vehicle switch re-reads that vehicle's status and passes it through the same
			// notification path as a status callback.
			OLUuid curVehicle = mMgr.mMgrUser.GetCurSelVehicle();
			int state = mMgr.mMgrUser.GetVehicleConnectStatus(curVehicle);
			notifyVehicleStatusUpdated(state, curVehicle);
		}

		@Override
		public void OnTourBegined() {
		}

		@Override
		public void OnTourFinished(OLTourSample tourSample) {
			// The trip summary is spoken only for the rearview app type; other types say nothing
			// here.
			if(StaticUtil.APP_TYPE==StaticUtil.APP_TYPE_REARVIEW)
			{
			// mLanguage 0 selects Locale.CHINA for number formatting; any other value selects
			// Locale.US.
			Locale locale = (mLanguage == 0  ? Locale.CHINA : Locale.US);
			String strRecord = new String();
			String timeline = null,trip = null;
			// The sum is split by 3600 and 60. For example 3725 gives 1, 2 and 5, shown as hours
			// and minutes only. Seconds are shown only when hours and minutes are both 0.
			int totalTime = tourSample.driveTime + tourSample.idlingTime;
			int strH = totalTime / (60 * 60);
			int strM = totalTime % (60 * 60) / 60;
			int strS = totalTime % 60;

			if (strH != 0) {
				if(strM != 0)
					timeline = String.format(locale, "%d%s%d%s", strH,StaticUtil.getString(ServiceObd.this, "Obd2L_Hour"),strM,StaticUtil.getString(ServiceObd.this, "Obd2L_Minite"));
				else
					timeline = String.format(locale, "%d%s", strH,StaticUtil.getString(ServiceObd.this, "Obd2L_Hour"));					
			}
			else {
				if(strM != 0)
					timeline = String.format(locale, "%d%s", strM,StaticUtil.getString(ServiceObd.this, "Obd2L_Minite"));
				else
					timeline = String.format(locale, "%d%s", strS,StaticUtil.getString(ServiceObd.this, "Obd2L_Second"));	
			}
			
			// Above 1000 the distance is rounded to the nearest thousand by adding 500: 2499 gives
			// 2 and 2500 gives 3, in the kilometre unit. Up to and including 1000 it is shown as
			// is, in metres.
			if(tourSample.driveDistance>1000)
				trip = String.format(locale, "%d%s", (tourSample.driveDistance+500)/1000,StaticUtil.getString(ServiceObd.this, "Obd2L_KeloMeter"));
			else
				trip = String.format(locale, "%d%s", tourSample.driveDistance,StaticUtil.getString(ServiceObd.this, "Obd2L_Meter"));
			
			// The format is chosen by which urgent counts are zero. Each format receives trip,
			// then timeline, then only the nonzero counts, acceleration before deceleration.
			if (tourSample.urgentAcceCnt == 0 && tourSample.urgentDeceCnt == 0)
				strRecord = String.format(StaticUtil.getString(ServiceObd.this, "Obd2L_VMTourEndFormat_NoAccDec"),
						trip,timeline);
			else if (tourSample.urgentAcceCnt == 0)
				strRecord = String.format(StaticUtil.getString(ServiceObd.this, "Obd2L_VMTourEndFormat_NoAcc"),
						trip,timeline,tourSample.urgentDeceCnt);
			else if (tourSample.urgentDeceCnt == 0)
				strRecord = String.format(StaticUtil.getString(ServiceObd.this, "Obd2L_VMTourEndFormat_NoDec"),
						trip,timeline, tourSample.urgentAcceCnt);
			else
				strRecord = String.format(StaticUtil.getString(ServiceObd.this, "Obd2L_VMTourEndFormat"),
						trip,timeline, tourSample.urgentAcceCnt,tourSample.urgentDeceCnt);
			SDKVehicleMgr.speakVoice(5, strRecord);
		}
		}

		@Override
		public void OnTourPause(OLTourSample tourSample) {
			// Speech for a paused trip is left to the controller.
			OLMgrCtrl.GetCtrl().OnTourPauseSpeak(tourSample);
		}

		@Override
		public void OnTourResume() {
			if(StaticUtil.APP_TYPE!=StaticUtil.APP_TYPE_REARVIEW)
			{
				// Spoken for every type except rearview, the reverse of OnTourFinished.
				SDKVehicleMgr.speakVoice(5, "行程继续");
			}
		}

		@Override
		public void OnEnterPause() {
			// 进入后台暂停
			mMgr.EnterBGPause();
		}

		@Override
		public void OnRemainSecondEnterPause(int remainSecond) {
		}

		@Override
		public void OnAutoDiagBegin(String entranceName) {

		}

		@Override
		public void OnAutoDiagStep(String stepTitle, int curScore) {

		}

		@Override
		public void OnAutoDiagFinish(int score, OLUuid reportUuid) {
		}

		/**
		 * Returns the points title with ":+" and the sum of all addScore values, for example
		 * ":+15" for scores 10 and 5. A level-up line is appended after a newline, or used alone
		 * when there are no records. Returns null when there are no records and no level-up.
		 */
		private String buildRewardBase(
				OLUserEncourageStatusInfo encourageStatusInfo) {
			String pointToast= null;
			if (encourageStatusInfo.encourageRecords != null
					&& encourageStatusInfo.encourageRecords.length > 0) {
				pointToast = StaticUtil.getString(ServiceObd.this,
						"Obd2L_VMUserAddPointTitle") + ":+";
				int sumAdd=0;
				for (int index = 0; index < encourageStatusInfo.encourageRecords.length; index++) {
					sumAdd += encourageStatusInfo.encourageRecords[index].addScore;
                }
				pointToast += String.valueOf(sumAdd);
			}
			if (encourageStatusInfo.isUpLevel) {
				// 用户等级升级处理
				String strRisedPoint = StaticUtil.getString(ServiceObd.this,
						"Obd2L_VMUpLevelFormat");
				if (pointToast == null) {
					pointToast = String
							.format(strRisedPoint, encourageStatusInfo.level);
				} else {
					pointToast += "\n" + String.format(strRisedPoint, encourageStatusInfo.level);
				}
			}
			return pointToast;
		}
		
		private String buildRewardDetail(
				OLUserEncourageStatusInfo encourageStatusInfo) {
			String pointToast = null; 
			if(encourageStatusInfo.encourageRecords != null
					&& encourageStatusInfo.encourageRecords.length > 0) {
				pointToast = new String("");
				// Lists at most the first three records as "title:+score". A newline follows each
				// record except the last one listed. With five records, three lines are listed and
				// "..." is appended to the third, while an empty records array yields null.
				for (int index = 0; index < encourageStatusInfo.encourageRecords.length && index < 3; index++) {
					pointToast = pointToast + encourageStatusInfo.encourageRecords[index].title;
					pointToast = pointToast + ":+";
					pointToast = pointToast + String.valueOf(encourageStatusInfo.encourageRecords[index].addScore);
					if (index != encourageStatusInfo.encourageRecords.length - 1 && index != 2) {
						pointToast = pointToast + "\n";
					}
				}
				if (encourageStatusInfo.encourageRecords.length > 3) {
					pointToast = pointToast + "...";
				}
			}
			
			return pointToast;
		}

		private void showReward(
				OLUserEncourageStatusInfo encourageStatusInfo) {
			// Rewards are shown only while the app is in the foreground with language 0, and never
			// for the rearview type.
			if (SDKVehicleMgr.isAppOnForeground() && SDKVehicleMgr.getLang() == 0 ) {
				String strBase = buildRewardBase(encourageStatusInfo);
				String strDetail = buildRewardDetail(encourageStatusInfo);
				if(StaticUtil.APP_TYPE!=StaticUtil.APP_TYPE_REARVIEW)
				{
				showRewardToast(strBase, strDetail);
				}
			}
		}
	};

	private void showRewardToast(String strBase, String strDetail) {
		// The detail is null whenever there are no records, so a level-up alone produces no toast.
		if(strBase == null || strDetail == null) {
			return;
		}
		
		StaticUtil.showToast(this, strBase + "\n" + strDetail, Toast.LENGTH_LONG);
	}

}
