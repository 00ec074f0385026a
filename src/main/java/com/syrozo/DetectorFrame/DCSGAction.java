package com.syrozo.DetectorFrame;

/**
 * The current camera action, filled by the native Detector_GetSGActionInfo.
 */
public class DCSGAction {
	public DCSGAction() {
	}
}
