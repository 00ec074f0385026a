/*
 * Lets the user see which Bluetooth device is bound to one vehicle, search for nearby devices and
 * bind a different one. The caller passes the current device and the vehicle id as extras. Search
 * results arrive through the OLMgrBluetooth.Listen callbacks and are kept in two parallel lists,
 * which the list adapter renders. Binding either saves the device and connects at once, or first
 * disconnects on a worker thread; MessageHandler then saves the device on the UI thread and starts
 * the connect thread. Back returns the chosen device to the caller only if something changed.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.diag.net.SpeechManager;
import com.syrozo.obd_logic_frame.OLMgrBluetooth;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Becomes the shared Bluetooth manager's listener only when a search is started from here;
 * onDestroy clears it again.
 */
public class ActivityVehicleDevice extends ActivityChildBase implements OLMgrBluetooth.Listen{    
	
	private ListView deviceList;  
	private Button searchButton;
	private Button buyButton;
    private LayoutInflater inflater; 
    private TextView btNameText; 
    private TextView btAddrText; 
    private ProgressBar searchProgressBar;
    
    /**
     * Scratch object that GetVehicleInfoById fills when a device is bound without disconnecting
     * first.
     */
    private OLVehicleInfo vehicleInfo = new OLVehicleInfo();
    
    /**
     * Device bound to the vehicle, read from the extras or the saved state. refreshBindInfo and
     * getView dereference it, so it must be non-null.
     */
    OLVehicleDeviceInfo curDevice = null;
    OLUuid vehicleUuid = null;    
    
    /**
     * devices and deviceStatuses are parallel: index i of one describes index i of the other, so
     * every add or reorder must touch both, as swapDevices does. Bit 0x02 of a status means the
     * device is in range.
     */
    ArrayList<OLVehicleDeviceInfo> devices = new ArrayList<OLVehicleDeviceInfo>();
    ArrayList<Integer> deviceStatuses = new ArrayList<Integer>();
    DeviceListAdapter adapter = new DeviceListAdapter();
    
    /**
     * Set once a bind or a connect result has happened; finishWithResult uses it to choose
     * RESULT_OK.
     */
    boolean isChangeDeviceInfo = false;
    /**
     * Set when a bind needs a disconnect first; MessageHandler clears it and starts the connect
     * when the disconnect reports back.
     */
    private boolean connectAfterDisconnect = false;
    
    /**
     * These static fields are shared by every instance of this activity. searchTimer ends the
     * 10-second search timeout, and startSearch marks a search that was requested but not yet
     * started; startDeviceSearch clears it.
     */
    private static Timer searchTimer;
    private static Boolean startSearch = false;
    private static ProgressDialog searchDialog = null;
    private TouchColorListener touchListener = new TouchColorListener();
    private ProgressDialog disconnectDialog = null;
    private ProgressDialog connectDialog = null;

