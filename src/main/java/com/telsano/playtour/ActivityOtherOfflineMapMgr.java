/*
 * Lists the cities of the AMap OfflineMapManager and downloads a tapped city, or removes it once
 * downloaded. The manager is created in onCreate with this activity as its listener. onDownload
 * writes state and percent into the shared cities list, onRemove reloads that list, and each
 * change is followed by notifyDataSetChanged so CityAdapter redraws.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;

import java.util.ArrayList;

// 离线地图: 城市列表, 点击下载, 已下载的点击删除
public class ActivityOtherOfflineMapMgr extends ActivityChildBase implements OfflineMapManager.OfflineMapDownloadListener
{
	private OfflineMapManager offlineMapManager;
	private ListView cityList;
	/**
	 * This list backs CityAdapter and is also indexed by click position, so it must stay in the
	 * adapter's order.
	 */
	private ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
	private CityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_offline_map_mgr);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
		toolbar.setTitle(R.string.VMOtherSetting_OfflineMap);
		setupToolbar(toolbar);

		// The manager must exist before refreshCities, which reads its city list.
		offlineMapManager = new OfflineMapManager(this, this);
		cityList = (ListView) findViewById(R.id.list_city);
		adapter = new CityAdapter();
		cityList.setAdapter(adapter);
		// This call comes after the adapter is set, because refreshCities notifies the adapter.
		refreshCities();

		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OfflineMapCity city = cities.get(position);
				// A downloaded city is removed, any other city starts (or resumes) downloading.
				if (city.getState() == OfflineMapStatus.SUCCESS) {
					offlineMapManager.remove(city.getCity());
				} else {
					try {
						offlineMapManager.downloadByCityName(city.getCity());
					} catch (AMapException e) {
						ToastUtil.showToastText(e.getErrorMessage(), Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * The list is emptied and refilled in place rather than replaced, since CityAdapter holds this
	 * same ArrayList; a null city list leaves it empty.
	 */
	private void refreshCities()
	{
		cities.clear();
		ArrayList<OfflineMapCity> list = offlineMapManager.getOfflineMapCityList();
		if (list != null)
			cities.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		offlineMapManager.destroy();
	}

	@Override
	public void onDownload(int status, int completeCode, String cityName)
	{
		// Entries are matched by city name, and the new status and percent are written into them
		// for the next redraw.
		for (OfflineMapCity city : cities) {
			if (city.getCity().equals(cityName)) {
				city.setState(status);
				city.setCompleteCode(completeCode);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckUpdate(boolean hasNew, String name) { }

	@Override
	public void onRemove(boolean success, String name, String describe)
	{
		// The list is reloaded whether or not the removal succeeded, so rows show whatever the
		// manager now reports.
		refreshCities();
	}

	class CityAdapter extends ArrayAdapter<OfflineMapCity>
	{
		CityAdapter()
		{
			super(ActivityOtherOfflineMapMgr.this, android.R.layout.simple_list_item_2, android.R.id.text1, cities);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			OfflineMapCity city = cities.get(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(city.getCity());
			String state;
			switch (city.getState()) {
				case OfflineMapStatus.SUCCESS:
					state = getResources().getString(R.string.offline_map_downloaded);
					break;
				// Loading, unzipping and waiting all show the downloading text with the percent;
				// for example, completeCode 42 gives that text followed by " 42%".
				case OfflineMapStatus.LOADING:
				case OfflineMapStatus.UNZIP:
				case OfflineMapStatus.WAITING:
					state = getResources().getString(R.string.offline_map_downloading) + " " + city.getcompleteCode() + "%";
					break;
				default:
					state = ToastUtil.formatFileSize((int) city.getSize());
					break;
			}
			((TextView) view.findViewById(android.R.id.text2)).setText(state);
			return view;
		}
	}
}
