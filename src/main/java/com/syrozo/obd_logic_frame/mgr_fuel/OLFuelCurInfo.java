package com.syrozo.obd_logic_frame.mgr_fuel;

/**
 * Fuel figures of the current (or added) tour, filled by OBDLogic_Fuel_GetCurTourInfo and
 * OBDLogic_Fuel_GetAddTourInfo.
 */
public class OLFuelCurInfo {
	// 平均油耗
	public float avgGas = 0.0f;
	// 瞬时油耗
	public float instantGas = 0.0f;
	// 油耗
	public float dynamicGasUse = 0.0f;
	public float staticGasUse = 0.0f;
	// 油费
	public float dynamicGasSpend = 0.0f;
	public float staticGasSpend = 0.0f;
	// 油耗计算方式
	public int gasCalcKind = 0;

	public void Clear() {
		avgGas = 0.0f;
		instantGas = 0.0f;
		dynamicGasUse = 0.0f;
		staticGasUse = 0.0f;
		dynamicGasSpend = 0.0f;
		staticGasSpend = 0.0f;
		gasCalcKind = 0;
	}
}
