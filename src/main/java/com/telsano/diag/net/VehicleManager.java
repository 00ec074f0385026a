/*
 * Runs the vehicle SDK's lifecycle as one shared instance and passes its events on to the rest of
 * the app. init registers a global event listener and starts InitThread, which calls
 * SDKVehicleMgr.init off the caller's thread. The SDK later reports through EnvListener, which
 * moves state to 2, refreshes environment info and notifies the weakly held VehicleStateCallbacks.
 * VehicleEventListener handles login, connection and tour events: it refreshes environment info,
 * re-checks DetectorManager's location listener and updates the static tour fields. The
 * reverse-geocoding helpers share one GeocodeSearch created in init, and sendEnvWarning turns
 * environment info into a spoken prompt.
 */
package com.telsano.diag.net;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.telsano.playtour.ActivityMain;
import com.telsano.playtour.R;
import com.telsano.playtour.ToastUtil;
import com.telsano.audio.SpeakController;
import com.syrozo.SDKVehicleMgr;
import com.syrozo.obd_logic_frame.IEnvListener;
import com.syrozo.obd_logic_frame.IOLGobalDelegate;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLEnvWarnInfo;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarningContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VehicleManager extends ManagerBase {

    private static VehicleManager instance;
    private Context context;
    public int defaultSlot = 7;

    /**
     * Held weakly so that registering does not keep a caller alive; cleared entries are pruned
     * after each add and after each notification.
     */
    private List<WeakReference<VehicleStateCallback>> callbacks = new ArrayList<WeakReference<VehicleStateCallback>>();
    private List<IOLSearchDelegate> searchDelegates = new ArrayList<IOLSearchDelegate>();

    /**
     * Static tour state written by VehicleEventListener: currentSample on pause and finish, and
     * touring on begin, pause, resume and finish.
     */
    public static OLTourSample currentSample = null;
    public static boolean touring = false;
    /**
     * The selected vehicle's id in string form, captured when a tour begins.
     */
    public static String touringVehicleUuid = "";

    private EnvListener envListener = new EnvListener();
    /**
     * The last coordinates sent for reverse geocoding by reverseGeocodeVehicle. This class only
     * reads address, and while it is empty every call sends a new query.
     */
    public static class LocationCache {
        public double latitude;
        public double longitude;
        public String address = "";
    }
    public static LocationCache lastLocation = new LocationCache();
    private int pendingCount = 0;
    private VehicleEventListener vehicleListener = new VehicleEventListener();
    /**
     * Created in init and set to null in uninit; both reverse-geocode methods dereference it, so
     * they need init to have run first.
     */
    public GeocodeSearch geocodeSearch;

    /**
     * Runs on the first getInstance call, so SDK pre-initialization happens before any init.
     */
    private VehicleManager() {
        SDKVehicleMgr.preInit();
    }

    public static VehicleManager getInstance() {
        if (instance == null) {
            instance = new VehicleManager();
        }
        return instance;
    }

    /**
     * Returns false once a context is stored. Otherwise it registers the event listener; then,
     * only from state 0, it sets the context and geocoder, moves state to 1 and starts InitThread.
     * State becomes 2 only when the SDK calls EnvListener.onInited.
     */
    public boolean init(Context context) {
        boolean startedInit = false;
        if (this.context != null) {
            return false;
        }

        OLMgrCtrl.GetCtrl().AddListener(this.vehicleListener);
        if (state == 0) {
            this.context = context;
            geocodeSearch = new GeocodeSearch(this.context);
            state = 1;
            // Started after the context is stored, because the thread reads it to build the SDK
            // parameters.
            new InitThread().start();
            startedInit = true;
        }
        return startedInit;
    }

    /**
     * Runs only from state 2 and moves to 3. Resetting to state 0 and clearing the context are
     * left to EnvListener.onUninited, so init stays blocked until the SDK reports it has finished.
     */
    public boolean uninit() {
        boolean startedUninit = false;
        if (state == 2) {
            state = 3;
            geocodeSearch = null;
            SDKVehicleMgr.uninit();
            OLMgrCtrl.GetCtrl().RemoveListener(this.vehicleListener);
            startedUninit = true;
        }

        return startedUninit;
    }

    /**
     * Matches by identity and ignores a callback that is already registered.
     */
    public void addCallback(VehicleStateCallback callback) {
        int indexOfCallback = this.indexOfCallback(callback);
        if (indexOfCallback == -1) {
            WeakReference<VehicleStateCallback> callbackRef = new WeakReference<VehicleStateCallback>(callback);
            callbacks.add(callbackRef);
            pruneCallbacks();
        }
    }

    /**
     * Compares referents by identity. A cleared reference yields null, so a null argument matches
     * the first cleared entry.
     */
    private int indexOfCallback(VehicleStateCallback callback) {
        int index = -1;
        for (int i = 0; i < callbacks.size(); i++) {
            if (callbacks.get(i).get() == callback) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the shared lastLocation at once with updated coordinates. The address comes later
     * through the listener, or right away when the position is unchanged and an address is already
     * cached.
     */
    public LocationCache reverseGeocodeVehicle(OLVehicleInfo veh, GeocodeSearch.OnGeocodeSearchListener listener) {
        VehicleManager.getInstance().geocodeSearch.setOnGeocodeSearchListener(null);
        // Position fields hold degrees scaled by 100000 and are rounded first; for example, y =
        // 3990123.6 rounds to 3990124, which gives latitude 39.90124.
        double latitude = Math.round(veh.dynaInfo.lastPos.y) / 100000.0;
        double longtitude = Math.round(veh.dynaInfo.lastPos.x) / 100000.0;
        // Exact double comparison works here because both sides come from the same
        // round-and-divide step.
        if (VehicleManager.lastLocation.latitude != latitude ||
            longtitude != VehicleManager.lastLocation.longitude ||
            VehicleManager.lastLocation.address.equals("") == true) {
            VehicleManager.lastLocation.latitude = latitude;
            VehicleManager.lastLocation.longitude = longtitude;
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longtitude);
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200.0f, "autonavi");
            geocodeSearch.setOnGeocodeSearchListener(listener);
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);
        } else {
            // Same position as the last lookup: report the cached address
            listener.onGeocodeSearched(null, 1001);
        }
        return VehicleManager.lastLocation;
    }

    /**
     * Always sends a new query with the coordinates as given and leaves lastLocation untouched.
     */
    public void reverseGeocodeAt(double latitude, double longtitude, GeocodeSearch.OnGeocodeSearchListener listener) {
        VehicleManager.getInstance().geocodeSearch.setOnGeocodeSearchListener(null);
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longtitude);
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200.0f, "autonavi");
        geocodeSearch.setOnGeocodeSearchListener(listener);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * Called from EnvListener.onInited; it skips cleared references, then prunes them.
     */
    private void notifyActivated() {
        for (WeakReference<VehicleStateCallback> callbackRef : this.callbacks) {
            if (callbackRef.get() != null) {
                callbackRef.get().onActivated(this);
            }
        }
        pruneCallbacks();
    }

    private void notifyDeactivated() {
        for (WeakReference<VehicleStateCallback> callbackRef : this.callbacks) {
            if (callbackRef.get() != null) {
                callbackRef.get().onDeactivated(this);
            }
        }
        pruneCallbacks();
    }

    /**
     * Steps i back after each removal so the element shifted into slot i is checked too; for [a,
     * dead, dead, b], both dead entries are removed in turn at index 1 before b is kept.
     */
    private void pruneCallbacks() {
        for (int i = 0; i < callbacks.size(); i++) {
            WeakReference<VehicleStateCallback> ref = callbacks.get(i);
            if (ref == null || ref.get() == null) {
                callbacks.remove(i);
                i--;
            }
        }
    }

    /**
     * Builds one prompt from the three guide switches and the selected vehicle's environment info,
     * looked up by its gas kind, then hands the prompt to SpeechManager. Returns true only when a
     * non-empty prompt was shown; any exception along the way is printed and yields false.
     */
    public boolean sendEnvWarning() {
        boolean promptSuccessfully = false;
        try {
            OLUuid idCurVeh = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
            OLVehicleInfo vehInfo = new OLVehicleInfo();
            OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(idCurVeh,vehInfo);
            OLEnvWarnInfo envWarnInfo = OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.getEnvWarnInfo(vehInfo.baseInfo.gasKind);
            boolean bGuideWeather = OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.isGuideWeather();
            boolean bGuideWash = OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.isGuideWashVehicle();
            boolean bGuideLimit = OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.isGuideTrafficControl();

            String strPrompt = "";
            // Weather segment: weather text followed by wind when both are set, wind alone when
            // only it is set, and the current temperature appended on its own test.
            if ( true == bGuideWeather )
            {
                if ( ( null != envWarnInfo.mWeather ) && ( envWarnInfo.mWeather.length() > 0 ))
                {
                    strPrompt = "今天天气" + envWarnInfo.mWeather + ", ";

                    if ((null != envWarnInfo.mWind) && (envWarnInfo.mWind.length() > 0)) {
                        strPrompt = strPrompt + envWarnInfo.mWind + ", ";
                    }
                }
                else if ( ( null != envWarnInfo.mWind ) && ( envWarnInfo.mWind.length() > 0 ))
                {
                    strPrompt = "今天" + envWarnInfo.mWind + ", ";
                }

                if ( ( null != envWarnInfo.mCurTemperature ) && ( envWarnInfo.mCurTemperature.length() > 0 ) )
                {
                    strPrompt = strPrompt + "当前温度" + envWarnInfo.mCurTemperature + ", ";
                }
            }

            // Wash advice is added only when its switch is on and the description is non-empty.
            if (( true == bGuideWash ) && ( envWarnInfo.mWashVehicleDesc != null ) &&
                ( envWarnInfo.mWashVehicleDesc.length() > 0 ))
            {
                strPrompt = strPrompt + "今日" + envWarnInfo.mWashVehicleDesc + "洗车。";
            }

            // A null tail-number list adds nothing and an empty list adds the no-restriction
            // phrase. Otherwise each number gets its own suffix; for example, [1, 6] appends the
            // heading, then 1 and 6, each followed by the suffix.
            if (( true == bGuideLimit ) && ( null != envWarnInfo.mLimitVehicleTailNos ))
            {
                if ( envWarnInfo.mLimitVehicleTailNos.size() > 0 )
                {
                    strPrompt = strPrompt + "今日限行尾号";
                    for ( int j = 0; j < envWarnInfo.mLimitVehicleTailNos.size(); j++ )
                    {
                        strPrompt = strPrompt + envWarnInfo.mLimitVehicleTailNos.get(j);
                        strPrompt = strPrompt + "号，";
                    }
                }
                else
                {
                    strPrompt = strPrompt + "今日不限行";
                }
            }

            if (( null != strPrompt ) && ( strPrompt.length() > 0 ))
            {
                SpeechManager.getInstance().showPrompt(6, strPrompt);
                promptSuccessfully = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return promptSuccessfully;
    }

    /**
     * Receives the SDK's lifecycle reports, wired in by InitThread. onInited completes init by
     * moving to state 2, and onUninited returns to state 0 and clears the context, which lets init
     * run again.
     */
    private class EnvListener implements IEnvListener {
        @Override
        public void onInited() {
            VehicleManager.this.state = 2;
            OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.updateInfo();
            VehicleManager.this.notifyActivated();
        }

        @Override
        public void onUninited() {
            VehicleManager.this.state = 0;
            VehicleManager.this.context = null;
            VehicleManager.this.notifyDeactivated();
        }

        @Override
        public void happenJniException() { }
    }

    public interface VehicleStateCallback {
        void onActivated(VehicleManager vehicleManager);
        void onDeactivated(VehicleManager vehicleManager);
    }

    /**
     * Sets the app type before it builds the parameters and calls SDKVehicleMgr.init; completion
     * is seen only through envListener.
     */
    class InitThread extends Thread {
        public void run() {
            OLMgrCtrl.SetAppType(3);
            SDKVehicleMgr.OBDInitParam initParam = new SDKVehicleMgr.OBDInitParam();
            initParam.folderName = "playtour";
            initParam.appPackageName = VehicleManager.this.context.getPackageName();
            initParam.backRunTishi = ToastUtil.getStringRes(VehicleManager.this.context, R.string.VMEnterBackGroundRunMode);
            initParam.language = 0;
            initParam.notifyClass = ActivityMain.class;
            initParam.application = VehicleManager.this.context;
            initParam.notificationIconId = R.drawable.ic_launcher;
            initParam.listener = VehicleManager.this.envListener;
            initParam.speakCtrl = SpeakController.getInstance();
            SDKVehicleMgr.init(initParam);
        }
    }

    /**
     * No-op base for both SDK listener interfaces. Only the user-offline and vehicle-selection
     * events act here, by re-checking DetectorManager's location listener, and subclasses override
     * the rest as needed.
     */
    public static class DefaultVehicleListener implements IEnvListener, IOLGobalDelegate {
        @Override
        public void onInited() { }

        @Override
        public void onUninited() { }

        @Override
        public void happenJniException() { }

        @Override
        public void OnUserLoginedFailed(int iErrorCode) { }

        @Override
        public void OnUserLoginedOnline(boolean bFast,OLUserEncourageStatusInfo utInfo) { }

        @Override
        public void OnUserOnline(OLUserEncourageStatusInfo utInfo) { }

        @Override
        public void OnUserOffline() {
            DetectorManager.getInstance().refreshLocationListener();
        }

        @Override
        public void OnUserLogout() { }

        @Override
        public void OnUserEncourageStatusUpdate(OLUserEncourageStatusInfo utInfo) { }

        @Override
        public void OnVehicleStatusUpdated(OLUuid uuidVeh, OLConnectStatusContent content) { }

        @Override
        public void OnVehicleWarnUnitHappened(OLUuid uuidMsg, OLUuid uuidVeh, OLWarningContent content) { }

        @Override
        public void OnVehicleFuelUpdate(OLUuid uuidVeh) { }

        @Override
        public void OnVehicleDRUpdate(OLUuid uuidVeh) { }

        @Override
        public void OnVehiclePosUpdate(OLUuid uuidVeh) { }

        @Override
        public void OnVehicleMileageUpdate(OLUuid uuidVeh) { }

        @Override
        public void OnVehicleDriveInfoUpdate(OLUuid uuidVeh) { }

        @Override
        public void OnVehicleSelChanged() {
            DetectorManager.getInstance().refreshLocationListener();
        }

        @Override
        public void OnEnterPause() { }

        @Override
        public void OnRemainSecondEnterPause(int remainSecond) { }

        @Override
        public void OnAutoDiagBegin(String vehicleName) { }

        @Override
        public void OnAutoDiagStep(String diagItem, int status) { }

        @Override
        public void OnAutoDiagFinish(int result, OLUuid uuidVeh) { }

        @Override
        public void OnTourBegined() { }

        @Override
        public void OnTourPause(OLTourSample sample) { }

        @Override
        public void OnTourResume() { }

        @Override
        public void OnTourFinished(OLTourSample sample) { }
    }

    /**
     * Registered with OLMgrCtrl in init. It refreshes environment info on login, on coming online
     * and when a vehicle reaches connect status 3, and re-checks the detector listener on login,
     * on logout and on every status update.
     */
    class VehicleEventListener extends DefaultVehicleListener {
        @Override
        public void OnUserLoginedOnline(boolean isFast,OLUserEncourageStatusInfo utInfo) {
            OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.updateInfo();
            DetectorManager.getInstance().refreshLocationListener();
        }

        @Override
        public void OnUserOnline(OLUserEncourageStatusInfo utInfo) {
            OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.updateInfo();
        }

        @Override
        public void OnUserLogout() {
            DetectorManager.getInstance().refreshLocationListener();
        }

        @Override
        public void OnVehicleStatusUpdated(OLUuid msg, OLConnectStatusContent content) {
            if (content.status == 3) {
                OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.updateInfo();
            }
            DetectorManager.getInstance().refreshLocationListener();
        }

        @Override
        public void OnTourBegined() {
            // The environment prompt is spoken before the tour flags are set.
            VehicleManager.getInstance().sendEnvWarning();
            VehicleManager.touring = true;
            VehicleManager.touringVehicleUuid = OLMgrCtrl.GetCtrl().GetUuidToString(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle());
        }

        @Override
        public void OnTourPause(OLTourSample sample) {
            // Pause and finish both keep the latest sample and clear touring; resume sets touring
            // again and leaves the sample alone.
            VehicleManager.currentSample = sample;
            VehicleManager.touring = false;
        }

        @Override
        public void OnTourResume() {
            VehicleManager.touring = true;
        }

        @Override
        public void OnTourFinished(OLTourSample sample) {
            VehicleManager.currentSample = sample;
            VehicleManager.touring = false;
        }
    }
}
