/*
 * Hands device GPS fixes from the caller's thread to a Handler bound to the Looper of the thread
 * that created this adapter. setDeviceGpsInfo packs longitude, latitude, speed and direction into
 * an OLDeviceGPSInfo and posts it as MSG_GPS_INFO. handleMessage then logs it and passes it to the
 * location manager's procDeviceGpsInfo.
 */
package com.syrozo.obd_logic_frame.jni;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_location.OLDeviceGPSInfo;
import com.syrozo.obd_logic_frame.mgr_location.OLPSInfo;

public class AdapterLocation 
{
	public native boolean OBDLogic_Loc_DeviceGpsIsValid();
	public native void OBDLogic_Loc_SetPosSensorCurInfo(OLPSInfo LBSPosSensor,boolean isOnlyLBS);
	public native void OBDLogic_Loc_SetDeviceGPSInfoCycle(long simulateTm);
	public native void OBDLogic_Loc_SetPosSensorKind(int posSensorKind);
	
	static class MyMsgHandler extends Handler
	{
		static final int MSG_GPS_INFO = 1;
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case MSG_GPS_INFO:
				 OLDeviceGPSInfo mGps = (OLDeviceGPSInfo)msg.obj; 				
				 Log.i("vehiclemgr", "DeviceGpsInfo"+mGps.toString());
				 OLMgrCtrl.GetCtrl().mMgrLocation.procDeviceGpsInfo(mGps);
				break;
				

			default:
				break;
			}
		}
		
	};
	/**
	 * Built with the adapter; a constructing thread without a Looper makes this throw.
	 */
	MyMsgHandler msgHandler = new MyMsgHandler(); 
	public void setDeviceGpsInfo(int lon,int lat,int speed,int direction)
	{
		 OLDeviceGPSInfo mGps = new OLDeviceGPSInfo();
		 mGps.mLon  = lon;
		 mGps.mLat  = lat;
		 mGps.mSpeed = speed;
		 mGps.mDir  = direction;
		 msgHandler.obtainMessage(MyMsgHandler.MSG_GPS_INFO,mGps).sendToTarget();
	}
}
