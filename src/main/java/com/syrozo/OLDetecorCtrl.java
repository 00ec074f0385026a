/*
 * Runs one process-wide detector controller. SDK code creates it through Create, and Init then
 * prepares the working folder, builds a DCDetectorCtrl from stored settings and tells registered
 * environment listeners it is ready. Location fixes go to the detector, icon and action events fan
 * out to ShowIconListenter listeners, and spoken prompts go back out through SDKDetector. The
 * inner Setting class keeps every option in the private SharedPreferences file Detector_setting
 * and reads it through mCtx, so settings calls work only between Init and OnUninited. Uninit
 * reverses this and clears the listeners and the bitmap cache.
 */
package com.syrozo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.location.Location;

import com.syrozo.DetectorFrame.DCDetectorCtrl;
import com.syrozo.DetectorFrame.DCInitParam;
import com.syrozo.DetectorFrame.Listener.IEnvListener;
import com.syrozo.DetectorFrame.Listener.ShowIconListenter;
import com.syrozo.DetectorFrame.StaticConst;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OLDetecorCtrl {
	public int mLanguage = 0;
	public String mWorkFolder = "";
	public String mPackName = "";
	public Context mCtx = null;
	private Setting mSetting = new Setting();
	/**
	 * Notified in registration order by OnInited and OnUninited. The list is emptied after the
	 * uninit notice, so a listener must register again before the next Init.
	 */
	private List<IEnvListener> mEnvListeners = new ArrayList<>();	// 监听

	private List<ShowIconListenter> mShowIconListeners = new ArrayList<>();	// 监听

	public DCDetectorCtrl mDetectorCtrl = null;
	private Map<String, Bitmap> mMapBmps = new HashMap<>();
	/**
	 * Set true at the end of OnInited and false at the start of OnUninited.
	 */
	private boolean mInited = false;
	/**
	 * Reset to false by Init and set true as the last step of Uninit.
	 */
	public boolean mExiting = false;

	/**
	 * The one shared instance handed out by Create and GetCtrl. Release only drops this reference;
	 * it does not uninitialize the detector.
	 */
	static private OLDetecorCtrl msServceCtrl = null;
	/**
	 * Settings version written to enable_version at the end of Init. A stored value other than 2
	 * (0 on a fresh install) makes Init copy the data files again and switch every SGA kind back
	 * on.
	 */
	private final static int VERSION = 2;
	/**
	 * Builds the instance on the first call only. Later calls return the existing one and ignore
	 * their arguments, so folder, package and language keep their first values until Release.
	 */
	static public OLDetecorCtrl Create(String workFolder, String PackName, int language) {
		if (null==msServceCtrl) {
			msServceCtrl = new OLDetecorCtrl(workFolder, PackName, language);
		}
		return msServceCtrl;
	}
	/**
	 * Returns null when Create has not run or Release has been called.
	 */
	static public OLDetecorCtrl GetCtrl() {
		if(null!=msServceCtrl) {
			return msServceCtrl;
		}
		return null;
	}
	static public void Release() {
		msServceCtrl = null;
	}
	private OLDetecorCtrl(String workFolder, String PackName, int language){
		mWorkFolder = workFolder;
		mPackName = PackName;
		mLanguage = language;
	}

	// 注册环境变化通知
	public void AddEnvListener(IEnvListener l) {
		// Adding the same listener again has no effect, so it is notified once.
		if (!mEnvListeners.contains(l)) {
			mEnvListeners.add(l);
		}
	}
	public void RemoveEnvListener(IEnvListener l) {
		mEnvListeners.remove(l);
	}
	/**
	 * Order matters. mCtx must be set before InitWorker and OnInited, because Setting reads
	 * preferences through it. The version is stored only after both have compared the old stored
	 * value with VERSION, so one upgrade both recopies the files and resets the kind mask. Returns
	 * true in every case, even when copying fails.
	 */
	public boolean Init(Context ctx){
		mExiting = false;
		PackageUtils.init(ctx);
		mCtx = ctx;
		InitWorker worker = new InitWorker();
		worker.Run();
		OnInited();
		mSetting.setEnableVersion(VERSION);
		return true;
	}

	/**
	 * Copies the detector's config, language and data files from the APK assets into the work path
	 * when IsCopyDataFile says so.
	 */
	class InitWorker{
		void Run(){
			if(IsCopyDataFile()){
				AssetManager am = mCtx.getResources().getAssets();
				File work = new File(StaticUtil.GetWorkPath(mCtx));
				try {
					// mkdir creates only the last folder level, so the parent of the work path
					// must already exist.
					if(!work.exists())
						work.mkdir();
					// Any exception stops the remaining copies and is swallowed, so Init goes on
					// with whatever files are present.
					StaticUtil.InstallPakFile(am, "dc_config.txt", "dc_config.txt", StaticUtil.GetWorkPath(mCtx));
					StaticUtil.InstallPakFile(am, "ag_lang_cn.txt", "ag_lang_cn.txt", StaticUtil.GetWorkPath(mCtx));
					StaticUtil.InstallPakFile(am, "ag.pg", "ag.pg", StaticUtil.GetWorkPath(mCtx));
				} catch (Exception e) {
				}
			}
		}
		/**
		 * Returns false, which skips the copy, only when the stored version equals VERSION and all
		 * three files already exist. A missing file or a changed version returns true, and an
		 * exception during the check also leaves the default true.
		 */
		private boolean IsCopyDataFile() {
			boolean ret = true;
			try {
				String filename = StaticUtil.GetWorkPath(mCtx)+"/dc_config.txt";
				File file = new File(filename);

				filename = StaticUtil.GetWorkPath(mCtx)+"/ag_lang_cn.txt";
				File file2 = new File(filename);

				filename = StaticUtil.GetWorkPath(mCtx)+"/ag.pg";
				File file3 = new File(filename);


				if(mSetting.getEnableVersion() == VERSION
						&& file.exists()
						&& file2.exists()
						&& file3.exists()
						){
					ret = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * Needs a prior Init, because mDetectorCtrl is used directly. During OnUninited the SDK
	 * listener calls Release, so GetCtrl already returns null while this instance is still
	 * clearing its bitmap cache.
	 */
	public boolean Uninit(){
		prepareUninit();
		OnUninited();
		clearBmpCache();
		mExiting = true;
		return true;
	}


	public void prepareUninit(){
		mDetectorCtrl.prepareUninit();
	}
	public void SetLocation(Location loc) {
		// Scales degrees by 100000 and truncates to int, so longitude 120.5 becomes 12050000. The
		// detector receives latitude first, then longitude, speed, bearing and altitude in whole
		// metres.
		int iGpsX = (int)(loc.getLongitude()*100000);
		int iGpsY = (int)(loc.getLatitude()*100000);
		try {
			// Goes through GetCtrl rather than this. Any exception, including a null controller or
			// detector, is printed and dropped.
			GetCtrl().mDetectorCtrl.SetGPSInfo(iGpsY, iGpsX, loc.getSpeed(), loc.getBearing(), (int)loc.getAltitude());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Needs mCtx from Init. workDir is the work path with a trailing slash, and needSG and
	 * sgKindMask come from the stored settings.
	 */
	public void OnInited(){
		DCInitParam param = new DCInitParam();
		param.configFileName = "dc_config.txt";
		param.workDir = StaticUtil.GetWorkPath(mCtx)+"/";
		param.needSG = GetCtrl().SettingIsEnableSGFunc();
		param.sgKindMask = GetCtrl().SettingIsEnableSGAEnableKind();
		mDetectorCtrl = new DCDetectorCtrl();
		mDetectorCtrl.Init(param);

		// True when the stored version differs from VERSION, as on a first run or after an
		// upgrade. In that case every kind is switched on and saved instead of read.
		boolean bSet = (mSetting.getEnableVersion()!= VERSION);
		int iKind = 1;
		// Visits one bit per kind, because iKind doubles each pass: with a count of 3 it visits 1,
		// 2 and 4. When bSet is true, SetSGAEnableKind already tells the detector about kinds that
		// were stored as off, and the call below repeats this for every kind.
		for(int i=0; i<StaticConst.DC_SGA_ENABLE_TRAFFIC_COUNT; i++) {
			boolean bEnable = bSet;
			if(bSet)
				mSetting.SetSGAEnableKind(iKind, true);
			else
				bEnable = mSetting.getSGAIsEnableByKind(iKind);

			mDetectorCtrl.EnableSGFuncByKind(iKind, bEnable);
			iKind=iKind*2;
		}
		// Listeners are called only after the detector and all kind flags are set up.
		mInited = true;
		for (int i=0, size=mEnvListeners.size(); i<size; i++) {
			IEnvListener l = mEnvListeners.get(i);
			l.onInited();
		}
	}

	/**
	 * mCtx is dropped before the listeners run, so a listener must not call Setting methods from
	 * onUninited.
	 */
	public void OnUninited(){
		mInited = false;
		mDetectorCtrl.Uninit();
		mCtx = null;
		for (int i=0, size=mEnvListeners.size(); i<size; i++) {
			IEnvListener l = mEnvListeners.get(i);
			l.onUninited();
		}
		mEnvListeners.clear();
	}
	/**
	 * Recycles every cached bitmap before emptying the map, then asks the VM to collect garbage.
	 */
	public void clearBmpCache(){
		Iterator<String> iterator = mMapBmps.keySet().iterator();
		while(iterator.hasNext())
		{
			String key = iterator.next();
			Bitmap bmp = mMapBmps.get(key);
			bmp.recycle();
		}
		mMapBmps.clear();
		System.gc();
	}

	/**
	 * The text is spoken only when SDKDetector's controller exists and is in its inited state;
	 * otherwise it is dropped.
	 */
	public void speak(String toSaySomething) {
		SDKDetector.speakVoice(toSaySomething);
	}



	/**
	 * These pass straight through to Setting, so each one needs mCtx and therefore a completed
	 * Init.
	 */
	public void SettingSetEnableSGFunc(boolean iEnable) { mSetting.SetEnableSGFunc(iEnable); }

	public boolean SettingIsEnableSGFunc() { return mSetting.IsEnableSGFunc(); }
	public void SettingSetEnableSGAEnableKind(int iKind, boolean iEnable) { mSetting.SetSGAEnableKind(iKind, iEnable); }
	public boolean SettingIsEnableSGAEnableByKind(int iKindMask) { return mSetting.getSGAIsEnableByKind(iKindMask); }
	/**
	 * Returns the whole stored kind mask, not a single flag; OnInited passes it on as sgKindMask.
	 */
	public int SettingIsEnableSGAEnableKind() { return mSetting.getSGAEnableKind(); }
	public void SettingSetEnableSGAEnableElectronicDog(boolean iEnable) { mSetting.SetSGAEnableElectronicDog(iEnable); }
	public boolean SettingIsEnableSGAEnableElectronicDog() { return mSetting.getSGAIsEnableElectronicDog(); }
	/**
	 * RoadSoftEarly is stored as the RoadCondition kind.
	 */
	public void SettingSetEnableSGAEnableRoadSoftEarly(boolean iEnable) { mSetting.SetSGAEnableRoadCondition(iEnable); }
	public boolean SettingIsEnableSGAEnableRoadSoftEarly() { return mSetting.getSGAIsEnableRoadCondition(); }

	public void showIcon() {
		for (int i=0, size=mShowIconListeners.size(); i<size; i++) {
			ShowIconListenter l = mShowIconListeners.get(i);
			l.showIcon();
		}
	}

	/**
	 * Forwards every argument unchanged to each ShowIconListenter in registration order.
	 */
	public void actionBegin(int nFNType, int nkmToSG, int nXSpeed, int nSGSpeed, int nEventID) {
		for (int i=0, size=mShowIconListeners.size(); i<size; i++) {
			ShowIconListenter l = mShowIconListeners.get(i);
			l.actionBegin(nFNType, nkmToSG, nXSpeed, nSGSpeed, nEventID);
		}
	}

	/**
	 * Listeners receive only nFNType. Event IDs 1 and 6 also trigger a spoken prompt through
	 * speak.
	 */
	public void actionEnd(int nFNType, int nEventID) {
		for (int i=0, size=mShowIconListeners.size(); i<size; i++) {
			ShowIconListenter l = mShowIconListeners.get(i);
			l.actionEnd(nFNType);
		}
		if(nEventID==1||nEventID==6){
			speak("通过限速摄像头");
		}
	}

	public void gpDataUpdated(){
		for (int i=0, size=mShowIconListeners.size(); i<size; i++) {
			ShowIconListenter l = mShowIconListeners.get(i);
			l.gpDataUpdate();
		}
	}

	/**
	 * A listener that is already registered is not added a second time.
	 */
	public void addShowIconListener(ShowIconListenter l){
		if (!mShowIconListeners.contains(l)) {
			mShowIconListeners.add(l);
		}
	}

	public void removeShowIconListener(ShowIconListenter l){
		mShowIconListeners.remove(l);
	}
	/**
	 * Every accessor opens Detector_setting through mCtx. The kind mask is stored under
	 * sGAEnableKind, the version under enable_version and the master switch under is_EnableSGFunc.
	 */
	class Setting{
		/**
		 * Follows the same pattern as SetSGAEnableKind with the kind fixed to ElectronicDog: the
		 * detector is told, and the mask rewritten, only when the stored flag actually changes.
		 */
		public void SetSGAEnableElectronicDog(boolean iEnable) {
			SharedPreferences settins = mCtx.getSharedPreferences("Detector_setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=settins.edit();
			int iVal = getSGAEnableKind();
			boolean bSetted = false;
			if (iEnable) {
				if (!(StaticConst.isSGAEnable(iVal, StaticConst.DC_SGA_ENABLE_ElectronicDog))) {
					bSetted = true;
					mDetectorCtrl.EnableSGFuncByKind(StaticConst.DC_SGA_ENABLE_ElectronicDog, iEnable);
					iVal = StaticConst.SetSGAEnableTrue(iVal, StaticConst.DC_SGA_ENABLE_ElectronicDog);
				}
			}
			else {
				if (StaticConst.isSGAEnable(iVal, StaticConst.DC_SGA_ENABLE_ElectronicDog)) {
					bSetted = true;
					mDetectorCtrl.EnableSGFuncByKind(StaticConst.DC_SGA_ENABLE_ElectronicDog, iEnable);
					iVal = StaticConst.SetSGAEnableFalse(iVal, StaticConst.DC_SGA_ENABLE_ElectronicDog);
				}
			}
			if (bSetted) {
				editor.putInt("sGAEnableKind", iVal);
			}
			editor.commit();
		}
		public boolean getSGAIsEnableElectronicDog() {
			int iVal = getSGAEnableKind();
			boolean bEnable = StaticConst.isSGAEnable(iVal, StaticConst.DC_SGA_ENABLE_ElectronicDog);
			return bEnable;
		}
		/**
		 * Follows the same change-only pattern for the RoadCondition kind.
		 */
		public void SetSGAEnableRoadCondition(boolean iEnable) {
			SharedPreferences settins = mCtx.getSharedPreferences("Detector_setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=settins.edit();
			int iVal = getSGAEnableKind();
			boolean bSetted = false;
			if (iEnable) {
				if (!(StaticConst.isSGAEnable(iVal, StaticConst.DC_SGA_ENABLE_RoadCondition))) {
					bSetted = true;
					mDetectorCtrl.EnableSGFuncByKind(StaticConst.DC_SGA_ENABLE_RoadCondition, iEnable);
					iVal = StaticConst.SetSGAEnableTrue(iVal, StaticConst.DC_SGA_ENABLE_RoadCondition);
				}
			}
			else {
				if (StaticConst.isSGAEnable(iVal, StaticConst.DC_SGA_ENABLE_RoadCondition)) {
					bSetted = true;
					mDetectorCtrl.EnableSGFuncByKind(StaticConst.DC_SGA_ENABLE_RoadCondition, iEnable);
					iVal = StaticConst.SetSGAEnableFalse(iVal, StaticConst.DC_SGA_ENABLE_RoadCondition);
				}
			}
			if (bSetted) {
				editor.putInt("sGAEnableKind", iVal);
			}
			editor.commit();
		}
		public boolean getSGAIsEnableRoadCondition() {

			int iVal = getSGAEnableKind();
			boolean bEnable = StaticConst.isSGAEnable(iVal, StaticConst.DC_SGA_ENABLE_RoadCondition);
			return bEnable;
		}

		public void setEnableVersion(int nVersion) {
			SharedPreferences settins = mCtx.getSharedPreferences("Detector_setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=settins.edit();
			editor.putInt("enable_version", nVersion);

			editor.commit();
		}
		/**
		 * Returns 0 when nothing was saved; 0 differs from VERSION, so it counts as a fresh
		 * install.
		 */
		public int getEnableVersion() {
			SharedPreferences settins = mCtx.getSharedPreferences("Detector_setting", Context.MODE_PRIVATE);
			return settins.getInt("enable_version",0);
		}

		public void SetEnableSGFunc(boolean iEnable) {
			SharedPreferences settins = mCtx.getSharedPreferences("Detector_setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=settins.edit();

			editor.putBoolean("is_EnableSGFunc", iEnable);

			editor.commit();
		}

		public boolean IsEnableSGFunc() {
			SharedPreferences settins = mCtx.getSharedPreferences("Detector_setting", Context.MODE_PRIVATE);
			// The master switch reads as on until SetEnableSGFunc stores a value.
			return settins.getBoolean("is_EnableSGFunc",true);
		}


		/**
		 * Only when the kind's stored state differs from iEnable does this tell the detector and
		 * write the updated mask, and mDetectorCtrl must exist in that case. A call that matches
		 * the stored state writes nothing.
		 */
		public void SetSGAEnableKind(int iKind, boolean iEnable) {
			SharedPreferences settins = mCtx.getSharedPreferences("Detector_setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=settins.edit();
			int iVal = getSGAEnableKind();
			boolean bSetted = false;
			if (iEnable) {
				if (!(StaticConst.isSGAEnable(iVal, iKind))) {
					bSetted = true;
					mDetectorCtrl.EnableSGFuncByKind(iKind, iEnable);
					iVal = StaticConst.SetSGAEnableTrue(iVal, iKind);
				}
			}
			else {
				if (StaticConst.isSGAEnable(iVal, iKind)) {
					bSetted = true;
					mDetectorCtrl.EnableSGFuncByKind(iKind, iEnable);
					iVal = StaticConst.SetSGAEnableFalse(iVal, iKind);
				}
			}
			if (bSetted) {
				editor.putInt("sGAEnableKind", iVal);
			}
			editor.commit();
		}
		public boolean getSGAIsEnableByKind(int iKind) {
			int iKindVal = getSGAEnableKind();
			return StaticConst.isSGAEnable(iKindVal, iKind);
		}
		public int getSGAEnableKind() {
			int iKind;
			SharedPreferences settins = mCtx.getSharedPreferences("Detector_setting", Context.MODE_PRIVATE);
			// Falls back to StaticConst.DEFAULT_SGAKIND when no mask has been saved.
			iKind = settins.getInt("sGAEnableKind",StaticConst.DEFAULT_SGAKIND);
			return iKind;
		}
	}
}
