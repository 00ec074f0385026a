/*
 * Manages a classic Bluetooth link to vehicle adapters on Android: it turns the adapter on,
 * discovers and lists candidate devices, opens an RFCOMM socket to one of them and moves bytes
 * over it. Discovery results arrive through mReceiver into addSearchDevice, which keeps two
 * parallel lists, mSearchBTDevice and mSearchDeviceStatus, that the index getters read. connect
 * and rebuildConnect run ConnectDevice.connect on a ConnectorWorker thread and poll it for up to
 * ten seconds; on success ConnectDevice starts a WorkerWriteThread and a WorkerReadThread over the
 * socket streams. write hands one buffer at a time to the write thread and blocks until it is
 * taken and sent, while read drains whatever the read thread has buffered. Init must run first,
 * since it sets mBTAdapter and the static mCtx used by logging.
 */
package com.syrozo.obd_logic_frame;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syrozo.SDKVehicleMgr;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class OLMgrBluetooth implements IOLMgr{
    /**
     * Broadcast action registered in Init alongside the public pairing actions; onReceive has no
     * branch for it, so receiving it changes nothing.
     */
    private static final String ACTION_PAIRING_CANCEL = "android.bluetooth.device.action.PAIRING_CANCEL";
    /**
     * Name fragments accepted by getBondedDevices when SDKVehicleMgr.mIsOnlyMOBDDevice is set;
     * they are matched as substrings with lastIndexOf, so any name containing one passes.
     */
    public static final String DeviceName0 = "4S-01";
    public static final String DeviceName1 = "B-01";

	/**
	 * Socket strategy held in mConnectMode: BOTH lets ConnectDevice.connect try both socket kinds
	 * and then locks the field to whichever one first succeeds.
	 */
	static final int CONNECT_MODE_SAFE = 0;
	static final int CONNECT_MODE_UNSAFE = 1;
	static final int CONNECT_MODE_BOTH = 2;
	
	/**
	 * Device name that switches address handling: such devices are listed with a rewritten address
	 * that connect rewrites back, and a device of this name whose real second address octet is 04
	 * is left out of the lists.
	 */
	static final String DeviceNewDevice = "MOBD";
	/**
	 * Bit flags stored per device in mSearchDeviceStatus; addSearchDevice ORs them, so a bonded
	 * device that discovery also reports ends up with 1 | 2 = 3.
	 */
	public static final int DEVICE_STATUS_BINDED = 1;
	public static final int DEVICE_STATUS_SEARCHED = 2;
	
	/**
	 * connect polls the worker every CONNECT_WAIT_TC ms for at most CONNECT_WAIT_CNT rounds,
	 * giving a 200 × 50 = 10,000 ms limit on one connection attempt.
	 */
	static final long CONNECT_WAIT_TC = 200;
	static final int CONNECT_WAIT_CNT = 50; 
	
	/**
	 * onDeviceFinded is called from addSearchDevice on whichever thread adds a new device;
	 * onSearchFinished is called from mReceiver when discovery ends.
	 */
	public Listen mListener = null;
	/**
	 * Called through mMsgHandler after each write is queued, so it runs on the handler's thread
	 * rather than on the caller's or the writer's.
	 */
	public WriteListen mWriteListen = null;

	/**
	 * Static so the static logging helpers can reach it; it stays null until the end of Init.
	 */
	private static Context mCtx = null;
	
    public interface Listen
    {
    	void onDeviceFinded();
    	void onSearchFinished();
    }
    
    public interface WriteListen
    {
    	void onWrited();
    }
    
    /**
     * Handler built through the default constructor, so it runs on the Looper of the thread that
     * creates the manager; it moves write notifications and debug log lines off the calling and
     * I/O threads.
     */
    static class MyMsgHandler extends Handler
    {
    	static final int MSG_WRITED = 1;
    	static final int MSG_READ_PRINT = 2;
    	static final int MSG_WRITE_PRINT = 3;
    	@Override
    	public void handleMessage(Message msg) {
     	   switch (msg.what) {
	     	   case MSG_WRITED:
	     		   {
	     			   // The listener is looked up through the controller's manager instance at
	     			   // delivery time, so a listener set after the message was posted still gets
	     			   // called.
	     			   WriteListen writeListener = OLMgrCtrl.GetCtrl().mMgrBluetooth.mWriteListen;
	     			   if( writeListener != null){
	     				   writeListener.onWrited();
	     			   }
	     		   }
	     		   break;
	     	   case MSG_READ_PRINT:
	     		   {
	     			  String data = (String) (msg.obj);
	     			  // Line-break characters become letters so a reply stays on one log line;
	     			  // each is replaced one for one, so the logged size equals the original
	     			  // length.
	     			  data = data.replaceAll("\r", "r");
	     			  data = data.replaceAll("\n", "n");
	     			  Log.i("BLEInfo", "Size=" + data.length() + " Read:" + data);
	     		   }
	     		   break;
	     	   case MSG_WRITE_PRINT:
	     		  {
	     			String data = (String) (msg.obj);
	     			data = data.replaceAll("\r", "r");
	     			data = data.replaceAll("\n", "n");
	     			Log.i("BLEInfo", "Size=" + data.length() + " Write:" + data);
	     		  }
	     		   break;
	     	   default:
	     		   break;
     	   }
        }
    }
    
    /**
     * Single-slot sender: setSendData fills mData and wakes run through mWaitObj, run takes the
     * slot with popSendData and writes it, then notifies waiters on the thread object itself,
     * which is what tryToWrite waits on.
     */
    static class WorkerWriteThread extends Thread {
    	private OutputStream mBTOutStream = null;
    	private byte[] mData = null;
    	/**
    	 * Byte count of the last completed write, or 0 after a failed one; tryToWrite reads it
    	 * after the completion signal.
    	 */
    	private int mSendSize = 0;
    	private boolean mActived = true;
    	/**
    	 * Lock used only for the sleep/wake handshake between setSendData or setExit and run, kept
    	 * apart from the thread's own monitor that signals a finished write.
    	 */
    	private Integer mWaitObj = null;

    	WorkerWriteThread(OutputStream aStream)
    	{
            mBTOutStream = aStream;
            mWaitObj = new Integer(0);
    	}
    	
    	/**
    	 * Clears the loop flag and wakes run so it leaves its 60-second wait and ends instead of
    	 * sleeping on.
    	 */
    	synchronized void setExit()
    	{
    		mActived = false;
    		synchronized(mWaitObj)
    		{
    			mWaitObj.notify();
    		}
    	}
    	
    	/**
    	 * True as soon as run has taken the pending buffer with popSendData, which happens before
    	 * the bytes are written, not after.
    	 */
    	synchronized boolean isSendFinished()
    	{
    		return (null==mData);
    	}
    	
    	/**
    	 * Replaces any buffer run has not yet taken, so only the latest one is sent.
    	 */
    	synchronized void setSendData(byte[] aData)
    	{
    		mData = aData;
    		synchronized(mWaitObj)
    		{
    			mWaitObj.notify();
    		}
    	}
    	
    	synchronized byte[] popSendData()
    	{
    		byte[] tmp = mData;
    		mData = null;
    		return tmp;
    	}
    	
    	int getSendSize()
    	{
    		return mSendSize;
    	}
    	
    	@Override
    	public void run() {
    		super.run();

    		Looper.prepare();
    		
    		// Each round sends at most one pending buffer, then waits on mWaitObj for up to 60 s;
    		// setSendData or setExit cut that wait short.
    		for(;(true==mActived);)
    		{
    			byte[] bt = popSendData();
    			
    			if( bt != null)
    			{
		            try {
			            mBTOutStream.write(bt);
	                    mBTOutStream.flush();
			            mSendSize = bt.length;
			            // 30 ms pause after each flushed write, spacing consecutive commands
			            // before the waiting writer is released.
			            Thread.sleep(30);
		            } catch (IOException e) {
		            	myLogE(LogFilter, "Write IOException:" + e.toString());
		            	mSendSize = 0;
		            }catch (Exception e) {
		            	myLogE(LogFilter, "Write Exception:" + e.toString());
		            	mSendSize = 0;
		            }catch (Throwable e) {
		            	myLogE(LogFilter, "Write Throwable:" + e.toString());
		            	mSendSize = 0;
		            }
	                // Wakes tryToWrite, which waits on this thread object for up to 3000 ms; the
	                // notify follows success and failure alike, with mSendSize telling them apart.
	                synchronized(this)
	                {
	                	notify();
	                }
    			}
    			
		        try {
		        	synchronized(mWaitObj)
		        	{
		        		mWaitObj.wait(60*1000);
		        	}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	}
    }
    
    /**
     * Reads the input stream in 128-byte chunks into an accumulating buffer that getBuffer drains;
     * the buffer starts at 2048 bytes and grows when a chunk would not fit.
     */
    static class WorkerReadThread extends Thread {
    	private InputStream mBTInStream = null;
        private byte[] mBuffer;
        private int mBufferValidSize;
        private boolean mActived = true;
    	
    	WorkerReadThread(InputStream aStream)
    	{
            mBTInStream = aStream;
            mBufferValidSize = 0;
            mBuffer = new byte[2048];
            return;
    	}
    	
    	synchronized void setExit()
    	{
    		mActived = false;
    	}
    	
    	/**
    	 * Returns a copy of everything read since the last call and empties the buffer, or null
    	 * when nothing has arrived; ConnectDevice.read polls this.
    	 */
    	synchronized byte[] getBuffer()
    	{
    		byte[] ret = null;
    		
    		if( mBufferValidSize > 0)
    		{
    			ret = new byte[mBufferValidSize];
    			System.arraycopy(mBuffer, 0, ret, 0, mBufferValidSize);
    			mBufferValidSize = 0;
    		}
    		
    		return ret;
    	}
    	

    	@Override
    	public void run() {
    		super.run();
    		
    		Looper.prepare();
    		
    		byte[] tempBuf = new byte[128];
    		int readSize;
    		
    		for(;(true==mActived);)
    		{
    			// Any read failure, including a stream closed by disconnect, is swallowed and the
    			// loop keeps trying while mActived stays true.
    			try {
		            // read blocks until data arrives; a result of 0 or -1 adds nothing and the
		            // loop simply reads again.
		            if ((readSize = mBTInStream.read(tempBuf)) > 0) {
		                synchronized(this)
		                {
		                	// Grows with 1024 bytes of slack: 2000 valid bytes plus a 100-byte
		                	// chunk exceed 2048, so a 3124-byte array replaces the buffer and the
		                	// 2000 old bytes are copied over.
		                	if( mBuffer.length < mBufferValidSize + readSize)
		                	{
		                		byte[] tmp = new byte[mBufferValidSize + readSize + 1024];
		                    	System.arraycopy(mBuffer, 0, tmp, 0, mBufferValidSize);
		                    	mBuffer = tmp;
		                	}
		                	System.arraycopy(tempBuf, 0, mBuffer, mBufferValidSize, readSize);
		                	mBufferValidSize += readSize;
		                }
		            }
	            } catch (IOException e) {
				} catch (Exception e) {
				}catch (Throwable e) {
				}
    		}
    	}
    }
    
	/**
	 * Remembers whether Bluetooth was on so Uninit can restore it, switches it on if needed, seeds
	 * the search list with bonded devices and registers mReceiver for discovery and pairing
	 * broadcasts. Any exception silently skips the remaining steps, but mCtx is still set and true
	 * is returned.
	 */
	@Override
	public boolean Init(Context ctx) {
		
		// getDefaultAdapter returns null on hardware without Bluetooth; the NullPointerException
		// that follows is caught by the catch below.
		this.mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        try{
        	mPackageName = ctx.getPackageName();
        	mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        	
        	this.mInitBluetoothOpened = this.mBTAdapter.isEnabled();
        	if( this.mInitBluetoothOpened == false){
        		this.mBTAdapter.enable();
        	}
        	fillBondedDevice();

	        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
	        filter.addAction(ACTION_PAIRING_CANCEL);
	        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
	        ctx.registerReceiver(mReceiver, filter);
        }catch(Exception e){
        }
        
        mCtx = ctx;
		
		return true;
	}

	/**
	 * Unregisters the receiver and returns the adapter to the power state seen at Init: enabled if
	 * it was on, disabled if Init had to switch it on. Afterwards mBTAdapter is null, so the
	 * search methods and connect return -1.
	 */
	@Override
	public boolean Uninit() {
		if(this.mBTAdapter != null){
			
			mCtx.unregisterReceiver(mReceiver);
			
			if( this.mInitBluetoothOpened){
				this.mBTAdapter.enable();
			}else{
				this.mBTAdapter.disable();
			}
			this.mBTAdapter = null;
		}
		return true;
	}

	@Override
	public boolean memoryWarning() {
		return true;
	}
	
	/**
	 * When settings say Bluetooth should be on, switches it off and sets the manual flag, which
	 * makes bluetoothExchangeOnToOn return at once until bluetoothForceManal(false) clears it.
	 */
	@Override
	public void prepareUninit(){
		if( OLMgrCtrl.GetCtrl().SettingIsBluetoothOpen() ){
			this.bluetoothDisable();
			this.mForceBluetoothManual = true;
		}
	}
	
	/**
	 * Sets the abort flag checked by the connect wait loop, between socket attempts, in read and
	 * in tryToWrite; when set it also wakes a writer blocked in tryToWrite. With no write thread
	 * the notify throws and the exception is only printed.
	 */
	public void setForceExit(boolean isExit)
	{
		mForceExit = isExit;
		if( mForceExit )
		{
			try
			{
				synchronized(mConnectDevice.mWriteThread)
				{
					mConnectDevice.mWriteThread.notify();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Cancels discovery even when it was forced, and makes both search methods return -1 until
	 * resumeSearchDevice runs.
	 */
	public void pauseSearchDevice()
	{
		mSearchDevicePause = true;
		this.stopSearchDevice(true);
	}
	
	public void resumeSearchDevice()
	{
		mSearchDevicePause = false;
	}
	
	/**
	 * mForceBluetoothClose marks an explicit switch by the user: while true, searches, connect,
	 * read and write refuse to run, and connect will not re-enable the adapter.
	 */
	public synchronized void bluetoothEnable(){
		this.mForceBluetoothClose = false;
		this.mBTAdapter.enable();
	}
	
	public synchronized void bluetoothDisable(){
		this.mForceBluetoothClose = true;
		this.mBTAdapter.disable();
	}
	
	/**
	 * Power-cycles the adapter off and back on, waiting up to 20 × 500 ms = 10 s for each
	 * transition and re-issuing the request on rounds 0 and 5. It returns at once when the manual
	 * flag is set or settings say Bluetooth is off, and either wait ends early if the manual flag
	 * becomes set meanwhile.
	 */
	public synchronized void bluetoothExchangeOnToOn(){
		
		if( this.mForceBluetoothManual)
		{
			return;
		}
		
		if( ! OLMgrCtrl.GetCtrl().SettingIsBluetoothOpen() ){
			return;
		}

		this.mBTAdapter.disable();
		
		//Wait
		for(int wi = 0 ;(true == this.mBTAdapter.isEnabled()) && wi < 20 && !this.mForceBluetoothManual ; wi++){
			if( (wi == 0) || (wi == 5)){
				this.mBTAdapter.disable();
			}
			
			try{
				Thread.sleep(500);
			}catch(Exception e){
			}
		}
		
		this.mBTAdapter.enable();
		
		
		for(int wi = 0 ;(false == this.mBTAdapter.isEnabled()) && wi < 20 && !this.mForceBluetoothManual ; wi++){
			if( (wi == 0) || (wi == 5)){
				this.mBTAdapter.enable();
			}
			
			try{
				Thread.sleep(500);
			}catch(Exception e){
			}
		}
		
	}
	
	public void bluetoothForceManal(boolean enable)
	{
		this.mForceBluetoothManual = enable;
	}
	
	/**
	 * Reflects this class's own flag, which stays true after discovery ends until stopSearchDevice
	 * clears it; isBTAdpaterSearching asks the adapter instead.
	 */
	public boolean isSearching()
	{
		return mIsSearching;
	}
	
	public boolean isBTAdpaterSearching()
	{
		return this.mBTAdapter.isDiscovering();
	}
	
	/**
	 * Starts discovery, returning 0 when a search is running or was started and -1 when the
	 * adapter is missing, off, force-closed or paused, or startDiscovery fails. A forced request
	 * marks the current search as forced; while a forced search runs, no call here restarts it.
	 */
	public synchronized int searchDevice( boolean isForce )
	{
		if( mBTAdapter == null
			||  ( this.mBTAdapter.isEnabled() == false )
			|| this.mForceBluetoothClose )
		{
			return -1;
		}
		if( this.mSearchDevicePause )
		{
			return -1;
		}
		
		// mPreSearchTime is 0 only until a search has been started, so this reset and bonded
		// seeding happen on the first call.
		if( mPreSearchTime == 0 )
		{
			mSearchBTDevice.clear();
			mSearchDeviceStatus.clear();
			
			//First Search, Fill From Bonded
			fillBondedDevice();
		}
		
		if( isForce )
		{
			this.mCurSearchForce = isForce;
		}
		
		// Example: an unforced call 25 s after the last start, with that search unforced, passes
		// the 20 s test and restarts discovery with a fresh list; the same call at 5 s while
		// mIsSearching is true skips the block and returns 0.
		if( isForce 
			|| mPreSearchTime == 0 
			|| ( System.currentTimeMillis() - mPreSearchTime >= 20*1000 )
			||	mIsSearching == false ) 
		{
			
			//check circumstance
			if( (false == mIsSearching) || (false == mCurSearchForce) )
			{
				//reset
				mSearchBTDevice.clear();
				mSearchDeviceStatus.clear();
				
				//fill with bonded devices
				fillBondedDevice();
				mPreSearchTime = System.currentTimeMillis();
				mIsSearching = true;
				this.mBTAdapter.cancelDiscovery();
				
				if( this.mBTAdapter.startDiscovery() == true )
				{
					return 0; 
				}
				else
				{
					return -1;
				}
			}
			else
			{
				return 0;
			}
		}
		
		return 0;
	}
	
	/**
	 * Like searchDevice but always forced and without the 20 s throttle or bonded seeding, so the
	 * list holds only devices that discovery reports. While a search is already running it returns
	 * 0 and leaves the list as is.
	 */
	public synchronized int searchDeviceNoBondedDevice()
	{
		if( mBTAdapter == null
			||  ( this.mBTAdapter.isEnabled() == false )
			|| this.mForceBluetoothClose )
		{
			return -1;
		}
		if( this.mSearchDevicePause )
		{
			return -1;
		}
		mCurSearchForce = true;
		
		//check circumstance
		if( mIsSearching == false )
		{
			//reset, bonded devices are not added here
			mSearchBTDevice.clear();
			mSearchDeviceStatus.clear();
			
			mIsSearching = true;
			
			if( this.mBTAdapter.isDiscovering() )
			{
				this.mBTAdapter.cancelDiscovery();
			}
			
			if( this.mBTAdapter.startDiscovery() == true )
			{
				return 0; 
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Membership is tested with reference identity (==), so only the very object held in the
	 * bonded set counts as a match; an empty set gives false.
	 */
	public boolean isMateedBluetoothDevice( BluetoothDevice btDevice ){
		Set<BluetoothDevice> matedDevices = this.mBTAdapter.getBondedDevices();
		
		boolean ret = false;
    	for (BluetoothDevice device : matedDevices) {
    		
    		if( device == null ) continue;
    		
    		if( device == btDevice)
    		{
    			ret = true;
    			break;
    		}
    	}
    	
    	return ret;
	}
	
	/**
	 * Appends one OLVehicleDeviceInfo per bonded device that passes the name filters below and is
	 * not already in devList, with its address in dash display form. Only entries present before
	 * the call are checked, and btAddr is compared with String.matches, so realAddr acts as a
	 * pattern.
	 */
	public void getBondedDevices( List<OLVehicleDeviceInfo> devList){

		int oldDevCnt = devList.size();
		
		Set<BluetoothDevice> btDevs = this.mBTAdapter.getBondedDevices();
		for (BluetoothDevice device:btDevs) {
			
			String dname = device.getName();
             String devicePairData = device.getAddress();
             
             if ( dname == null ) {
            	 dname = "";
             }
             
             // A device of the special name whose real second octet is already 04 is dropped; the
             // display form below writes 04 into that position for the ones kept.
             if((dname != null) && (dname.compareTo(DeviceNewDevice) == 0)){
            	 String[] strList = devicePairData.split(":");
            	 if(strList[1].compareTo("04") == 0){
            		 continue;
            	 }
             }
			
			// convert format of address
			String realAddr = "";
             // Display form for the special name reverses octets 3 to 6 and moves the first to the
             // end after a fixed 04: 11:22:33:44:55:66 becomes 66-55-44-33-04-11, so the real
             // second octet is not shown.
             if((dname != null) && (dname.compareTo(DeviceNewDevice) == 0)){
            	 String[] strList = devicePairData.split(":");
            	 realAddr += strList[5];
            	 realAddr += "-";
            	 realAddr += strList[4];
            	 realAddr += "-";
            	 realAddr += strList[3];
            	 realAddr += "-";
            	 realAddr += strList[2];
            	 realAddr += "-";
            	 realAddr += "04";
            	 realAddr += "-";
            	 realAddr += strList[0];
             }else{
            	 // Other devices keep octet order and only swap colons for dashes:
            	 // 11:22:33:44:55:66 becomes 11-22-33-44-55-66.
            	 String[] strList = devicePairData.split(":");
            	 realAddr += strList[0];
            	 realAddr += "-";
            	 realAddr += strList[1];
            	 realAddr += "-";
            	 realAddr += strList[2];
            	 realAddr += "-";
            	 realAddr += strList[3];
            	 realAddr += "-";
            	 realAddr += strList[4];
            	 realAddr += "-";
            	 realAddr += strList[5];
             }
             
             int i = 0;
             
             for(; i < oldDevCnt ; i++){
            	 if(devList.get(i).btAddr.matches(realAddr)){
            		 break;
            	 }
             }
             
             if( i<oldDevCnt )
             {
            	 continue;
             }
             
             // Rear-view builds list only devices of the special name.
             if( (StaticUtil.APP_TYPE == StaticUtil.APP_TYPE_REARVIEW) && (dname.compareTo(DeviceNewDevice) != 0) ){
            	 continue;
             }
             
             // In only-MOBD mode, any other name must contain DeviceName0 or DeviceName1 to be
             // listed.
             if( SDKVehicleMgr.mIsOnlyMOBDDevice && (dname.compareTo(DeviceNewDevice) != 0) )
             {
            	 if( (dname.lastIndexOf(DeviceName0) == -1)
            			&& (dname.lastIndexOf(DeviceName1) == -1))
            	 	{
            	 		continue;
            	 	}
             }
             
             OLVehicleDeviceInfo tmpDevInfo = new OLVehicleDeviceInfo();
             
             tmpDevInfo.btAddr = realAddr;
             tmpDevInfo.btName = dname;
             
             devList.add(tmpDevInfo);
		}
	}
	
	/**
	 * Passes each bonded device to addSearchDevice as DEVICE_STATUS_BINDED, so its filters, status
	 * merging and listener call apply.
	 */
	private void fillBondedDevice(){
		Set<BluetoothDevice> btDevs = this.mBTAdapter.getBondedDevices();
		for (BluetoothDevice device:btDevs) {
			// add bonded device to the list
			this.addSearchDevice(device, DEVICE_STATUS_BINDED);
		}
	}
	
	/**
	 * An unforced stop leaves a forced search running; a forced stop cancels any search and clears
	 * the forced flag.
	 */
	public synchronized void stopSearchDevice( boolean isForce  )
	{
		if( mIsSearching )
		{
			//check circumstance
			if( isForce || (false == mCurSearchForce) )
			{
				
				this.mBTAdapter.cancelDiscovery();
				mCurSearchForce = false;
				mIsSearching = false;
			}
		}
	}
	
	public synchronized int getSearchedDeviceCount()
	{
		return mSearchBTDevice.size();
	}
	
	/**
	 * The index getters read the two parallel lists, so one index names the same device in both;
	 * an out-of-range index throws IndexOutOfBoundsException.
	 */
	public synchronized String getSearchedDeviceNameByIdx( int index )
	{
		return mSearchBTDevice.get(index).getName();
	}
	
	public synchronized int getSearchedDeviceStatusByIdx( int index )
	{
		return mSearchDeviceStatus.get(index);
	}
	
	/**
	 * Returns the same dash form as getBondedDevices, which connect accepts and converts back; a
	 * null name takes the plain branch.
	 */
	public synchronized String getSearchedDeviceAddrByIdx( int index )
	{
		String name = mSearchBTDevice.get(index).getName();
		String devicePairData = mSearchBTDevice.get(index).getAddress();

		if( (name != null) && (name.compareTo(DeviceNewDevice) == 0) )
        {
			String[] strList = devicePairData.split(":");
			String realAddr = "";	
			realAddr += strList[5];
			realAddr += "-";
			realAddr += strList[4];
			realAddr += "-";
			realAddr += strList[3];
			realAddr += "-";
			realAddr += strList[2];
			realAddr += "-";
			realAddr += "04";
			realAddr += "-";
			realAddr += strList[0];
       
	        return realAddr;
        }
		else
		{
			String[] strList = devicePairData.split(":");
			String realAddr = "";	
			realAddr += strList[0];
			realAddr += "-";
			realAddr += strList[1];
			realAddr += "-";
			realAddr += strList[2];
			realAddr += "-";
			realAddr += strList[3];
			realAddr += "-";
			realAddr += strList[4];
			realAddr += "-";
			realAddr += strList[5];
			
			return realAddr;
		}
	}
	
	/**
	 * Records a bonded or discovered device. A device already listed only gains the new status
	 * bit; a new one must pass the name filters, is appended to both lists at the same index, and
	 * triggers onDeviceFinded.
	 */
	public synchronized void addSearchDevice( BluetoothDevice btDevice, int status )
	{
		String name = btDevice.getName();
		
		String devicePairData = btDevice.getAddress();
		
		if ( name == null ) {
     	   name = "";
		}
		
		// Names containing this fixed substring are never listed, whatever the mode.
		if((name != null) && (name.lastIndexOf("MentalClicker") != -1)){
			 return;
		}
		
        // These name filters run before the duplicate check, so they also block status updates;
        // the rear-view and 04-octet filters below apply only to new entries.
        if( SDKVehicleMgr.mIsOnlyMOBDDevice && (name.compareTo(DeviceNewDevice) != 0) )
        {
       	 if( (name.lastIndexOf("4S-01") == -1)
       			&& (name.lastIndexOf("B-01") == -1))
       	 	{
       	 		return;
       	 	}
        }
		
		// contains and lastIndexOf rely on BluetoothDevice.equals, which compares addresses, so a
		// device reported again as a new object still maps to its existing entry.
		if( mSearchBTDevice.contains(btDevice) )
		{
			int index = mSearchBTDevice.lastIndexOf(btDevice);
			status = mSearchDeviceStatus.get(index) | status;
			mSearchDeviceStatus.set(index, status);
		}
		else
		{
			if( (StaticUtil.APP_TYPE == StaticUtil.APP_TYPE_REARVIEW) && (name.compareTo(DeviceNewDevice) != 0)){
				return;
			}
			
			if( (name != null) && (name.compareTo(DeviceNewDevice) == 0))
	        {
	           	String[] strList = devicePairData.split(":");
	        	if(strList[1].compareTo("04") == 0){
	        		return;
	        	}
	        }

			mSearchBTDevice.add(btDevice);
			mSearchDeviceStatus.add(status);
			if( mListener != null )
			{
				mListener.onDeviceFinded();
			}
		}
	}

	
	/**
	 * Connects synchronously to deviceAddr, given in colon or dash form, returning 0 on success
	 * and -1 otherwise. The socket work runs on a ConnectorWorker so this call can give up after
	 * 10 s or when mForceExit is set; a failed attempt is torn down with disconnect. The first
	 * connect or rebuildConnect of the manager power-cycles the adapter first.
	 */
	public int connect( String deviceName, String deviceAddr )
	{
		long tmBegin = System.currentTimeMillis();
		myLogI(LogFilter, "begin connect");
		// Tries to switch an off adapter on unless the user switched it off explicitly, then
		// re-checks before going on.
		if ((this.mBTAdapter != null) && (false == this.mBTAdapter.isEnabled())
			&& ( false == this.mForceBluetoothClose) ){
			this.mBTAdapter.enable();
		}
		
		if( ( this.mBTAdapter == null ) 
				|| ( this.mBTAdapter.isEnabled() == false) 
				|| this.mForceBluetoothClose)
		{
			return -1;
		}
		
		// Unforced stop, so a running forced search is left alone.
		this.stopSearchDevice(false);
		myLogI(LogFilter, "rawconnect name=" + deviceName + ",addr=" + deviceAddr);
		
		if( mFirstConnect){
			this.bluetoothExchangeOnToOn();
		}
		mFirstConnect = false;
		
		long timepoint_0;
		long timepoint_1;
		timepoint_0 = System.currentTimeMillis();
		
		myLogI(LogFilter, "connect0:" + (timepoint_0 - tmBegin));

		// A parse failure is swallowed and leaves deviceAddr as it was, since each branch fails on
		// its first index before reassigning it.
		try{
			// Turns the dash display form back into a colon address: 66-55-44-33-04-11 gives
			// 11:03:33:44:55:66, with a fixed 03 as the second octet. A six-part colon input goes
			// through the same index pattern.
			if((deviceName != null) && (deviceName.compareTo(DeviceNewDevice) == 0))
	        {
				String[] strList = deviceAddr.split(":");
				
				if((strList != null) && (strList.length == 6)){
		        	deviceAddr = strList[5];
					deviceAddr += ":";
					deviceAddr += "03";
					deviceAddr += ":";
					deviceAddr += strList[3];
					deviceAddr += ":";
					deviceAddr += strList[2];
					deviceAddr += ":";
					deviceAddr += strList[1];
					deviceAddr += ":";
					deviceAddr += strList[0];
				}else
				{
					strList  = deviceAddr.split("-");
					deviceAddr = strList[5];
					deviceAddr += ":";
					deviceAddr += "03";
					deviceAddr += ":";
					deviceAddr += strList[3];
					deviceAddr += ":";
					deviceAddr += strList[2];
					deviceAddr += ":";
					deviceAddr += strList[1];
					deviceAddr += ":";
					deviceAddr += strList[0];
				}
	        }
			else
			{
				
				// Other names: a six-part dash address becomes the same octets joined by colons;
				// any other input is passed on unchanged.
				String[] strList = deviceAddr.split("-");
				
				if((strList != null) && (strList.length == 6)){
					deviceAddr = strList[0];
					deviceAddr += ":";
					deviceAddr += strList[1];
					deviceAddr += ":";
					deviceAddr += strList[2];
					deviceAddr += ":";
					deviceAddr += strList[3];
					deviceAddr += ":";
					deviceAddr += strList[4];
					deviceAddr += ":";
					deviceAddr += strList[5];
				}
			}
		}catch (Exception ex) {
			
		}
		
		myLogI(LogFilter, "realconnect name=" + deviceName + ",addr=" + deviceAddr);
		
		// A worker from an earlier attempt still running makes this call fail at once.
		if( mWorker.isAlive() )
		{
			return -1;
		}
		
		timepoint_1 = System.currentTimeMillis();
		myLogI(LogFilter, "connect1:" + (timepoint_1 - timepoint_0));
		timepoint_0 = timepoint_1;
		
		int connetRet = -1; 
		
		try {	
			// A new worker each time, since a Thread can be started only once.
			mWorker = new ConnectorWorker();
			mWorker.setEnv(deviceAddr, mConnectDevice);
			// The loop below polls mAlreadyFinished, which the worker sets after connect returns
			// or throws.
			mWorker.start();
			
			//step01 wait connect
			for( int tmCount  = 0 ;
					(CONNECT_WAIT_CNT > tmCount) 
					&& (mWorker.mAlreadyFinished == false) ; tmCount++ )
			{
				try{
					Thread.sleep(CONNECT_WAIT_TC);
				}catch (Exception ex) {
					
				}
				// mForceExit ends the wait early; the worker is then stopped and its result, still
				// -1 unless connect had already returned, is used.
				if(mForceExit)
				{
					break;
				}
			}
			
			try{
				// Thread.stop runs whether or not the worker finished, so a connect still blocked
				// in the socket is abandoned; ThreadDeath and other throwables raised here are
				// ignored.
				mWorker.stop();
			}catch (Exception | ThreadDeath ex) {
				
			}
			catch (Throwable e) {
				
			}
			
			// A non-zero result calls disconnect, which clears mIsConnected that
			// ConnectDevice.connect sets even on failure, so the next attempt is not refused.
			connetRet = mWorker.mConnectedRet;
			if( connetRet != 0 )
			{
				mConnectDevice.disconnect();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		timepoint_1 = System.currentTimeMillis();
		if( 0 == connetRet )
		{
			myLogI(LogFilter, "end connect success:" + (timepoint_1 - timepoint_0));
		}else{
			myLogI(LogFilter, "end connect failed:" + (timepoint_1 - timepoint_0));
		}
		
		return connetRet;
	}
	
	/**
	 * Same flow as connect, but it always power-cycles the adapter first, sets the worker's
	 * rebuild flag, and pauses 500 ms after a failed attempt before returning.
	 */
	public int rebuildConnect( String deviceName, String deviceAddr )
	{
		long tmBegin = System.currentTimeMillis();
		myLogI(LogFilter, "begin rebuildConnect");
		
		myLogI(LogFilter, "rebuildConnect name=" + deviceName + ",addr=" + deviceAddr);
		this.bluetoothExchangeOnToOn();
		if ((this.mBTAdapter != null) && (false == this.mBTAdapter.isEnabled())
			&& ( false == this.mForceBluetoothClose) ){
			this.mBTAdapter.enable();
		}
		
		if( ( this.mBTAdapter == null ) 
				|| ( this.mBTAdapter.isEnabled() == false) 
				|| this.mForceBluetoothClose)
		{
			return -1;
		}
		
		this.stopSearchDevice(false);
		myLogI(LogFilter, "rawconnect name=" + deviceName + ",addr=" + deviceAddr);
		
		if( mFirstConnect){
			this.bluetoothExchangeOnToOn();
		}
		mFirstConnect = false;
		
		long timepoint_0;
		long timepoint_1;
		timepoint_0 = System.currentTimeMillis();
		
		myLogI(LogFilter, "connect0:" + (timepoint_0 - tmBegin));

		try{
			if((deviceName != null) && (deviceName.compareTo(DeviceNewDevice) == 0))
	        {
				String[] strList = deviceAddr.split(":");
				
				if((strList != null) && (strList.length == 6)){
		        	deviceAddr = strList[5];
					deviceAddr += ":";
					deviceAddr += "03";
					deviceAddr += ":";
					deviceAddr += strList[3];
					deviceAddr += ":";
					deviceAddr += strList[2];
					deviceAddr += ":";
					deviceAddr += strList[1];
					deviceAddr += ":";
					deviceAddr += strList[0];
				}else
				{
					strList  = deviceAddr.split("-");
					deviceAddr = strList[5];
					deviceAddr += ":";
					deviceAddr += "03";
					deviceAddr += ":";
					deviceAddr += strList[3];
					deviceAddr += ":";
					deviceAddr += strList[2];
					deviceAddr += ":";
					deviceAddr += strList[1];
					deviceAddr += ":";
					deviceAddr += strList[0];
				}
	        }
			else
			{
				
				String[] strList = deviceAddr.split("-");
				
				if((strList != null) && (strList.length == 6)){
					deviceAddr = strList[0];
					deviceAddr += ":";
					deviceAddr += strList[1];
					deviceAddr += ":";
					deviceAddr += strList[2];
					deviceAddr += ":";
					deviceAddr += strList[3];
					deviceAddr += ":";
					deviceAddr += strList[4];
					deviceAddr += ":";
					deviceAddr += strList[5];
				}
			}
		}catch (Exception ex) {
			
		}
		
		myLogI(LogFilter, "realconnect name=" + deviceName + ",addr=" + deviceAddr);
		
		if( mWorker.isAlive() )
		{
			return -1;
		}
		
		timepoint_1 = System.currentTimeMillis();
		myLogI(LogFilter, "connect1:" + (timepoint_1 - timepoint_0));
		timepoint_0 = timepoint_1;
		
		int connetRet = -1; 
		
		try {	
			mWorker = new ConnectorWorker();
			mWorker.setEnv(deviceAddr, mConnectDevice);
			mWorker.mIsRebuildConnect = true;
			mWorker.start();
			
			//step01 wait connect
			for( int tmCount  = 0 ;
					(CONNECT_WAIT_CNT > tmCount) 
					&& (mWorker.mAlreadyFinished == false) ; tmCount++ )
			{
				try{
					Thread.sleep(CONNECT_WAIT_TC);
				}catch (Exception ex) {
					
				}
				if(mForceExit)
				{
					break;
				}
			}
			
			try{
				mWorker.stop();
			}catch (Exception | ThreadDeath ex) {
				
			}
			catch (Throwable e) {
				
			}
			
			connetRet = mWorker.mConnectedRet;
			if( connetRet != 0 )
			{
				mConnectDevice.disconnect();
				try {
					// The pause after tearing down a failed attempt delays the caller's next try.
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		timepoint_1 = System.currentTimeMillis();
		if( 0 == connetRet )
		{
			myLogI(LogFilter, "end rebuildConnect success:" + (timepoint_1 - timepoint_0));
		}else{
			myLogI(LogFilter, "end rebuildConnect failed:" + (timepoint_1 - timepoint_0));
		}
		
		return connetRet;
	}
	
	public String getConnectedDeviceName()
	{
		return mConnectDevice.getCurDeviceName();
	}
	
	/**
	 * Tears down the current link unless Uninit has cleared the adapter; always returns 0.
	 */
	public int disconnect()
	{
		if( this.mBTAdapter != null)
		{
			this.mConnectDevice.disconnect();
		}
		return 0;
	}
	
	/**
	 * Returns whatever the read thread has buffered, waiting up to 200 ms for data; an empty array
	 * means nothing arrived, the link is down or the user switched Bluetooth off.
	 */
	public byte[] read()
	{
		if(this.mForceBluetoothClose)
		{
			return new byte[0];
		}
		
		System.currentTimeMillis();
		
		byte[] data = this.mConnectDevice.read();
		
		return data;
	}
	
	/**
	 * Blocks until the write thread takes and sends data or 3000 ms pass; returns the bytes
	 * written, or 0 when Bluetooth is force-closed, the link is down or an abort is set.
	 */
	public int write( byte[] data )
	{
		
		if(this.mForceBluetoothClose){
			return 0;
		}
		
		long timeBegin = System.currentTimeMillis();
		mlPreWriteTc = timeBegin;
		
		int writeSize = this.mConnectDevice.write(data);
		
		return writeSize;
	}
	
	
	
	/**
	 * Linear search by exact address string; entries carry the adapter's colon form, not the dash
	 * display form.
	 */
	synchronized BluetoothDevice getSearchDevice( String addr )
	{
		for( int i = 0 ; i < mSearchBTDevice.size() ; i++ )
		{
			if( mSearchBTDevice.get(i) .getAddress().compareTo(addr) == 0)
				return mSearchBTDevice.get(i);
		}
		
		return null;
	}
	
	
	/**
	 * True only when a running process named after this package has foreground importance; false
	 * when Init stored no ActivityManager or the process list is unavailable.
	 * ConnectDevice.connect uses it to decide whether the background backoff applies.
	 */
	private boolean isAppOnForeground() {  
        if (mActivityManager == null)  
            return false;  
          
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();  
        if (appProcesses == null)  
            return false;  
          
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            if (appProcess.processName.equals(mPackageName)  
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                return true;
            }  
        }  
          
        return false;  
    }  
	
	/**
	 * Logs only when StaticUtil reports a beta or debug build for mCtx.
	 */
	public static void myLogI( String filter, String msg )
	{
		if( StaticUtil.isBetaVersion(mCtx) || StaticUtil.isDebugVersion(mCtx) )
		{
			Log.i( filter, msg );
		}
	};
	
	public static void myLogE( String filter, String msg )
	{
		if( StaticUtil.isBetaVersion(mCtx) || StaticUtil.isDebugVersion(mCtx) )
		{
			Log.e( filter, msg );
		}
	};
	
	
	/**
	 * Runs one ConnectDevice.connect call on its own thread; mConnectedRet stays -1 unless connect
	 * returns, so an exception or a stop before return counts as failure.
	 */
	private static class ConnectorWorker extends Thread {
		private ConnectDevice mConnectDevice = null;
    	
		boolean mAlreadyFinished = false;
		int mConnectedRet = -1;
		boolean mIsRebuildConnect = false;
		
    	ConnectorWorker()
    	{
    	}
    	
    	String mAddr = null;
    	
		/**
		 * Must be called before start; it resets the result fields so a stale success cannot be
		 * read.
		 */
		void setEnv(String addr, ConnectDevice connetDevice )
    	{
    		mAddr = addr;
    		mConnectDevice = connetDevice;
    		mConnectedRet = -1;
    		mAlreadyFinished = false;
    		mIsRebuildConnect = false;
    	}
    	
    	@Override
    	public void run() {
    		super.run();

    		Looper.prepare();
    		
    		mConnectedRet = -1;
    		mAlreadyFinished = false;
    		mIsRebuildConnect = false;
    		try
    		{
    			myLogI(LogFilter, "ConnectorWorker Run");
    			mConnectedRet = mConnectDevice.connect(mAddr, mIsRebuildConnect);
    		}catch(Exception e)
    		{
    			myLogI(LogFilter, e.toString());
    		}catch(Throwable e)
    		{
    			myLogI(LogFilter, e.toString());
    		}
    		
    		mAlreadyFinished = true;
    	}
    	
    }
	
	/**
	 * Owns the socket, its two streams and the I/O threads of the single current link.
	 * mIsConnected means an attempt was made and disconnect must run before the next;
	 * mRealIsConnected means the socket is actually open, and read and write act only then.
	 */
	private class ConnectDevice
	{
 	   protected class ConnectStatusInfo
 	   {
 		   public long mLastConnectMilSecondSucced = -1;
 		   public long mLastConnectMilSecond = -1;
 		   
 		   public ConnectStatusInfo()
 		   {
 		   }
 	   };

 	   /**
 	    * Per-address times of the last attempt and last success, used to space out attempts while
 	    * the app is in the background; entries are added and updated but never removed.
 	    */
 	   private Map<String,ConnectStatusInfo> mMapConnectSucedTime = new HashMap<String,ConnectStatusInfo>();
 	   
    	BluetoothDevice mBTDevice = null;
    	BluetoothSocket mBTClienSocket = null;
    	InputStream mBTInStream = null;
    	OutputStream mBTOutStream = null;
    	UUID mServiceUuid ;
    	String mAddr;
    	boolean mIsConnected = false;
    	boolean mRealIsConnected = false;
    	String mCurDeviceName = "";
    	WorkerWriteThread mWriteThread = null;
    	WorkerReadThread mReadThread = null;
    	byte[] mEmptyBuf = new byte[0];
    	
    	int connect( String addr, boolean isRebuild)
    	{
    		myLogI(LogFilter, "ConnectDevice Begin");
    		if( mIsConnected )
    		{
    			return -1; 
    		}
    		
    		long curTm = System.currentTimeMillis();
    		
    		mAddr = addr;
    		
    		myLogI(LogFilter, "ConnectDevice 1");
    		
    		if( !isRebuild )
			{
	    		// Backoff applies only to ordinary connects made while the app is not in the
	    		// foreground.
	    		if( isAppOnForeground() == false )
	    		{
	    			ConnectStatusInfo connectInfo = mMapConnectSucedTime.get(addr);
	    			boolean isSkipConnect = false;
	    			
	    			if( (connectInfo != null) && (connectInfo.mLastConnectMilSecondSucced != -1) )
	    			{
	    				// the longer since the last success (up to 3 hours), the longer the retry window
	    				long diffTm = curTm - connectInfo.mLastConnectMilSecondSucced;
	    				// Thresholds 0.1, 0.5 and 0.8 of this 3 h window correspond to 18, 90 and
	    				// 144 minutes since the last success.
	    				final long MsecondWindow = 3*60*60*1000;
	    				double ratio = (double)(diffTm) / (double)(MsecondWindow);
	    				ratio = ratio > 1.0 ? 1.0 : ratio;
	    				// The lower clamp keeps a clock set backward at ratio 0, the shortest
	    				// window.
	    				ratio = ratio < 0.0 ? 0.0 : ratio;
	    				long skipTm = 0;
	    				
	    				// Example: last success 60 min ago gives 3,600,000 / 10,800,000 ≈ 0.33, so
	    				// skipTm is 5000; if the last attempt was 3 s ago the call sleeps 1 s and
	    				// fails without touching the radio.
	    				if( ratio < 0.1 )
	    				{
	    					skipTm = 2000;
	    				}else if( ratio < 0.5 )
	    				{
	    					skipTm = 5000;
	    				}else if( ratio < 0.8 )
	    				{
	    					skipTm = 8000;
	    				}else{
	    					skipTm = 10*1000;
	    				}
	    				
	    				if( (curTm - connectInfo.mLastConnectMilSecond) < skipTm )
	    				{
	    					isSkipConnect = true;
	    				}
	    			}
	    			
	    			if( isSkipConnect )
	    			{
	    				try{
							Thread.sleep(1000);
						}catch (Exception ex) {
							
						}
	    				// Sleeping 1 s before failing slows a caller that retries in a loop.
	    				return -1;
	    			}
	    		}
    		}
    		
    		myLogI(LogFilter, "getRemoteDevice addr" + addr);
    		
    		try
    		{
    			// getRemoteDevice throws on a malformed address; that becomes a -1 result here.
    			this.mBTDevice = mBTAdapter.getRemoteDevice(addr);
    		}catch (Exception e) {
    			this.mBTDevice = null;
			}
    		
    		if( this.mBTDevice == null )
    		{
    			return -1;
    		}
    		myLogI(LogFilter, "getRemoteDevice ok");
    		
    		boolean ret = false;
    		
    		// Before API 10, or for a device isMateedBluetoothDevice accepts, only the secure
    		// socket is tried; otherwise the insecure one goes first, then the secure one unless
    		// aborted. The kind that succeeds fixes mConnectMode for the rest of the manager's
    		// life, so later connects try only that kind.
    		if (mConnectMode == CONNECT_MODE_BOTH) {
    			if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
    					|| (isMateedBluetoothDevice(mBTDevice))) {
    				ret = safeConnect();
    				if (ret) {
    					mConnectMode = CONNECT_MODE_SAFE;
    				}
    			} else {
    				ret = unsafeConnect();
    				if (!ret) {
    					if (mForceExit) {
    						ret = false;
    					} else
    						ret = safeConnect();
    					if (ret) {
    						mConnectMode = CONNECT_MODE_SAFE;
    					}
    				} else {
    					mConnectMode = CONNECT_MODE_UNSAFE;
    				}
    			}
    		} else if (mConnectMode == CONNECT_MODE_UNSAFE) {
    			ret = unsafeConnect();
    		} else {
    			ret = safeConnect();
    		}
    		
    		if( isRebuild == false )
    		{
    			updateCSIOnConnect(addr, curTm, ret);
    		}
    		
    		// On success the two I/O threads take over the streams; on failure mIsConnected is
    		// still set so that disconnect runs its cleanup before the next attempt.
    		if( ret )
    		{
    			mIsConnected = true;
    			mRealIsConnected = true;
    			mWriteThread  = new WorkerWriteThread(mBTOutStream);
    			mWriteThread.start();
    			mReadThread = new WorkerReadThread(mBTInStream);
    			mReadThread.start();
    			
    			return 0;
    		}
    		else
    		{
    			mIsConnected = true;
    			mRealIsConnected = false;
    			return -1;
    		}
    	}
    	
    	/**
    	 * Does nothing unless an attempt is pending. Stamps the backoff record when the link was
    	 * really up, stops both I/O threads, closes input, output and socket in that order, and
    	 * resets the state so connect can run again.
    	 */
    	void disconnect()
    	{
    		myLogI(LogFilter, "disconnect");
    		if( mIsConnected == false)
    		{
    			// not connect, return
    			return;
    		}
    		
    		// update status
    		long curTm = System.currentTimeMillis();
    		if(this.mBTDevice != null)
    		{
    			updateCSIOnDisconnect( this.mBTDevice.getAddress(), curTm, mRealIsConnected );
    		}
    		
    		
    		// The read thread is created and cleared together with the write thread, so one null
    		// check covers both.
    		if( mWriteThread != null )
    		{
    			mWriteThread.setExit();
    			mWriteThread = null;
    			
    			mReadThread.setExit();
    			mReadThread = null;
    		}
    		
    		// An IOException while closing skips the remaining closes, but the state fields after
    		// this block are still reset.
    		if(mBTClienSocket != null)
    		{
    			try {
    				if( mBTInStream != null)
    				{
    					mBTInStream.close();
    					mBTInStream = null;
    				}
    				
    				if( mBTOutStream != null)
    				{
    					mBTOutStream.close();
    					mBTOutStream = null;
    				}
    				
					mBTClienSocket.close();
					mBTClienSocket = null;
				} catch (IOException e) {
					myLogE(LogFilter, e.toString());
				}
    		}
    		
    		mCurDeviceName = "";
    		this.mBTDevice = null;
    		mIsConnected = false;
    		mRealIsConnected = false;
    	}
    	
    	String getCurDeviceName()
    	{
    		return mCurDeviceName;
    	}
    	
    	/**
    	 * Polls getBuffer every 10 ms for at most 200 ms and returns the first non-empty chunk; a
    	 * connected socket with no data yields the shared empty array. In beta or debug builds the
    	 * result is also posted to mMsgHandler for logging.
    	 */
    	byte[] read()
    	{
    		byte[] ret = mEmptyBuf;
    		if( (mRealIsConnected == false)
    				|| mForceExit)
    		{
    			return ret;
    		}
    		if(this.mBTClienSocket != null)
    		{
	    		long tmBegin = System.currentTimeMillis();
	    		ret = null;
				while(  ( System.currentTimeMillis() - tmBegin < 200 ) && ret == null )
				{
					ret = mReadThread.getBuffer();
					try{
						Thread.sleep(10);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if( ret == null )
				{
					ret = mEmptyBuf;
				}
    		}
    		
    		
    		if( StaticUtil.isBetaVersion(mCtx) 
        		|| StaticUtil.isDebugVersion(mCtx))
        	{
	    		String strRead = byteToString(ret);
	    		
				Message m = mMsgHandler.obtainMessage( MyMsgHandler.MSG_READ_PRINT, null );
				m.obj = strRead;
				m.sendToTarget();
        	}
    		
    		
    		return ret;
    	}
    	
    	/**
    	 * MSG_WRITED is posted before the data is sent, so onWrited fires even if the send later
    	 * fails or times out.
    	 */
    	int write( byte[] data )
    	{
    		if( mRealIsConnected == false )
    		{
    			return 0;
    		}
    		
    		if( mWriteListen != null )
    		{
    			mMsgHandler.obtainMessage( MyMsgHandler.MSG_WRITED, null ).sendToTarget();
    		}
    		
    		if( StaticUtil.isBetaVersion(mCtx) 
    		|| StaticUtil.isDebugVersion(mCtx))
    		{
	    		String strWrite = byteToString(data);
	    		
				Message m = mMsgHandler.obtainMessage( MyMsgHandler.MSG_WRITE_PRINT, null );
				m.obj = strWrite;
				m.sendToTarget();
    		}
    		
    		int writeSize = tryToWrite(data);
    		
    		return writeSize;
    	}
    	
    	/**
    	 * Hands buf to the write thread, then waits on its monitor for up to 3000 ms. The size
    	 * returned is the thread's last mSendSize, read only once the buffer has been taken; it is
    	 * 0 while still pending or after an abort.
    	 */
    	private int tryToWrite( byte[] buf )
    	{
    		int writeSize = 0;
    		
    		if( mForceExit )
    		{
    			return writeSize;
    		}
    		
    		mWriteThread.setSendData(buf);
    		
    		try {
        		
        		synchronized(mWriteThread)
        		{
        			mWriteThread.wait(3000);
        		}
        		
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		if( mForceExit ){
    			return writeSize;
    		}
    		if( mWriteThread.isSendFinished() == true)
    		{
    			writeSize = mWriteThread.getSendSize();
    		}
    		
    		return writeSize;
    	}
    	
    	/**
    	 * Tries the reflective channel-1 socket first, then the service-record socket, unless an
    	 * abort was requested in between.
    	 */
    	private boolean safeConnect()
    	{
    		boolean bRet = this.safeConnect0();
    		if( bRet == false )
    		{
    			if( mForceExit )
    			{
    				return false;
    			}
    			return this.safeConnect1();
    		}
    		return bRet;
    	}
    	
    	private boolean  safeConnect0()
    	{
    		boolean bRet = false;
    		
    		myLogI(LogFilter, "safeConnect0 begin");
    		
    		try {
				// Reflection reaches createRfcommSocket, which is not public API, and opens RFCOMM
				// channel 1 directly without a service lookup.
				this.mBTClienSocket = (BluetoothSocket) this.mBTDevice.getClass()
						.getMethod("createRfcommSocket", new Class[] { int.class })
						.invoke(this.mBTDevice, 1);
				this.mBTClienSocket.connect();

				this.mBTInStream = this.mBTClienSocket.getInputStream();
				this.mBTOutStream = this.mBTClienSocket.getOutputStream();
				// Name
				this.mCurDeviceName = this.mBTDevice.getName();
				if( this.mCurDeviceName == null)
				{
					this.mCurDeviceName = "";
				}
				bRet = true;
				
				myLogI(LogFilter, "safeConnect0 end");
				
			} catch (Exception e) {
				// On failure the socket is closed and the streams and name are nulled, so
				// getCurDeviceName returns null until disconnect sets it back to empty.
				myLogE(LogFilter, "safeConnect0 Exception:" + e.toString());
				
				try{
					if(this.mBTClienSocket != null)
					{
						this.mBTClienSocket.close();
						this.mBTClienSocket = null;
					}
				}catch( Exception ex){
					this.mBTClienSocket = null;
				}
				
				this.mBTInStream = null;
				this.mBTOutStream = null;
				this.mCurDeviceName = null;
			}catch (Throwable e)
	   		{
	       		myLogE(LogFilter, "safeConnect0 Throwable:" + e.toString());
	       		try{
	       			if(this.mBTClienSocket != null)
	    			{
	    				this.mBTClienSocket.close();
	    				this.mBTClienSocket = null;
	    			}
	       		}catch( Exception ex){
	       			this.mBTClienSocket = null;
	       		}
	       		
	       		this.mBTInStream = null;
	   			this.mBTOutStream = null;
	   			this.mCurDeviceName = null;
	   		}

    		return bRet;
    	}
    	
    	private boolean  safeConnect1()
    	{
    		boolean bRet = false;
    		
    		
    		myLogI(LogFilter, "safeConnect1 begin");
    		
			try {
				UUID uuid = UUID
						.fromString("00001101-0000-1000-8000-00805F9B34FB"); 
				this.mBTClienSocket = this.mBTDevice.createRfcommSocketToServiceRecord(uuid);
				
				this.mBTClienSocket.connect();

				this.mBTInStream = this.mBTClienSocket.getInputStream();
				this.mBTOutStream = this.mBTClienSocket.getOutputStream();
				
				// Name
				this.mCurDeviceName = this.mBTDevice.getName();
				if( this.mCurDeviceName == null)
				{
					this.mCurDeviceName = "";
				}
				bRet = true;
				
				myLogI(LogFilter, "safeConnect1 end");
			} catch (Exception e) {
				myLogE(LogFilter, "safeConnect1 Exception:" + e.toString());
				
				try{
					if(this.mBTClienSocket != null)
					{
						this.mBTClienSocket.close();
						this.mBTClienSocket = null;
					}
				}catch( Exception ex){
					this.mBTClienSocket = null;
				}
				
				this.mBTInStream = null;
				this.mBTOutStream = null;
				this.mCurDeviceName = null;
			}catch (Throwable e)
	   		{
	       		myLogE(LogFilter, "safeConnect1 Throwable:" + e.toString());
	       		try{
	       			if(this.mBTClienSocket != null)
	    			{
	    				this.mBTClienSocket.close();
	    				this.mBTClienSocket = null;
	    			}
	       		}catch( Exception ex){
	       			this.mBTClienSocket = null;
	       		}
	    		
	    		this.mBTInStream = null;
	   			this.mBTOutStream = null;
	   			this.mCurDeviceName = null;
	   		}

    		return bRet;
    	}
    	
    	private boolean  unsafeConnect()
    	{
    		boolean bRet = false;
    		
    		myLogI(LogFilter, "unsafeConnect begin");
    		
    		try {
				UUID uuid = UUID
						.fromString("00001101-0000-1000-8000-00805F9B34FB"); 
				// Insecure socket: the link does not need an authenticated link key, so it can
				// connect where the secure socket would require pairing.
				this.mBTClienSocket = this.mBTDevice.createInsecureRfcommSocketToServiceRecord(uuid);
				
				myLogI(LogFilter, "unsafeConnect step0");
				this.mBTClienSocket.connect();

				myLogI(LogFilter, "unsafeConnect step1");
				this.mBTInStream = this.mBTClienSocket.getInputStream();
				myLogI(LogFilter, "unsafeConnect step2");
				this.mBTOutStream = this.mBTClienSocket.getOutputStream();
				myLogI(LogFilter, "unsafeConnect step3");
				
				// Name
				this.mCurDeviceName = this.mBTDevice.getName();
				if( this.mCurDeviceName == null)
				{
					this.mCurDeviceName = "";
				}
				
				bRet = true;
				
				myLogI(LogFilter, "unsafeConnect end");
			} catch (Exception e) {
				myLogE(LogFilter, "unsafeConnect Exception:" + e.toString());
				
				try{
					if(this.mBTClienSocket != null)
					{
						this.mBTClienSocket.close();
						this.mBTClienSocket = null;
					}
				}catch( Exception ex){
					this.mBTClienSocket = null;
				}
				
				this.mBTInStream = null;
				this.mBTOutStream = null;
				this.mCurDeviceName = null;
			}catch (Throwable e)
	   		{
	       		myLogE(LogFilter, "unsafeConnect Throwable:" + e.toString());
	       		try{
	       			if(this.mBTClienSocket != null)
	    			{
	    				this.mBTClienSocket.close();
	    				this.mBTClienSocket = null;
	    			}
	       		}catch( Exception ex){
	       			this.mBTClienSocket = null;
	       		}
	       		
	       		this.mBTInStream = null;
				this.mBTOutStream = null;
				this.mCurDeviceName = null;
	   		}

    		return bRet;
    	}
    	
    	/**
    	 * A first record takes the attempt time as its success time even if the attempt failed, so
    	 * backoff for a never-connected address counts from its first try; later failures only
    	 * move mLastConnectMilSecond.
    	 */
    	private void updateCSIOnConnect(String addr , long curTm, boolean isSuced )
 	   	{
 		   ConnectStatusInfo connectInfo = mMapConnectSucedTime.get(addr);
 		   if( connectInfo == null )
 		   {
 			   connectInfo = new ConnectStatusInfo();
 		   }
 		   
 		   if( connectInfo.mLastConnectMilSecondSucced == -1 )
 		   {
 			   // initial
 			   connectInfo.mLastConnectMilSecondSucced = curTm;
 		   }
 		   
 		   
 		   if( isSuced )
 		   {
 			   connectInfo.mLastConnectMilSecondSucced = curTm;
 		   }
 		   
 		   connectInfo.mLastConnectMilSecond = curTm;
 		   
 		   mMapConnectSucedTime.put(addr, connectInfo);
 	   }
 	   
 	   /**
 	    * Acts only for a link that was really up and already has a record; it stamps both times so
 	    * backoff counts from the moment the link dropped.
 	    */
 	   private void updateCSIOnDisconnect(String addr , long curTm, boolean isSuced )
 	   {
 		   ConnectStatusInfo connectInfo = mMapConnectSucedTime.get(addr);
 		   if( connectInfo == null )
 		   {
 			   // unknown address
 			   return;
 		   }
 		   
 		   if( isSuced == false )
 		   {
 			   // connect failed, nothing to update
 			   return;
 		   }
 		   
 		   
		   connectInfo.mLastConnectMilSecondSucced  = curTm;
 		   connectInfo.mLastConnectMilSecond = curTm;
 	   }
 	   
	}
    
   /**
    * Maps each byte to one char with line-break bytes turned into letters, so the string has one
    * char per byte; negative bytes are sign-extended into chars above 0xFF00 rather than decoded.
    */
   private String byteToString(byte[] bytes)
	{
		StringBuffer dst = new StringBuffer();
		
		char[] chars = new char[bytes.length];
		for( int i = 0 ; i < bytes.length ; i++)
		{
			if(bytes[i] == '\n')
			{
				chars[i] = 'r';
			}
			else if(bytes[i] == '\r')
			{
				chars[i] = 'n';
			}
			else 
			{
				chars[i] = (char)bytes[i];
			}
			
		}
		
		return dst.append(chars).toString();
	}
    
    static final String LogFilter = "OLMgrBluetooth:";
    
    /**
     * Starts as an unstarted thread so the isAlive check in connect passes on the first call.
     */
    private ConnectorWorker mWorker = new ConnectorWorker();
    /**
     * Time of the last start or restart in searchDevice; 0 means none yet.
     */
    private long mPreSearchTime = 0;
    private boolean mIsSearching = false;
    /**
     * Set by a forced search and cleared only by stopSearchDevice; it keeps unforced calls from
     * restarting or stopping that search.
     */
    private boolean mCurSearchForce = false;
    private boolean mForceBluetoothClose = false;
    private boolean mForceBluetoothManual = false;
    private ActivityManager mActivityManager;
    private String mPackageName;
    private boolean mInitBluetoothOpened = false;
    
    private BluetoothAdapter mBTAdapter = null;
    private List<Integer> mSearchDeviceStatus = new ArrayList<Integer>();
    private ArrayList<BluetoothDevice> mSearchBTDevice = new ArrayList<BluetoothDevice>();
    private ConnectDevice mConnectDevice = new ConnectDevice();
    int mConnectMode = CONNECT_MODE_BOTH;
    /**
     * Built with the manager, so the creating thread must have a Looper or the Handler constructor
     * throws.
     */
    MyMsgHandler mMsgHandler = new MyMsgHandler();
    
    /**
     * Cleared by the first connect or rebuildConnect, so only that first call power-cycles the
     * adapter through this flag.
     */
    private boolean mFirstConnect = true;
    private boolean mForceExit = false;
    
    private long mlPreWriteTc = 0;
    private boolean mSearchDevicePause = false;
    
    /**
     * Pairing requests are answered only for the device the current link targets, matched by
     * address.
     */
    private boolean isConnectingDevice(BluetoothDevice device) {
    	BluetoothDevice target = mConnectDevice.mBTDevice;
    	return device != null && target != null
    			&& target.getAddress() != null
    			&& target.getAddress().equals(device.getAddress());
    }
    
    /**
     * Runs on the main thread for the actions registered in Init.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	   @Override
    	   public void onReceive(Context context, Intent intent) {
    	      String action = intent.getAction();
    	      BluetoothDevice device;

    	      if(BluetoothDevice.ACTION_FOUND.equals(action)){
    		   		device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                addSearchDevice( device, DEVICE_STATUS_SEARCHED);
    	      }
    	      
    	      if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
    	    	  
    	    	  if( mListener != null )
    	    	  {
    	    		  mListener.onSearchFinished();
    	    	  }
    	      }
    	      
    	      if("android.bluetooth.device.action.UUID".equals(action)){
    	      }
    	      
    	      // Bond-state changes are read from the intent but not acted on.
    	      if ( BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals( action )) {

		          device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
		          int bondstate = intent.getIntExtra( BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR );
		      }
    	      
    	      // Auto-answers pairing for the target device: the PIN variant gets a fixed PIN
    	      // through StaticBTUtil, variants 2 and 3 are confirmed, and other variants are left
    	      // alone.
    	      if(BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)){

    	    	  myLogI(LogFilter, "BTPair broadcast req" );
		          try {
		              BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		              if (!isConnectingDevice(bluetoothDevice)) {
		            	  return;
		              }
		              int pairingVariant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
		              if (pairingVariant == BluetoothDevice.PAIRING_VARIANT_PIN){
		            	  StaticBTUtil.setPin(bluetoothDevice.getClass() ,bluetoothDevice, "1234");
		              }else if(pairingVariant == 2){
		            	  StaticBTUtil.setPairingConfirmation(bluetoothDevice.getClass(), bluetoothDevice, true);
		              }else if(pairingVariant == 3){
		            	  StaticBTUtil.setPairingConfirmation(bluetoothDevice.getClass(), bluetoothDevice, true);
		              }

		          }
		          catch (Exception e) {
		              e.printStackTrace();
		          }

		      }
    	   }
    };
}
