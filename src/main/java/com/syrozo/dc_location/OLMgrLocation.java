/*
 * Keeps one GPS update subscription with Android's LocationManager and shares it between two
 * users: the Begin/End side and an outside position listener set through setOutPosListener.
 * mInBegined and mOutBegined track each side. procBegin and procEnd register the single
 * MyLocationListener when the first side starts and unregister it when the last side stops, and
 * mBegined records whether it is registered. Each fix is scaled and passed to OLDetecorCtrl's
 * detector controller, then to the outside listener. Init must run first to obtain the manager,
 * and prepareUninit mutes callbacks ahead of Uninit.
 */
package com.syrozo.dc_location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.syrozo.DetectorFrame.Listener.IOLMgr;
import com.syrozo.OLDetecorCtrl;

public class OLMgrLocation implements IOLMgr{
	private LocationManager mLocationMgr = null;
	/**
	 * The same listener instance goes to both requestLocationUpdates and removeUpdates, so the
	 * removal matches the registration.
	 */
	private MyLocationListener mMyLocationListner = new MyLocationListener();
	private OutPosChangedListener mOutPosListener;
	/**
	 * True while the GPS listener is registered, whichever side asked for it.
	 */
	private boolean mBegined = false;
	/**
	 * Set while an outside listener holds the subscription; mInBegined plays the same role for the
	 * Begin/End side.
	 */
	private boolean mOutBegined = false;
	private boolean mInBegined = false;
    /**
     * GPS enabled state at the last procBegin; the provider callbacks compare against it to decide
     * whether to restart.
     */
    private boolean mEnableGPSWatch = false;
    private boolean mBeginedWhenPaused = false;  //暂停时是否启动过
	private Context mCtx = null;	
	/**
	 * Set by prepareUninit and never cleared in this class, so every later callback returns early.
	 */
	private boolean mIsPrepareUninit = false;

	
	public OLMgrLocation(){
	}
	
	// IOLMgr
	@Override
	public boolean Init(Context Ctx) {
		mCtx = Ctx;
		mLocationMgr = (LocationManager)mCtx.getSystemService(Context.LOCATION_SERVICE);
		return true;
	}
	
	@Override
	public boolean Uninit() {
		// End releases the Begin side, then procEnd unregisters even if an outside listener is
		// still set, before the manager is dropped.
		End();
		procEnd();
		mLocationMgr = null;
		mCtx = null;
		return true;
	}

	@Override
	public boolean memoryWarning() {
		return true;
	}
	
	@Override
	public void prepareUninit() {
		mIsPrepareUninit = true;
	}

	public interface OutPosChangedListener{
		public void onLocationChanged(Location location);
	}
	
	public void setOutPosListener(OutPosChangedListener listener)
	{
		// A second call only swaps the listener; the subscription is started once per outside
		// session.
		if (false == mOutBegined)
		{
			procBegin();
			mOutBegined = true;
		}
		mOutPosListener = listener;
	}
	
	public void removeOutPosListener(){
		
		if (true == mOutBegined){
			// The subscription is kept while the Begin side is still active.
			if (false == mInBegined){
				procEnd();
			}
			mOutBegined = false;
		}
		mOutPosListener = null;
	}
	
	public void Begin()
	{
		if (!mInBegined){
			procBegin();
			mInBegined = true;
		}
	}

	public void End()
	{
		if (mInBegined){
			// GPS stops only when no outside listener still needs it.
			if (!mOutBegined){
				procEnd();
			}
			mInBegined = false;
		}
	}
	
	public void Pause()
	{
		// Saves whether GPS was registered at all, from either side, so Resume restarts the Begin
		// side in that case.
		mBeginedWhenPaused = mBegined;
		End();
	}
	public void Resume()
	{
		if (mBeginedWhenPaused)
		{
			Begin();
		}
	}
	
