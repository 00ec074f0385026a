/*
 * An Android bound service that tracks battery charging state and percentage from battery-changed
 * broadcasts, and polls whether the app's own process is in the foreground. onCreate registers the
 * receiver, reads the sticky battery intent for starting values, and starts a background thread
 * that wakes every second. Once a listener is set through the binder, that thread reports on its
 * first pass and then whenever more than ten seconds have passed since the last report. The
 * receiver and the polling thread share the volatile battery fields, and onDestroy stops both.
 */
package com.syrozo.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

//This service is meant to get system broadcasted info and send them to anyone
//who is interested
public class ServiceSystemListner extends Service {

	private MyBinder mMyBinder = new MyBinder();
	private IListener mListner;
	/**
	 * Set by onDestroy and checked by the polling loop on each pass, so the thread ends within
	 * about a second.
	 */
	private volatile boolean mQuit = false;
	
	private ActivityManager mActivityManager;
	private String mPackageName;

	/**
	 * Written by the receiver and read by the polling thread; volatile makes each new value
	 * visible across the two threads.
	 */
	private volatile boolean mIsCharging = false;
	private volatile int mBatteryPct = 100;
	
	private Intent mBatteryStatus;
	private IntentFilter mBattaryIFilter;
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            	int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            	if(status == BatteryManager.BATTERY_STATUS_CHARGING 
               	 || status == BatteryManager.BATTERY_STATUS_FULL) {
                	mIsCharging = true;
                }else {
                	mIsCharging = false;
                }

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // For example, level 45 and scale 50 give 0.9 and then 90; the float casts keep
                // integer division from giving 0.
                mBatteryPct = (int)(((float)level / (float)scale) * 100f);
            }
        }
    };
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mMyBinder;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		
		//init with initial battery stats
		mBattaryIFilter = new IntentFilter();
		mBattaryIFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// registerReceiver returns the current sticky battery intent, which supplies values before
		// any broadcast arrives.
		mBatteryStatus = registerReceiver(mIntentReceiver, mBattaryIFilter);
		
		int status = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		// Unlike the receiver, this counts every status other than not charging or discharging as
		// charging, including unknown.
		mIsCharging = status != BatteryManager.BATTERY_STATUS_NOT_CHARGING &&
		                            status != BatteryManager.BATTERY_STATUS_DISCHARGING;

		int level = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		mBatteryPct = (int)(((float)level / (float)scale) * 100f);
		
		mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		mPackageName = this.getPackageName();
		
		new Thread() {
			public void run() {
				super.run();
				Looper.prepare();		
				
				boolean isFirst = true;
				long startTime = SystemClock.uptimeMillis();
				// Starting true means the first pass calls appIsOnForeground only if the app is
				// not in the foreground.
				boolean isOnForeground = true;
				while(!mQuit) {
					try {
						Thread.sleep(1000);
						
						// isFirst stays true while no listener is set, so the first report comes
						// about a second after one is set.
						if (mListner == null)
							continue;
						
						if (isFirst || SystemClock.uptimeMillis() - startTime > 10000 ) {
							if (isOnForeground != isAppOnForeground()) {
								isOnForeground = isAppOnForeground();
								// Listener callbacks run on this polling thread, not on the main
								// thread.
								mListner.appIsOnForeground(isOnForeground);
							}
							// Battery state is sent on every report, even when it has not changed.
							mListner.batteryStatusUpdate(mIsCharging, mBatteryPct);
							isFirst = false;
							startTime = SystemClock.uptimeMillis();
						}
						
					}catch(Exception ex) {
						// Any exception, including an interrupt during sleep, is printed and the
						// loop keeps going.
						ex.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		mQuit = true;

		if (mIntentReceiver != null) {
			unregisterReceiver(mIntentReceiver);
			// Clearing the field stops a second onDestroy call from unregistering the receiver
			// again.
			mIntentReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// If the system kills the service after it was started, it is not recreated.
		return Service.START_NOT_STICKY;
	}

	public class MyBinder extends Binder {
		public void setListner(IListener listner) {
			mListner = listner;
		}
		public boolean isAppOnForeground() { return ServiceSystemListner.this.isAppOnForeground();}
	}

	public interface IListener {
		public void appIsOnForeground(boolean onForeground);
		public void batteryStatusUpdate(boolean isCharging, int batteryPct);
	}

	private boolean isAppOnForeground() {
		if(mActivityManager == null) 
			return false;
		
		List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager
				.getRunningAppProcesses();

		if (appProcesses == null)
			return false;

		for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only a process whose name is exactly the package name counts, so other processes of
			// the app are ignored.
			if (appProcess.processName.equals(mPackageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

				return true;
			}
		}

		return false;
	}
}
