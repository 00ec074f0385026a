package com.syrozo.obd_logic_frame;

import android.content.Context;

/**
 * Life cycle every manager of OLMgrCtrl goes through: Init, prepareUninit, Uninit.
 */
public interface IOLMgr
{
    public boolean Init(Context ctx);
    public boolean Uninit();
    public boolean memoryWarning();
    public void prepareUninit();
}
