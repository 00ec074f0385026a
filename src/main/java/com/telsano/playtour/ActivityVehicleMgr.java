/*
 * Shows the user's vehicles from the OLMgrCtrl user manager in a swipeable RecyclerView with an
 * extra "add" row at the end, and lets the user open, add or delete a vehicle. refreshVehicleList
 * rebuilds the shared vehicles list, and the adapter reads that list on every bind, so each change
 * (listener callback, returned activity, deletion) reloads the list and then notifies the adapter.
 * The vehicle listener is registered in onCreate and removed in onDestroy. Brand bitmaps are
 * cached by brand ID for the life of the activity, so refreshes do not reload them from disk.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsano.diag.net.VehicleManager;
import com.mobclick.android.MobclickAgent;
import com.zhy.android.percent.support.PercentRelativeLayout;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.OLVehicleType;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.util.ArrayList;

public class ActivityVehicleMgr extends ActivityChildBase implements ActivityMarkers.MarkedActivity {

	 private RecyclerView recyclerView;
	 private LayoutInflater inflater; 
	 private VehicleListAdapter adapter = null;
	 /**
	  * Rebuilt from scratch by refreshVehicleList; adapter positions 0 to size-1 map to it, and
	  * position size is the add row.
	  */
	 private ArrayList<VehicleItem> vehicles = new ArrayList<VehicleItem>();
	 /**
	  * Keyed by brand ID. A null bitmap stored here reads back the same as a missing entry, so its
	  * file load is tried again on the next refresh.
	  */
	 private SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();
	 private VehicleChangeListener listener = new VehicleChangeListener();
	 
	 /**
	  * Display snapshot of one vehicle. Text fields start empty so binding never sets null text,
	  * and bitmap stays null when no brand image applies, which makes bind hide the type image.
	  */
	 public final class VehicleItem
	 {
		 public OLUuid uuid;
		 public Bitmap bitmap;
		 public boolean selected; 
		 public String title; 
		 public String number;
		 public String type;
		 public String detail;
		 public String status;
		 
		 public VehicleItem()
		 {
			 // Needs its own instance because refreshVehicleList copies into it with CopyTo
			 // instead of assigning.
			 uuid = new OLUuid();
			 selected = false;
			 title = "";
			 number = "";
			 type = "";
			 detail = "";
			 status = "";
		 }
	 }  
	 
	/**
	 * Both callbacks reload the whole list and redraw every row, and both rely on adapter already
	 * existing, which onCreate ensures by registering the listener last.
	 */
	public class VehicleChangeListener extends VehicleManager.DefaultVehicleListener {
	        
	        @Override
	        public void OnVehicleSelChanged()
	        {
	        	refreshVehicleList();
	        	adapter.notifyDataSetChanged();
	        }
	        
	        @Override
	        public void OnVehicleStatusUpdated(OLUuid vehicleUuid, OLConnectStatusContent vehicleConnectStatus)
	    	{
	        	refreshVehicleList();
	        	adapter.notifyDataSetChanged();
	    	}
	};

	 /**
	  * Shows one row per vehicle plus a trailing add row, and also serves as the SwipeItemListener
	  * callback that reports how far a row can be swiped and which holder lies under a touch
	  * point.
	  */
	 @SuppressLint("InflateParams") public class VehicleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  
	 										implements SwipeItemListener.Callback
	{  
		 @Override  
		 public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  
		 {  
			 RecyclerView.ViewHolder holder = null;
			 // View type 1 is the add row; getItemViewType returns it only for the position just
			 // past the vehicles.
			 if(viewType == 1)
			 {
				 View view = LayoutInflater.from(parent.getContext()).inflate(  
						 R.layout.list_item_vehicle_add, parent, false);  
				 holder = new AddVehicleHolder(view);
			 }
			 else
			 {
				 View view = LayoutInflater.from(parent.getContext()).inflate(  
						 R.layout.list_item_vehicle, parent, false);  
				 holder = new VehicleHolder(view);
			 }
		     return holder;  
		 }  
		      
		 @Override  
		 public void onBindViewHolder(RecyclerView.ViewHolder rholder, int position)  
		 {  	
			 // Only vehicle rows need binding; the add row's behaviour is set once in its holder's
			 // constructor.
			 switch (getItemViewType(position)) {  
             case 0:  
                 VehicleHolder viewholder = (VehicleHolder)rholder;
                 viewholder.bind(position); 
                 break;  
			 }  
		 }  
		 
		 @Override  
		 public int getItemViewType(int position) {
			// With 3 vehicles, positions 0 to 2 are type 0 and position 3 is type 1.
			return (position == vehicles.size()) ? 1 : 0;
		 }
		 
		 @Override 
		 public long getItemId(int position) {
	         // IDs are positions, so an ID follows the row slot rather than the vehicle.
	         return position;
	     }
		 
		 @Override 
		 public int getItemCount() 
		 {  
		 	// The extra row is the add row, so with no vehicles the list still shows one row.
		 	return vehicles.size() + 1; 
		 }

		 @Override 
		 public void onAttachedToRecyclerView(RecyclerView recyclerView) {
	         super.onAttachedToRecyclerView(recyclerView);
	         // Takes over the activity's recyclerView field and adds a new swipe listener on each
	         // attach.
	         ActivityVehicleMgr.this.recyclerView = recyclerView;
	         ActivityVehicleMgr.this.recyclerView.addOnItemTouchListener(new SwipeItemListener(
	        		 ActivityVehicleMgr.this.recyclerView.getContext(), this));
	     }
		 
		    @Override
			public int getSwipeWidth(RecyclerView.ViewHolder viewHolder) {
		        // A row can swipe only when its root is a LinearLayout with exactly two children;
		        // the second child's declared layout width, not its measured width, is the swipe
		        // distance. Any other layout gives 0.
		        if (viewHolder.itemView instanceof LinearLayout) {
		            ViewGroup parent = (ViewGroup) viewHolder.itemView;
		            if (parent.getChildCount() == 2) {
		                return parent.getChildAt(1).getLayoutParams().width;
		            } else {
		                return 0;
		            }
		        }
		        return 0;
		    }
			
		    @Override
			public RecyclerView.ViewHolder getViewHolder(View view) {
		        return recyclerView.getChildViewHolder(view);
		    }
		
		    @Override
			public View findChildViewUnder(float x, float y) {
		        return ActivityVehicleMgr.this.recyclerView.findChildViewUnder(x, y);
		    }
	}

	 
	public class AddVehicleHolder extends RecyclerView.ViewHolder
	{  
        private LinearLayout addButton;
  
      	public AddVehicleHolder(View rowView) 
      	{  
      	    super(rowView);  
      	    
      	    addButton = (LinearLayout)rowView.findViewById(R.id.addVehicler);  
      	    // Acts on ACTION_DOWN, so registration opens on press rather than on release;
      	    // returning true there consumes the gesture, while later events of it return false.
      	    addButton.setOnTouchListener(new View.OnTouchListener() {

	    		@Override
	    		public boolean onTouch(View v, MotionEvent ev) 
	    		{
	    			boolean ret = true;
	    			switch(ev.getAction() & MotionEvent.ACTION_MASK) 
	    			{
	    				case MotionEvent.ACTION_DOWN:
	    					{
	    						startAddVehicle();
	    					}
	    					break;
	    				default:
	    					ret = false;
	    					break;
	    			}
	    			return ret;    			
	    		}
      	    });
       }  
    }  

	/**
	 * Uses request code 100; onActivityResult ignores the code and result and reloads the list
	 * either way.
	 */
	private void startAddVehicle()
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean("ReqParamIsAddVehicle", true);
		Intent i = new Intent();  
		i.setClass(ActivityVehicleMgr.this, ActivityVehicleReg.class);  
		i.putExtras(bundle);
		startActivityForResult(i, 100);
	}
	
	 public final class VehicleHolder extends RecyclerView.ViewHolder 
	 {
	     TextView deleteButton;
	     PercentRelativeLayout itemLayout;
	     
		 ImageView arrowImage;
		 TextView selectedMark;
		 TextView titleText;
		 TextView numberText;
		 ImageView typeImage;
		 TextView typeText;
		 TextView otherText;
		 TextView statusText;
		    
		 public VehicleHolder(View itemView) 
		 {
	    	super(itemView);
	    	 
	    	deleteButton = (TextView)itemView.findViewById(R.id.tv_delete);
	    	itemLayout = (PercentRelativeLayout)itemView.findViewById(R.id.ll_item);
	    	    
	    	arrowImage = (ImageView)itemView.findViewById(R.id.iv_arrow);
	    	selectedMark = (TextView)itemView.findViewById(R.id.tv_seled);
	    	titleText = (TextView)itemView.findViewById(R.id.tv_vehicle_title);
	    	numberText = (TextView)itemView.findViewById(R.id.tv_vehicle_number);
	    	typeImage = (ImageView)itemView.findViewById(R.id.iv_vehicle_type);
	    	typeText = (TextView)itemView.findViewById(R.id.tv_vehicle_type);
	    	otherText = (TextView)itemView.findViewById(R.id.tv_vehicle_other);
	    	statusText = (TextView)itemView.findViewById(R.id.tv_vehicle_status);
		 }
		    
		 /**
		  * Copies one VehicleItem into the views and installs click and delete handlers that
		  * capture this bind-time position; rows after a removed one must be rebound so their
		  * captured positions stay correct.
		  */
		 public void bind(final int position) 
		 {
			VehicleItem vi = vehicles.get(position);
			
			// INVISIBLE rather than GONE keeps the mark's space so the rest of the row does not
			// shift.
			if(vi.selected)
				selectedMark.setVisibility(View.VISIBLE);
			else
				selectedMark.setVisibility(View.INVISIBLE);
			
			titleText.setText(vi.title);
			numberText.setText(vi.number);
			
			if(vi.bitmap != null)
			{
			 	typeImage.setVisibility(View.VISIBLE);
			 	typeImage.setImageBitmap(vi.bitmap);
			}
			else
			{
			 	typeImage.setVisibility(View.INVISIBLE);
			}
			
			typeText.setText(vi.type);
			otherText.setText(vi.detail);
			statusText.setText(vi.status);
			
			// Reset on each bind because holders are recycled between rows.
			itemLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			arrowImage.setImageResource(R.drawable.list_arrow_right);
			arrowImage.setVisibility(View.VISIBLE);
			
			itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    // Reads the item at click time through the captured position, not through the
				    // item bound earlier.
				    VehicleItem ckvItem = vehicles.get(position);
					OLUuid vehicleUuid = ckvItem.uuid;
					OLVehicleInfo vi = new OLVehicleInfo();
					OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleUuid, vi);
					
					Bundle bundle = new Bundle();
				    // Kind 2 with the vehicle UUID opens the edit screen; request code 101 brings
				    // control back through onActivityResult.
				    bundle.putInt("ReqKeyKind", 2);
				    bundle.putParcelable("ReqKeyVehicleUuid", ckvItem.uuid);
				    Intent i = new Intent();
				    i.setClass(ActivityVehicleMgr.this, ActivityVehicleEdit.class);
				    i.putExtras(bundle);
				   	startActivityForResult(i, 101);
				    
				}
			});
			
			deleteButton.setOnTouchListener(new View.OnTouchListener() {

	    		@Override
				public boolean onTouch(View v, MotionEvent ev) 
	    		{
	    			boolean ret = true;
	    			switch(ev.getAction() & MotionEvent.ACTION_MASK) 
	    			{
	    				case MotionEvent.ACTION_DOWN:
	    				{
	    					// The first vehicle cannot be deleted while HasSPByVehicle reports
	    					// true for it; the toast explains why and the break leaves the switch
	    					// so the touch returns false.
	    					if(position == 0)
	    					{
	    						VehicleItem fstVi = null;
								OLUuid fstUuid = null;
								fstVi = vehicles.get(position);
								fstUuid = fstVi.uuid;
	    						if(OLMgrCtrl.GetCtrl().mMgrUser.HasSPByVehicle(fstUuid) == true)
	    						{
	    							ToastUtil.showToastResId(R.string.VehicleMgrFirstVehicleNoDel, 0);
	    							ret = false;
	    							break;
	    						}
	    					}
	    					// Guards the index, since the captured position may be past the end of
	    					// the list by the time the row is touched.
	    					if(position < vehicles.size())
	    					{
	    						VehicleItem vi = vehicles.get(position);
	    						OLUuid uuid = vi.uuid;
	    						String vehicle_del_tishi = null;
	    						
	    						OLMgrCtrl selCtrl = OLMgrCtrl.GetCtrl();
	    						// The currently selected vehicle is refused before any
	    						// confirmation is shown.
	    						if(selCtrl.mMgrUser.GetCurSelVehicle().IsEqual(uuid) == true) 
	    						{
	    							ToastUtil.showToastResId(R.string.VehicleMgrselVehicleNoDel, 0);
	    							ret = false;
	    							break;
	    						}    	
	    						
	    						OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();	

	    						{
	    							// A current, connected vehicle gets its own warning text; any
	    							// other vehicle falls through to the default text further
	    							// down.
	    							if(ctrl.mMgrUser.IsCurVehicle(uuid) == true)
	    							{
	    								if(ctrl.mMgrUser.IsConnectVehicle(uuid) == true)
	    								{
	    									vehicle_del_tishi = getResources().getString(R.string.VehicleMgrConnectVehicleDelTiShi);
	    								}
	    							}
	    						}

	    						// At least one vehicle must remain, so with a single vehicle
	    						// deletion stops here before any dialog appears.
	    						if(vehicles.size() == 1)
	    						{
	    							ToastUtil.showToastResId(R.string.VehicleMgrPreserveOneVehicleNoDel, 0);
	    							ret = false;
	    							break;
	    						}

	    						if(vehicle_del_tishi == null)
	    						{
	    							vehicle_del_tishi = getResources().getString(R.string.VehicleMgrVehicleDelTiShi);
	    						}

	    						// Deletion happens only on the positive button; closing the dialog
	    						// in any other way changes nothing.
	    						new AlertDialog.Builder(ActivityVehicleMgr.this) 
	    						.setTitle(R.string.app_name)
	    						.setMessage(vehicle_del_tishi)
	    						.setIcon(R.drawable.ic_launcher)
	    						.setPositiveButton(
	    								getResources().getString(R.string.btn_sure),
	    								new DialogInterface.OnClickListener() {
	    									@Override
	    									public void onClick(
	    											DialogInterface dialog, int whichButton) {
	    										
	    										VehicleItem vi_inner = vehicles.get(position);
	    										OLUuid uuid_inner = vi_inner.uuid;
	    											        							
	    										OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();	    											
	    										// Deletes from the manager first, then updates the
	    										// local list and rows. Example: deleting position 1
	    										// of 3 vehicles leaves getItemCount 3, so rows 1 and
	    										// 2 are marked changed and rebound with their new
	    										// positions.
	    										ctrl.mMgrUser.DelVehicle(uuid_inner);
	    											
	    										vehicles.remove(position);
	    										dialog.cancel();
	    										refreshVehicleList();
	    										adapter.notifyItemRemoved(position);
	    										adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
	    									}
	    								}
	    						)
	    						.setNegativeButton(
	    								getResources().getString(R.string.btn_cancel),
	    								new DialogInterface.OnClickListener() {
	    									@Override
	    									public void onClick(
	    											DialogInterface dialog, int whichButton) {
	    										// Cancel reloads and redraws every row, not just the
	    										// one that was swiped.
	    										dialog.cancel();
	    								    	refreshVehicleList();
	    								    	adapter.notifyDataSetChanged();
	    									}
	    								}
	    						)
	    						.show();
	    							    					
	    						// Runs as soon as show returns, before the user has answered the
	    						// dialog.
	    						adapter.notifyDataSetChanged();
	    					}
	    				}
	    			    break;
	    			default:
	    				ret = false;
	    				break;
	    			}
	    			return ret;    			
	    		}
	    	});
		 }
	 }

	 @Override  
	 protected void onCreate(Bundle savedInstanceState)  
	 {  
		 super.onCreate(savedInstanceState);  
		
		 enableDefaultBehavior = false;
		 setContentView(R.layout.activity_user_vehicle_mgr);
		 
		 Toolbar toolbar = (Toolbar)findViewById(R.id.id_tool_bar);
		 toolbar.setTitle(R.string.activity_vehicle_manage);
		 setSupportActionBar(toolbar);
		    
		 inflater = LayoutInflater.from(this); 
		 
		 // init recycler view
		 recyclerView = (RecyclerView)findViewById(R.id.list_vehicle);
		 LinearLayoutManager manager = new LinearLayoutManager(this);
		 manager.setOrientation(LinearLayoutManager.VERTICAL);
		 recyclerView.setLayoutManager(manager);
		 
		 // Fills vehicles before the adapter is attached so the first layout already has data.
		 refreshVehicleList();
		 adapter = new VehicleListAdapter();
		 recyclerView.addItemDecoration(new LineDivider(getResources().getColor(R.color.ry_botoom_line)));
		 recyclerView.setAdapter(adapter);
			
		 // Registered only after adapter is set, because both listener callbacks call
		 // adapter.notifyDataSetChanged.
		 OLMgrCtrl.GetCtrl().AddListener(listener);			
	 }  
	 
	 @Override
	 protected void onResume() 
	    {
	        super.onResume();
	        MobclickAgent.onResume(this);
	        
			// Keeps the screen on only while this activity is in front; onPause clears the flag.
			if(OLMgrCtrl.GetCtrl().SettingIsScreenLongLight() == true)
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
	        // Redraws without reloading; fresh data comes from the listener callbacks and
	        // onActivityResult.
	        adapter.notifyDataSetChanged();
	    }
	    
	    @Override
	    public void onPause() 
	    {
            super.onPause();
            MobclickAgent.onPause(this);
            
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }

	    @Override
	    protected void onDestroy()
	    {
			super.onDestroy();
			OLMgrCtrl.GetCtrl().RemoveListener(listener);
	    }
	    
	    @Override
	    protected void onSaveInstanceState(Bundle outState)
	    {
	    	super.onSaveInstanceState(outState);
	    }
	    
	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState)
	    {
	    	super.onRestoreInstanceState(savedInstanceState);
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {	
	    	// Reloads for any request code and result, which covers both the add screen (100) and
	    	// the edit screen (101), including when the user backed out.
	    	refreshVehicleList();
	    	adapter.notifyDataSetChanged();
	    }

	    /**
	     * Clears vehicles and rebuilds it by index from the user manager, reusing one
	     * OLVehicleInfo for every index, so each value is copied out before the next read. Any
	     * exception stops the loop and is swallowed: a failure before the clear keeps the old
	     * list, and one inside the loop leaves only the vehicles read so far.
	     */
	    private void refreshVehicleList()
	    {
		    	try {
		    		OLMgrCtrl ctrl = OLMgrCtrl.GetCtrl();
		    		OLUuid selUuid = null;

		    		OLMgrUser mgrUser = ctrl.mMgrUser;

		    		{    				
		    			selUuid = mgrUser.GetCurSelVehicle();
		    		}

		    		String title_format = ToastUtil.getStringRes(this, R.string.VehicleDefTitleFormat);
		    			
		    		OLVehicleInfo vi = new OLVehicleInfo();
		    			
		    		vehicles.clear();

		    		{
		    			int vcount = mgrUser.GetVehicleCount();
		    			for(int i=0; i < vcount; i++)
		    			{
		    				VehicleItem vehicleItem = new VehicleItem();

		    				mgrUser.GetVehicleInfoByIdx(i, vi);
		    				// Copied rather than referenced because vi is overwritten on the next
		    				// pass.
		    				vi.uuid.CopyTo(vehicleItem.uuid);
		    	
		    				{
		    					// Exactly the vehicle whose UUID equals the current selection gets
		    					// the selected mark.
		    					if(selUuid.IsEqual(vi.uuid) == true)
		    					{
		    						vehicleItem.selected = true;
		    					}
		    					else
		    					{
		    						vehicleItem.selected = false;
		    					}
		    				}

		    				// Titles are numbered from 1: index 0 is formatted with 1.
		    				vehicleItem.title = String.format(title_format, i + 1);
		    	
		    				boolean cur_vehicle_id_available = true;
		    				// A null or empty vehicleID shows the NoVehicleNumber text instead.
		    				if(vi.baseInfo.vehicleID != null)
		    				{
		    					if(vi.baseInfo.vehicleID.length() > 0)
		    					{
		    						cur_vehicle_id_available = true;   		    					
		    					}
		    					else
		    					{
		    						cur_vehicle_id_available = false;
		    					}
		    				}
		    				else
		    				{
		    					cur_vehicle_id_available = false;
		    				}
		    	
		    				if(cur_vehicle_id_available == true)
		    				{
		    					vehicleItem.number = vi.baseInfo.vehicleID;
		    				}
		    				else
		    				{
		    					vehicleItem.number = ToastUtil.getStringRes(this, R.string.NoVehicleNumber);
		    				}
		    	
		    				// Vehicle type 0 skips the brand image, so bitmap stays null and bind
		    				// hides it.
		    				if(vi.baseInfo.vehicleType != 0)
		    				{
		    					int brandID = StaticUtil.VehicleTypeGetBrandID(vi.baseInfo.vehicleType);
		    					
		    					// Vehicles of the same brand share one Bitmap, loaded from the
		    					// brand's picture file only on a cache miss.
		    					Bitmap bMap = bitmapCache.get(brandID);
		    					if(bMap == null)
		    					{
		    						OLVehicleType vt_brand = new OLVehicleType();
		    						ctrl.GetVehicleTypeBrandById(brandID, vt_brand);
		    						bMap = ToastUtil.loadBitmapFromFile(vt_brand.picFilePath);
		    						bitmapCache.put(brandID, bMap);
		    					}
		    					
		    					vehicleItem.bitmap = bMap;
		    				}

		    				vehicleItem.type = ToastUtil.getVehicleTypeName(this, vi.baseInfo.vehicleType);

		    				{
		    					// Gearbox name, four spaces, then vehicleED through
		    					// Float.toString; for example 1.6f appends "1.6".
		    					vehicleItem.detail = ToastUtil.getGearBoxKindName(this, vi.baseInfo.gearBoxKind)
		    			                    	+ "    " + Float.toString(vi.baseInfo.vehicleED);
		    				}
		    				
		    	            {
		    	            	// Connection status is shown only when the device info is valid;
		    	            	// otherwise the row reads as unbound.
		    	            	if(vi.deviceInfo.isValid() == true)
		    	            	{
		    	            		vehicleItem.status = ToastUtil.getVehicleStatusText(this, OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(vi.uuid));
		    	            	}
		    	            	else
		    	            	{
		    	            		vehicleItem.status = ToastUtil.getStringRes(this, R.string.VehicleDeviceUnbinded);
		    	            	}
		    	            }

		    				vehicles.add(vehicleItem);
		    			}
		    		}
		    	} catch(Exception e) {
		    		// errors while reading the vehicle list are ignored
		       	}
	    }  
}
