package com.syrozo.DetectorFrame;

/**
 * One camera point, filled by the natives Detector_EnumRecordNext and Detector_GetCurGP.
 */
public class DCSGPoi {
	public DCSGPoi() {
	}
}
