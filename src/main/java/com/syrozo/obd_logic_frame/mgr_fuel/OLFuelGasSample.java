/*
 * Serializable totals for a span of time. mergeFrom widens the span to cover another sample and
 * adds its totals, and Clear restores the initial values so accumulation can restart.
 */
package com.syrozo.obd_logic_frame.mgr_fuel;

import java.io.Serializable;
import java.util.Date;

public class OLFuelGasSample implements Serializable{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7867420265850322982L;

	public Date beginTime = null;
	// 结束时间
	public Date endTime = null;
	// 行驶距离
	public int distance = 0;

	// 动态时间
	public int dynamicTime = 0;
	// 静态时间
	public int staticTime = 0;

	// 油耗
	public float dynamicGasUse = 0.0f;
	public float staticGasUse = 0.0f;
	// 油费
	public float dynamicGasSpend = 0.0f;
	public float staticGasSpend = 0.0f;
	
	public void Clear() {
		beginTime = null;
		// 结束时间
		endTime = null;
		// 行驶距离
		distance = 0;

		// 动态时间
		dynamicTime = 0;
		// 静态时间
		staticTime = 0;

		// 油耗
		dynamicGasUse = 0.0f;
		staticGasUse = 0.0f;
		// 油费
		dynamicGasSpend = 0.0f;
		staticGasSpend = 0.0f;
	}

	public void mergeFrom(OLFuelGasSample FuelGasSpl) {

		try {
			// Keeps the earlier begin time, e.g. 1000 and 800 give 800. A null argument throws and
			// is ignored.
			if (beginTime == null)
				beginTime = FuelGasSpl.beginTime;
			else
				beginTime = beginTime.getTime() > FuelGasSpl.beginTime.getTime() ? FuelGasSpl.beginTime
						: beginTime;
		} catch (Exception e) {
		}

		try {
			if (endTime == null)
				endTime = FuelGasSpl.endTime;
			else
				endTime = endTime.getTime() > FuelGasSpl.endTime.getTime() ? endTime
						: FuelGasSpl.endTime;
		} catch (Exception e) {
		}
		
		// A separate try lets the sums run even when a time merge throws; a null argument stops at
		// the first addition.
		try {
			distance 	+= FuelGasSpl.distance;

			dynamicTime += FuelGasSpl.dynamicTime;
			// 静态时间
			staticTime	+= FuelGasSpl.staticTime;

			// 油耗
			dynamicGasUse	+= FuelGasSpl.dynamicGasUse;
			staticGasUse	+= FuelGasSpl.staticGasUse;
			
			dynamicGasSpend	+= FuelGasSpl.dynamicGasSpend;
			staticGasSpend	+= FuelGasSpl.staticGasSpend;
		} catch (Exception e) {
		}
	}

}
