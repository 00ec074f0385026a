package stubs.natives;

// Stand-in for the native library obd_logic, which is not available: the natives of AdapterFuel.
// The current-tour fuel figures are those of the vehicle's latest tour (ShadowAdapterDR: the
// current tour while connected): its fuel, the cost at its fuel price, the average per 100 km, and
// the fuel rate (litres per hour) of the last drive the dongle recorded into it.
// Everything else the Java side calls here needs no more than the defaults (0/false/null), which
// Robolectric returns for the natives of a shadowed class.

import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.jni.AdapterFuel;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_fuel.OLFuelCurInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdapterFuel.class)
public class ShadowAdapterFuel {

    @Implementation
    protected boolean OBDLogic_Fuel_GetCurTourInfo(OLUuid vehicleUuid, OLFuelCurInfo curFuelInfo) {
        ShadowAdapterDR.Tour t = ShadowAdapterDR.tourOf(vehicleUuid);
        if (t == null || curFuelInfo == null) {
            return false;
        }
        OLTourSample s = t.info;
        curFuelInfo.dynamicGasUse = s.driveFuel;
        curFuelInfo.staticGasUse = s.idlingFuel;
        curFuelInfo.dynamicGasSpend = s.driveFuel * s.fuelPrice;
        curFuelInfo.staticGasSpend = s.idlingFuel * s.fuelPrice;
        curFuelInfo.gasCalcKind = s.fuelCalcKind;
        curFuelInfo.avgGas = s.driveDistance > 0 ? (s.driveFuel + s.idlingFuel) * 100000f / s.driveDistance : 0;
        curFuelInfo.instantGas = t.lastDrive != null && t.lastDrive.driveTime > 0 ? t.lastDrive.driveFuel * 3600f / t.lastDrive.driveTime : 0;
        return true;
    }
}
