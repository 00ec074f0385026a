/*
 * Coordinates a native vehicle-logic layer, a set of sub-managers and persisted settings behind
 * one process-wide instance. Callers obtain the instance through Create or GetCtrl and then call
 * Init, which extracts the pack file, initialises the JNI layer and calls OBDLogic_Global_Init.
 * Result records reach procCallbackMsg as OLDelegateGlobalMsg objects; it maps each msgKind to a
 * handler. Kind 1 builds and initialises the managers and attempts a saved login; kind 2 tears
 * them down. The other kinds are fanned out to the registered listeners. The mPrepareUninit flag
 * is set by prepareUninit and checked at the top of most calls, so once shutdown starts they
 * return defaults instead of reaching the native layer.
 */
package com.syrozo.obd_logic_frame;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsano.api.ApiClient;
import com.telsano.app.AppContextHolder;
import com.syrozo.SDKVehicleMgr;
import com.syrozo.obd_logic_frame.jni.AdapterGlobal;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_crash.OLMgrCrash;
import com.syrozo.obd_logic_frame.mgr_diag.OLMgrDiag;
import com.syrozo.obd_logic_frame.mgr_dr.OLMgrDR;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_fuel.OLMgrFuel;
import com.syrozo.obd_logic_frame.mgr_location.OLMgrLocation;
import com.syrozo.obd_logic_frame.mgr_net.OLMgrNet;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_vi.OLMgrVI;
import com.syrozo.obd_logic_frame.mgr_vi.OLVISkinIdxInfo;
import com.syrozo.obd_logic_frame.mgr_warn.OLMgrWarn;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarningContent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IOLGobalDelegate itself so that its On* methods can act on each event, such as
 * updating tour status or location connectivity, before re-broadcasting the same call to every
 * registered IOLGobalDelegate in mListeners.
 */
public class OLMgrCtrl implements IOLGobalDelegate, IOLMgr {

    /**
     * Reports the kind of the last login call made through this class, not whether that login
     * succeeded: the login methods set mLoginType before the native call returns.
     */
    public static int getLoginType() {
        return mLoginType;
    }

    /**
     * Values of mLoginType. RegisterAccount and LoginAccount store 1, Login3rdAccount stores 2 and
     * LogoutAccount stores 0.
     */
    public static final int LOGIN_TYPE_NULL = 0;
    public static final int LOGIN_TYPE_TELSANO = 1;
    public static final int LOGIN_TYPE_3RD = 2;
    private static int mLoginType = LOGIN_TYPE_NULL;

    /**
     * Used as the log tag prefix in this class.
     */
    private static String LOG_FILTER = "OLMgrCtrl";

    /**
     * Lazily creates the singleton. This no-argument form is the only path whose constructor calls
     * JniCtrlLayer.Create(). A later call returns the existing instance unchanged.
     */
    public static OLMgrCtrl Create() {
        Log.d(LOG_FILTER + " Create:", "Init");
        if (msServceCtrl == null) {
            msServceCtrl = new OLMgrCtrl();
        }
        return msServceCtrl;
    }


    /**
     * On an existing instance this overwrites work folder, package name and language but keeps
     * mServerLocal. Init reads mLanguage when it starts the native layer, so a change made after
     * Init does not reach OBDLogic_Global_Init.
     */
    public static OLMgrCtrl Create(String mWorkFolder, String mPackName, int mLanguage) {
        Log.d(LOG_FILTER + " Create:", "Init");
        if (msServceCtrl == null) {
            msServceCtrl = new OLMgrCtrl(mWorkFolder, mPackName, mLanguage);
        } else {
            msServceCtrl.mWorkFolder = mWorkFolder;
            msServceCtrl.mPackName = mPackName;
            msServceCtrl.mLanguage = mLanguage;
        }
        return msServceCtrl;

    }

    /**
     * Same as the three-argument form, but it also replaces mServerLocal. Init pushes that value
     * to the native layer before global init, so it must be set before Init to take effect.
     */
    public static OLMgrCtrl Create(String mWorkFolder, String mPackName, int mLanguage, int mServerLocation) {
        Log.d(LOG_FILTER + " Create:", "Init");
        if (msServceCtrl == null) {
            msServceCtrl = new OLMgrCtrl(mWorkFolder, mPackName, mLanguage, mServerLocation);
        } else {
            msServceCtrl.mWorkFolder = mWorkFolder;
            msServceCtrl.mPackName = mPackName;
            msServceCtrl.mLanguage = mLanguage;
            msServceCtrl.mServerLocal = mServerLocation;
        }
        return msServceCtrl;

    }

    /**
     * Creates the JNI control layer up front. The argument constructors below skip this, and Init
     * calls JniCtrlLayer.Create() itself.
     */
    private OLMgrCtrl() {
        JniCtrlLayer.Create();
    }

    /**
     * Stores the start-up parameters only; the native layer is touched later, in Init.
     */
    private OLMgrCtrl(String mWorkFolder, String mPackName, int mLanguage) {
        this.mWorkFolder = mWorkFolder;
        this.mPackName = mPackName;
        this.mLanguage = mLanguage;
    }
    private OLMgrCtrl(String mWorkFolder, String mPackName, int mLanguage, int mServerLocation) {
        this.mWorkFolder = mWorkFolder;
        this.mPackName = mPackName;
        this.mLanguage = mLanguage;
        this.mServerLocal = mServerLocation;
    }

    /**
     * Set to 1 by OnTourBegined and OnTourResume. Reset to 0 by OnTourPause, OnTourFinished and by
     * a vehicle status update of 0 or 1.
     */
    private int mTourStatus = 0;

    public int getTourStatus() {
        return mTourStatus;
    }

    /**
     * Returns null before the first Create or after Release.
     */
    public static OLMgrCtrl GetCtrl() {
        return msServceCtrl;
    }

    /**
     * Drops the static reference only. It calls neither Uninit nor any manager, so callers shut
     * down first if the native layer must stop.
     */
    public static void Release() {
        msServceCtrl = null;
    }

    /**
     * Needs mJniAdapterGlobal, which is non-null only from Init until OnUninited or a failed Init.
     */
    public String GetExtendsInfo(){
        return mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogExtendsInfo();
    }

    /**
     * StaticUtil.APP_TYPE is read by several Setting getters to choose defaults; for the rearview
     * type the temperature and metering getters return 0. Setting the type before Init lets those
     * values reach OBDLogic_Global_Init.
     */
    public static void SetAppType(int type) {
        StaticUtil.APP_TYPE = type;
        AdapterGlobal.OBDLogic_Global_Init_AppKind(type);
    }

    /**
     * Static, so it can be called before Init; it goes straight to the JNI control layer.
     */
    public static void setCurrentNetTimeStamp(int holeTimeStamp) {
        JniCtrlLayer.Create().OBDLogic_JniCtrl_SetNetTimeStamp(holeTimeStamp);
    }

    /**
     * Returns false without doing anything when mCtx is already set, so a second Init before
     * OnUninited is a no-op. On success the managers are not yet built; they appear only when the
     * kind-1 message reaches OnInited.
     */
    @Override
    public boolean Init(Context ctx) {
        if (mCtx != null) {
            return false;
        }

        // Clears the shutdown flags left by an earlier Uninit so the same instance can be started
        // again.
        mExiting = false;
        mPrepareUninit = false;
        AppContextHolder.init(ctx);
        ApiClient.init(AppContextHolder.getContext());
        mCtx = ctx;
        // Cached so the many pass-through calls below avoid going through JniCtrlLayer each time.
        mJniAdapterGlobal = JniCtrlLayer.Create().mAdapterGlobal;

        // 解压安装包和版本文件
        (new InitWorker()).Run();

        // Runs after InitWorker so that the pack file and version file are in place before any
        // native initialisation.
        JniCtrlLayer.Create().OBDLogic_JniCtrl_Init();

        // The crash check runs only for builds that are neither debug nor beta.
        if(!StaticUtil.isDebugVersion(mCtx)&&!StaticUtil.isBetaVersion(mCtx)){
            JniCtrlLayer.Create().OBDLogic_JniCtrl_CheckCrash(StaticUtil.GetWorkCrashPath(mCtx));
        }


        // The server location is pushed before OBDLogic_Global_Init, which is when the native
        // layer starts using it.
        mJniAdapterGlobal.OBDLogic_Global_Init_APPServerLocal(mServerLocal);
        // Global init receives the work path, pack path, language, metering type and temperature
        // type. On failure mCtx and the adapter are cleared and the JNI layer released, which lets
        // a later Init pass the mCtx guard and retry.
        if(!mJniAdapterGlobal.OBDLogic_Global_Init(StaticUtil.GetWorkPath(ctx), StaticUtil.GetPackFilePath(ctx), mLanguage,SettingGetMeteringType(),SettingGetTemperatureType()))
        {
            mCtx = null;
            mJniAdapterGlobal = null;
            JniCtrlLayer.Release();
            return false;
        }

        // Reapplies the persisted forced-protocol choice; by default the flag is false and
        // protocol 0.
        boolean enable = mSetting.isEnableObdDeviceTheProtocol();
        int pro = mSetting.getEnabledObdDeviceTheProtocol();
        mJniAdapterGlobal.OBDLogic_Global_DeviceEnableForceObdProtocol(enable, pro);

        // Reapplies the persisted auto-sync flag, which defaults to true.
        enable = mSetting.isEnableAutoSyncDeviceFile();
        mJniAdapterGlobal.OBDLogic_Global_EnableAutoSyncDeviceFile(enable);

        return true;
    }

    /**
     * Starts shutdown but does not finish it: managers are uninitialised in OnUninited when the
     * kind-2 message arrives. mMgrBluetooth and mMgrLocation are used without null checks, so
     * OnInited must already have run. mExiting is set last; OnUserLogout reads it to keep the
     * saved credentials.
     */
    @Override
    public boolean Uninit() {
        GetCtrl().mMgrBluetooth.setForceExit(true);
        prepareUninit();
        mMgrLocation.setVehicleConnected(false);
        mJniAdapterGlobal.OBDLogic_Global_Uninit();

        clearBmpCache();

        mExiting = true;

        return true;
    }

