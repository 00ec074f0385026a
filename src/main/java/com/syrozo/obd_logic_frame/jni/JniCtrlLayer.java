/*
 * Connects Java code to a native OBD logic library as a single shared object. Loading the class
 * loads the native library, and Create builds the one instance together with its nine adapter
 * objects. Release clears it, so the next Create builds new adapters. createThread runs the native
 * thread entry on a new Java thread. The BT_ methods pass Bluetooth work to the manager held by
 * OLMgrCtrl.
 */
package com.syrozo.obd_logic_frame.jni;

import android.os.Looper;
import android.util.Log;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class JniCtrlLayer  
{
    /**
     * Private, so Create is the only way to get an instance; each adapter is built once per
     * instance.
     */
    private JniCtrlLayer()
    {
    	mAdapterGlobal = new AdapterGlobal();
    	mAdapterLocation = new AdapterLocation();
    	mAdapterUser = new AdapterUser();
    	mAdapterVI = new AdapterVI();
    	mAdapterDiag = new AdapterDiag();
    	mAdapterWarn = new AdapterWarn();
    	mAdapterDR = new AdapterDR();
    	mAdapterFuel = new AdapterFuel();
    	mAdapterNet = new AdapterNet();    	
    }

    /**
     * Holds the shared instance between Create calls; Release sets it back to null.
     */
    private static JniCtrlLayer msJniCtrlLayer = null;
    
    public static JniCtrlLayer Create()
    {
    	if(msJniCtrlLayer == null)
    	{
    		msJniCtrlLayer = new JniCtrlLayer();
    	}
    	
    	return msJniCtrlLayer;
    }
    
    public static void Release()
    {
    	msJniCtrlLayer = null;
    }

	
    /**
     * Runs when the class is first initialized, so the library is loaded before any native method
     * here can be called.
     */
    static
    {
        System.loadLibrary("obd_logic");
    }
    
    
	/**
	 * Static so it can be called without an instance; it only logs and passes the event on to
	 * OLMgrCtrl's handler.
	 */
	public static void happenJniException()
	{
		Log.i("vehiclemgr", "happenJniException");
		OLMgrCtrl.GetCtrl().happenJniException();
	}
	
	/**
	 * Holds the native id passed to createThread so run can hand it to the native thread entry.
	 */
	static class MyThread extends Thread
	{
		long mNativeId;
		
		MyThread(long nativeId)
		{
			mNativeId = nativeId;
		}
		
		@Override
		public void run() 
		{
			super.run();
			
			// Gives this thread a Looper before native code runs on it; the loop itself is not
			// started here.
			Looper.prepare();
    	    // Create returns the shared instance and builds a new one if Release has cleared it.
    	    Create().OBDLogic_JniCtrl_ThreadEntry(mNativeId);
		}
	}
	
	/**
	 * Starts a new thread on every call and returns at once without waiting for the native entry.
	 */
	public void createThread(long nativeId)
	{
		MyThread t = new MyThread(nativeId);
		t.start();
	}	

	public native int		OBDLogic_JniCtrl_Init				();
	public native int		OBDLogic_JniCtrl_UnInit				();
	public native int       OBDLogic_JniCtrl_CheckCrash         (String rootCratchPath);
	public native void      OBDLogic_JniCtrl_ThreadEntry        (long id);
	public native void      OBDLogic_JniCtrl_SetNetTimeStamp    (int timeStamp);

	public AdapterGlobal    mAdapterGlobal;
	public AdapterLocation  mAdapterLocation;
	public AdapterUser      mAdapterUser;
	public AdapterVI        mAdapterVI;
	public AdapterDiag      mAdapterDiag;
	public AdapterWarn      mAdapterWarn;
	public AdapterDR        mAdapterDR;
	public AdapterFuel      mAdapterFuel;
	public AdapterNet       mAdapterNet;

	/**
	 * Returns 0 and does nothing else with the timeout.
	 */
	public int BT_Open(int boTimeout)
	{
		return 0;
	}
	
	public void BT_Exited()
	{
		
	}
	
    /**
     * Returns -1 when OLMgrCtrl has no Bluetooth manager; otherwise it returns the manager's
     * connect result for the address and type.
     */
    public int BT_Connect(String addr, String bcType, String mac, String bcName)
    {
    	OLMgrCtrl mgrCtrl = OLMgrCtrl.GetCtrl();
    	if(mgrCtrl.mMgrBluetooth == null)
    	{
    		return -1;
    	}
    	
    	return mgrCtrl.mMgrBluetooth.connect(addr, bcType);
    }
    
    /**
     * Uses the same -1 rule as BT_Connect but calls the manager's rebuildConnect.
     */
    public int BTL_RebuildAndConnect(String addr, String bcType, String mac, String bcName)
    {
    	OLMgrCtrl mgrCtrl = OLMgrCtrl.GetCtrl();
    	if(mgrCtrl.mMgrBluetooth == null)
    	{
    		return -1;
    	}

    	return mgrCtrl.mMgrBluetooth.rebuildConnect(addr, bcType);
    }
    
    public int BT_Close()
    {
    	OLMgrCtrl mgrCtrl = OLMgrCtrl.GetCtrl();
    	if(mgrCtrl.mMgrBluetooth == null)
    	{
    		return -1;
    	}
    	
    	return mgrCtrl.mMgrBluetooth.disconnect();
    }
    
    public String BT_GetConnectedDeviceName()
    {
    	return OLMgrCtrl.GetCtrl().mMgrBluetooth.getConnectedDeviceName();
    }
    
    public int BT_SearchNearbyBthDev()
    {
    	return OLMgrCtrl.GetCtrl().mMgrBluetooth.searchDevice(false);
    }
    
    public int BT_GetSearchedBthDevCount()
    {
    	return OLMgrCtrl.GetCtrl().mMgrBluetooth.getSearchedDeviceCount();
    }
    
    public String BT_GetSearchedBthDevNameByIdx(int idx)
    {
    	return OLMgrCtrl.GetCtrl().mMgrBluetooth.getSearchedDeviceNameByIdx(idx);
    }
    
    public String BT_GetSearchedBthDevAddrByIdx(int idx)
    {
    	return OLMgrCtrl.GetCtrl().mMgrBluetooth.getSearchedDeviceAddrByIdx(idx);
    }
    
    public byte[] BT_ReceiveData()
    {
    	return OLMgrCtrl.GetCtrl().mMgrBluetooth.read();
    }
    
    public int BT_SendData(byte[] data)
    {
    	return OLMgrCtrl.GetCtrl().mMgrBluetooth.write(data);
    }

}
