/*
 * Adapter that implements IOLGobalDelegate with an empty body for every callback: auto-diagnosis
 * begin, step and finish, tour begin, pause, resume and finish, user login, logout and online
 * state, and vehicle data, selection, status and warning updates. Since nothing is abstract, a
 * listener can extend it and override only the events it needs, while every other call returns at
 * once with no effect. The class has no fields, so an instance holds no state between calls.
 */
package com.syrozo.obd_logic_frame;

import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarningContent;

public class WrapGobalDelegate implements IOLGobalDelegate {
    /**
     * None of the overrides below read their arguments, so calling super from a subclass adds
     * nothing.
     */
    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnAutoDiagBegin(String str) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnAutoDiagFinish(int i, OLUuid uuid) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnAutoDiagStep(String str, int i) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnEnterPause() {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnRemainSecondEnterPause(int i) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnTourBegined() {
    }

    /**
     * The tour sample is dropped here; a subclass that needs it must override this method.
     */
    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnTourFinished(OLTourSample tourSample) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnTourPause(OLTourSample tourSample) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnTourResume() {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnUserEncourageStatusUpdate(OLUserEncourageStatusInfo statusInfo) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnUserLoginedFailed(int i) {
    }

    /**
     * The boolean flag and the status info are both discarded unless a subclass overrides this.
     */
    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnUserLoginedOnline(boolean z, OLUserEncourageStatusInfo statusInfo) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnUserLogout() {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnUserOffline() {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnUserOnline(OLUserEncourageStatusInfo statusInfo) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnVehicleDRUpdate(OLUuid uuid) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnVehicleDriveInfoUpdate(OLUuid uuid) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnVehicleFuelUpdate(OLUuid uuid) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnVehicleMileageUpdate(OLUuid uuid) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnVehiclePosUpdate(OLUuid uuid) {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnVehicleSelChanged() {
    }

    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnVehicleStatusUpdated(OLUuid uuid, OLConnectStatusContent statusContent) {
    }

    /**
     * The vehicle id, warning unit id and warning content all go unused in this base version.
     */
    @Override // com.syrozo.obd_logic_frame.IOLGobalDelegate
    public void OnVehicleWarnUnitHappened(OLUuid uuid, OLUuid warnUnitUuid, OLWarningContent warningContent) {
    }
}
