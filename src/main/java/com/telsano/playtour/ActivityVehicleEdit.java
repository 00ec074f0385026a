/*
 * Screen for adding or editing one vehicle: it loads an OLVehicleInfo from the user manager (or
 * creates one), shows its base, distance and maintenance values in a form, and writes them back
 * through the manager when the done action passes validation. Pickers for vehicle type, gear box,
 * fuel kind and two dates are separate activities or dialogs. Their results land in
 * onActivityResult or the date listeners and go straight into vehicleInfo, while typed text
 * reaches vehicleInfo only in readInputs during saveVehicle. The device area switches between a
 * bound and an unbound layout based on deviceInfo, and tracks connection status pushed through the
 * IOLGobalDelegate callbacks registered in onCreate and removed in onDestroy. Binding while a
 * vehicle is connected runs a background disconnect, whose completion is posted to a
 * weak-reference Handler that then opens device search.
 */
package com.telsano.playtour;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.syrozo.obd_logic_frame.IOLGobalDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarningContent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityVehicleEdit extends ActivityChildBase implements IOLGobalDelegate
{
	/**
	 * Working copy of the vehicle being edited. Picker, date and switch choices are written into
	 * it at once, typed fields only in readInputs, and the whole object is parcelled by
	 * onSaveInstanceState.
	 */
	private OLVehicleInfo vehicleInfo;

	private TextView titleText0;
	private TextView titleText1;
	private RippleView actionRipple;
	private ImageView actionIcon;
	private ImageView addIcon;
	private TextView actionText;
	private RippleView buyRipple;

	private TextView vehicleStatusText;
	private TextView deviceInfoText;
	private Button syncButton;

	private Button vehicleTypeButton;
	private Button gearBoxButton;
	private Button fuelTypeButton;
	private EditText displacementEdit;
	private EditText fuelPriceEdit;
	private Button buyDateButton;
	private EditText vehicleNoEdit;
	private EditText engineNoEdit;

	private EditText curDistEdit;
	private Button lastMaintainDateButton;
	private EditText lastMaintainDistEdit;
	private EditText maintainTimeSpanEdit;
	private EditText maintainDistSpanEdit;

	private ControlSlidButton maintainAwokeSwitch;

	/**
	 * Latest connection status for this vehicle, refilled by refreshConnectStatus and overwritten
	 * by OnVehicleStatusUpdated; refreshViews reads its own local copy instead of this field.
	 */
	private OLConnectStatusContent connectStatus = new OLConnectStatusContent();

	/**
	 * One listener per date field, handed to the DatePickerDialog that onCreateDialog builds for
	 * id 1 and id 2 respectively.
	 */
	private BuyDateSetListener         buyDateListener = new BuyDateSetListener();
	private LastMaintainDateSetListener lastMaintainDateListener = new LastMaintainDateSetListener();

	/**
	 * Parallel arrays: the names are sent to ActivityMenu and the index it returns selects the
	 * stored value at the same position, so both arrays must keep the same length and order.
	 */
	private String[] gearBoxNames;
	private int[] gearBoxValues;

	/**
	 * Same index pairing as the gear box arrays, used with request code 103.
	 */
	private String[] gasKindNames;
	private int[] gasKindValues;

	private boolean dataChanged = false;

	/**
	 * Spinner shown while DisconnectThread runs; it is not cancelable, is hidden by handler
	 * message 0 and is dismissed in onDestroy.
	 */
	ProgressDialog progressDialog;

	/**
	 * Background worker for the bind flow; type 0 is the only action it handles, and any other
	 * type finishes without doing anything.
	 */
	final class DisconnectThread extends Thread
	{
		int actionType;
		DisconnectThread(int type)
		{
			actionType = type;
		}
		public void run()
		{
			super.run();
			// Gives this worker thread a Looper of its own before it calls into the manager.
			Looper.prepare();
			
			if(actionType == 0)
			{
				// Order matters: disconnect the connected vehicle, make this vehicle the selected
				// one, then tell the main thread to open device search.
				OLMgrCtrl.GetCtrl().mMgrUser.DisconnectVehicle();
				
				OLMgrCtrl.GetCtrl().mMgrUser.SelCurVehicle(vehicleInfo.uuid);
				
				// Posts what 0 to the handler rather than touching views here, because views and
				// startActivityForResult belong to the main thread.
				handler.obtainMessage(0, null).sendToTarget();
			}
			
		}
	}

	/**
	 * Static so it holds no implicit reference to the activity; the weak reference lets a finished
	 * activity be collected, and a message arriving after that is dropped by the null check.
	 */
	static class VehicleEditHandler extends Handler 
    {
	    WeakReference<ActivityVehicleEdit> activityRef;
	    
	    VehicleEditHandler(ActivityVehicleEdit activity)
	    {
	        activityRef = new WeakReference<ActivityVehicleEdit>(activity);
	    }
	    
         public void handleMessage(Message msg) 
         {  
         	ActivityVehicleEdit     parent;
         	parent = activityRef.get();
         	if(parent != null)
         	{
	             switch (msg.what) 
	             {  
	                  // Message 0 marks the end of DisconnectThread: hide the spinner and open
	                  // device search with request code 100, whose result reloads the device info.
	                  case 0:
	                  	parent.progressDialog.hide();

						Intent intent = new Intent();                     	
						intent.setClass(parent, ActivityVehicleDeviceSearch.class);
						intent.putExtra("ReqParamVehicleUuidKey", parent.vehicleInfo.uuid);
						parent.startActivityForResult(intent, 100);
	                  	break;
	             }  
         	}
         }
    }	      

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 */
	VehicleEditHandler handler = new VehicleEditHandler(this); 

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_vehicle_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_vehicle_info);
        setupToolbar(toolbar);
		
		titleText0 = (TextView) findViewById(R.id.tv_vd_title0);
		titleText1 = (TextView) findViewById(R.id.tv_vd_title1);
		actionRipple = (RippleView) findViewById(R.id.rv_action);
		actionIcon = (ImageView) findViewById(R.id.iv_action);
		addIcon = (ImageView) findViewById(R.id.iv_add);
		actionText = (TextView) findViewById(R.id.tv_action);
		buyRipple = (RippleView) findViewById(R.id.rv_buy);
		vehicleStatusText = (TextView) findViewById(R.id.tv_vehicle_status);
		deviceInfoText = (TextView) findViewById(R.id.tv_vehicle_device_info);
		syncButton = (Button) findViewById(R.id.btn_sync);
		vehicleTypeButton = (Button) findViewById(R.id.btn_vehicletype);
		gearBoxButton = (Button) findViewById(R.id.btn_gearboxtype);
		fuelTypeButton = (Button) findViewById(R.id.btn_fueltype);
		displacementEdit = (EditText) findViewById(R.id.et_ed);
		fuelPriceEdit = (EditText) findViewById(R.id.et_fuelprice);
		buyDateButton = (Button) findViewById(R.id.btn_buydate);
		vehicleNoEdit = (EditText) findViewById(R.id.et_vehicleno);
		engineNoEdit = (EditText) findViewById(R.id.et_engineno);

		curDistEdit = (EditText) findViewById(R.id.et_curdist);
		lastMaintainDateButton = (Button) findViewById(R.id.btn_lastmaintaindate);
		lastMaintainDistEdit = (EditText) findViewById(R.id.et_lastmaintaindist);
		maintainTimeSpanEdit = (EditText) findViewById(R.id.et_maintaintimespan);
		maintainDistSpanEdit = (EditText) findViewById(R.id.et_maintaindistspan);
		maintainAwokeSwitch = (ControlSlidButton) findViewById(R.id.switch_maintaintixin);
		
		// After a restart the parcelled working copy wins, including unsaved picker choices;
		// otherwise the start intent decides between add and modify.
		if(savedInstanceState != null)
		{
			vehicleInfo = savedInstanceState.getParcelable("vehicleInfo");
		}
		else
		{
			vehicleInfo = new OLVehicleInfo();
			
			// A fresh start expects intent extras: ReqKeyKind 1 means add, and any other value
			// means modify the vehicle whose OLUuid is stored under ReqKeyVehicleUuid.
			Bundle bundle = getIntent().getExtras();
			
			if(bundle.getInt("ReqKeyKind") == 1)
			{
				//Add new vehicle
				OLMgrCtrl.GetCtrl().mMgrUser.AddVehicle(vehicleInfo);
			}
			else
			{
				//Modify Vehicle
				vehicleInfo.uuid = bundle.getParcelable("ReqKeyVehicleUuid");
				// Fills the blank info in place from the manager's record for that uuid.
				OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleInfo.uuid, vehicleInfo);

			}
		}

		// Runs before the click listeners are attached and the menu arrays are built; refreshViews
		// reads only vehicleInfo and the manager.
		refreshViews();
		
		// Setup my business logic
		progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(ToastUtil.getStringRes(this, R.string.VMVehicleDisconnectPBTitle));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(ToastUtil.getStringRes(this, R.string.VMVehicleDisconnectPBDesc));
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // The dialog starts hidden and is shown only by the bind confirmation, just before
        // DisconnectThread starts.
        progressDialog.hide();

        actionRipple.setOnRippleCompleteListener(new DeviceSettingRippleListener());
        buyRipple.setOnRippleCompleteListener(new BuyDeviceRippleListener());
        
        syncButton.setOnClickListener(new SyncClickListener());
        vehicleTypeButton.setOnClickListener(new VehicleTypeClickListener());
        gearBoxButton.setOnClickListener(new GearBoxClickListener());
		fuelTypeButton.setOnClickListener(new GasKindClickListener());
		buyDateButton.setOnClickListener(new BuyDateClickListener());
        lastMaintainDateButton.setOnClickListener(new LastMaintainDateClickListener());
		maintainAwokeSwitch.setOnStateChangedListener(new AwokeSwitchListener());

		//变速箱种类
		gearBoxNames = new String[10];
		// Ten entries, each label produced by ToastUtil.getGearBoxKindName for the value stored
		// beside it, so position 9 pairs value 255 with its label.
		gearBoxValues = new int[10];
		gearBoxValues[0] = 1; gearBoxNames[0] = ToastUtil.getGearBoxKindName(this, gearBoxValues[0]);
		gearBoxValues[1] = 2; gearBoxNames[1] = ToastUtil.getGearBoxKindName(this, gearBoxValues[1]);
		gearBoxValues[2] = 3; gearBoxNames[2] = ToastUtil.getGearBoxKindName(this, gearBoxValues[2]);
		gearBoxValues[3] = 4; gearBoxNames[3] = ToastUtil.getGearBoxKindName(this, gearBoxValues[3]);
		gearBoxValues[4] = 5; gearBoxNames[4] = ToastUtil.getGearBoxKindName(this, gearBoxValues[4]);
		gearBoxValues[5] = 6; gearBoxNames[5] = ToastUtil.getGearBoxKindName(this, gearBoxValues[5]);
		gearBoxValues[6] = 7; gearBoxNames[6] = ToastUtil.getGearBoxKindName(this, gearBoxValues[6]);
		gearBoxValues[7] = 8; gearBoxNames[7] = ToastUtil.getGearBoxKindName(this, gearBoxValues[7]);
		gearBoxValues[8] = 9; gearBoxNames[8] = ToastUtil.getGearBoxKindName(this, gearBoxValues[8]);
		gearBoxValues[9] = 255; gearBoxNames[9] = ToastUtil.getGearBoxKindName(this, gearBoxValues[9]);
		
		//Fuel kind
		gasKindNames = new String[6];
		// Language type 0 selects the first label set and any other value the English set; both
		// sets map to the same six values in gasKindValues.
		if(ToastUtil.getLanguageType(this) == 0)
		{
			gasKindNames[0] = "0 号柴油"; 
			gasKindNames[1] = "90号汽油"; 
			gasKindNames[2] = "92号汽油"; 
			gasKindNames[3] = "93号汽油"; 
			gasKindNames[4] = "95号汽油"; 
			gasKindNames[5] = "97号汽油"; 
		}
		else
		{
			gasKindNames[0] = "NO. 0 Diesel";
			gasKindNames[1] = "NO. 90";
			gasKindNames[2] = "NO. 92";
			gasKindNames[3] = "NO. 93";
			gasKindNames[4] = "NO. 95";
			gasKindNames[5] = "NO. 97";
		}
		
		// Index i of gasKindNames stores gasKindValues[i]; for example, menu index 2 stores 92.
		gasKindValues = new int[6];
		gasKindValues[0] = 0; 
		gasKindValues[1] = 90; 
		gasKindValues[2] = 92; 
		gasKindValues[3] = 93; 
		gasKindValues[4] = 95; 
		gasKindValues[5] = 97; 

		// Registers for the manager's callbacks; paired with RemoveListener in onDestroy, so
		// OnVehicleStatusUpdated reaches this screen only between the two calls.
		OLMgrCtrl.GetCtrl().AddListener(this);  
		
		//Set localization contents
		TextView textView;
		// These three titles are set from string resources in code rather than left to the layout.
		textView = (TextView) findViewById(R.id.vehicle_edit_cur_dist_title);
		textView.setText(getResources().getString(R.string.VMVehicleEditController_DistanceTitle));
		textView = (TextView) findViewById(R.id.vehicle_edit_last_mis_dist_title);
		textView.setText(getResources().getString(R.string.VMVehicleEditController_LastMTDistTitle));
		textView = (TextView) findViewById(R.id.vehicle_edit_mis_dist_interval_title);
		textView.setText(getResources().getString(R.string.VMVehicleEditController_MTDistSpanTitle));

		
	}

	@Override  
	public boolean onCreateOptionsMenu(Menu menu)
	{  
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_vehicle_edit, menu);
	
		return true;
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item)
	{  
		// The done action is consumed here even when validation fails; every other item goes to
		// the base class.
		boolean eatEvent = true;
		
		// Process our message item here
		if(item.getItemId() == R.id.action_done_black)
		{
			//Check valid
			String errorString = validateInput();
			// validateInput returns the first failing rule's message, or null when every rule
			// passes, so saveVehicle runs only on input that passed every check.
			if(errorString != null)
			{
				// The form stays open with the typed text untouched, so the entry can be corrected
				// and saved again.
				ToastUtil.showToastText(errorString, 1);
			}
			else
			{
				saveVehicle();
			}
		}
		else
		{
			eatEvent = super.onOptionsItemSelected(item);
		}
		
		return eatEvent;
	}
	
	@Override
    protected void onResume() 
    {
		super.onResume();

		MobclickAgent.onResume(this);

		// This redraws every field from vehicleInfo on each resume, including the return from a
		// picker. Typed text reaches vehicleInfo only through readInputs on save, so only empty
		// boxes are filled from the stored values.
		refreshViews();

		//Long light screen
		if(OLMgrCtrl.GetCtrl().SettingIsScreenLongLight())
		{
			// The keep-screen-on flag added here is cleared again in onPause.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
    } 

	@Override
	public void onPause() 
	{
		super.onPause();
		
		MobclickAgent.onPause(this);
		
		//Hide input method
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard before the screen leaves the foreground, passing the window
		// token of each edit box in turn.
		imm.hideSoftInputFromWindow(displacementEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(fuelPriceEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(curDistEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(vehicleNoEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(engineNoEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(lastMaintainDistEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(maintainTimeSpanEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(maintainDistSpanEdit.getWindowToken(), 0);

		// Clears the flag unconditionally, whether or not onResume added it.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Dismissed here so the progress dialog is not left attached to the window of a destroyed
		// activity.
		progressDialog.dismiss();
		
		// Stops manager callbacks from updating the views of a finished screen.
		OLMgrCtrl.GetCtrl().RemoveListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Stores the working copy under the key onCreate reads back; typed but unsaved text is not
		// in it, because readInputs has not run.
		outState.putParcelable("vehicleInfo", vehicleInfo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override 
	//These are results from other activities 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		// Request codes match the launchers: 100 device search or settings, 101 vehicle type, 102
		// gear box menu, 103 fuel menu; unknown codes go to the base class.
		switch(requestCode)
		{
		case 100:
			if(resultCode==RESULT_OK)
			{
				// Device Info	
				OLVehicleInfo tmpVehicleInfo = new OLVehicleInfo();
				// Only deviceInfo is taken from the fresh read, so picker choices already in
				// vehicleInfo but not yet saved are kept; refreshViews then picks the bound or
				// unbound layout.
				OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleInfo.uuid, tmpVehicleInfo);
				
				vehicleInfo.deviceInfo = tmpVehicleInfo.deviceInfo;
					
				refreshViews();
			}
			break;
		case 101:
			if(resultCode==RESULT_OK)
			{
				//Retrieve selection
				vehicleInfo.baseInfo.vehicleType = intent.getIntExtra("vehicleType", 0);
				
				vehicleTypeButton.setText(ToastUtil.getVehicleTypeName(this, vehicleInfo.baseInfo.vehicleType));
			}
			break;
		case 102:
			if(resultCode==RESULT_OK)
			{
				//Retrieve selection
				int selIdx = intent.getIntExtra("ReturnIdxKey", 0);
				
				// ReturnIdxKey is a position in the list sent to ActivityMenu; for example, index
				// 9 stores 255, and a missing extra falls back to index 0.
				vehicleInfo.baseInfo.gearBoxKind = gearBoxValues[selIdx];
				
				gearBoxButton.setText(ToastUtil.getGearBoxKindName(this, gearBoxValues[selIdx]));
			}
			break;
		case 103:
			if(resultCode==RESULT_OK)
			{
				int selIdx = intent.getIntExtra("ReturnIdxKey", 0);
				
				// Same lookup for fuel, so index 4 stores 95; the button shows the stored number
				// rather than the menu label.
				vehicleInfo.baseInfo.gasKind = gasKindValues[selIdx];
				
					
				fuelTypeButton.setText(Integer.toString(vehicleInfo.baseInfo.gasKind));
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}	
	
	@Override
    protected Dialog onCreateDialog(int id)
    { 
    	Dialog dialog; 
         
        // Id 1 builds the purchase date picker and id 2 the last maintenance picker;
        // Activity.showDialog caches created dialogs, so the starting date is the value present
        // when each picker first opened.
        switch(id)
        { 
	        case 1:
	        {
	        	Calendar cal;
	        	int year; 
	        	int month;
	        	int day; 
	        	
	            // With no date yet the picker opens on today; Calendar months are zero based like
	            // DatePickerDialog's, so the values pass through unchanged.
	            if(vehicleInfo.baseInfo.buyDate == null)
	            {
	                cal = Calendar.getInstance();
	                
	                year  = cal.get(Calendar.YEAR); 
	                month = cal.get(Calendar.MONTH); 
	                day   = cal.get(Calendar.DAY_OF_MONTH); 
	            }
	            else	
	            {
	            	cal = Calendar.getInstance();
	            	cal.setTime(vehicleInfo.baseInfo.buyDate);
	                
	                year  = cal.get(Calendar.YEAR); 
	                month = cal.get(Calendar.MONTH); 
	                day   = cal.get(Calendar.DAY_OF_MONTH); 
	            }

                dialog = new DatePickerDialog(this, buyDateListener, year, month, day);

                break; 
	        }
	        case 2:
	        {
	        	Calendar cal;
	        	int year; 
	        	int month;
	        	int day; 
	        	
	            // Same seeding as the purchase date, from maintainInfo.lastDate.
	            if(vehicleInfo.maintainInfo.lastDate == null)
	            {
	                cal = Calendar.getInstance();
	                
	                year  = cal.get(Calendar.YEAR); 
	                month = cal.get(Calendar.MONTH); 
	                day   = cal.get(Calendar.DAY_OF_MONTH); 
	            }
	            else
	            {
	            	cal = Calendar.getInstance();
	            	cal.setTime(vehicleInfo.maintainInfo.lastDate);
	                
	                year  = cal.get(Calendar.YEAR); 
	                month = cal.get(Calendar.MONTH); 
	                day   = cal.get(Calendar.DAY_OF_MONTH); 
	            }

                dialog = new DatePickerDialog(this, lastMaintainDateListener, year, month, day);

                break; 
	        }
        	default:
        		// Ids other than 1 and 2 are left to the base class.
        		dialog = super.onCreateDialog(id);
        		break;
        }        
         
        return dialog;
    } 

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		
		boolean eatEvent = true;
		
		switch (keyCode)
		{            
		case KeyEvent.KEYCODE_BACK:
			// On back key down the screen closes without calling saveVehicle, so typed edits are
			// discarded.
			if (action == KeyEvent.ACTION_DOWN) 
			{
				if(dataChanged)
				{
					// The caller gets RESULT_OK only when dataChanged is true, otherwise
					// RESULT_CANCELED.
					setResult(RESULT_OK, null);
				}
				else
				{
					setResult(RESULT_CANCELED, null);
				}
				
				finish();
				break;
			}
			// Other back key actions go on to the default handling
		default:
			eatEvent = super.dispatchKeyEvent(event);
			break;
		}
		
		return eatEvent;
	}
	
	void saveVehicle()
	{
		// The original distance and its display text are captured before readInputs replaces
		// totalDist, so the check below can tell a real edit from the displayed value coming back
		// unchanged.
		int originDist = vehicleInfo.dynaInfo.totalDist;
		// Built the same way refreshViews fills curDistEdit: the stored value is divided by 1000
		// with integer division, converted for display and cut to int.
		String originDistText = Integer.toString((int)ToastUtil.convertMeteringValue(originDist/1000, false));

		readInputs();
		
		// Base info is written first, on every save.
		OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleBaseInfo(vehicleInfo.uuid, vehicleInfo.baseInfo);
		
		// Compare 
		if(originDist != vehicleInfo.dynaInfo.totalDist && !curDistEdit.getText().toString().equals(originDistText))
		{
			//Retrieve current infos
			OLVehicleInfo tmpVehicleInfo = new OLVehicleInfo();

			// Reached only when the distance changed and the box text differs from the original
			// display text. Example, if the conversion leaves numbers unchanged: stored 123456
			// shows as "123", and saving "123" reads back 123000, which differs, but the text
			// matches, so the stored 123456 is kept.
			OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleInfo.uuid, tmpVehicleInfo);
			
			// The form's distance is kept aside before dynaInfo is swapped for the manager's copy.
			int newDist = vehicleInfo.dynaInfo.totalDist;
			
			//Copy new contents
			vehicleInfo.dynaInfo = tmpVehicleInfo.dynaInfo;
			// The fresh dynaInfo carries the manager's other dynamic fields; only totalDist comes
			// from the form before it is written back.
			vehicleInfo.dynaInfo.totalDist = newDist;
			
			OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleDynaInfo(vehicleInfo.uuid, vehicleInfo.dynaInfo);
		}

		// Maintenance info, including the switch state and picked dates, is written on every save.
		OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleMaintainInfo(vehicleInfo.uuid, vehicleInfo.maintainInfo);
		
		// A completed save always reports RESULT_OK and closes the screen.
		setResult(RESULT_OK, null);
		finish();
	}

    private void refreshViews()
	{
		//Retrieve connect status
		OLMgrUser mgrUser = OLMgrCtrl.GetCtrl().mMgrUser;
		// This local status drives only the bound layout's background and status text;
		// refreshConnectStatus at the end refills the field and redraws both through
		// updateConnectStatus.
		OLConnectStatusContent connectStatus = new OLConnectStatusContent();
		mgrUser.GetVehicleConnectStatus(vehicleInfo.uuid, connectStatus);
		
		//Device Info
		OLVehicleDeviceInfo deviceInfo = vehicleInfo.deviceInfo;
		// A valid deviceInfo shows the bound layout with the settings action, status, description
		// and sync button; otherwise the bind action and buy button are shown and the status,
		// description and sync are hidden.
		if(deviceInfo.isValid())
		{
			titleText0.setText(R.string.VehicleEditVehicleInfoDesc0_OnBinded);
			titleText1.setText(R.string.VehicleEditVehicleInfoDesc1_OnBinded);
			actionIcon.setVisibility(View.VISIBLE);
			addIcon.setVisibility(View.INVISIBLE);
			// Status 3 selects the normal action background and any other value the off
			// background; the icon is the same in both cases.
			if(connectStatus.status == 3)
			{
				actionRipple.setBackgroundResource(R.drawable.vehicle_btn_action);
				actionIcon.setImageResource(R.drawable.vehicle_device0);
			}
			else
			{
				actionRipple.setBackgroundResource(R.drawable.vehicle_btn_action_off);
				actionIcon.setImageResource(R.drawable.vehicle_device0);
			}

			actionText.setText(R.string.VehicleEditVheicleInfoSetting);

			buyRipple.setVisibility(View.INVISIBLE);

			vehicleStatusText.setVisibility(View.VISIBLE);
			vehicleStatusText.setText(ToastUtil.getVehicleStatusText(this, connectStatus.status));
			deviceInfoText.setVisibility(View.VISIBLE);
			deviceInfoText.setText(deviceInfo.getDesc());
			syncButton.setVisibility(View.VISIBLE);
		}
		else
		{
			titleText0.setText(R.string.VehicleEditVehicleInfoDesc0_OnUnbinded);
			titleText1.setText(R.string.VehicleEditVehicleInfoDesc1_OnUnbinded);
			actionIcon.setVisibility(View.INVISIBLE);
			addIcon.setVisibility(View.VISIBLE);
			actionRipple.setBackgroundResource(R.drawable.vehicle_btn_action);
			actionText.setText(R.string.VehicleEditVehicleInfoBind);

			buyRipple.setVisibility(View.VISIBLE);

			vehicleStatusText.setVisibility(View.INVISIBLE);
			// GONE rather than INVISIBLE, so these two take no space in the unbound layout.
			deviceInfoText.setVisibility(View.GONE);
			syncButton.setVisibility(View.GONE);
		}
    	
    	// Number boxes are filled only when the stored value is nonzero and the box is empty, so a
    	// zero value leaves the box blank and text typed before a resume survives.
    	if(vehicleInfo.dynaInfo.totalDist != 0 && curDistEdit.length() == 0)
    		curDistEdit.setText(Integer.toString((int)ToastUtil.convertMeteringValue(vehicleInfo.dynaInfo.totalDist/1000, false)));
    	if(vehicleInfo.baseInfo.vehicleED != 0.0f && displacementEdit.length() == 0)
    		displacementEdit.setText(Float.toString(vehicleInfo.baseInfo.vehicleED));
    	if(vehicleInfo.baseInfo.gasPrice != 0.0f && fuelPriceEdit.length() == 0)
    		fuelPriceEdit.setText(Float.toString(vehicleInfo.baseInfo.gasPrice));
    	
    	// Vehicle type 0 leaves the button text as it is; validateInput treats 0 as no selection.
    	if(vehicleInfo.baseInfo.vehicleType != 0)
	        vehicleTypeButton.setText(ToastUtil.getVehicleTypeName(this, vehicleInfo.baseInfo.vehicleType));
        
	    // Gear box and fuel buttons are rewritten on every refresh, whatever their value.
	    gearBoxButton.setText(ToastUtil.getGearBoxKindName(this, vehicleInfo.baseInfo.gearBoxKind));

    	fuelTypeButton.setText(Integer.toString(vehicleInfo.baseInfo.gasKind));
    	
    	if(vehicleInfo.baseInfo.buyDate != null)
    	{
    		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    		
    		//Should reset year
    		if(vehicleInfo.baseInfo.buyDate.getYear() == (1970 - 1900))
    		{
    			// Date.getYear counts from 1900, so 70 means 1970; such a date has its year
    			// replaced by the current getYear minus 1, inside vehicleInfo itself, so the
    			// change is written out by the next save.
    			vehicleInfo.baseInfo.buyDate.setYear(new Date().getYear() - 1);
    		}
    			
			String buyDate = formater.format(vehicleInfo.baseInfo.buyDate);
    		buyDateButton.setText(buyDate);
    	}
		// The ID boxes are filled only when empty, so text typed before a resume is kept.
		if(vehicleNoEdit.length() == 0)
			vehicleNoEdit.setText(vehicleInfo.baseInfo.vehicleID);
		if(engineNoEdit.length() == 0)
			engineNoEdit.setText(vehicleInfo.baseInfo.engineID);

    	if(vehicleInfo.maintainInfo.lastDate != null)
    	{
    		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    		
    		//Should reset year
    		if(vehicleInfo.maintainInfo.lastDate.getYear() == (1970 - 1900))
    		{
    			// Same year replacement as for the purchase date.
    			vehicleInfo.maintainInfo.lastDate.setYear(new Date().getYear() - 1);
    		}
    	
			String lastMaintainDate = formater.format(vehicleInfo.maintainInfo.lastDate);
    		lastMaintainDateButton.setText(lastMaintainDate);
    	}
    	// lastDist and distSpan use the same display scaling as the current distance: stored value
    	// / 1000 with integer division, then converted with the false flag.
    	if(vehicleInfo.maintainInfo.lastDist != 0 && lastMaintainDistEdit.length() == 0)
    		lastMaintainDistEdit.setText(Integer.toString((int)ToastUtil.convertMeteringValue((vehicleInfo.maintainInfo.lastDist/1000), false)));
    	// timeSpan is stored in seconds and shown in 30-day months: 3600*24*30 = 2592000, so
    	// 15552000 shows as 6, and integer division drops any remainder.
    	if(vehicleInfo.maintainInfo.timeSpan != 0 && maintainTimeSpanEdit.length() == 0)
    		maintainTimeSpanEdit.setText(Integer.toString((vehicleInfo.maintainInfo.timeSpan/(3600*24*30))));
    	if(vehicleInfo.maintainInfo.distSpan != 0 && maintainDistSpanEdit.length() == 0)
    		maintainDistSpanEdit.setText(Integer.toString((int)ToastUtil.convertMeteringValue((vehicleInfo.maintainInfo.distSpan/1000), false)));
    	
    	// The switch follows isAwoked on every refresh; AwokeSwitchListener writes user changes
    	// straight back.
    	if(vehicleInfo.maintainInfo.isAwoked == true)
    	{
    		maintainAwokeSwitch.setOn();
    	}
    	else
    	{
    		maintainAwokeSwitch.setOff();
    	}

		// Refills the shared connectStatus field and overrides the background and status text set
		// above.
		refreshConnectStatus();
	}
    
	private void readInputs()
	{
		String totalDistText = "";
		// Relies on validateInput having accepted curDistEdit as a non-empty decimal, since
		// Double.parseDouble throws on empty text. The value is scaled by 1000 and rounded, so
		// "12.5" gives 12500, which is then converted with the true flag.
		totalDistText += (int)Math.round(Double.parseDouble(curDistEdit.getText().toString()) * 1000);
		if(totalDistText != null && totalDistText.length() > 0)
		{	
			vehicleInfo.dynaInfo.totalDist = (int)ToastUtil.convertMeteringValue(Integer.parseInt(totalDistText), true);
		}
		else
		{
			vehicleInfo.dynaInfo.totalDist = 0;
		}
		
		// Empty text falls back to 1.4; validateInput rejects an empty box, so the fallback
		// applies only if readInputs runs without that check.
		String vehicleED = displacementEdit.getText().toString();
		if(vehicleED != null && vehicleED.length() > 0)
		{	
			vehicleInfo.baseInfo.vehicleED = Float.parseFloat(vehicleED);
		}
		else
		{
			vehicleInfo.baseInfo.vehicleED = 1.4f;
		}

		// Same rule for the fuel price, with 8.0 as the fallback.
		String gasPrice = fuelPriceEdit.getText().toString();
		if(gasPrice != null && gasPrice.length() > 0)
		{	
			vehicleInfo.baseInfo.gasPrice = Float.parseFloat(gasPrice);
		}
		else
		{
			vehicleInfo.baseInfo.gasPrice = 8.0f;
		}

		// Both ID fields are copied as typed, empty text included.
		vehicleInfo.baseInfo.vehicleID = vehicleNoEdit.getText().toString();
		vehicleInfo.baseInfo.engineID = engineNoEdit.getText().toString();

		String lastMaintainDist = lastMaintainDistEdit.getText().toString();
		if(lastMaintainDist != null && lastMaintainDist.length() > 0)
		{	
			// Whole numbers only: "5000" becomes 5000000 before conversion with the true flag, and
			// an empty box stores 0.
			vehicleInfo.maintainInfo.lastDist = (int)ToastUtil.convertMeteringValue(Integer.parseInt(lastMaintainDist)*1000, true);
		}
		else
		{
			vehicleInfo.maintainInfo.lastDist = 0;
		}

		String timeSpan = maintainTimeSpanEdit.getText().toString();
		if(timeSpan != null && timeSpan.length() > 0)
		{	
			// Months times 2592000 seconds, so "6" gives 15552000; this is the reverse of the
			// display in refreshViews.
			vehicleInfo.maintainInfo.timeSpan = Integer.parseInt(timeSpan) * (3600*24*30);
		}
		else
		{
			vehicleInfo.maintainInfo.timeSpan = 0;
		}

		String distSpan = maintainDistSpanEdit.getText().toString();
		if(distSpan != null && distSpan.length() > 0)
		{	
			// Same scaling as lastDist: typed value times 1000, then converted.
			vehicleInfo.maintainInfo.distSpan = (int)ToastUtil.convertMeteringValue(Integer.parseInt(distSpan)*1000, true);
		}
		else
		{
			vehicleInfo.maintainInfo.distSpan = 0;
		}
	}
	/**
	 * Writes the picked date into baseInfo.buyDate and the button at once; it reaches the manager
	 * only on save. Date stores a year Y as Y-1900, and its month is zero based like the picker's.
	 */
	private class BuyDateSetListener implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) 
		{
			// A new Date starts at midnight; an existing one has its year, month and day set in
			// place and keeps its time of day.
			if(vehicleInfo.baseInfo.buyDate == null)
			{
				vehicleInfo.baseInfo.buyDate = new Date(year-1900, month, day);
			}
			else
			{
				vehicleInfo.baseInfo.buyDate.setYear(year-1900);
				vehicleInfo.baseInfo.buyDate.setMonth(month);
				vehicleInfo.baseInfo.buyDate.setDate(day);
			}
			
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String buyDate = formater.format(vehicleInfo.baseInfo.buyDate);
    		buyDateButton.setText(buyDate);
		}
	}

	/**
	 * Same handling as the purchase date, applied to maintainInfo.lastDate and its button.
	 */
	private class LastMaintainDateSetListener implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) 
		{
			if(vehicleInfo.maintainInfo.lastDate == null)
			{
				vehicleInfo.maintainInfo.lastDate = new Date(year-1900, month, day);
			}
			else
			{
				vehicleInfo.maintainInfo.lastDate.setYear(year-1900);
				vehicleInfo.maintainInfo.lastDate.setMonth(month);
				vehicleInfo.maintainInfo.lastDate.setDate(day);
			}
			
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String lastMaintainDate = formater.format(vehicleInfo.maintainInfo.lastDate);
    		lastMaintainDateButton.setText(lastMaintainDate);
		}
	}

	/**
	 * Chooses the device action: without a Bluetooth address it binds (through a disconnect step
	 * when IsConnectVehicle reports a connection), and with one it opens device settings.
	 */
	class DeviceSettingRippleListener implements RippleView.OnRippleCompleteListener
	{
		@Override
		public void onRippleComplete(RippleView rippleView) 
		{
			//Check if binded
			if(vehicleInfo.deviceInfo.btAddr == null || vehicleInfo.deviceInfo.btAddr.length() == 0)
	    	{
	    		//Check if connect
	    		if(OLMgrCtrl.GetCtrl().mMgrUser.IsConnectVehicle())
	    		{
	    			// Binding while connected needs confirmation: the positive button shows the
	    			// spinner and starts DisconnectThread(0), which ends in device search through
	    			// the handler.
	    			new AlertDialog.Builder(ActivityVehicleEdit.this)
	    			.setTitle(R.string.app_name)
	    			.setMessage(getResources().getString(R.string.VehicleDeviceSearchTishi0Content))
	    			.setIcon(R.drawable.ic_launcher)
	    			.setPositiveButton(getResources().getString(R.string.btn_sure),new DialogInterface.OnClickListener()
	    			{ 
	    				@Override 
	    				public void onClick(DialogInterface dialog, int arg1) 
	    				{
	    					dialog.cancel();
	    					
	    	        		progressDialog.show();

	    	        		Thread thread = new DisconnectThread(0);
	    	        		thread.start();
	    				}
	    			})
	    			.setNegativeButton(getResources().getString(R.string.btn_cancel),new DialogInterface.OnClickListener()
	    			{ 
	    				@Override 
	    				public void onClick(DialogInterface dialog, int arg1) 
	    				{ 
	    					dialog.cancel();
	    				}
	    			})
	    			.show();
	    		}
	    		else
	    		{
	    			// No connection, so device search opens directly, with the same request code
	    			// 100 as the handler path.
	    			Intent intent = new Intent();                     	
	    			intent.setClass(ActivityVehicleEdit.this, ActivityVehicleDeviceSearch.class);
	    			intent.putExtra("ReqParamVehicleUuidKey", vehicleInfo.uuid);
	    			startActivityForResult(intent, 100);
	    		}
	    	}
	    	else
	    	{
				// A bound device opens its settings; the result also arrives as request 100 and
				// reloads deviceInfo.
				Intent intent = new Intent();                     	
				intent.setClass(ActivityVehicleEdit.this, ActivityVehicleDeviceSetting.class);
				intent.putExtra("ReqParamVehicleUuidKey", vehicleInfo.uuid);
				startActivityForResult(intent, 100);
	    	}
		}
	}
	
	class BuyDeviceRippleListener implements RippleView.OnRippleCompleteListener
	{

		@Override
		public void onRippleComplete(RippleView rippleView) 
		{
			// Records an analytics event, then opens the buy screen without waiting for a result.
			MobclickAgent.onEvent(ActivityVehicleEdit.this, "MOBDBuy1");

			Intent intent = new Intent();                     	
			intent.setClass(ActivityVehicleEdit.this, ActivityVehicleDeviceBuy.class);
			startActivity(intent);
		}
		
	}

	/**
	 * When this vehicle is connected, sets the action background by status and the status text;
	 * otherwise only the text changes to VehicleStatus0, and the background is left as it was.
	 */
	private void updateConnectStatus(OLConnectStatusContent connectStatus)
	{
		if(OLMgrCtrl.GetCtrl().mMgrUser.IsConnectVehicle(vehicleInfo.uuid))
		{
			if(connectStatus.status == 3)
			{
				actionRipple.setBackgroundResource(R.drawable.vehicle_btn_action);
				actionIcon.setImageResource(R.drawable.vehicle_device0);
			}
			else
			{
				actionRipple.setBackgroundResource(R.drawable.vehicle_btn_action_off);
				actionIcon.setImageResource(R.drawable.vehicle_device0);
			}

			actionText.setText(R.string.VehicleEditVheicleInfoSetting);
			
			// Status 0 while connected shows the VehicleStatus1 string instead of the text from
			// getVehicleStatusText.
			if(connectStatus.status == 0)
			{
				vehicleStatusText.setText(ToastUtil.getStringRes(this, R.string.VehicleStatus1));
			}
			else
			{
				vehicleStatusText.setText(ToastUtil.getVehicleStatusText(this, connectStatus.status));
			}
		}
		else
		{
			vehicleStatusText.setText(ToastUtil.getStringRes(this, R.string.VehicleStatus0));
		}
	}

	/**
	 * Pulls the current status into the shared connectStatus field and redraws from it; called at
	 * the end of refreshViews.
	 */
	private void refreshConnectStatus()
	{
		connectStatus.Clear();

		//Connect status
		OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(vehicleInfo.uuid, connectStatus);
		
		updateConnectStatus(connectStatus);

	}

	class SyncClickListener implements View.OnClickListener  
    { 
         public void onClick(View v) 
         { 
     		// Checks run in order and the first failure shows its message: bound device, vehicle
     		// limit, device ownership, then whether this vehicle is the currently selected one.
     		if(vehicleInfo.deviceInfo.btAddr != null && vehicleInfo.deviceInfo.btAddr.length() != 0)
    		{
    			// The two uuids are compared by their string forms from GetUuidToString.
    			String curUuid = OLMgrCtrl.GetCtrl().GetUuidToString(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle());
        		String uuid = OLMgrCtrl.GetCtrl().GetUuidToString(vehicleInfo.uuid);
        		
    			if(OLMgrCtrl.GetCtrl().mMgrUser.IsVehicleLimited(vehicleInfo.uuid))
    			{
    				//用户车辆上限
    				ToastUtil.showBuyDialog(ActivityVehicleEdit.this, R.string.VMVehicleDeviceNoMyDeviceTishi2);
    			}
    			else
    			if(OLMgrCtrl.GetCtrl().mMgrUser.IsVehicleMOBD(vehicleInfo.uuid) == false)
    			{
    				//设备不是自己的
    				ToastUtil.showBuyDialog(ActivityVehicleEdit.this, R.string.VMVehicleDeviceNoMyMOBDTishi1);
    			}
    			else
    			if(curUuid.equals(uuid) == false)
    			{
    				//请同步当前选择车辆
    				ToastUtil.showToastResId(R.string.syncTiShi, 1);
    			}
    			else
    			{
                 	// Only when every check passes: the sync screen opens with this uuid in a
                 	// Bundle under ReqParamVehicleUuidKey, and no result is expected.
                 	Bundle bundle = new Bundle();
                 	bundle.putParcelable("ReqParamVehicleUuidKey", vehicleInfo.uuid);
                 	Intent intent = new Intent(); 
                 	intent.setClass(ActivityVehicleEdit.this, ActivityVehicleDeviceSync.class);
                 	intent.putExtras(bundle); 
                 	startActivity(intent);
    			}
    		} 
             else 
             { 
            	 //没有同步文件，需要重新绑定
            	 ToastUtil.showToastResId(R.string.VMVehicleDeviceNoSyncFile, 1);
             }   
         } 
    } 

	class VehicleTypeClickListener implements View.OnClickListener  
	{
		@Override
		public void onClick(View arg0) 
		{
    		Intent intent = new Intent();                     	
			intent.setClass(ActivityVehicleEdit.this, ActivityVehicleType.class);
			// The chosen type comes back as request 101 in the vehicleType extra.
			startActivityForResult(intent, 101);
		}
	}

	class GearBoxClickListener implements View.OnClickListener  
	{
		@Override
		public void onClick(View arg0) 
		{
		   	Bundle bundle = new Bundle(); 
		   	// ActivityMenu receives the labels under mMenuItems and returns the chosen position
		   	// under ReturnIdxKey, handled as request 102.
		   	bundle.putStringArray("mMenuItems", gearBoxNames);
		   	Intent intent = new Intent(); 
		   	intent.setClass(ActivityVehicleEdit.this, ActivityMenu.class);
		   	intent.putExtras(bundle); 
		   	startActivityForResult(intent, 102);
		   	// Applies menu_enter as the opening animation and no exit animation for this screen.
		   	overridePendingTransition(R.anim.menu_enter, 0);
		}
	}

	class GasKindClickListener implements View.OnClickListener  
	{
		@Override
		public void onClick(View arg0) 
		{
		   	Bundle bundle = new Bundle(); 
		   	// Same menu flow with the fuel labels; the result arrives as request 103.
		   	bundle.putStringArray("mMenuItems", gasKindNames); 
		   	Intent intent = new Intent(); 
		   	intent.setClass(ActivityVehicleEdit.this, ActivityMenu.class);
		   	intent.putExtras(bundle); 
		   	startActivityForResult(intent, 103);
		   	overridePendingTransition(R.anim.menu_enter, 0);
		}
	}

	class BuyDateClickListener implements View.OnClickListener  
    { 
         public void onClick(View v) 
         { 
        	 // Leads to onCreateDialog case 1 on first use and to the cached dialog after that.
        	 showDialog(1); 
         } 
    } 

    class LastMaintainDateClickListener implements View.OnClickListener  
    { 
         public void onClick(View v) 
         { 
        	 // Same flow for id 2, the last maintenance date.
        	 showDialog(2); 
         } 
    } 

	class AwokeSwitchListener implements ControlSlidButton.OnStateChangedListener
	{
		@Override
		public void onStateChanged(boolean isAwoked)
		{
			// Written straight into the working copy and saved with maintainInfo on the next save.
			vehicleInfo.maintainInfo.isAwoked = isAwoked;
		}
	}

	/**
	 * Returns the message of the first failing rule, or null when all pass, so the order of checks
	 * decides which error the user sees.
	 */
	private String validateInput() 
	{
		String errString;
		
		//车辆型号
		if(vehicleInfo.baseInfo.vehicleType == 0)
		{
			errString = ToastUtil.getStringRes(this, R.string.UserRegCompleteVehicleInputError_VehicleTypeNull);
			return errString;
		}
		
		//变档器种类
		if(vehicleInfo.baseInfo.gearBoxKind == 0)
		{
			errString = ToastUtil.getStringRes(this, R.string.UserRegCompleteVehicleInputError_GearBoxNull);
			return errString;
		}

		//排量
		String str = displacementEdit.getText().toString();
		// Displacement, fuel price and current distance are required: empty input and non-decimal
		// input fail with separate messages.
		if(str == null || str.length() == 0)
		{
			errString = ToastUtil.getStringRes(this, R.string.UserRegCompleteVehicleInputError_VehicleEDNull);
			return errString;
		}
		if(ToastUtil.isValidDecimal(str) == false)
		{
			errString = ToastUtil.getStringRes(this, R.string.UserRegCompleteVehicleInputError_VehicleEDRegule);
			return errString;
		}
		
		
		//油价
		str = fuelPriceEdit.getText().toString();
		if(str == null || str.length() == 0)
		{
			errString = ToastUtil.getStringRes(this, R.string.UserRegCompleteVehicleInputError_FuelPriceNull);
			return errString;
		}
		if(ToastUtil.isValidDecimal(str) == false)
		{
			errString = ToastUtil.getStringRes(this, R.string.UserRegCompleteVehicleInputError_FuelPriceRegule);
			return errString;
		}

		//里程
		str = curDistEdit.getText().toString();
		// This check guards the Double.parseDouble in readInputs.
		if(str == null || str.length() == 0)
		{
			errString = ToastUtil.getStringRes(this, R.string.UserRegCompleteVehicleInputError_DistNull);
			return errString;
		}
		if(ToastUtil.isValidDecimal(str) == false)
		{
			errString = ToastUtil.getStringRes(this, R.string.UserRegCompleteVehicleInputError_DistRegule);
			return errString;
		}

		// The remaining five text fields are optional: each is checked only when its box holds
		// text. Fuel kind and the two dates have no check here.
		if(vehicleNoEdit != null 
		&& vehicleNoEdit.length() != 0
		&& ToastUtil.isAnyValue(vehicleNoEdit.getText().toString()) == false)
		{
			errString = ToastUtil.getStringRes(this, R.string.VehicleInputError_VehicleNoRegule);
			return errString;
		}
			
		if(engineNoEdit != null 
		&& engineNoEdit.length() != 0
		&& ToastUtil.isValidAlphanumeric(engineNoEdit.getText().toString()) == false)
		{
			errString = ToastUtil.getStringRes(this, R.string.VehicleInputError_EngineNoRegule);
			return errString;
		}

		if(lastMaintainDistEdit != null 
		&& lastMaintainDistEdit.length() != 0
		&& ToastUtil.isValidSevenDigitNumber(lastMaintainDistEdit.getText().toString()) == false)
		{
			errString = ToastUtil.getStringRes(this, R.string.VehicleInputError_LastMaintainRegule);
			return errString;
		}

		if(maintainTimeSpanEdit != null 
		&& maintainTimeSpanEdit.length() != 0
		&& ToastUtil.isValidTwoDigitNumber(maintainTimeSpanEdit.getText().toString()) == false)
		{
			errString = ToastUtil.getStringRes(this, R.string.VehicleInputError_MaintainTimeSpanRegule);
			return errString;
		}

		if(maintainDistSpanEdit != null 
		&& maintainDistSpanEdit.length() != 0
		&& ToastUtil.isValidFiveDigitNumber(maintainDistSpanEdit.getText().toString()) == false)
		{
			errString = ToastUtil.getStringRes(this, R.string.VehicleInputError_MaintainDistSpanRegule);
			return errString;
		}
		
		return null;
	}

	/**
	 * Of the IOLGobalDelegate callbacks in this class, only OnVehicleStatusUpdated has a body; the
	 * others are left empty.
	 */
	@Override
	public void OnUserLoginedFailed(int result) {
		
	}

	@Override
	public void OnUserLoginedOnline(
			boolean isNeedShowVersionUpdateHint,
			OLUserEncourageStatusInfo olUserEncourageStatusInfo) {
		
	}

	@Override
	public void OnUserOnline(OLUserEncourageStatusInfo olUserEncourageStatusInfo) 
	{
		
	}

	@Override
	public void OnUserOffline() 
	{
		
	}

	@Override
	public void OnUserLogout() {
		
	}

	@Override
	public void OnUserEncourageStatusUpdate(
			OLUserEncourageStatusInfo olUserEncourageStatusInfo) {
		
	}

	@Override
	public void OnVehicleStatusUpdated(
			OLUuid vehicleUUID,
			OLConnectStatusContent olConnectStatusContent) 
	{
		// Updates for other vehicles are ignored; a match is copied into the shared field so later
		// reads see it, then drawn.
		if(vehicleUUID.IsEqual(vehicleInfo.uuid))
		{
			olConnectStatusContent.CopyTo(connectStatus);
			
			updateConnectStatus(olConnectStatusContent);
		}
	}

	@Override
	public void OnVehicleWarnUnitHappened(
			OLUuid uuid,
			OLUuid uuid2,
			OLWarningContent olWarningContent) {
		
	}

	@Override
	public void OnVehicleFuelUpdate(OLUuid vehicleUUID) {
		
	}

	@Override
	public void OnVehicleDRUpdate(OLUuid vehicleUUID) {
		
	}

	@Override
	public void OnVehiclePosUpdate(OLUuid vehicleUUID) {
		
	}

    @Override
    public void OnVehicleMileageUpdate(OLUuid vehicleUUID) {
        
    }

    @Override
    public void OnVehicleDriveInfoUpdate(OLUuid vehicleUUID) {
        
    }

    @Override
	public void OnVehicleSelChanged() {
		
	}

	@Override
	public void OnEnterPause() {
		
	}

	@Override
	public void OnRemainSecondEnterPause(int leftSec) {
		
	}

	@Override
	public void OnAutoDiagBegin(String deviceSN) {
		
	}

	@Override
	public void OnAutoDiagStep(String deviceSN, int lastDiagType) {
		
	}

	@Override
	public void OnAutoDiagFinish(int diagResult, OLUuid vehicleUUID) {
		
	}

	//The base class dialogs are skipped while the disconnect progress dialog is showing.
	@Override
 	public void showWaitDialog()
 	{
 		// Any exception from the check or from the base call is caught and dropped, so the caller
 		// never sees one.
 		try
 		{
 			if(progressDialog.isShowing() == false)
 			{
 				super.showWaitDialog();
 			}
 		}
 		catch(Exception e)
 		{
 			
 		}
 	}

	@Override
 	protected void showWaitDialog(int resId)
 	{
 		try
 		{
 			if(progressDialog.isShowing() == false)
 			{
 				super.showWaitDialog(resId);
 			}
 		}
 		catch(Exception e)
 		{
 			
 		}
 	}

	/**
	 * The tour callbacks below have empty bodies as well.
	 */
	@Override
	public void OnTourBegined() {
		
	}

	@Override
	public void OnTourPause(OLTourSample arg0) {
		
	}

	@Override
	public void OnTourResume() {
		
	}

	@Override
	public void OnTourFinished(OLTourSample arg0) {
		
	}
}
