package com.syrozo.DetectorFrame.Listener;

import android.content.Context;

/**
 * Life cycle of a detector-side manager: Init, prepareUninit, Uninit.
 */
public interface IOLMgr {
	public boolean Init(Context ctx);
	public boolean Uninit();
	public boolean memoryWarning();
	public void prepareUninit();
}
