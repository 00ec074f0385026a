/*
 * Initializes and shuts down the detector SDK as one shared instance, and attaches a location
 * listener to the shared location manager only while positions should feed the detector control.
 * init builds the SDK parameters from the given Context and records the outcome in the inherited
 * state, and uninit runs only after init succeeded. VehicleManager's event listeners call
 * refreshLocationListener on login, logout, vehicle selection and connect-status changes, so
 * whether the listener is attached follows those events.
 */
package com.telsano.diag.net;

import android.content.Context;
import android.location.Location;

import com.telsano.playtour.R;
import com.telsano.audio.SpeakController;
import com.syrozo.OLDetecorCtrl;
import com.syrozo.SDKDetector;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_location.OLMgrLocation;

public class DetectorManager extends ManagerBase {

    private static DetectorManager instance;
    private Context context;

    private DetectorLocationListener locationListener = new DetectorLocationListener();

    public static DetectorManager getInstance() {
        if (instance == null) {
            instance = new DetectorManager();
        }
        return instance;
    }

    public boolean init(Context context) {
        boolean startedInit = false;
        // Runs once. A set context or any state other than 0 means init already started. The
        // detector SDK initializes synchronously, so state is 2 once it accepted the init.
        if (this.context == null && state == 0) {
            this.context = context;
            state = 1;
            SDKDetector.DCInitParam param = new SDKDetector.DCInitParam();
            param.folderName = "playtour_detector";
            param.appPackageName = this.context.getPackageName();
            param.language = 0;
            param.notificationIconId = R.drawable.ic_launcher;
            param.speakCtrl = SpeakController.getInstance();
            param.application = this.context;
            if (SDKDetector.init(param)) {
                state = 2;
            }
            // Reported as started even when the SDK rejects the parameters; state then stays 1, so
            // later init and uninit calls both return false.
            startedInit = true;
        }

        return startedInit;
    }

    public boolean uninit() {
        boolean startedUninit = false;
        if (state == 2) {
            state = 3;
            SDKDetector.uninit();
            startedUninit = true;
        }

        return startedUninit;
    }

    /**
     * Attaches the listener only when a user is logged in and the selected vehicle reports connect
     * status 3; every other case detaches it.
     */
    public void refreshLocationListener() {
        if (OLMgrCtrl.GetCtrl().IsLogined() == true) {
            OLUuid idCurVeh = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
            int vehicleConnectStatus = OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(idCurVeh);
            if (vehicleConnectStatus == 3) {
                OLMgrCtrl.GetCtrl().mMgrLocation.addPosListener(locationListener);
            }
            else {
                OLMgrCtrl.GetCtrl().mMgrLocation.removePosListener(locationListener);
            }
        }
        else {
            OLMgrCtrl.GetCtrl().mMgrLocation.removePosListener(locationListener);
        }
    }

    /**
     * Passes each position unchanged to the detector control.
     */
    class DetectorLocationListener implements OLMgrLocation.PosListener {
        @Override
        public void onLocationChanged(Location location) {
            OLDetecorCtrl.GetCtrl().SetLocation(location);
        }
    }
}