    /**
     * True only between OnInited and OnUninited, not merely after Init returns.
     */
    public boolean isInited() {
        return mInited;
    }

    /**
     * All calls share one try block. If a manager throws, or is still null before OnInited, the
     * managers after it and the bitmap cache are skipped. The method still returns true.
     */
    @Override
    public boolean memoryWarning() {
        try {
            mMgrUser.memoryWarning();
            mMgrVI.memoryWarning();
            mMgrDiag.memoryWarning();
            mMgrWarn.memoryWarning();
            mMgrDR.memoryWarning();
            mMgrFuel.memoryWarning();
            mMgrLocation.memoryWarning();
            mMgrBluetooth.memoryWarning();
            mMgrNet.memoryWarning();
            mMgrPushMessage.memoryWarning();
            mMgrEnvWarnCtrl.memoryWarning();
            mMgrCrash.memoryWarning();
            clearBmpCache();
        }catch (Exception ex){
        }

        return true;
    }

    /**
     * Sets mPrepareUninit first, so gated methods start returning defaults at once. Each manager
     * is null-checked because this can run before OnInited has built them.
     */
    @Override
    public void prepareUninit() {
        mPrepareUninit = true;
        if (null != mMgrUser)
            mMgrUser.prepareUninit();
        if (null != mMgrVI)
            mMgrVI.prepareUninit();
        if (null != mMgrDiag)
            mMgrDiag.prepareUninit();
        if (null != mMgrWarn)
            mMgrWarn.prepareUninit();
        if (null != mMgrDR)
            mMgrDR.prepareUninit();
        if (null != mMgrFuel)
            mMgrFuel.prepareUninit();
        if (null != mMgrLocation)
            mMgrLocation.prepareUninit();
        if (null != mMgrBluetooth)
            mMgrBluetooth.prepareUninit();
        if (null != mMgrNet)
            mMgrNet.prepareUninit();
        if (null != mMgrEnvWarnCtrl)
            mMgrEnvWarnCtrl.prepareUninit();
        if (null != mMgrPushMessage)
            mMgrPushMessage.prepareUninit();

        if (null != mMgrCrash)
            mMgrCrash.prepareUninit();
    }

    /**
     * Broadcasts to environment listeners only. The size is read once, so a listener added during
     * the loop is not called this round.
     */
    public void happenJniException(){
        int sz = mEnvListeners.size();
        for(int i = 0; i < sz; ++i){
            IEnvListener listener = mEnvListeners.get(i);
            listener.happenJniException();
        }
    }

