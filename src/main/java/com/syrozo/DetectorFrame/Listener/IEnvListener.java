package com.syrozo.DetectorFrame.Listener;

/**
 * Run state of the detector: called once it is initialised and once it is uninitialised.
 */
public interface IEnvListener {
	public void onInited();
	public void onUninited();
}
