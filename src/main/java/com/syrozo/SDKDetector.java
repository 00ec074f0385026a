/*
 * Puts a static facade over one lazily created SDKControll that starts and stops the OLDetecorCtrl
 * singleton and tracks its state. init moves the controller from idle to initing, registers it as
 * an environment listener and calls OLDetecorCtrl.Init. Init's OnInited calls back onInited, which
 * sets the inited state before init returns. uninit runs only in the inited state and ends in
 * onUninited, which returns to idle, notifies the app's listener and releases the singleton. The
 * getters return empty, zero or null before the first init, then return the last init parameters,
 * which survive uninit.
 */
package com.syrozo;

import android.content.Context;

import com.telsano.audio.SpeakController;
import com.syrozo.DetectorFrame.Listener.IEnvListener;

import java.util.ArrayList;
import java.util.List;

public class SDKDetector {
	private static int STATUS_IDLE = 0;
	private static int STATUS_INITING = 1;
	private static int STATUS_INITED = 2;
	private static int STATUS_UNINITING = 3;
	private static String LOG_FILTER = "SDKDetector";
	
	/**
	 * Created on the first init and never reset, so later init calls reuse it and need it back in
	 * the idle state.
	 */
	static SDKControll msSdkMgr = null;
	
	/**
	 * Returns false when the controller is not idle. param is the nested DCInitParam of this
	 * class.
	 */
	public static boolean init(DCInitParam param) {
		if (null==msSdkMgr) {
			msSdkMgr = new SDKControll();
		}
		return msSdkMgr.init(param);
	}
	public static boolean uninit() {
		if (null==msSdkMgr) {
			return false;
		}
		return msSdkMgr.uninit();
	}
	/**
	 * Counts as idle before the first init.
	 */
	public static boolean isIdle() {
		if (null==msSdkMgr) {
			return true;
		}
		return (msSdkMgr.mStatus==STATUS_IDLE);
	}
	public static boolean isInited() {
		if (null==msSdkMgr) {
			return false;
		}
		return (msSdkMgr.mStatus==STATUS_INITED);
	}
	public static boolean isUniniting() {
		if (null==msSdkMgr) {
			return false;
		}
		return (msSdkMgr.mStatus==STATUS_UNINITING);
	}
	public static String getAppPackageName() {
		if (null==msSdkMgr) {
			return "";
		}
		return msSdkMgr.mInitParam.appPackageName;
	}
	public static String getBackRunTishiContent() {
		if (null==msSdkMgr) {
			return "";
		}
		return msSdkMgr.mInitParam.backRunTishi;
	}
	public static int getLang() {
		if (null==msSdkMgr) {
			return 0;
		}
		return msSdkMgr.mInitParam.language;
	}
	public static Class<?> getNotifyClass() {
		if (null==msSdkMgr) {
			return null;
		}
		return msSdkMgr.mInitParam.notifyClass;
	}
	public static Context getAppContext() {
		if (null==msSdkMgr) {
			return null;
		}
		return msSdkMgr.mInitParam.application;
	}
	public static int getAppNotificationIconId() {
		if (null==msSdkMgr) {
			return 0;
		}
		return msSdkMgr.mInitParam.notificationIconId;
	}
	/**
	 * Drops the text unless init has completed.
	 */
	public static void speakVoice(String txt) {
		if (null!=msSdkMgr) {
			msSdkMgr.speakVoice(txt);
		}
	}
	static class SDKControll implements IEnvListener {
		int mStatus = STATUS_IDLE;
		DCInitParam mInitParam;
		/**
		 * Holds the application listeners from the init params; null and duplicate entries are
		 * skipped.
		 */
		List<IEnvListener> mListeners = new ArrayList<IEnvListener>();;
		SDKControll() {
		}
		void AddListener(IEnvListener l) {
			if (!mListeners.contains(l)&&null!=l) {
				mListeners.add(l);
			}
		}
		void RemoveListener(IEnvListener l) {
			mListeners.remove(l);
		}
		/**
		 * Rejects any call unless idle, so a second init while running or tearing down returns
		 * false. AddListener runs before ctrl.Init so the app's listener is registered in time to
		 * hear the inited callback.
		 */
		boolean init(DCInitParam param) {
			if (mStatus != STATUS_IDLE) {
				return false;
			}
			mStatus = STATUS_INITING;
			
			mInitParam = param;
			OLDetecorCtrl ctrl = OLDetecorCtrl.Create(mInitParam.folderName, mInitParam.appPackageName, mInitParam.language);
			AddListener(mInitParam.listener);
			ctrl.AddEnvListener(this);
			ctrl.Init(mInitParam.application);
			return true;
		}
		/**
		 * Returns false unless inited. Otherwise it returns the result of Uninit, by which time
		 * onUninited has already set the status back to idle.
		 */
		boolean uninit() {
			if (mStatus != STATUS_INITED) {
				return false;
			}
			mStatus = STATUS_UNINITING;
			return OLDetecorCtrl.GetCtrl().Uninit();
		}
		@Override
		public void onInited() {
			mStatus = STATUS_INITED;
			notifyInited();
		}
		/**
		 * Runs inside OLDetecorCtrl.OnUninited. After Release, GetCtrl returns null and the next
		 * init creates a new OLDetecorCtrl.
		 */
		@Override
		public void onUninited() {
			mStatus = STATUS_IDLE;
			notifyUninited();
			OLDetecorCtrl.GetCtrl().RemoveEnvListener(this);
			OLDetecorCtrl.Release();
		}
		void speakVoice(String txt) {
			if (mStatus==STATUS_INITED) {
				// Hands the text to the SpeakController from the init params, with the fixed value
				// 11 as the first argument.
				mInitParam.speakCtrl.speak(11, txt);
			}
		}
		private void notifyInited() {
			for (int i=0, size=mListeners.size(); i<size; i++) {
				IEnvListener l = mListeners.get(i);
				l.onInited();
			}
		}
		private void notifyUninited() {
			for (int i=0, size=mListeners.size(); i<size; i++) {
				IEnvListener l = mListeners.get(i);
				l.onUninited();
			}
		}
	}
	public static class DCInitParam{
		public Context application;
		public int urlType;
		public String folderName;
		public String backRunTishi;
		public String appPackageName;
		public int notificationIconId;
		public Class<?> notifyClass;
		public IEnvListener listener;	// 运行环境变化监听
		public SpeakController speakCtrl;

		public int language;
	}
}