    /**
     * Duplicates are rejected with contains, which uses equals, so one listener receives each
     * event once.
     */
    public void AddListener(IOLGobalDelegate listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void RemoveListener(IOLGobalDelegate listener) {
        mListeners.remove(listener);
    }

    public void AddEnvListener(IEnvListener listener) {
        if (!mEnvListeners.contains(listener))
            mEnvListeners.add(listener);
    }

    public void RemoveEnvListener(IEnvListener listener) {
        mEnvListeners.remove(listener);
    }

    /**
     * Same duplicate rule as AddListener, applied to the recovery list.
     */
    public void AddRecoveryListener(RecoveryListener listener) {
        if (!mRecoveryListeners.contains(listener))
            mRecoveryListeners.add(listener);
    }

    public void RemoveRecoveryListener(RecoveryListener listener) {
        mRecoveryListeners.remove(listener);
    }

    /**
     * Notifies recovery listeners in registration order. The count is fixed before the loop.
     */
    public void RecoverySuccess(){
        int sz = mRecoveryListeners.size();
        for(int i = 0; i < sz; ++i){
            RecoveryListener listener = mRecoveryListeners.get(i);
            listener.onRecoverySuccess();
        }
    }

    /**
     * The native layer is asked first, and the choice is persisted only when it returns 0. That
     * keeps the stored setting equal to what the native side accepted; any non-zero error code is
     * returned unchanged.
     */
    public int enableObdDeviceTheProtocol(boolean enable, int pro){
        int err = mJniAdapterGlobal.OBDLogic_Global_DeviceEnableForceObdProtocol(enable, pro);
        if(0 == err){
            mSetting.enableObdDeviceTheProtocol(enable, pro);
        }
        return err;
    }

    /**
     * Persists first, then informs the native layer, so the value survives a restart even if the
     * native call has no effect.
     */
    public void SettingEnableAutoSyncDeviceFile(boolean enable){
        mSetting.enableAutoSyncDeviceFile(enable);
        mJniAdapterGlobal.OBDLogic_Global_EnableAutoSyncDeviceFile(enable);
    }

    public boolean SettingIsEnableAutoSyncDeviceFile(){
        return mSetting.isEnableAutoSyncDeviceFile();
    }

    /**
     * Answered by the native layer rather than by the stored metering or temperature types.
     */
    public boolean useDefUnits(){
        return mJniAdapterGlobal.OBDLogic_Global_UseDefUnits();
    }

    public boolean SettingIsEnableObdDeviceTheProtocol(){
        return mSetting.isEnableObdDeviceTheProtocol();
    }

    public int SettingGetEnabledObdDeviceTheProtocol(){
        return mSetting.getEnabledObdDeviceTheProtocol();
    }

    /**
     * When the native layer reports that the logged-in user's skins changed, the stored skin is
     * reset to the skin at index 0 before it is read. Setting.GetCurVISkin also falls back to
     * index 0 when the stored uuid is unknown to mMgrVI.
     */
    public OLUuid SettingGetCurVISkin() {
        if(mJniAdapterGlobal.OBDLogic_Global_IsChangedLoginedUserSkins()){
            OLVISkinIdxInfo info = new OLVISkinIdxInfo();
            mMgrVI.GetSkinIdxInfoByIdx(0, info);
            mSetting.SetCurVISkin(info.uuid);
        }

        return mSetting.GetCurVISkin();
    }

    public void SettingSetCurVISkin(OLUuid uuid) {
        mSetting.SetCurVISkin(uuid);
    }

    public boolean SettingIsShrekChangeSkin() {
        return mSetting.IsShrekChangeSkin();
    }

    public void SettingSetShrekChangeSkin(boolean b) {
        mSetting.SetShrekChangeSkin(b);
    }

    public boolean SettingIsHasCheckTTS() {
        return mSetting.IsHasCheckTTS();
    }

    public void SettingSetHasCheckTTS(boolean b) {
        mSetting.SetHasCheckTTS(b);
    }

    public int SettingGetHasCheckUpdateVerCode(){
        return mSetting.GetHasCheckUpdateVerCode();
    }

    public void SettingSetHasCheckUpdateVerCode(int code){
        mSetting.SetHasCheckUpdateVerCode(code);
    }

    public int SettingGetFirmwareHasCheckUpdateVerCode() {
        return mSetting.GetHasFirmwareCheckUpdateVerCode();
    }

    public void SettingSetFirmwareHasCheckUpdateVerCode(int code) {
        mSetting.SetHasFirmwareCheckUpdateVerCode(code);
    }

    /**
     * Any exception, for example mCtx being null after OnUninited, gives false, even though the
     * stored default is true.
     */
    public boolean SettingIsScreenLongLight() {
        try
        {
            return mSetting.IsScreenLongLight();
        }
        catch (Exception ex)
        {
        }
        return false;
    }
    public void SettingSetScreenLongLight(boolean b) {
        mSetting.SetScreenLongLight(b);
    }
    /**
     * Reads the component's enabled state from the package manager, not from preferences.
     */
    public boolean SettingIsAutoStartup(String className) {
        return mSetting.IsAutoStartup(className);
    }
    public void SettingSetAutoStartup(boolean b, String className) {
        mSetting.SetAutoStartup(b, className);
    }

    public boolean SettingIsAccConnect() {
        return mSetting.IsAccConnect();
    }

    public void SettingSetAccConnect(boolean b) {
        mSetting.SetAccConnect(b);
    }

    public void SettingSetTemperatureType(int type) {
        mSetting.SetTemperatureType(type);
    }

    public void SettingSetServerLocal(int type) {
        mSetting.SetServerLocal(type);
    }
    public int SettingGetServerLocal() {
        return mSetting.getServerLocal();
    }

    public int SettingGetTemperatureType(){
        return mSetting.getTemperatureType();
    }

    public void SettingSetMeteringType(int type) {
        mSetting.SetMeteringType(type);
    }

    public int SettingGetMeteringType(){
        return mSetting.getMeteringType();
    }

    /**
     * Preference-backed flag; defaults to false.
     */
    public boolean SettingIsBluetoothOpen() {
        return mSetting.IsBluetoothOpen();
    }

    public void SettingSetBluetoothOpen(boolean b) {
        mSetting.SetBluetoothOpen(b);
    }

    /**
     * Reads the VMMeterBoardViewMod_Hud preference, which defaults to false.
     */
    public boolean SettingIsHud() {
        return mSetting.IsBoardViewModHud();
    }

    /**
     * Writes the same preference that SettingIsHud reads.
     */
    public void SettingSetHu(boolean b) {
        mSetting.SetBoardViewModHud(b);
    }

    public boolean SettingIsVehicleMounted() {
        return mSetting.IsVehicleMounted();
    }

    public void SettingSetVehicleMounted(boolean b) {
        mSetting.SetVehicleMounted(b);
    }

    public boolean SettingIsOpenDevMode() {
        return mSetting.IsOpenDevMode();
    }

    public void SettingSetOpenDevMode(boolean b) {
        mSetting.SetOpenDevMode(b);
    }

    /**
     * Returns false whenever developer mode is off, whatever the stored map flag says.
     */
    public boolean SettingIsDetectorShowInMap() {
        return mSetting.IsDetectorShowInMap();
    }

    public void SettingSetDetectorShowInMap(boolean b) {
        mSetting.SetDetectorShowInMap(b);
    }

    /**
     * This flag lives in the native layer only; no preference is written.
     */
    public void SettingSetOnlyWifiUpload(boolean b) {
        mJniAdapterGlobal.OBDLogic_Global_SetOnlyWifiUpload(b);
    }

    public boolean SettingIsOnlyWifiUpload() {
        return mJniAdapterGlobal.OBDLogic_Global_IsOnlyWifiUpload();
    }

    public void SettingSetAutoStartupGPS(boolean b) {
        mSetting.SetAutoStartupGPS(b);
    }

    public int SettingGetVehicleVerticalTiltValue() {

        return mSetting.getVehicleVerticalTiltValue();
    }

    public void SettingSetVehicleVerticalTiltValue(int value) {
        mSetting.setVehicleVerticalTiltValue(value);
    }

    /**
     * The flag is stored per account, current vehicle and warning unit, so the same unit can have
     * different flags for different vehicles.
     */
    public void SettingSetWarnUnitGuide(OLUuid warnUuid, boolean isGuide) {
        OLUuid vehicleUuid = mMgrUser.GetCurSelVehicle();
        String account = GetCurAccount();
        mSetting.setWarnUnitGuide(account, vehicleUuid, warnUuid, isGuide);
    }

    public boolean SettingIsWarnUnitGuide(OLUuid warnUuid) {
        OLUuid vehicleUuid = mMgrUser.GetCurSelVehicle();
        String account = GetCurAccount();
        return mSetting.isWarnUnitGuide(account, vehicleUuid, warnUuid);
    }

    /**
     * Preference-backed; defaults to false.
     */
    public boolean SettingIsAutoStartupGPS() {
        return mSetting.IsAutoStartupGPS();
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public boolean SettingIsUseDeviceGPS() {
        return mSetting.IsUseDeviceGPS();
    }

    /**
     * Three steps in order: persist, tell the native layer, then let the location manager react to
     * the new choice.
     */
    public void SettingEnableUseDeviceGPS(boolean isEnable) {
        mSetting.EnableUseDeviceGPS(isEnable);
        mJniAdapterGlobal.OBDLogic_Global_EnableUseDeviceGPS(isEnable);
        mMgrLocation.updateIfDeviceGPSSettingChanged();
    }

    /**
     * Pass-throughs to the net manager's stored traffic totals for the given date range;
     * FormatStatBeginDate and FormatStatEndDate can build whole-day bounds.
     */
    public long getWebNetSendByteSize(Date dateBegin, Date dateEnd) {
        return mMgrNet.getStateSendBytesFromTotalstateTable(dateBegin, dateEnd);
    }

    public long getWebNetRecvByteSize(Date dateBegin, Date dateEnd) {
        return mMgrNet.getStateRecvBytesFromTotalstateTable(dateBegin, dateEnd);
    }

    public long getWebNetFuncSendByteSize(int funcID, Date dateBegin, Date dateEnd) {
        return mMgrNet.getStateSendBytesFromFuncstateTable(funcID, dateBegin, dateEnd);
    }

    public long getWebNetFuncRecvByteSize(int funcID, Date dateBegin, Date dateEnd) {
        return mMgrNet.getStateRecvBytesFromFuncstateTable(funcID, dateBegin, dateEnd);
    }

    /**
     * Loaded once and then reused.
     */
    private Typeface mWatchTypeFace = null;

    /**
     * Loads the asset font on first use; mCtx must be set.
     */
    public Typeface getWatchTypeface() {
        if (mWatchTypeFace == null) {
            mWatchTypeFace = Typeface.createFromAsset(mCtx.getAssets(), "fonts/LCDN.TTF");
        }
        return mWatchTypeFace;
    }

    /**
     * Only marks the location manager as disconnected; listeners are not notified.
     */
    public void SetVehicleIdle() {
        mMgrLocation.setVehicleConnected(false);
    }

    /**
     * Truncates to local midnight of the same day in the default time zone; for example 14:37:12
     * on a day becomes 00:00:00 of that day.
     */
    public Date FormatStatBeginDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        GregorianCalendar gcal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        date = gcal.getTime();
        return date;
    }

    /**
     * Moves to 23:59:00 of the same day; seconds and milliseconds are zero, so events in the last
     * minute fall after this bound.
     */
    public Date FormatStatEndDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        GregorianCalendar gcal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59);
        date = gcal.getTime();
        return date;
    }

    /**
     * Transforms the point in place through the native layer; during shutdown the point is left
     * unchanged.
     */
    public void GpsTransform(OLShapePoint pt) {
        if (mPrepareUninit)
            return;
        mJniAdapterGlobal.OBDLogic_Global_PosTransform(pt);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs it, which is the
     * thread that builds the OLMgrCtrl instance. Message what 0 triggers OnVehicleSelChanged; any
     * other value is ignored.
     */
    static class MyMsgHandler extends Handler {
        public MyMsgHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    OLMgrCtrl.GetCtrl().OnVehicleSelChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts rather than calling directly, so listeners hear of the selection change later on the
     * handler's thread and not inside the caller's stack.
     */
    public void NotifyVehicleSelChanged() {
        if (mPrepareUninit)
            return;
        Message msg = mMsgHandle.obtainMessage(0, null);
        msg.sendToTarget();
    }

    /**
     * Returns null for a null uuid or once shutdown has begun.
     */
    public String GetUuidToString(OLUuid uuid) {
        String rt = null;
        if (mPrepareUninit)
            return rt;
        if (null == uuid)
            return rt;
        rt = mJniAdapterGlobal.OBDLogic_Global_GetUuidToString(uuid);
        return rt;
    }


    /**
     * Returns null for a null string or once shutdown has begun.
     */
    public OLUuid GetUuidFromString(String uuidString) {
        OLUuid rt = null;
        if (mPrepareUninit)
            return rt;
        if (null == uuidString)
            return rt;
        rt = mJniAdapterGlobal.OBDLogic_Global_GetUuidFromString(uuidString);
        return rt;
    }

    /**
     * Returns null once shutdown has begun.
     */
    public String CreateUuid() {
        if (mPrepareUninit)
            return null;
        return mJniAdapterGlobal.OBDLogic_Global_CreateUuid();
    }

    /**
     * Returns 0 during shutdown; otherwise the native count bounds the idx passed to
     * GetLocalAccountByIdx.
     */
    public int GetLocalAccountCnt() {
        if (mPrepareUninit)
            return 0;
        return mJniAdapterGlobal.OBDLogic_Global_GetLocalAccountCnt();
    }

    /**
     * Returns an empty string, not null, during shutdown.
     */
    public String GetLocalAccountByIdx(int idx) {
        if (mPrepareUninit)
            return "";
        return mJniAdapterGlobal.OBDLogic_Global_GetLocalAccountByIdx(idx);
    }

    /**
     * mLoginType changes before the native call, so it stays set even when registration fails.
     */
    public boolean RegisterAccount(String account, String pass, OLUserSecondaryInfo userSecondaryInfo) {
        if (mPrepareUninit)
            return false;
        mLoginType = LOGIN_TYPE_TELSANO;
        return mJniAdapterGlobal.OBDLogic_Global_RegisterAccount(account, pass, userSecondaryInfo);
    }

    /**
     * Same ordering as RegisterAccount. The boolean is the native call's result; success or
     * failure is later reported through OnUserLoginedFailed or OnUserLoginedOnline.
     */
    public boolean LoginAccount(String account, String pass) {
        if (mPrepareUninit)
            return false;
        mLoginType = LOGIN_TYPE_TELSANO;
        return mJniAdapterGlobal.OBDLogic_Global_LoginAccount(account, pass);
    }

    /**
     * Marks a third-party login before handing the open id and account type to the native layer.
     */
    public boolean Login3rdAccount(String openUuid, String accounttype) {
        if (mPrepareUninit)
            return false;
        mLoginType = LOGIN_TYPE_3RD;
        return mJniAdapterGlobal.OBDLogic_Global_Login3rdAccount(openUuid, accounttype);
    }

    /**
     * Clears the login type before the native logout. The saved credentials are cleared later, in
     * OnUserLogout.
     */
    public boolean LogoutAccount() {
        if (mPrepareUninit)
            return false;
        mLoginType = LOGIN_TYPE_NULL;
        return mJniAdapterGlobal.OBDLogic_Global_LogoutAccount();
    }

    public boolean IsLogined() {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_IsLogined();
    }

    /**
     * Delegates to the push-message manager; returns 0 during shutdown.
     */
    public long getReadcount(){
        if (mPrepareUninit)
            return 0;
        return mMgrPushMessage.getIsReadMessage();
    }

    public boolean IsOnlineLogined() {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_IsOnlineLogined();
    }

    public String GetCurAccount() {
        if (mPrepareUninit)
            return "";
        return mJniAdapterGlobal.OBDLogic_Global_GetCurAccount();
    }

    /**
     * Vehicle types form three levels: brand, then group by brand id, then type by group id. Each
     * level offers a count plus index lookup that fills the caller's OLVehicleType, and a direct
     * lookup by id.
     */
    public int GetVehicleTypeBrandCnt() {
        if (mPrepareUninit)
            return 0;
        return mJniAdapterGlobal.OBDLogic_Global_GetVehicleTypeBrandCnt();
    }

    public boolean GetVehicleTypeBrandByIdx(int idx, OLVehicleType vt) {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_GetVehicleTypeBrandByIdx(idx, vt);
    }

    public boolean GetVehicleTypeBrandById(int id, OLVehicleType vt) {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_GetVehicleTypeBrandById(id, vt);
    }

    public int GetVehicleTypeGroupCntByBrandId(int brandId) {
        if (mPrepareUninit)
            return 0;
        return mJniAdapterGlobal.OBDLogic_Global_GetVehicleTypeGroupCntByBrandId(brandId);
    }

    public boolean GetVehicleTypeGroupByBrandIdAndGroupIdx(int brandId, int idx, OLVehicleType vt) {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_GetVehicleTypeGroupByBrandIdAndGroupIdx(brandId, idx, vt);
    }

    public boolean GetVehicleTypeGroupById(int id, OLVehicleType vt) {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_GetVehicleTypeGroupById(id, vt);
    }

    public int GetVehicleTypeCntByGroupId(int id) {
        if (mPrepareUninit)
            return 0;
        return mJniAdapterGlobal.OBDLogic_Global_GetVehicleTypeCntByGroupId(id);
    }

    public boolean GetVehicleTypeByGroupIdAndTypeIdx(int groupId, int idx, OLVehicleType vt) {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_GetVehicleTypeByGroupIdAndTypeIdx(groupId, idx, vt);
    }

    public boolean GetVehicleTypeById(int id, OLVehicleType vt) {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_GetVehicleTypeById(id, vt);
    }

    /**
     * The three run-state calls go straight to the native layer and are ignored during shutdown.
     */
    public void EnterBGRun() {
        if (mPrepareUninit)
            return;
        mJniAdapterGlobal.OBDLogic_Global_EnterBGRun();
    }

    public void EnterBGPause() {
        if (mPrepareUninit)
            return;
        mJniAdapterGlobal.OBDLogic_Global_EnterBGPause();
    }


    public void EnterFGRun() {
        if (mPrepareUninit)
            return;
        mJniAdapterGlobal.OBDLogic_Global_EnterFGRun();
    }

    public boolean IsBackground() {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_IsBackground();
    }

    /**
     * Persists the choice and tells the native layer. OnInited calls this with true for beta
     * builds.
     */
    public void DataChunnelLogEnable(boolean enable) {
        if (mPrepareUninit)
            return;
        mSetting.SetDataChunnelLogIsEnabled(enable);
        mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogEnable(enable);
    }

    /**
     * Reads the stored preference, not the native state, so it reports what was last requested.
     */
    public boolean DataChunnelLogIsEnabled() {
        if (mPrepareUninit)
            return false;
        return mSetting.IsDataChunnelLogIsEnabled();
    }

    /**
     * Iteration and record calls pass straight through; during shutdown each returns false, 0 or
     * null.
     */
    public boolean DataChunnelLogBeginIter() {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogBeginIter();
    }

    public boolean DataChunnelLogEndIter() {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogEndIter();
    }

    public int DataChunnelLogGetRecordCount() {
        if (mPrepareUninit)
            return 0;
        return mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogGetRecordCount();
    }

    public boolean DataChunnelLogGetRecordByIdx(int idx, OLDataChunnelLogRecord rec) {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogGetRecordByIdx(idx, rec);
    }

    public String DataChunnelLogGetRecordFilePathByIdx(int idx) {
        if (mPrepareUninit)
            return null;
        return mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogGetRecordFilePathByIdx(idx);
    }

    public String DataChunnelLogGetRecordFilePathByRecord(OLDataChunnelLogRecord rec) {
        if (mPrepareUninit)
            return null;
        return mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogGetRecordFilePathByRecord(rec);
    }

    public boolean DataChunnelLogDelRecordByIdx(int idx) {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogDelRecordByIdx(idx);
    }

    public boolean DataChunnelLogDelRecord(OLDataChunnelLogRecord rec) {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogDelRecord(rec);
    }

    public boolean DataChunnelLogDelAllRecord() {
        if (mPrepareUninit)
            return false;
        return mJniAdapterGlobal.OBDLogic_Global_DataChunnelLogDelAllRecord();
    }

    /**
     * Returns 0 during shutdown instead of asking the net adapter.
     */
    public int getCurNetStatus(){
        return mPrepareUninit?0:JniCtrlLayer.Create().mAdapterNet.getCurNetStatus();
    }
    public void setCurNetStatus(int status){
        JniCtrlLayer.Create().mAdapterNet.setCurNetStatus(status);
    }


    /**
     * Cached per file path. A failed load is not stored, so the next call for the same path tries
     * the file again.
     */
    public Bitmap getCacheBmp(String filePath) {
        if (mPrepareUninit)
            return null;
        Bitmap bmp = mMapBmps.get(filePath);
        if (null == bmp) {
            bmp = StaticUtil.loadMyBitmapFromFilePath(filePath);
            if (null != bmp)
                mMapBmps.put(filePath, bmp);
        }
        return bmp;
    }

    /**
     * Every cached bitmap is recycled before the map is cleared, so a bitmap obtained from
     * getCacheBmp must not be drawn after this runs. System.gc only requests a collection.
     */
    public void clearBmpCache() {
        for (Object key : mMapBmps.keySet()) {
            Bitmap bmp = mMapBmps.get(key);
            bmp.recycle();
        }
        mMapBmps.clear();
        System.gc();
    }

    /**
     * Handles message kind 1. Every manager is constructed before any is initialised, so a
     * manager's Init can find the others through GetCtrl. Init runs net, push message and
     * Bluetooth first, then the rest. mInited becomes true only after all of them.
     */
    public void OnInited() {
        mMgrUser = new OLMgrUser();
        mMgrVI = new OLMgrVI();
        mMgrDiag = new OLMgrDiag();
        mMgrWarn = new OLMgrWarn();
        mMgrDR = new OLMgrDR();
        mMgrFuel = new OLMgrFuel();
        mMgrLocation = new OLMgrLocation();
        mMgrBluetooth = new OLMgrBluetooth();
        mMgrEnvWarnCtrl = new OLMgrEnvWarnCtrl();
        // Clears the force-exit flag that an earlier Uninit may have set on Bluetooth.
        GetCtrl().mMgrBluetooth.setForceExit(false);
        mMgrNet = new OLMgrNet();
        mMgrCrash = new OLMgrCrash();
        mMgrPushMessage=new OLMgrPushMessage();

        mMgrNet.Init(mCtx);
        mMgrPushMessage.Init(mCtx);
        mMgrBluetooth.Init(mCtx);
        mMgrUser.Init(mCtx);
        mMgrVI.Init(mCtx);
        mMgrDiag.Init(mCtx);
        mMgrWarn.Init(mCtx);
        mMgrDR.Init(mCtx);
        mMgrFuel.Init(mCtx);
        mMgrLocation.Init(mCtx);
        mMgrEnvWarnCtrl.Init(mCtx);
        mMgrCrash.Init(mCtx);

        mInited = true;

        // beta版本默认启用后台记录通道日志
        if(StaticUtil.isBetaVersion(mCtx))
        {
            DataChunnelLogEnable(true);
        }


        // The account-and-password login is tried only when not already logged in and both values
        // are non-empty. Otherwise, including when a session is already active, the saved
        // third-party account is tried if it and its type are non-empty.
        String account = mSetting.getLastLogonUserAccount();
        String pass = mSetting.getLastLogonUserPassword();
        if(!IsLogined() && (null != account && null != pass && account.length() > 0 && pass.length() > 0)){
            mIsInitTryLogin = LoginAccount(account, pass);
        }else{
            String account_3rd = mSetting.getLastLogonUserAccount3rd();
            String accountType_3rd = mSetting.getLastLogonUserAccount3rdType();

            if (account_3rd != null && account_3rd.length() > 0 && accountType_3rd != null && accountType_3rd.length() > 0)
            {
                mIsInitTryLogin = Login3rdAccount(account_3rd,accountType_3rd);

            }
        }

        // When a login call was started, onInited is held back until OnUserLoginedFailed,
        // OnUserLoginedOnline or OnUserOnline arrives. Without a saved login, or if the call
        // returns false, listeners get onInited at once.
        if(!mIsInitTryLogin){
            int sz = mEnvListeners.size();
            for(int i = 0; i < sz; ++i){
                IEnvListener listener = mEnvListeners.get(i);
                listener.onInited();
            }
        }
        // 将设备GPS设置同步到底层
        boolean bUseGps=SettingIsUseDeviceGPS();
        // Done after the login attempt; the stored value defaults to true.
        mJniAdapterGlobal.OBDLogic_Global_EnableUseDeviceGPS(bUseGps);
    }

    /**
     * Handles message kind 2. After mCtx is cleared every Setting method and every native
     * pass-through fails, so nothing here may touch them after that point. The JNI layer is
     * released before env listeners hear onUninited. Both listener lists are then emptied, so
     * callers must register again after the next Init.
     */
    public void OnUninited() {
        mInited = false;
        mMgrEnvWarnCtrl.Uninit();
        mMgrLocation.Uninit();
        mMgrVI.Uninit();
        mMgrDiag.Uninit();
        mMgrWarn.Uninit();
        mMgrDR.Uninit();
        mMgrFuel.Uninit();
        mMgrUser.Uninit();
        mMgrBluetooth.Uninit();
        mMgrNet.Uninit();
        mMgrPushMessage.Uninit();
        mMgrCrash.Uninit();

        mCtx = null;
        mJniAdapterGlobal = null;


        // Uninit left Bluetooth in force-exit mode; this resets it for the next start.
        GetCtrl().mMgrBluetooth.setForceExit(false);

        JniCtrlLayer.Create().OBDLogic_JniCtrl_UnInit();
        JniCtrlLayer.Release();

        int sz = mEnvListeners.size();
        for(int i = 0; i < sz; ++i){
            IEnvListener listener = mEnvListeners.get(i);
            listener.onUninited();
        }
        mEnvListeners.clear();

        mListeners.clear();
    }

    /**
     * Static switch handed to the crash manager.
     */
    public static void IsNeedCaptureCrash(boolean isNeed){
        OLMgrCrash.setIsNeedRun(isNeed);
    }

    /**
     * While the start-up login is pending, a failure is consumed: env listeners receive onInited
     * and the flag clears, but global listeners never see this failure. Any later failure is
     * forwarded.
     */
    @Override
    public void OnUserLoginedFailed(int errCode) {
        if (mPrepareUninit)
            return;

        if(mIsInitTryLogin){
            mIsInitTryLogin = false;
            int sz = mEnvListeners.size();
            for(int i = 0; i < sz; ++i){
                IEnvListener listener = mEnvListeners.get(i);
                listener.onInited();
            }
        }else{
            int sz = mListeners.size();
            for (int i = 0; i < sz; ++i) {
                mListeners.get(i).OnUserLoginedFailed(errCode);
            }
        }

    }

    /**
     * Same consumption rule as OnUserLoginedFailed: the first result after the start-up login
     * completes initialisation instead of reaching the global listeners.
     */
    @Override
    public void OnUserLoginedOnline(boolean isOnLine, OLUserEncourageStatusInfo info) {
        if (mPrepareUninit)
            return;

        if(mIsInitTryLogin){
            mIsInitTryLogin = false;
            int sz = mEnvListeners.size();
            for(int i = 0; i < sz; ++i){
                IEnvListener listener = mEnvListeners.get(i);
                listener.onInited();
            }
        }else{
            int sz = mListeners.size();
            for (int i = 0; i < sz; ++i) {
                mListeners.get(i).OnUserLoginedOnline(isOnLine, info);
            }
        }
    }

    /**
     * Unlike the two login callbacks, this also forwards to global listeners even when it ends the
     * pending start-up login.
     */
    @Override
    public void OnUserOnline(OLUserEncourageStatusInfo info) {
        if (mPrepareUninit)
            return;

        if(mIsInitTryLogin){
            mIsInitTryLogin = false;
            int sz = mEnvListeners.size();
            for(int i = 0; i < sz; ++i){
                IEnvListener listener = mEnvListeners.get(i);
                listener.onInited();
            }
        }

        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnUserOnline(info);
        }
        Log.i(LOG_FILTER, "isOnLine");
    }

    /**
     * Pure fan-out; no local state changes.
     */
    @Override
    public void OnUserOffline() {
        if (mPrepareUninit)
            return;

        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnUserOffline();
        }
        Log.i(LOG_FILTER, "isOffLine");
    }

    /**
     * Listeners are told first. Because Uninit sets mExiting, a logout caused by shutdown keeps
     * the saved credentials, and OnInited can log in again on the next start.
     */
    @Override
    public void OnUserLogout() {
        if (mPrepareUninit)
            return;

        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnUserLogout();
        }

        // 非退出时清除保存的登录信息
        if(!mExiting){
            mSetting.setLastLogonUser("", "");
            mSetting.setLastLogonUser3rd("", "");
        }


    }

    /**
     * Pure fan-out of the updated encourage-status info.
     */
    @Override
    public void OnUserEncourageStatusUpdate(OLUserEncourageStatusInfo info) {
        if (mPrepareUninit)
            return;

        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnUserEncourageStatusUpdate(info);
        }
    }

    /**
     * Status 3 marks the vehicle connected and any other value disconnected; status 0 or 1 also
     * resets mTourStatus. Both changes happen before listeners are called, so they see the new
     * state.
     */
    @Override
    public void OnVehicleStatusUpdated(OLUuid vehicleId, OLConnectStatusContent transContent) {
        if (mPrepareUninit)
            return;

        int sz = mListeners.size();
        if (transContent.status == 3)
            mMgrLocation.setVehicleConnected(true);
        else
            mMgrLocation.setVehicleConnected(false);

        if (transContent.status == 0 || transContent.status == 1)
            mTourStatus = 0;

        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnVehicleStatusUpdated(vehicleId, transContent);
        }
    }

    /**
     * Pure fan-out; the warning content is built by procCallbackMsg from the message.
     */
    @Override
    public void OnVehicleWarnUnitHappened(OLUuid vehicleId, OLUuid unitUuid, OLWarningContent warnContent) {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnVehicleWarnUnitHappened(vehicleId, unitUuid, warnContent);
        }
    }

    /**
     * The fuel, DR, position, mileage and drive-info updates below are plain fan-outs carrying
     * only the vehicle id.
     */
    @Override
    public void OnVehicleFuelUpdate(OLUuid vehicleId) {
        if (mPrepareUninit)
            return;

        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnVehicleFuelUpdate(vehicleId);
        }
    }

    @Override
    public void OnVehicleDRUpdate(OLUuid vehicleId) {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnVehicleDRUpdate(vehicleId);
        }
    }

    @Override
    public void OnVehiclePosUpdate(OLUuid vehicleId) {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnVehiclePosUpdate(vehicleId);
        }
    }

    @Override
    public void OnVehicleMileageUpdate(OLUuid vehicleId) {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnVehicleMileageUpdate(vehicleId);
        }
    }

    @Override
    public void OnVehicleDriveInfoUpdate(OLUuid vehicleId) {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnVehicleDriveInfoUpdate(vehicleId);
        }
    }

    /**
     * Reached from procCallbackMsg's handler chain or from MyMsgHandler after
     * NotifyVehicleSelChanged posts.
     */
    @Override
    public void OnVehicleSelChanged() {
        if (mPrepareUninit)
            return;

        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnVehicleSelChanged();
        }
    }

    /**
     * Plain fan-out; nothing is recorded locally.
     */
    @Override
    public void OnEnterPause() {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnEnterPause();
        }
    }

    /**
     * Forwards the remaining-seconds value that procCallbackMsg takes from msg.ret.
     */
    @Override
    public void OnRemainSecondEnterPause(int remainSec) {
        if (mPrepareUninit)
            return;

        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnRemainSecondEnterPause(remainSec);
        }
    }

    /**
     * Location and tour status are updated before the listeners run, so a listener calling
     * getTourStatus sees 1.
     */
    @Override
    public void OnTourBegined() {
        if (mPrepareUninit)
            return;
        mMgrLocation.setVehicleConnected(true);
        mTourStatus = 1;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnTourBegined();
        }
    }

    /**
     * mTourStatus changes after the listeners run, so they still see 1 during this callback.
     */
    @Override
    public void OnTourPause(OLTourSample info) {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnTourPause(info);
        }
        mTourStatus = 0;
    }

    /**
     * mTourStatus changes after the listeners run, so they still see 0 during this callback.
     */
    @Override
    public void OnTourResume() {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnTourResume();
        }
        mTourStatus = 1;
    }
    /**
     * Marks the vehicle disconnected and the tour stopped before notifying, so listeners see the
     * finished state.
     */
    @Override
    public void OnTourFinished(OLTourSample info) {
        if (mPrepareUninit)
            return;

        mMgrLocation.setVehicleConnected(false);
        mTourStatus = 0;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnTourFinished(info);
        }
    }

    /**
     * The three diagnosis callbacks forward unchanged; procCallbackMsg logs each before calling.
     */
    @Override
    public void OnAutoDiagBegin(String beginInfo) {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnAutoDiagBegin(beginInfo);
        }
    }

    @Override
    public void OnAutoDiagStep(String stepInfo, int percent) {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnAutoDiagStep(stepInfo, percent);
        }
    }

    @Override
    public void OnAutoDiagFinish(int ret, OLUuid diagUuid) {
        if (mPrepareUninit)
            return;
        int sz = mListeners.size();
        for (int i = 0; i < sz; ++i) {
            mListeners.get(i).OnAutoDiagFinish(ret, diagUuid);
        }
    }

    /**
     * Builds and speaks a trip summary; nothing happens for the rearview app type. Language 0 uses
     * the China locale and anything else the US locale.
     */
    public void OnTourPauseSpeak(OLTourSample info) {
        if(StaticUtil.APP_TYPE != StaticUtil.APP_TYPE_REARVIEW)
        {
            Locale loc = Locale.US;
            if(mLanguage == 0)
            {
                loc = Locale.CHINA;
            }

            String speakText = "";

            // Total time is drive plus idle seconds and shows at most two units. For example 3725
            // s gives hour 1, minute 2, second 5 and speaks only hours and minutes; 3600 s gives
            // hours only; 45 s gives seconds only.
            int time=info.driveTime+info.idlingTime;
            int hour=time/3600;
            int minute=(time%3600)/60;
            int second=time%60;
            String strTime="";

            if(hour!=0)
            {
                if(minute!=0)
                {
                    strTime=String.format(loc, "%d%s%d%s", hour, StaticUtil.getString(mCtx, "Obd2L_Hour"),minute,StaticUtil.getString(mCtx, "Obd2L_Minite"));
                }
                else
                {
                    strTime=String.format(loc, "%d%s", hour, StaticUtil.getString(mCtx, "Obd2L_Hour"));
                }
            }
            else if(minute!=0)
            {
                strTime=String.format(loc, "%d%s", minute, StaticUtil.getString(mCtx, "Obd2L_Minite"));
            }
            else
            {
                strTime=String.format(loc, "%d%s", second, StaticUtil.getString(mCtx, "Obd2L_Second"));
            }

            String strMileage="";
            // Above 1000 metres the distance is rounded to whole kilometres: 1499 becomes
            // (1999)/1000 = 1 and 1500 becomes 2. Exactly 1000 is still spoken in metres.
            if(info.driveDistance>1000)
            {
                strMileage=String.format(loc, "%d%s", (info.driveDistance+500)/1000, StaticUtil.getString(mCtx, "Obd2L_KeloMeter"));
            }
            else
            {
                strMileage=String.format(loc, "%d%s", info.driveDistance, StaticUtil.getString(mCtx, "Obd2L_Meter"));
            }

            // Cost is truncated to tenths before formatting. For example fuel 3.27 at price 7.5
            // gives 245.25, stored as 245 and formatted as 24.5.
            int cost=(int)((info.idlingFuel+info.driveFuel)*info.fuelPrice*10);
            String strCost="";
            DecimalFormat df = new DecimalFormat("0.0");

            strCost=String.format(loc,"%s%s", df.format(cost/10.0), StaticUtil.getString(mCtx, "Obd2L_Yuan"));

            try
            {
                // The template depends on which urgent counts are zero, and each template takes a
                // different number of trailing arguments: none, deceleration only, acceleration
                // only, or both.
                if(info.urgentAcceCnt==0&&info.urgentDeceCnt==0)
                {
                    speakText=String.format(StaticUtil.getString(mCtx, "Obd2L_VMTourEndFormat_NoAccDec"), strMileage, strTime,strCost);
                }
                else if(info.urgentAcceCnt==0)
                {
                    speakText=String.format(StaticUtil.getString(mCtx, "Obd2L_VMTourEndFormat_NoAcc"), strMileage, strTime,strCost, info.urgentDeceCnt);
                }
                else if(info.urgentDeceCnt==0)
                {
                    speakText=String.format(StaticUtil.getString(mCtx, "Obd2L_VMTourEndFormat_NoDec"), strMileage, strTime,strCost, info.urgentAcceCnt);
                }
                else
                {
                    speakText=String.format(StaticUtil.getString(mCtx, "Obd2L_VMTourEndFormat"), strMileage, strTime,strCost, info.urgentAcceCnt, info.urgentDeceCnt);
                }
                SDKVehicleMgr.speakVoice(5, speakText);
            }
            catch (Exception ex)
            {
                // Formatting or speech errors are logged with the text built so far and are not
                // rethrown.
                Log.e("content:", speakText);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps each message kind to the handler that reads the matching fields of the message. Kind 1
     * runs OnInited and kind 2 runs OnUninited; the other listed kinds go to the user, vehicle,
     * diagnosis and tour handlers. Unlisted kinds are ignored.
     */
    public void procCallbackMsg(OLDelegateGlobalMsg msg) {
        switch (msg.msgKind) {
            case 1: {
                OnInited();
            }
            break;
            case 2: {
                OnUninited();
            }
            break;
            case 3: {
                OnUserLoginedFailed(msg.ret);
            }
            break;
            case 4: {
                OnUserLoginedOnline(msg.bOnline, msg.userEncourageStatusInfo);
            }
            break;
            case 5: {
                OnUserOnline(msg.userEncourageStatusInfo);
            }
            break;
            case 6: {
                OnUserLogout();
            }
            break;
            case 7: {
                OnUserEncourageStatusUpdate(msg.userEncourageStatusInfo);
            }
            break;
            case 10: {
                // Vehicle status arrives as loose message fields and is wrapped into the object
                // the listeners expect.
                OLConnectStatusContent status = new OLConnectStatusContent();
                status.status = msg.vehicleStatus;
                status.statusContent = msg.statusContent;
                OnVehicleStatusUpdated(msg.vehicleUuid, status);
                Log.i("VehicleStatus", msg.statusContent);

            }
            break;
            case 11: {
                // The warning kind and its text, which travels in statusContent, are wrapped for
                // the listeners.
                OLWarningContent obj = new OLWarningContent();
                obj.warnKind = msg.warnKind;
                obj.warnContent = msg.statusContent;
                Log.i("vehiclemgrwarn", "OLMgrCtrl procCallbackMsg warn happen kind=" + msg.msgKind + ",content=" + msg.statusContent);
                OnVehicleWarnUnitHappened(msg.vehicleUuid, msg.unitUuid, obj);
            }
            break;
            case 12: {
                OnVehicleFuelUpdate(msg.vehicleUuid);
            }
            break;
            case 13: {
                OnVehicleDRUpdate(msg.vehicleUuid);
            }
            break;
            case 14: {
                OnVehiclePosUpdate(msg.vehicleUuid);
            }
            break;
            case 15: {
                OnVehicleMileageUpdate(msg.vehicleUuid);
            }
            break;
            case 16: {
                OnVehicleDriveInfoUpdate(msg.vehicleUuid);
            }
            break;
            case 17: {
                OnEnterPause();
            }
            break;
            case 18: {
                OnRemainSecondEnterPause(msg.ret);
            }
            break;
            case 19: {
                Log.i("autoDiag", "OLMgrCtrl procCallbackMsg begin");
                OnAutoDiagBegin(msg.autoDiagContent);
            }
            break;
            case 20: {
                Log.i("autoDiag", "OLMgrCtrl procCallbackMsg step");
                OnAutoDiagStep(msg.autoDiagContent, msg.autoDiagPercent);
            }
            break;
            case 21: {
                Log.i("autoDiag", "OLMgrCtrl procCallbackMsg finished");
                OnAutoDiagFinish(msg.ret, msg.autoDiagReport);
            }
            break;
            case 22: {
                OnTourBegined();
            }
            break;
            case 23: {
                OnTourFinished(msg.tourInfo);
            }
            break;
            case 24: {
                OnUserOffline();
            }
            break;
            case 25: {
                OnTourPause(msg.tourInfo);
            }
            break;
            case 26: {
                OnTourResume();
            }
            break;
            default: {
            }
        }
    }

    /**
     * Runs on the Timer's own background thread, so it only posts its listener to mTimerHandler;
     * onTimer then runs on the handler's thread.
     */
    private class MyTaskTimer extends TimerTask {
        ITimerListner mListner;

        public MyTaskTimer() {
        }

        @Override
        public void run() {
            if (mTimerHandler != null) {
                Message msg = new Message();
                msg.obj = mListner;
                mTimerHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Static and created when the class is initialised, so it binds to the Looper of the thread
     * that loads the class. Exceptions from onTimer are printed and swallowed, so one failing tick
     * does not stop later ticks.
     */
    static private final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj instanceof ITimerListner) {
                    ((ITimerListner) msg.obj).onTimer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Callback interface for setTimer; onTimer runs through mTimerHandler.
     */
    public static interface ITimerListner {
        public void onTimer();
    }

    /**
     * Each listener gets at most one timer. A second call for the same listener returns false and
     * keeps the first period. With 500 the first tick comes after 500 ms and then about every 500
     * ms after each run. A null listener or a non-positive period returns false.
     */
    public boolean setTimer(ITimerListner lnr, int uMilliseconds) {
        if (mPrepareUninit)
            return false;
        boolean rt = false;
        if (lnr != null && uMilliseconds > 0) {
            Timer timer = mMapTimer.get(lnr);
            if (timer == null) {
                timer = new Timer();
                MyTaskTimer taskTimer = new MyTaskTimer();
                taskTimer.mListner = lnr;
                mMapTimer.put(lnr, timer);
                mMapTimerTask.put(lnr, taskTimer);
                timer.schedule(taskTimer, uMilliseconds, uMilliseconds);
                rt = true;
            }
        }
        return rt;
    }

    /**
     * Not gated by mPrepareUninit, so timers can still be stopped during shutdown. Both the Timer
     * thread and its task are cancelled and removed from both maps. Returns false when the
     * listener has no timer.
     */
    public boolean killTimer(ITimerListner lnr) {
        Timer timer = mMapTimer.get(lnr);
        if (timer == null) {
            return false;
        } else {
            timer.cancel();
            mMapTimerTask.get(lnr).cancel();
            mMapTimer.remove(lnr);
            mMapTimerTask.remove(lnr);
        }
        return true;
    }

    /**
     * Stored in the navi_setting preference file, unlike the other settings; the default is 0.
     */
    public int SettingGetMergeTourByIntervalTime() {
        return mSetting.getMergeTourByIntervalTime();
    }

    public void SettingSetMergeTourByIntervalTime(int time) {
        mSetting.SetMergeTourByIntervalTime(time);
    }


    /**
     * Each method opens the preference file through mCtx, so it works only while mCtx is set, from
     * Init until OnUninited. Most writes commit synchronously. The update version codes and the
     * server location use apply, which writes in the background.
     */
    public class Setting {
        public int getMergeTourByIntervalTime() {
            SharedPreferences sp = mCtx.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
            int time = sp.getInt("MergeTourByIntervalTime", 0);
            return time;
        }

        public void SetMergeTourByIntervalTime(int time) {
            SharedPreferences sp = mCtx.getSharedPreferences("navi_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("MergeTourByIntervalTime", time);
            spe.commit();
        }
        /**
         * The default depends on the app type: false for rearview, true otherwise.
         */
        public boolean IsAccConnect() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            if (StaticUtil.APP_TYPE == StaticUtil.APP_TYPE_REARVIEW) {
                boolean b = sp.getBoolean("AccConnect", false);
                return b;
            } else {
                boolean b = sp.getBoolean("AccConnect", true);
                return b;
            }
        }

        /**
         * Persists and also pushes the value to the native layer.
         */
        public void SetAccConnect(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("AccConnect", b);
            spe.commit();
            mJniAdapterGlobal.OBDLogic_Global_SetAccConnect(b);
        }

        public boolean IsBoardViewModHud() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean b = sp.getBoolean("VMMeterBoardViewMod_Hud", false);
            return b;
        }

        public void SetBoardViewModHud(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("VMMeterBoardViewMod_Hud", b);
            spe.commit();
        }

        public boolean IsBluetoothOpen() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean b = sp.getBoolean("BluetoothOpen", false);
            return b;
        }

        public void SetBluetoothOpen(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("BluetoothOpen", b);
            spe.commit();
        }

        /**
         * Any state other than the two disabled ones counts as enabled, including the default
         * state of a component that was never changed.
         */
        boolean IsAutoStartup(String className) {
            ComponentName cn = new ComponentName(mPackName, className);
            int enabled = mCtx.getPackageManager().getComponentEnabledSetting(cn);
            if (enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
                return false;
            return true;
        }

        public void SetSpeakStatus(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("speakStatus", b);
            spe.commit();
        }

        /**
         * Toggles the component without killing the app. It also records the flag and class name,
         * which InitWorker uses to disable the component when the stored flag is false.
         */
        void SetAutoStartup(boolean b, String className) {
            ComponentName cn = new ComponentName(mPackName, className);
            PackageManager pm = mCtx.getPackageManager();
            pm.setComponentEnabledSetting(cn,
                    b ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

            SetSharedPreferenceAutoStart(b, className);
        }

        /**
         * When nothing is stored, the default is true only for the rearview app type.
         */
        public boolean IsVehicleMounted() {

            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean b = sp.getBoolean("is_vehicle_mounted", StaticUtil.APP_TYPE==StaticUtil.APP_TYPE_REARVIEW);
            return b;
        }

        public void SetVehicleMounted(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("is_vehicle_mounted", b);
            spe.commit();
        }

        public boolean IsOpenDevMode() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean b = sp.getBoolean("is_open_dev_mode", false);
            return b;
        }

        public void SetOpenDevMode(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("is_open_dev_mode", b);
            spe.commit();
        }

        /**
         * The stored flag matters only while developer mode is on.
         */
        public boolean IsDetectorShowInMap() {
            if (IsOpenDevMode()) {
                SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
                boolean b = sp.getBoolean("is_detector_show_in_map", false);
                return b;
            }
            return false;
        }

        public void SetDetectorShowInMap(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("is_detector_show_in_map", b);
            spe.commit();
        }

        public boolean IsAutoStartupGPS() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean b = sp.getBoolean("is_AutoStartupGPS", false);
            return b;
        }

        public void SetAutoStartupGPS(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("is_AutoStartupGPS", b);
            spe.commit();
        }

        /**
         * Defaults to 0 when nothing is stored.
         */
        public int getVehicleVerticalTiltValue() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            int value = sp.getInt("VehicleVerticalTiltValue", 0);
            return value;
        }

        public void setVehicleVerticalTiltValue(int value) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("VehicleVerticalTiltValue", value);
            spe.commit();
        }

        /**
         * The key joins account, vehicle uuid string and unit uuid string with underscores, as
         * <account>_<vehicle>_<unit>. A missing key or any exception yields true.
         */
        public boolean isWarnUnitGuide(String account, OLUuid vehicleUuid, OLUuid unitUuid) {
            try {
                SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
                boolean v = sp.getBoolean(account + "_" + mJniAdapterGlobal.OBDLogic_Global_GetUuidToString(vehicleUuid) +
                        "_" + mJniAdapterGlobal.OBDLogic_Global_GetUuidToString(unitUuid), true);
                return v;
            } catch(Exception ex) {
            }
            return true;
        }

        /**
         * Uses the same key as isWarnUnitGuide. Exceptions are swallowed, so a failed write leaves
         * the old value in place.
         */
        public void setWarnUnitGuide(String account, OLUuid vehicleUuid, OLUuid unitUuid, boolean isGuide) {
            try {
                SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = sp.edit();
                spe.putBoolean(account + "_" + mJniAdapterGlobal.OBDLogic_Global_GetUuidToString(vehicleUuid) +
                        "_" + mJniAdapterGlobal.OBDLogic_Global_GetUuidToString(unitUuid), isGuide);
                spe.commit();
            } catch(Exception ex) {
            }
        }

        /**
         * Converts the stored string back to a uuid. If mMgrVI does not know it, or anything
         * throws, the skin at index 0 is returned, without writing the fallback back to
         * preferences.
         */
        OLUuid GetCurVISkin() {
            try {
                SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
                String uuidString = sp.getString("cur_vi_skin", null);
                OLUuid uuid = GetUuidFromString(uuidString);
                OLVISkinIdxInfo info = new OLVISkinIdxInfo();
                if (!mMgrVI.GetSkinIdxInfo(uuid, info)) {
                    mMgrVI.GetSkinIdxInfoByIdx(0, info);
                    uuid = info.uuid;
                }
                return uuid;

            } catch (Exception ex) {
                OLVISkinIdxInfo info = new OLVISkinIdxInfo();
                mMgrVI.GetSkinIdxInfoByIdx(0, info);
                return info.uuid;
            }
        }

        /**
         * A null string, which GetUuidToString returns for a null uuid or during shutdown, makes
         * the SharedPreferences editor remove the key, so the next read falls back to skin index
         * 0.
         */
        void SetCurVISkin(OLUuid uuid) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putString("cur_vi_skin", GetUuidToString(uuid));
            spe.commit();
        }

        /**
         * The default depends on the app type: false for rearview, true otherwise.
         */
        boolean IsShrekChangeSkin() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            if (StaticUtil.APP_TYPE == StaticUtil.APP_TYPE_REARVIEW) {
                boolean v = sp.getBoolean("is_shrek_change_skin", false);
                return v;
            } else {
                boolean v = sp.getBoolean("is_shrek_change_skin", true);
                return v;
            }
        }

        void SetShrekChangeSkin(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("is_shrek_change_skin", b);
            spe.commit();
        }

        /**
         * Defaults to true when nothing is stored.
         */
        boolean IsHasCheckTTS() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean v = sp.getBoolean("is_has_check_tts", true);
            return v;
        }

        void SetHasCheckTTS(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("is_has_check_tts", b);
            spe.commit();
        }

        /**
         * The key is the fixed prefix followed by the current account, so each account keeps its
         * own value. During shutdown GetCurAccount returns an empty string and the bare prefix is
         * used.
         */
        int GetHasCheckUpdateVerCode(){
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            int v = sp.getInt("is_has_check_update" + GetCtrl().GetCurAccount(), 0);
            return v;
        }
        void SetHasCheckUpdateVerCode(int code){
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("is_has_check_update" + GetCtrl().GetCurAccount(), code);
            spe.apply();
        }

        /**
         * Same per-account key scheme as the app update code, with its own prefix.
         */
        int GetHasFirmwareCheckUpdateVerCode(){
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            int v = sp.getInt("is_has_Firmware_check_update" + GetCtrl().GetCurAccount(), 0);
            return v;
        }

        void SetHasFirmwareCheckUpdateVerCode(int code){
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("is_has_Firmware_check_update" + GetCtrl().GetCurAccount(), code);
            spe.apply();
        }

        /**
         * Defaults to true when nothing is stored.
         */
        boolean IsScreenLongLight() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean v = sp.getBoolean("is_screen_long_light", true);
            return v;
        }

        void SetScreenLongLight(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("is_screen_long_light", b);
            spe.commit();
        }

        /**
         * Read by InitWorker to decide whether to disable the recorded auto-start component.
         */
        boolean IsSharedPreferenceAutoStart() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean v = sp.getBoolean("auto_app_startup", false);
            return v;
        }

        /**
         * The class name is kept even when b is false, so the component can be found and disabled
         * later.
         */
        void SetSharedPreferenceAutoStart(boolean b, String className) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("auto_app_startup", b);
            spe.putString("auto_app_service", className);
            spe.commit();
        }

        /**
         * Both only-wifi methods reach the native layer; nothing is persisted here.
         */
        boolean IsOnlyWifiUpload() {
            boolean v = mJniAdapterGlobal.OBDLogic_Global_IsOnlyWifiUpload();
            return v;
        }

        void SetOnlyWifiUpload(boolean b) {
            mJniAdapterGlobal.OBDLogic_Global_SetOnlyWifiUpload(b);
        }

        /**
         * The rearview app type always gets 0, whatever is stored.
         */
        int getTemperatureType() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            int v = 0;
            if (StaticUtil.APP_TYPE == StaticUtil.APP_TYPE_REARVIEW) {
                return 0;
            }
            v = sp.getInt("vehiclemgr_TemperatureType", 0);
            return v;
        }

        void SetTemperatureType(int type) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("vehiclemgr_TemperatureType", type);
            spe.commit();
        }

        /**
         * Written with apply, so the value reaches disk asynchronously.
         */
        void SetServerLocal(int type) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("vehiclemgr_RegionType", type);
            spe.apply();
        }


        int getServerLocal() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            int v = sp.getInt("vehiclemgr_RegionType", 0);
            return v;
        }

        /**
         * The rearview app type always gets 0, whatever is stored.
         */
        int getMeteringType() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            int v = 0;
            if (StaticUtil.APP_TYPE == StaticUtil.APP_TYPE_REARVIEW) {
                return 0;
            }
            v = sp.getInt("vehiclemgr_MeteringType", 0);
            return v;
        }

        void SetMeteringType(int type) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("vehiclemgr_MeteringType", type);
            spe.commit();
        }

        /**
         * Defaults to false when nothing is stored.
         */
        boolean IsDataChunnelLogIsEnabled() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean v = sp.getBoolean("DataChunnelLogIsEnabled", false);
            return v;
        }

        void SetDataChunnelLogIsEnabled(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("DataChunnelLogIsEnabled", b);
            spe.commit();
        }

        boolean IsUseDeviceGPS() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean v = sp.getBoolean("IsUseDeviceGPS", true);
            return v;
        }

        void EnableUseDeviceGPS(boolean b) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("IsUseDeviceGPS", b);
            spe.commit();
        }

        /**
         * The key prefix is "cn_" when ApiClient.baseUrl matches a fixed base URL and "ot_"
         * otherwise, so each server keeps its own saved login. String.matches treats the argument
         * as a regular expression that must match the whole URL.
         */
        public void setLastLogonUser(String account, String password) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            String pre = "";
            if (ApiClient.baseUrl.matches("http://api.cn-region.example/api")) {
                pre = "cn_";
            } else {
                pre = "ot_";
            }
            SharedPreferences.Editor spe = sp.edit();
            spe.putString(pre + "last_logon_user_account", account);
            spe.putString(pre + "last_logon_user_password", password);
            spe.commit();
        }

        /**
         * Takes the account type first and the account second; OnUserLogout passes two empty
         * strings to clear both.
         */
        public void setLastLogonUser3rd(String accountType, String account) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            String pre = "";
            if (ApiClient.baseUrl.matches("http://api.cn-region.example/api")) {
                pre = "cn_";
            } else {
                pre = "ot_";
            }
            SharedPreferences.Editor spe = sp.edit();
            spe.putString(pre + "last_logon_user_account_3rd", account);
            spe.putString(pre + "last_logon_user_account_type", accountType);
            spe.commit();
        }

        /**
         * The four credential getters use the same prefix rule as the setters and return an empty
         * string when nothing is saved, which OnInited treats as no saved login.
         */
        public String getLastLogonUserAccount() {
            String pre = "";
            if (ApiClient.baseUrl.matches("http://api.cn-region.example/api")) {
                pre = "cn_";
            } else {
                pre = "ot_";
            }
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            String v = sp.getString(pre + "last_logon_user_account", "");
            return v;
        }

        public String getLastLogonUserAccount3rd() {
            String pre = "";
            if (ApiClient.baseUrl.matches("http://api.cn-region.example/api")) {
                pre = "cn_";
            } else {
                pre = "ot_";
            }
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            String v = sp.getString(pre + "last_logon_user_account_3rd", "");
            return v;
        }

        public String getLastLogonUserAccount3rdType() {
            String pre = "";
            if (ApiClient.baseUrl.matches("http://api.cn-region.example/api")) {
                pre = "cn_";
            } else {
                pre = "ot_";
            }
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            String v = sp.getString(pre + "last_logon_user_account_type", "");
            return v;
        }

        public String getLastLogonUserPassword() {
            String pre = "";
            if (ApiClient.baseUrl.matches("http://api.cn-region.example/api")) {
                pre = "cn_";
            } else {
                pre = "ot_";
            }
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            String v = sp.getString(pre + "last_logon_user_password", "");
            return v;
        }

        /**
         * Both values are written in one commit, so the flag and protocol are saved together.
         */
        public void enableObdDeviceTheProtocol(boolean enable, int pro) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("isEnableObdDeviceTheProtocol", enable);
            spe.putInt("enabledObdDeviceTheProtocol", pro);
            spe.commit();
        }

        public boolean isEnableObdDeviceTheProtocol() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean v = sp.getBoolean("isEnableObdDeviceTheProtocol", false);
            return v;
        }

        public int getEnabledObdDeviceTheProtocol() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            int v = sp.getInt("enabledObdDeviceTheProtocol", 0);
            return v;
        }

        /**
         * The default for the matching getter is true, so auto-sync is on until turned off.
         */
        public void enableAutoSyncDeviceFile(boolean enable) {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("isEnableAutoSyncDeviceFile", enable);
            spe.commit();
        }

        public boolean isEnableAutoSyncDeviceFile() {
            SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
            boolean v = sp.getBoolean("isEnableAutoSyncDeviceFile", true);
            return v;
        }
    }

    /**
     * Runs synchronously inside Init, before the native layer starts. Nothing happens unless
     * IsCopyDataFile finds a missing or outdated install.
     */
    class InitWorker {
        void Run() {
            // The work directory is created with mkdir, which makes only the last path level. The
            // version file is written only when the pack install returns 0, so a failed install is
            // retried on the next Init.
            if (IsCopyDataFile()) {
                AssetManager am = mCtx.getResources().getAssets();

                File filePath = new File(StaticUtil.GetWorkPath(mCtx));
                try {
                    if (!filePath.exists()) {
                        filePath.mkdir();
                    }

                    int ret = StaticUtil.InstallPakFile(am, StaticUtil.GetPackFileName(),
                            StaticUtil.GetPackFileName(), StaticUtil.GetWorkPath(mCtx));
                    if (ret == 0) {
                        InstallVersionFile(am);
                    } else {
                        Log.e(LOG_FILTER, "InstallPakFile failed: " + ret);
                    }
                } catch (Exception e) {
                    Log.e(LOG_FILTER, "InstallPakFile failed", e);
                }

                // This auto-start cleanup shares the install condition, so it runs only on a run
                // that reinstalls the pack file.
                if (!mSetting.IsSharedPreferenceAutoStart()) {
                    SharedPreferences sp = mCtx.getSharedPreferences("vehiclemgr_setting", Context.MODE_PRIVATE);
                    String className = sp.getString("auto_app_service", null);
                    if (className != null) {
                        mSetting.SetAutoStartup(false, className);
                    }
                }
            }
        }

        /**
         * Missing or unreadable version file means copy. A stored code that differs from the app
         * version code also means copy; for example stored "57" against app code 58. When the
         * codes match, the pack file's existence is checked as well.
         */
        private boolean IsCopyDataFile() {
            boolean needCopy = true;
            try {
                String strPath = StaticUtil.GetWorkPath(mCtx) + "/vehiclemgr_obd_version";
                FileInputStream fis = new FileInputStream(strPath);
                int iLen = fis.available();
                byte[] iBuf = new byte[iLen];
                fis.read(iBuf);
                fis.close();
                String strVerCode = String.valueOf(StaticUtil.getAppVersionCode(mCtx));
                String localVer = new String(iBuf);
                if (!strVerCode.equals(localVer))
                    needCopy = true;
                else
                    needCopy = false;
            } catch (Exception e) {
            }

            if (!needCopy) {
                try {
                    String packPath = StaticUtil.GetPackFilePath(mCtx);
                    File file = new File(packPath);
                    if (!file.exists())
                        needCopy = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    needCopy = true;
                }
            }

            return needCopy;
        }

        /**
         * Overwrites the version file with the decimal app version code. Returns -1 on an I/O
         * error; Run does not inspect the result.
         */
        private int InstallVersionFile(AssetManager am) {
            int ret = 0;
            String strVerCode = String.valueOf(StaticUtil.getAppVersionCode(mCtx));
            int iLen = 0;
            byte[] iBuf = null;
            File file = new File(StaticUtil.GetWorkPath(mCtx), "vehiclemgr_obd_version");
            try {
                file.createNewFile();

                String newFile = StaticUtil.GetWorkPath(mCtx) + "/vehiclemgr_obd_version";
                FileOutputStream fos = new FileOutputStream(newFile);
                iBuf = strVerCode.getBytes();
                iLen = iBuf.length;
                fos.write(iBuf, 0, iLen);
                fos.close();
            } catch (Exception e) {
                ret = -1;
            }

            return ret;
        }
    }


    // MARK: Attr
    private List<IOLGobalDelegate> mListeners = new ArrayList<IOLGobalDelegate>();
    /**
     * Receives onInited, onUninited and happenJniException; emptied at the end of OnUninited.
     */
    private List<IEnvListener> mEnvListeners = new ArrayList<IEnvListener>();
    private List<RecoveryListener> mRecoveryListeners = new ArrayList<RecoveryListener>();
    /**
     * Non-null from Init until OnUninited, or until Init fails.
     */
    private AdapterGlobal mJniAdapterGlobal = null;

    /**
     * Both maps are keyed by the same listener and kept in step by setTimer and killTimer.
     */
    private Map<ITimerListner, Timer> mMapTimer = new HashMap<ITimerListner, Timer>();
    private Map<ITimerListner, MyTaskTimer> mMapTimerTask = new HashMap<ITimerListner, MyTaskTimer>();

    /**
     * Acts as the Init guard: non-null means Init already ran.
     */
    public Context mCtx = null;
    /**
     * Created with the instance, but every method it has needs mCtx.
     */
    public Setting mSetting = new Setting();

    /**
     * The manager fields stay null until OnInited builds them.
     */
    public OLMgrUser mMgrUser = null;
    public OLMgrVI mMgrVI = null;
    public OLMgrDiag mMgrDiag = null;
    public OLMgrWarn mMgrWarn = null;
    public OLMgrDR mMgrDR = null;
    public OLMgrFuel mMgrFuel = null;
    public OLMgrLocation mMgrLocation = null;
    public OLMgrBluetooth mMgrBluetooth = null;
    public OLMgrPushMessage mMgrPushMessage = null;
    public OLMgrEnvWarnCtrl mMgrEnvWarnCtrl = null;
    public OLMgrNet mMgrNet = null;
    public OLMgrCrash mMgrCrash = null;
    /**
     * Created during construction, so it binds to the Looper of the constructing thread.
     */
    private MyMsgHandler mMsgHandle = new MyMsgHandler();

    /**
     * Path-keyed bitmap cache filled by getCacheBmp and emptied by clearBmpCache.
     */
    private Map<String, Bitmap> mMapBmps = new HashMap<String, Bitmap>();

    /**
     * Set by prepareUninit and cleared only by Init.
     */
    private boolean mPrepareUninit = false;
    /**
     * Set at the end of OnInited and cleared at the start of OnUninited.
     */
    private boolean mInited = false;
    /**
     * Set by Uninit and cleared by Init; OnUserLogout reads it to decide whether to clear the
     * saved credentials.
     */
    public boolean mExiting = false;
    /**
     * The singleton that Create fills and Release clears.
     */
    private static OLMgrCtrl msServceCtrl = null;

    /**
     * Passed to native init; 0 also selects the China locale for spoken trip summaries.
     */
    public int mLanguage = 0;
    /**
     * Pushed to the native layer in Init; it defaults to 1 unless Create supplies another value.
     */
    public int mServerLocal = 1;
    public String mWorkFolder = "";
    public String mPackName = "";
    /**
     * True from a start-up login attempt until the first login result arrives.
     */
    private boolean mIsInitTryLogin = false;

    public boolean mIsPosEncry=true;



    /**
     * Computed once when the instance is built, using mCtx as it is at that moment.
     */
    String filenameTemp=StaticUtil.GetSDPath(mCtx) + "/obd2_bugLog.txt";

    /**
     * Appends the value, a newline and then a platform line separator, so each entry is followed
     * by an empty line. Any I/O error is swallowed.
     */
    private void putLogStringToFile(String value) {
        try{
            FileWriter fw = new FileWriter(filenameTemp,true);
            //创建FileWriter对象，用来写入字符流
            BufferedWriter bw = new BufferedWriter(fw);
            //将缓冲对文件的输出
            String myreadline="";
            myreadline+=value+"\n";
            bw.write(myreadline);
            //写入文件换行
            bw.newLine();
            bw.flush();
            //刷新该流的缓冲
            bw.close();
            fw.close();
        }
        catch (Exception e)
        {

        }
    }
}