    /**
     * Built during construction on the UI thread, so messages sent from the worker threads are
     * handled on that thread.
     */
    MessageHandler handler = new MessageHandler(this);
    /**
     * True when the user manager reports an SP for this vehicle; binding is then refused.
     */
    private boolean hasSP = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vehicle_device);
        Toolbar ttb = (Toolbar)findViewById(R.id.id_tool_bar);
        ttb.setTitle(R.string.activity_user_binging_vel_dervice);
        setupToolbar(ttb);
        
        disconnectDialog = new ProgressDialog(this);
        disconnectDialog.setTitle(getResources().getString(R.string.VMVehicleDisconnectPBTitle));
        disconnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        disconnectDialog.setMessage(getResources().getString(R.string.VMVehicleDisconnectPBDesc));
        disconnectDialog.setIcon(R.drawable.ic_launcher);
        disconnectDialog.setIndeterminate(true);
        disconnectDialog.setCancelable(false);
        // Each progress dialog is built once here, only shown or hidden later, and dismissed in
        // onDestroy.
        disconnectDialog.hide();
        
        connectDialog = new ProgressDialog(this);
        connectDialog.setTitle(getResources().getString(R.string.VMVehicleConnectPBTitle));
        connectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        connectDialog.setMessage(getResources().getString(R.string.VMVehicleConnectPBDesc));
        connectDialog.setIcon(R.drawable.ic_launcher);
        connectDialog.setIndeterminate(true);
        connectDialog.setCancelable(false);
        connectDialog.hide();
        
        inflater = LayoutInflater.from(this);
        searchProgressBar = (ProgressBar)findViewById(R.id.seach_progressBar);
        btAddrText = (TextView)findViewById(R.id.tv_bt_addr);
        btNameText = (TextView)findViewById(R.id.tv_bt_name);
        searchButton = (Button)findViewById(R.id.btn_search);
        buyButton = (Button)findViewById(R.id.btn_buy);
        deviceList = (ListView)findViewById(R.id.list_device);
        
        // A fresh launch reads the device and the vehicle id from the intent extras. A recreation
        // reads them from the saved bundle, together with the earlier search results and their
        // statuses at the same indexes.
        if (null==savedInstanceState){
            Bundle bundle = this.getIntent().getExtras();
            curDevice = (OLVehicleDeviceInfo)bundle.getParcelable("ReqParamDeviceInfoKey");
            vehicleUuid = (OLUuid)bundle.getParcelable("ReqParamVehicleUuidKey");
        }
        else{
            curDevice = (OLVehicleDeviceInfo)savedInstanceState.getParcelable("curDevice");
            vehicleUuid = (OLUuid)savedInstanceState.getParcelable("ReqParamVehicleUuidKey");
            Parcelable[] t1 = savedInstanceState.getParcelableArray("searchRet");
            int[] r1 = savedInstanceState.getIntArray("searchRetStatus");
            for (int i=0;i<t1.length;i++){
                OLVehicleDeviceInfo d01 = (OLVehicleDeviceInfo)t1[i];
                devices.add(d01);
                deviceStatuses.add(r1[i]);
            }
            // The flag was saved as an int, with 1 meaning true.
            isChangeDeviceInfo = (savedInstanceState.getInt("mIsChangeDeviceInfo")==1?true:false);
        }
        hasSP = OLMgrCtrl.GetCtrl().mMgrUser.HasSPByVehicle(vehicleUuid);
        
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(adapter);        
        
        searchButton.setOnClickListener(new SearchClickListener());
        buyButton.setOnClickListener(new BuyClickListener());
        
        // searchDialog is static, so the owner activity is recorded to let onDestroy tell whether
        // the dialog belongs to this instance.
        searchDialog = new ProgressDialog(this);
        searchDialog.setOwnerActivity(this);
        searchDialog.setTitle(getResources().getString (R.string.VMVehicleDeviceSearchRPTitle));
        searchDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        searchDialog.setMessage(getResources().getString (R.string.VMVehicleDeviceSearchRPDesc));
        searchDialog.setIcon(R.drawable.ic_launcher);
        searchDialog.setIndeterminate(true);
        searchDialog.setCancelable(true);
        // Unlike the other two dialogs, the user can cancel the search dialog.
        searchDialog.hide();
        
        refreshBindInfo();            
	}   
	
	@Override
	protected void onResume() {
		super.onResume();
    	// Keeps the screen on while the activity is visible, if the user setting asks for it;
    	// onPause removes the flag.
    	if(OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()){
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
    	}
	}
	
    @Override
    public void onPause(){
    	super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Another instance may have replaced the static dialog. So this dismisses it, and cancels
        // the shared timeout timer, only when this instance owns it.
        if(null!=searchDialog&&searchDialog.getOwnerActivity()==this){
            searchDialog.dismiss();
            searchDialog = null;
            if(null!=searchTimer)searchTimer.cancel();
        }
        disconnectDialog.dismiss();
        connectDialog.dismiss();
		// Stops any search and detaches from the shared Bluetooth manager, so no callback reaches
		// a destroyed activity.
		OLMgrBluetooth myBT = OLMgrCtrl.GetCtrl().mMgrBluetooth;
		myBT.stopSearchDevice(true);
		myBT.mListener = null;
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("curDevice", curDevice);
        outState.putParcelable("ReqParamVehicleUuidKey", vehicleUuid);
        // Flattens the parallel lists into a Parcelable array and an int array of equal length;
        // onCreate rebuilds the lists in the same order.
        Parcelable t1[] = new Parcelable[devices.size()];
        int r1[] = new int[devices.size()];
        for (int i=0;i<devices.size();i++){
            t1[i] = devices.get(i);
            r1[i] = deviceStatuses.get(i).intValue();
        }
        outState.putParcelableArray("searchRet", t1);
        outState.putIntArray("searchRetStatus", r1);
        int t2 = 0;
        if(isChangeDeviceInfo)t2 = 1;
        outState.putInt("mIsChangeDeviceInfo", t2);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This bundle has also been passed to onCreate.       
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {		
		int keyCode = event.getKeyCode();
		int action = event.getAction();		
		boolean ret = true;
		
		// Back key down returns the result and consumes the event. Back key up and every other key
		// go to the default dispatch.
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (action == KeyEvent.ACTION_DOWN) {
					finishWithResult();
					break;
				}
				// other back actions fall through to the default handling
			default:
				ret = super.dispatchKeyEvent(event);
				break;
        }
		return ret;
	}
	
	/**
	 * Static so MessageHandler can start a search after a disconnect. It shows the search dialog
	 * and replaces any running timeout timer with one that closes the dialog after 10000 ms. It
	 * then registers the activity as listener, starts the search and clears the pending flag.
	 */
	public static void startDeviceSearch(final ActivityVehicleDevice pthis){
		searchDialog.show();
		if(null!=searchTimer)searchTimer.cancel();
		searchTimer = new Timer();		
        TimerTask taskSearchTimeOut = pthis.new SearchTimeoutTask();
        searchTimer.schedule(taskSearchTimeOut, 1000*10);
        
        OLMgrBluetooth myBT = OLMgrCtrl.GetCtrl().mMgrBluetooth;
        myBT.mListener = pthis;
        myBT.searchDevice(true);
        startSearch = false;
	}
	
	void refreshBindInfo(){
		// A null or empty address means nothing is bound: a placeholder replaces the name and the
		// address field is blanked.
		if(null==curDevice.btAddr||0==curDevice.btAddr.length()){
			btNameText.setText(getResources().getString(R.string.VMVehicleDeviceController_TVNoBindDeviceBTAddr));
			btAddrText.setText("");			
		}
		else{
			btNameText.setText(curDevice.btName);
			btAddrText.setText(curDevice.btAddr);
		}
	}
	
	void finishWithResult(){
		// Only a changed binding goes back, under ReturnRetDeviceInfoKey; otherwise the caller
		// gets RESULT_CANCELED with no data.
		if (isChangeDeviceInfo){
			Bundle bundle = new Bundle();   
			bundle.putParcelable("ReturnRetDeviceInfoKey", curDevice);									
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);							
			setResult(RESULT_OK, mIntent);
		}
		else{
			setResult(RESULT_CANCELED, null);			
		}
		finish();   
	}
	
	@Override
	public void onDeviceFinded(){
		searchDialog.hide();		
		devices.clear();
        deviceStatuses.clear();
		
		int found = 0;
		int count = OLMgrCtrl.GetCtrl().mMgrBluetooth.getSearchedDeviceCount();
		for (int i=0;i<count;i++){
			OLVehicleDeviceInfo d01 = new OLVehicleDeviceInfo();
			d01.btAddr = OLMgrCtrl.GetCtrl().mMgrBluetooth.getSearchedDeviceAddrByIdx(i);
			int status = OLMgrCtrl.GetCtrl().mMgrBluetooth.getSearchedDeviceStatusByIdx(i);
			d01.btName = OLMgrCtrl.GetCtrl().mMgrBluetooth.getSearchedDeviceNameByIdx(i);
			devices.add(d01);	
			deviceStatuses.add(status);
		}
		
		// If the bound device is among the results, it and its status are swapped to index 0.
		for (int i=0;i<count;i++){
            OLVehicleDeviceInfo t01 = devices.get(i);            
            if(null!=curDevice.btAddr&&0==curDevice.btAddr.compareTo(t01.btAddr)){
            	found = 1;
            	if (i!=0){
            		OLVehicleDeviceInfo t02 = devices.get(0);
            		devices.set(i, t02);
            		devices.set(0, t01);
            		int s01 = deviceStatuses.get(0);
            		int s02 = deviceStatuses.get(i);
            		deviceStatuses.set(i, s01);
                    deviceStatuses.set(0, s02);
            	}
            	break;
            }
		}
		
		// A bound device missing from the results is still shown first, with status 0 so it reads
		// as out of range. This happens only if both its address and its name are non-empty.
		if(0==found){
			if (null!=curDevice){
				if(null!=curDevice.btAddr&&!curDevice.btAddr.equals("")&&null!=curDevice.btName&&!curDevice.btName.equals("")){
					devices.add(0, curDevice);
					deviceStatuses.add(0, 0);
				}
			}
		}
		// 重新将设备排序
		for (int i = 1; i < devices.size(); i++) {
            // Each pass starts at index 1, so index 0 is never moved. A swap happens whenever j is
            // in range and the flag read for i was 0, which leaves the in-range devices ahead of
            // the others.
            int flag = isInRange(deviceStatuses.get(i).intValue());
            for (int j = i + 1; j < devices.size(); j++) {
                int flag1 = isInRange(deviceStatuses.get(j).intValue());
                if (flag < flag1)
                    swapDevices(i, j);
            }
        }

        // 范围内设备按类型排序
        int j = -1;
        int k = 0;
        int l;
        // Finds the first index from 1 that lacks bit 0x02 and sets j to the index just before it,
        // the last in-range device. If every device is in range, j becomes the last index.
        // Example: statuses 2, 2, 0, 0 at indexes 1 to 4 give j = 2.
        for (l = 1; l < devices.size(); l++)
            if ((deviceStatuses.get(l).intValue() & 2) == 0) {
                j = l - 1;
                break;
            }
        if (j == -1) {
            j = devices.size() - 1;
        }
        l = 1;
        // Selection sort of indexes 1 to j by getDevicePriority, highest first; i1 tracks the best
        // priority seen so far. If index 1 is already out of range, j is 0 and nothing is sorted.
        for (k = j; l <= k; l++) {
            int i1 = getDevicePriority(devices.get(l));
            for (int k1 = l + 1; k1 <= k; k1++) {
                int k2 = getDevicePriority(devices.get(k1));
                if (i1 < k2) {
                    swapDevices(l, k1);
                    i1 = k2;
                }
            }
        }

        // 范围外设备按类型排序
        l = -1;
        k = 0;
        // Finds the first out-of-range index again. The range to sort runs from there to the last
        // index, or is the empty range 0 to -1 when every device is in range.
        for (j = 1; j < devices.size(); j++)
            if ((deviceStatuses.get(j).intValue() & 2) == 0) {
                l = j;
                break;
            }
        if (l == -1) {
            l = 0;
            k = -1;
        } else {
            l = j;
            k = devices.size() - 1;
        }
        // Swaps l and k so that k holds the start and l the end; with the example above this sorts
        // indexes 3 to 4.
        j = l;
        l = k;
        k = j;
        // The same highest-priority-first selection sort, over the out-of-range group.
        for (j = k; j <= l; j++) {
            k = getDevicePriority(devices.get(j));
            for (int i1 = j + 1; i1 <= l; i1++) {
                int i2 = getDevicePriority(devices.get(i1));
                if (k < i2) {
                    swapDevices(j, i1);
                    k = i2;
                }
            }
        }
		
		adapter.notifyDataSetChanged();
	}
	
	private int isInRange(int i) {
        // Returns 1 or 0 from bit 0x02 so the first sort pass can compare devices as numbers.
        return (i & 2) !=0? 1 : 0;
    }
	
	private int getDevicePriority(OLVehicleDeviceInfo d01) {
        // Ranks 2 for names isMyDeviceName accepts, 1 for names isObdDeviceName accepts, and 0
        // otherwise. A name that matches both, such as MOBD, ranks 2 because that check comes
        // first.
        boolean flag = isMyDeviceName(d01.btName);
        boolean flag1 = isObdDeviceName(d01.btName);
        return flag ? 2 : (flag1 ? 1 : 0);
    }
	
	private void swapDevices(int i, int j) {
        // Each swap moves the status together with its device, keeping the parallel lists aligned.
        OLVehicleDeviceInfo device01 = devices.get(i);
        OLVehicleDeviceInfo device02 = devices.get(j);
        devices.set(i, device02);
        devices.set(j, device01);
        int i1 = deviceStatuses.get(i);
        int j1 = deviceStatuses.get(j);
        deviceStatuses.set(i, j1);
        deviceStatuses.set(j, i1);
    }
	
	private boolean isMyDeviceName(String s) {
		try{
			// Matches names containing 4S-01 or B-01, or exactly MOBD. A null name throws, and the
			// catch turns that into false.
			return ((s.lastIndexOf("4S-01") != -1) || (s.lastIndexOf("B-01") != -1) || (s.compareTo("MOBD") == 0));
		}
		catch(Exception e01){
			return false;
		}
       
    }
	
	private boolean isObdDeviceName(String s) {
		try{
			// A null name lands in the catch and counts as not matching.
			return ((s.lastIndexOf("OBD") != -1) || (s.lastIndexOf("Vgate") != -1));
		}
		catch(Exception e01){
			return false;
		}
    }
	
	@Override
	public void onSearchFinished() {
		// Called when the manager ends the search; it stops the search there as well and hides the
		// inline progress bar.
		OLMgrCtrl.GetCtrl().mMgrBluetooth.stopSearchDevice(true);			
		searchProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Draws rows and handles taps straight from the parallel lists, by position.
	 */
	@SuppressLint("InflateParams") public class DeviceListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{	
	    
		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their child views in a ViewHolder tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_device, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.addrView = (TextView) convertView.findViewById(R.id.tv_addr);
				holder.bindView = (TextView) convertView.findViewById(R.id.tv_bind);
                holder.rangeView = (TextView) convertView.findViewById(R.id.tv_inrange);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

	        OLVehicleDeviceInfo t2 = devices.get(position);
            String t3 = t2.btName;
            // The title gets a suffix by name kind: own device, other OBD device or unknown.
            if(isMyDeviceName(t2.btName))
                t3 += getResources().getString (R.string.VMVehicleDeviceMyDeviceTishi);
            else
            if(isObdDeviceName(t2.btName))
                t3 += getResources().getString (R.string.VMVehicleDeviceNoMyDeviceTishi0);
            else
                t3 += getResources().getString (R.string.VMVehicleDeviceUnknownDevice);
            holder.titleView.setText(t3);
            // Bit 0x02 of the status picks the in-range label in green; otherwise the out-of-range
            // label is shown in gray.
            if( (deviceStatuses.get(position) & 0x02) !=0 ){
                holder.rangeView.setText(getResources().getString(R.string.VMDeviceInRange));
                holder.rangeView.setTextColor(getResources().getColor(R.color.green));
            }
            else{
                holder.rangeView.setText(getResources().getString(R.string.VMDeviceOutRange));
                holder.rangeView.setTextColor(getResources().getColor(R.color.blackgray));
            }
            
            holder.addrView.setText(t2.btAddr);
            // The bound device's row hides its bind button and marks the address as bound. Every
            // other row gets a new listener holding this row's device, since the row view may
            // later be reused for another position.
            if(null!=curDevice.btAddr&&0==curDevice.btAddr.compareTo(t2.btAddr)){
                holder.bindView.setVisibility(View.GONE);
                holder.addrView.setText(t2.btAddr + " ("+getResources().getString(R.string.VehicleDeviceBinded)+")");
            }
            else{
                holder.addrView.setText(t2.btAddr + " ("+getResources().getString(R.string.VehicleDeviceUnbinded)+")");
                holder.bindView.setVisibility(View.VISIBLE);
                holder.bindView.setOnTouchListener(touchListener);
                holder.bindView.setOnClickListener(new BindDeviceClickListener(t2));
            }
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	        OLVehicleDeviceInfo t1 = devices.get(position);
            // Tapping a row runs DeviceSelfCheck on that device and shows a toast when it returns
            // true.
            if(OLMgrCtrl.GetCtrl().mMgrUser.DeviceSelfCheck(t1)){
                ToastUtil.showToastResId(R.string.VehicleDeviceShibieing,Toast.LENGTH_SHORT);
            }
		}	
	}
	
	/**
	 * Child views of one list row, stored as the row's tag.
	 */
	public final class ViewHolder {
		public TextView titleView;
		public TextView addrView;
		public TextView bindView;
		public TextView rangeView;
	}
	
	class SearchTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's thread 10 seconds after a search starts; it stops the timer and
			// closes the search dialog if it is still open.
			searchTimer.cancel();
	        if(null!=searchDialog&&searchDialog.isShowing())
	        	searchDialog.dismiss();
		}
		
	}
	
	@SuppressLint("ClickableViewAccessibility") class TouchColorListener implements View.OnTouchListener {   

        @Override   
        public boolean onTouch(View v, MotionEvent event) {   
        	TextView BtnView = (TextView)v;   
            // Changes the bind button's text color while pressed and restores it on release,
            // cancel or a touch outside.
            switch(event.getAction()) {   
            case MotionEvent.ACTION_DOWN: {   
            	BtnView.setTextColor(getResources().getColor(R.color.btn_blue_pressed));
                break;   
            }   
            case MotionEvent.ACTION_CANCEL:   
            case MotionEvent.ACTION_OUTSIDE:   
            case MotionEvent.ACTION_UP: {   
            	BtnView.setTextColor(getResources().getColor(R.color.btn_blue));
                break;   
            }   
            }   
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;   
        }
    }
	
	
	class SearchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
	    	OLMgrCtrl mc = OLMgrCtrl.GetCtrl();	    	
	    	OLMgrUser um = mc.mMgrUser;
	    	// Only a logged-in user may search, and a connected vehicle must be disconnected first
	    	// after the user confirms.
	    	if (mc.IsLogined()) {
				if(um.IsConnectVehicle()){
					new AlertDialog.Builder(ActivityVehicleDevice.this)   
					.setTitle(R.string.app_name)   
					.setMessage(getResources().getString(R.string.VMVehicleDisConnectTishi))   
					.setIcon(R.drawable.ic_launcher)   
					.setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {   
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();				
							disconnectDialog.show();
							new DisconnectVehicleThread().start();							
							// The answer arrives after onClick has returned, so the search below
							// does not start. The flag makes MessageHandler start it once the
							// disconnect reports back.
							startSearch = true;
						}
					})   
					.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();			
						}   
					}).show();
				}
				else{
	        		// Nothing is connected, so the search below starts right away.
	        		startSearch = true;
				}
	    	}
	    	else
	    	{
		    	ToastUtil.showToastResId(R.string.NoOperator_DemoUser,Toast.LENGTH_LONG);	
	    	}
			// Can also be true when an earlier confirmed disconnect has not yet reported back,
			// since the flag is static.
			if(startSearch){
				searchProgressBar.setVisibility(View.VISIBLE);
				startDeviceSearch(ActivityVehicleDevice.this);				
			}
		}
		
	}

	class BuyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			// Opens ActivityVehicleDeviceBuy without waiting for a result.
			intent.setClass(ActivityVehicleDevice.this, ActivityVehicleDeviceBuy.class);
			startActivity(intent);
		}
	}
	
	class BindDeviceClickListener implements View.OnClickListener {

		/**
		 * Device of the row this listener was made for, captured when the row was drawn.
		 */
		OLVehicleDeviceInfo device = null;

		BindDeviceClickListener(OLVehicleDeviceInfo d01){
			device = d01;
		}
		
		@Override
		public void onClick(View arg0) {	
		    // Binding is refused while the vehicle has an SP.
		    if(hasSP){
		        ToastUtil.showToastResId(R.string.VMVehicleHasSPNoBindDevice, Toast.LENGTH_LONG);
		    }
		    else{
		        OLMgrUser um = OLMgrCtrl.GetCtrl().mMgrUser;
		        // A nonzero connect status means the user must first confirm a disconnect. The new
		        // device is saved only when MessageHandler gets the disconnect result, and it then
		        // starts the connect.
		        if(0!=um.GetVehicleConnectStatus(vehicleUuid)){
		            new AlertDialog.Builder(ActivityVehicleDevice.this)   
		            .setTitle(R.string.app_name)   
		            .setMessage(getResources().getString(R.string.VMVehicleDisConnectTishiVehicleEdit))   
		            .setIcon(R.drawable.ic_launcher)   
		            .setPositiveButton(getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {   
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.cancel();
		                    curDevice = device;
		                    connectAfterDisconnect = true;
		                    disconnectDialog.show();
		                    new DisconnectVehicleThread().start();
		                }
		            })   
		            .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.cancel();
		                }
		            }).show();
		        }
		        else{
		            // Not connected: saves the device and updates the screen. It then reads the
		            // vehicle back and writes its stored device info once more before connecting
		            // in the background.
		            OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleDeviceInfo(vehicleUuid, device);		
		            curDevice = device;
		            isChangeDeviceInfo = true;
		            refreshBindInfo();
		            adapter.notifyDataSetChanged();		            
		            OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleUuid, vehicleInfo);
		            OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleDeviceInfo(vehicleUuid, vehicleInfo.deviceInfo);		
		            connectDialog.show();
		            new ConnectVehicleThread().start();
		        }
		    }
		}
	}
	
    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive; a
     * cleared reference drops the message.
     */
    static class MessageHandler extends Handler {
        WeakReference<ActivityVehicleDevice> activityRef;

        MessageHandler(ActivityVehicleDevice activity) {
            activityRef = new WeakReference<ActivityVehicleDevice>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityVehicleDevice a = activityRef.get();
		    if (a != null) {
        		// Message 0 follows a disconnect: it saves curDevice for the vehicle, hides the
        		// dialog, speaks a prompt, then starts any pending search and pending connect.
        		// Message 1 follows a connect and only hides its dialog.
        		switch (msg.what){
        		case 0:
					OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleDeviceInfo(a.vehicleUuid, a.curDevice);
					a.disconnectDialog.hide();
					
					{
		                SpeechManager.getInstance().showPrompt(1, a.getResources().getString(R.string.DisConnected));
					}
					
					if(startSearch)startDeviceSearch(a);
					if(a.connectAfterDisconnect){
						a.connectAfterDisconnect = false;
						a.connectDialog.show();
						a.new ConnectVehicleThread().start();
					}
        			break;
        		case 1:
        			a.connectDialog.hide();
        			break;
        		}
        		// Either message marks the binding as changed, so Back then returns RESULT_OK, and
        		// both redraw the bound info and the list.
        		a.isChangeDeviceInfo = true;
	            a.refreshBindInfo();
	            a.adapter.notifyDataSetChanged();
        	}
        }
    }
    
    final class DisconnectVehicleThread extends Thread{ 
    	@Override
    	public void run() {
        	super.run();
       		// Each run is on a new thread, so Looper.prepare is called once per thread, as it
       		// requires; the disconnect then runs off the UI thread.
       		Looper.prepare();
       		OLMgrCtrl.GetCtrl().mMgrUser.DisconnectVehicle();
       		
       		// Message 0 hands the UI work back to MessageHandler on the UI thread.
       		handler.obtainMessage(0, null) .sendToTarget();
        }
    } 
    
    final class ConnectVehicleThread extends Thread{ 
    	@Override
    	public void run() {
        	super.run();
       		Looper.prepare();
       		// Makes this vehicle the current one before connecting; message 1 then closes the
       		// connect dialog.
       		OLMgrCtrl.GetCtrl().mMgrUser.SelCurVehicle(vehicleUuid);  
       		OLMgrCtrl.GetCtrl().mMgrUser.ConnectVehicle();
       		
       		handler.obtainMessage(1, null) .sendToTarget();
        }
    } 
}
