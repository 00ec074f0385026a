/*
 * Listener contract for events that are not tied to one request. These cover automatic diagnosis
 * progress, the start, pause, resume and end of a tour, user login and online state, and updates
 * for one vehicle keyed by its OLUuid. An implementer must provide every method, including ones
 * for events it ignores. The tour callbacks that carry data get an OLTourSample, and the
 * user-state callbacks get an OLUserEncourageStatusInfo. Each vehicle update passes only the
 * vehicle's OLUuid, so the listener has to fetch the changed data itself.
 */
package com.syrozo.obd_logic_frame;

import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarningContent;

/**
 * Global events of the logic frame, fanned out by OLMgrCtrl to its listeners.
 */
public interface IOLGobalDelegate
{
    public void OnAutoDiagBegin(String content);
    /**
     * reportUuid is the same kind of OLUuid that OLMgrDiag.BeginRelReport takes as its report
     * argument.
     */
    public void OnAutoDiagFinish(int ret, OLUuid reportUuid);
    public void OnAutoDiagStep(String content, int percent);
    public void OnEnterPause();
    public void OnRemainSecondEnterPause(int seconds);
    public void OnTourBegined();
    public void OnTourFinished(OLTourSample tourSample);
    public void OnTourPause(OLTourSample tourSample);
    public void OnTourResume();
    public void OnUserEncourageStatusUpdate(OLUserEncourageStatusInfo statusInfo);
    public void OnUserLoginedFailed(int ret);
    public void OnUserLoginedOnline(boolean bOnline, OLUserEncourageStatusInfo statusInfo);
    public void OnUserLogout();
    public void OnUserOffline();
    public void OnUserOnline(OLUserEncourageStatusInfo statusInfo);
    public void OnVehicleDRUpdate(OLUuid vehicleUuid);
    public void OnVehicleDriveInfoUpdate(OLUuid vehicleUuid);
    public void OnVehicleFuelUpdate(OLUuid vehicleUuid);
    public void OnVehicleMileageUpdate(OLUuid vehicleUuid);
    public void OnVehiclePosUpdate(OLUuid vehicleUuid);
    public void OnVehicleSelChanged();
    public void OnVehicleStatusUpdated(OLUuid vehicleUuid, OLConnectStatusContent statusContent);
    public void OnVehicleWarnUnitHappened(OLUuid vehicleUuid, OLUuid unitUuid, OLWarningContent warningContent);
}
