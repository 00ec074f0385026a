/*
 * Exposes a static facade over one lazily created SDKControll, which owns the lifecycle of the OBD
 * logic manager (OLMgrCtrl) and two Android services, ServiceObd and ServiceSystemListner. init
 * stores the parameters, starts the manager and starts and binds both services. The status then
 * stays INITING until the manager calls onInited back, which sets INITED and notifies the
 * registered listeners. uninit moves to UNINITING and stops the services; only the manager's
 * onUninited callback restores the base URL and returns the status to IDLE, so a new init must
 * wait for it.
 */
package com.syrozo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.telsano.api.ApiClient;
import com.telsano.audio.SpeakController;
import com.syrozo.obd_logic_frame.IEnvListener;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.service.ServiceObd;
import com.syrozo.service.ServiceSystemListner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SDKVehicleMgr{
	private static String LOG_FILTER = "SDKVehicleMgr";
	public static boolean mIsOnlyMOBDDevice = false;
	public static int STATUS_IDLE = 0;
	public static int STATUS_INITING = 1;
	public static int STATUS_INITED = 2;
	public static int STATUS_UNINITING = 3;

	/**
	 * Settings given once to init and kept by the controller; the static getters read them back,
	 * and application is the context used to start, bind and stop both services.
	 */
	public static class OBDInitParam
	{
		public String folderName;
		public String appPackageName;
		public Context application;
		public Class<?> notifyClass;
		public SpeakController speakCtrl;
		public String backRunTishi;
		public int language;
		public int notificationIconId;
		public IEnvListener listener;
		public int ServerLoacl;
	}
	
	/**
	 * Single shared controller, created by the first preInit or init and never cleared here, so
	 * its status and listeners carry over across init/uninit cycles.
	 */
	static SDKControll msSdkMgr = null;

	/**
	 * Creating the controller early also runs OLMgrCtrl.Create() in its constructor, before any
	 * init parameters exist.
	 */
	public static void preInit()
	{
		if (msSdkMgr == null)
		{
			msSdkMgr = new SDKControll();
		}

	}

	/**
	 * Returns false without changing anything unless the controller is IDLE, e.g. a second init
	 * while the first is still waiting for onInited.
	 */
	public static boolean init(OBDInitParam initPatam)
	{

		if (msSdkMgr == null)
		{
			msSdkMgr = new SDKControll();
		}

		return msSdkMgr.init(initPatam);
	}

	/**
	 * Returns true when nothing was ever created; otherwise only an INITED controller starts
	 * teardown, which finishes later in onUninited.
	 */
	public static boolean uninit()
	{
		if (msSdkMgr == null)
		{
			return true;
		}
		else
		{
			return msSdkMgr.uninit();
		}
		
	}

	/**
	 * A missing controller counts as idle, so this is true before preInit or init.
	 */
	public static boolean isIdle()
	{
		if (msSdkMgr == null)
		{
			return true;
		}

		return (msSdkMgr.mStatus == STATUS_IDLE);
	}

	public static boolean isInited()
	{
		if (msSdkMgr == null)
		{
			return false;
		}

		return (msSdkMgr.mStatus == STATUS_INITED);
	}

	public static boolean isIniting()
	{
		if (msSdkMgr == null)
		{
			return false;
		}

		return (msSdkMgr.mStatus == STATUS_INITING);
	}

	public static boolean isUniniting()
	{
		if (msSdkMgr == null)
		{
			return false;
		}

		return (msSdkMgr.mStatus == STATUS_UNINITING);
	}

	/**
	 * These getters read the parameters stored by init, falling back to a fixed default only when
	 * no controller exists.
	 */
	public static String getAppPackageName()
	{
		if (msSdkMgr == null)
		{
			return "";
		}

		return msSdkMgr.mInitParam.appPackageName;
	}
	
	public static String getBackRunTishiContent()
	{
		if (msSdkMgr == null)
		{
			return "";
		}

		return msSdkMgr.mInitParam.backRunTishi;
	}
	
	public static int getLang()
	{
		if (msSdkMgr == null)
		{
			return StaticUtil.OLI_LANG_CN;
		}

		return msSdkMgr.mInitParam.language;
	}
	
	public static Class<?> getNotifyClass()
	{
		if (msSdkMgr == null)
		{
			return null;
		}

		return msSdkMgr.mInitParam.notifyClass;
	}
	
	public static Context getAppContext()
	{
		if (msSdkMgr == null)
		{
			return null;
		}

		return msSdkMgr.mInitParam.application;
	}
	public static int getAppNotificationIconId()
	{
		if (msSdkMgr == null)
		{
			return 0;
		}

		return msSdkMgr.mInitParam.notificationIconId;
	}
	public static void speakVoice(int type,String content)
	{
		if (msSdkMgr != null)
		{
			msSdkMgr.speakVoice(type,content);
		}
	}

	public static void speakBackgroundRun()
	{
		if (msSdkMgr != null)
		{
			msSdkMgr.speakBackgroundRun();
		}
	}
	
	/**
	 * Calls the system-listener binder directly; if that throws, for instance while the binder is
	 * still null before the service connects, the method reports true.
	 */
	public static boolean isAppOnForeground()
	{
		if (msSdkMgr == null)
		{
			return false;
		}
		
		try
		{
			return msSdkMgr.mSysServiceConnection.mBinder.isAppOnForeground();
		}
		catch(Exception ex)
		{
			
		}

		return true;
	}
	
	public static void AddListener(IEnvListener listener)
	{
		if (msSdkMgr != null)
		{
			msSdkMgr.AddListener(listener);
		}
	}

	public static void RemoveListener(IEnvListener listener)
	{
		if (msSdkMgr != null)
		{
			msSdkMgr.RemoveListener(listener);
		}
	}
	
	/**
	 * Receives lifecycle callbacks from OLMgrCtrl as an IEnvListener and foreground changes from
	 * the system-listener service, and forwards the lifecycle events to mListeners.
	 */
	static class SDKControll implements IEnvListener,ServiceSystemListner.IListener
	{
		int mStatus = STATUS_IDLE;
		OBDInitParam mInitParam;	
		ServiceConnectionObd mOBDServiceConection = new ServiceConnectionObd();
		ServiceConnectionSys mSysServiceConnection = new ServiceConnectionSys();
		/**
		 * Kept free of null and duplicate entries by AddListener and notified in insertion order.
		 */
		List<IEnvListener> mListeners = new ArrayList<IEnvListener>();
		String mDefaultBaseUrl;
		
		SDKControll()
		{
			OLMgrCtrl.Create();
		}

		void AddListener(IEnvListener listener)
		{
			if (!mListeners.contains(listener) && listener != null)
			{
				mListeners.add(listener);
			}
		}

		void RemoveListener(IEnvListener listener)
		{
			mListeners.remove(listener);
		}
		
		boolean init(OBDInitParam initParam)
		{
			if (mStatus != STATUS_IDLE)
			{
				return false;
			}
			
			mInitParam = initParam;
			boolean isInited = false;
			// Saved before a possible override so onUninited can put the shared base URL back.
			mDefaultBaseUrl = ApiClient.baseUrl;
			// ServerLoacl 2 replaces the shared API base URL and, further down, sets mIsPosEncry
			// to false; any other value keeps the URL and sets it to true.
			if(mInitParam.ServerLoacl==2){
				ApiClient.baseUrl="http://server.example/api";
			}
			// The caller's listener is added before the manager starts so it can receive onInited.
			AddListener(mInitParam.listener);
			// init returns true without waiting; the status stays INITING until the manager calls
			// onInited.
			mStatus = STATUS_INITING;
			com.syrozo.obd_logic_frame.StaticUtil.Language_Type = mInitParam.language;
			OLMgrCtrl.Create(mInitParam.folderName,mInitParam.appPackageName, mInitParam.language,mInitParam.ServerLoacl);
			OLMgrCtrl mgr = OLMgrCtrl.GetCtrl();
			// Registering before Init lets the manager's onInited and onUninited callbacks drive
			// mStatus.
			mgr.AddEnvListener(this);
			mgr.Init(mInitParam.application);
			beginServiceObd();
			beginServiceSysListen();
			isInited = true;	
			if(mInitParam.ServerLoacl==2){
				mgr.mIsPosEncry=false;
			}else{
				mgr.mIsPosEncry=true;
			}
			return isInited;
		}
	
		/**
		 * Stops both services first, then asks the manager to uninit; the status returns to IDLE
		 * only in onUninited.
		 */
		boolean uninit()
		{
			if (mStatus != STATUS_INITED)
			{
				return false;
			}
			
			mStatus = STATUS_UNINITING;
			boolean isUninited = false;
			endServiceObd();
			endServiceSysListen();
			OLMgrCtrl.GetCtrl().Uninit();
			isUninited = true;	
			
			return isUninited;
		}

		void speakVoice(int type,String content)
		{
			if (mStatus != STATUS_INITED)
			{
				return;
			}

			mInitParam.speakCtrl.speak(type,content);
		}
		
		void speakBackgroundRun()
		{
			// Skipped unless INITED or while the shared isDialogOpen flag is set; the stored
			// backRunTishi text is spoken with a fixed type.
			if (mStatus != STATUS_INITED || com.syrozo.obd_logic_frame.StaticUtil.isDialogOpen)
			{
				return;
			}
			
			mInitParam.speakCtrl.speak(10, mInitParam.backRunTishi);
		}
		
		/**
		 * Returns false while the system-listener binder is not connected.
		 */
		boolean isAppOnForeground()
		{
			if (mSysServiceConnection.mBinder != null)
			{
				return mSysServiceConnection.mBinder.isAppOnForeground();
			}
			
			return false;
		}
		
		@Override
		public void onInited()
		{
			// The status becomes INITED before the marker file is written and listeners are told,
			// so they already see isInited() as true; a failure to create the file is only
			// printed.
			mStatus = STATUS_INITED;
			
			//use for disenable music scan
			File file = new File(com.syrozo.obd_logic_frame.StaticUtil.GetWorkPath(getAppContext()), ".nomedia");
	        if (!file.exists())
	        {
	            try
	            {
	            	file.createNewFile();
	            }
	            catch (IOException e)
	            {
	                e.printStackTrace();
	            }
	        }
        
			notifyInited();
		}

		@Override
		public void onUninited()
		{
			Log.i(LOG_FILTER, "Obd onUninited");
			// Unregisters and releases the manager, restores the base URL saved in init, then
			// returns to IDLE so init can run again.
			OLMgrCtrl mgr = OLMgrCtrl.GetCtrl();
			mgr.RemoveEnvListener(this);
			OLMgrCtrl.Release();
			ApiClient.baseUrl = mDefaultBaseUrl;
			mStatus = STATUS_IDLE;		
			
			notifyUninited();
		}

		@Override
		public void happenJniException()
		{
			notifyHappenJniException();
		}

		private class ServiceConnectionObd implements ServiceConnection{

			/**
			 * Set while bound to ServiceObd; appIsOnForeground forwards through it.
			 */
			ServiceObd.MyBinder mBinder; 
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mBinder = (ServiceObd.MyBinder)service;
			}
             
			public void onServiceDisconnected(ComponentName name)
			{
				if (mBinder != null)
				{
					mBinder = null;
				}
				
				//断开链接的时候，自动再启动链接
				if (mStatus == STATUS_INITED)
				{
					// Rebinds only while INITED, so a disconnect during init or teardown does not
					// restart the service.
					beginServiceObd();
				}
			}
		}
		
		private class ServiceConnectionSys implements ServiceConnection
		{

			ServiceSystemListner.MyBinder mBinder; 
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mBinder = (ServiceSystemListner.MyBinder)service;
				// Hands this controller to the service so it receives appIsOnForeground and
				// batteryStatusUpdate callbacks.
				mBinder.setListner(SDKControll.this);
			}
             
			public void onServiceDisconnected(ComponentName name)
			{
				if (mBinder != null)
				{
					mBinder.setListner(null);
				}
				
				mBinder = null;
				
				//断开链接的时候，自动再启动链接
				if (mStatus == STATUS_INITED)
				{
					beginServiceSysListen();
				}
			}
		}
		
        @Override
        public void appIsOnForeground(boolean isForeground)
        {
        	// The change is forwarded to ServiceObd only while its binder is connected; otherwise
        	// it is dropped.
        	if (mOBDServiceConection.mBinder != null)
			{
				mOBDServiceConection.mBinder.onForcegroundChanged(isForeground);
			}
        }

		@Override
        public void batteryStatusUpdate(boolean isCharging, int level)
        {
        }
		
		private void beginServiceObd()
		{
			Intent intent = new Intent(mInitParam.application, ServiceObd.class);
			intent.putExtra("ReqParamNotificationIconId", mInitParam.notificationIconId);
			// Starting and then binding keeps the service alive apart from the binding;
			// endServiceObd undoes both.
			mInitParam.application.startService(intent);
			mInitParam.application.bindService(intent, mOBDServiceConection,
			  Context.BIND_AUTO_CREATE);		
		}

		private void beginServiceSysListen()
		{
			Intent intent = new Intent(mInitParam.application, ServiceSystemListner.class);
			mInitParam.application.startService(intent);
			mInitParam.application.bindService(intent, mSysServiceConnection,
			  Context.BIND_AUTO_CREATE);		
		}
		
		private void endServiceObd()
		{
			Log.i(LOG_FILTER, "endServiceObd");
			mInitParam.application.unbindService(mOBDServiceConection);
			Intent intent = new Intent(mInitParam.application, ServiceObd.class);
			mInitParam.application.stopService(intent);
		}

		
		private void endServiceSysListen()
		{
			Log.i(LOG_FILTER, "endServiceSysListen");
			// After a deliberate unbind onServiceDisconnected is not called, so the listener and
			// binder are cleared by hand here.
			mInitParam.application.unbindService(mSysServiceConnection);
			if (mSysServiceConnection.mBinder != null)
			{
				mSysServiceConnection.mBinder.setListner(null);
			}
			mSysServiceConnection.mBinder = null;
			
			Intent intent = new Intent(mInitParam.application,
			  ServiceSystemListner.class);
			mInitParam.application.stopService(intent);
		}
		

		private void notifyInited()
		{
			// Iterates by index over the size read once at the start.
			int size = mListeners.size();
			for (int i=0;i<size;i++)
			{
				mListeners.get(i).onInited();
			}
		}
		
		private void notifyUninited()
		{
			int size = mListeners.size();
			for (int i=0;i<size;i++)
			{
				mListeners.get(i).onUninited();
			}
		}
		
		private void notifyHappenJniException()
		{
			int size = mListeners.size();
			for (int i=0;i<size;i++)
			{
				mListeners.get(i).happenJniException();
			}
		}
		
	}

}