	public boolean isGPSEnable()
	{
	    boolean bEnable = false;
        try
        {
            // Without a manager (before Init or after Uninit), or on an exception, this reports
            // false.
            if ( mLocationMgr != null )
            {
                bEnable = mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        catch( Exception ex )
        {
            bEnable = false;
            ex.printStackTrace();
        }
        return bEnable;
	}
	
	public boolean isLocationEnable()
    {
        boolean bEnable = false;
        try
        {
            // True when either the network or the GPS provider is on.
            if ( mLocationMgr != null &&
        		( mLocationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
	              mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) ) ) {
	            bEnable = true;
            }
        }
        catch( Exception ex )
        {
            bEnable = false;
            ex.printStackTrace();
        }
        return bEnable;
    }
	
	/**
	 * Registers for GPS fixes with a 1000 ms minimum interval and a 0 m minimum distance, also
	 * while the GPS provider is disabled, so provider callbacks still arrive; mEnableGPSWatch records
	 * whether GPS was enabled. mBegined is still set when GPS is off, so procEnd and the
	 * provider callbacks can restart it later.
	 */
	void procBegin()
	{
	    // This guard keeps a second call from registering the listener twice.
	    if( !mBegined )
	    {
            try
            {  
                // Register the listener with the Location Manager to receive location updates
                mEnableGPSWatch = isGPSEnable();
                if( mLocationMgr != null )
                {
                	mLocationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mMyLocationListner);
                }
    
                mBegined = true;
                
            	Log.i("Detector", "OLMgrLocation procBegin");
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
        }
	}
	
	void procEnd()
	{
		if (mBegined){
			try{
				mLocationMgr.removeUpdates(mMyLocationListner);
				// Cleared only after removeUpdates returns, so a failed removal leaves the state
				// as registered.
				mBegined = false;
				
				Log.i("Detector", "OLMgrLocation procEnd");
			}
			catch ( Exception ex )
            {
                ex.printStackTrace();
            }
		}
	}
	
	private class MyLocationListener implements LocationListener
	{
        @Override
        public void onLocationChanged( Location location )
        {
			// Ignored after prepareUninit, so no fix is forwarded while teardown is pending.
			if(mIsPrepareUninit){
				return;
			}
			
            // Degrees become integers in 1e-5 degree units, truncated toward zero: longitude
            // 116.397128 gives 11639712. Altitude is truncated to whole units by its cast below.
            int nLongitude = (int)(location.getLongitude()*100000.0);
            int nLatitude = (int)(location.getLatitude()*100000.0);
            try
            {
            	Log.i("Detector", "OLMgrLocation onLocationChanged");
            	
            	// Latitude goes first, then longitude; speed and bearing pass through unchanged.
            	OLDetecorCtrl.GetCtrl().mDetectorCtrl.SetGPSInfo(  nLatitude,
                                                            nLongitude,
                                                            location.getSpeed(),
                                                            location.getBearing(),
                                                            (int)location.getAltitude() );
        		// The outside listener gets the raw Location, not the scaled values. It is skipped
        		// if the call above throws, because the catch swallows everything.
        		if(mOutPosListener != null){
        			mOutPosListener.onLocationChanged(location);
        		}
            }
            catch ( Exception ex )
            {
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        	if(mIsPrepareUninit){
				return;
			}
			
            if( provider.equals( LocationManager.GPS_PROVIDER ) )
            {
                // Restarts only if GPS was on at registration, so mEnableGPSWatch is refreshed to
                // false.
                if( mEnableGPSWatch )
                {
                    procEnd();
                    procBegin();
                }
            }
        }

        @Override
        public void onProviderEnabled( String provider )
        {
        	if(mIsPrepareUninit){
				return;
			}
        	
            if( provider.equals( LocationManager.GPS_PROVIDER ) )
            {
                // The subscription is restarted only if GPS was off when it last registered, so a newly
                // enabled provider gets registered.
                if( !mEnableGPSWatch )
                {
                    procEnd();
                    procBegin();
                }
            }
        }

        @Override
        public void onStatusChanged( String provider,  int status, Bundle extras )
        {
        }
    }
}
