/*
 * Shows a pop-up list menu whose entries, and optional status texts for each entry, come from the
 * starting intent or from saved state. Tapping a row returns its index to the caller and closes
 * the menu. Touching the screen outside the list closes it with no result set. In landscape the
 * menu is styled to sit at the left with a working back button; in portrait it sits at the bottom.
 */
package com.telsano.playtour;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class ActivityMenu extends ActivityChildBase {

	private ListView menuList;
	private String[] menuItems = null;
	private String[] menuItemDisplays = null;
	
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The theme is set after super.onCreate but before setContentView, so the chosen dialog
		// style applies to the inflated layout.
		super.onCreate(savedInstanceState);
		Configuration config = getResources().getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			setTheme(R.style.MyDialogStyleLeft);
			setContentView(R.layout.activity_com_menu);
			backButton = (Button)findViewById(R.id.btn_return);
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
			setTheme(R.style.MyDialogStyleBottom);
			setContentView(R.layout.activity_com_menu);
		}
		menuList = (ListView)findViewById(R.id.menu_list);
		// A fresh start reads the intent extras. A re-created activity reads the same keys from
		// the saved bundle, which onSaveInstanceState writes.
		if (savedInstanceState == null) {
			Bundle bundle = this.getIntent().getExtras();
			menuItems = bundle.getStringArray("mMenuItems");
			menuItemDisplays = bundle.getStringArray("MenuItemDisplay");
		}
		else {
			menuItems = savedInstanceState.getStringArray("mMenuItems");
			menuItemDisplays = savedInstanceState.getStringArray("MenuItemDisplay");
		}
		
		MenuAdapter ma = new MenuAdapter(ActivityMenu.this);
		menuList.setAdapter(ma);
		
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The caller gets the tapped row's position under ReturnIdxKey with RESULT_OK.
				Intent data = new Intent();  
				data.putExtra("ReturnIdxKey", position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// The setting is read on every resume, so a change takes effect the next time the menu
		// comes to the front.
		if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight())
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag on pause keeps the screen-on request limited to the time the menu is
		// in front.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved under the same keys as the intent extras, so onCreate reads both sources the same
		// way.
		outState.putStringArray("mMenuItems", menuItems);
		outState.putStringArray("MenuItemDisplay", menuItemDisplays);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater ;

		public MenuAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemViewType(int arg0) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getCount() {
			// The row count comes from menuItems alone. When menuItemDisplays is not null, it is
			// indexed by the same positions.
			return menuItems.length;
		}

		@Override
		public Object getItem(int position) {
			// Callers identify rows by position. getItemId returns the position and getItem
			// returns null.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MenuItemHolder itemHolder;
			// New rows are inflated once, with the status text hidden. Recycled rows reuse the
			// holder kept in the view's tag.
			if (convertView == null) {
				itemHolder = new MenuItemHolder();
				convertView = inflater.inflate(R.layout.list_item_com_menu, null);
				itemHolder.itemText = (TextView)convertView.findViewById(R.id.tv_item);
				itemHolder.itemDisplay = (TextView)convertView.findViewById(R.id.tv_item_isDisplay);
				itemHolder.itemDisplay.setVisibility(View.GONE);
				convertView.setTag(itemHolder);
			}
			else {
				itemHolder = (MenuItemHolder)convertView.getTag();
			}

			itemHolder.itemText.setText(menuItems[position]);
			// The status text is shown only when one exists for this position and is not empty.
			// Otherwise it is hidden again, since the row may be a recycled one.
			if(menuItemDisplays != null && menuItemDisplays[position] != null && !menuItemDisplays[position].isEmpty()){
				itemHolder.itemDisplay.setVisibility(View.VISIBLE);
				itemHolder.itemDisplay.setText(menuItemDisplays[position]);
				// The supported status is shown in green and the unsupported status in red. Any
				// other text keeps its current color.
				if (menuItemDisplays[position].equals(getResources().getString(R.string.VMMonitorItemIsSupport))) {

					itemHolder.itemDisplay.setTextColor(getResources().getColor(R.color.green));
				}else if(menuItemDisplays[position].equals(getResources().getString(R.string.VMMonitorItemIsNoSupport))){
					itemHolder.itemDisplay.setTextColor(getResources().getColor(R.color.red));
				}
			}else{
				itemHolder.itemDisplay.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	public final class MenuItemHolder{
		public TextView itemText;
		public TextView itemDisplay;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity rather than the list closes the menu, and true marks
		// the event as handled.
		finish();
		return true;
	}
}
