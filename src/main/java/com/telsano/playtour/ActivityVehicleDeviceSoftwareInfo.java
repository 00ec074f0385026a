/*
 * Shows details of the currently selected vehicle's device: last warning cause and time, device
 * ID, firmware version, TF card state and GPS source or state. All values are read once in
 * onCreate from the user manager. The GPS row is shown only for versions containing "B" and is
 * refreshed by notifyDeviceGPSStatusUpdated while resumed, because the listener is registered in
 * onResume and cleared in onPause. A device GPS watch starts at the end of onCreate and ends in
 * onDestroy; if it cannot start, it is ended and the screen closes.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.IOLDeviceGpsWatchDelegate;
import com.syrozo.obd_logic_frame.OLGpsPositionInfo;
import com.syrozo.obd_logic_frame.OLGpsStarInfo;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_location.OLMgrLocation;
import com.syrozo.obd_logic_frame.mgr_user.OLLastWarningInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityVehicleDeviceSoftwareInfo extends ActivityChildBase implements OLMgrLocation.DeviceGPSStatusUpdateListen{

	private TextView curVersionText;
	private TextView lastWarnText;
	private TextView lastWarnTimeText;
	private TextView deviceIdText;
	private TextView tfCardText;
	private TextView gpsText;
	private LinearLayout gpsLayout;
	private OLUuid vehicleUuid;
	private OLVehicleInfo vehicleInfo;
	/**
	 * Kept as a field because notifyDeviceGPSStatusUpdated checks it again for "B".
	 */
	private String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_vehicle_device_software_info);

		Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);// Attaching the layout to the toolbar object
		toolbar.setTitle(R.string.activity_user_dervice_sync);  // Setting title of the toolbar
		setupToolbar(toolbar);

		curVersionText = (TextView)findViewById(R.id.tv_curversion);
		lastWarnText = (TextView)findViewById(R.id.tv_lastwarn);
		lastWarnTimeText = (TextView)findViewById(R.id.tv_lastwarn_time);
		deviceIdText = (TextView)findViewById(R.id.tv_deviceId);
		tfCardText = (TextView)findViewById(R.id.tv_deviceTFCardIsVaild);
		gpsText = (TextView)findViewById(R.id.tv_GPS);
		gpsLayout = (LinearLayout) findViewById(R.id.GPS_ly);

		vehicleInfo = new OLVehicleInfo();
		// The vehicle is the current selection from the manager, not an intent extra.
		vehicleUuid = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
		OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleUuid, vehicleInfo);

		// 获取最后一次报警信息
		OLLastWarningInfo lastWarningInfo = new OLLastWarningInfo();
		// This local shadows the field: from here on, the unqualified vehicleInfo is the device
		// info, while this.vehicleInfo is still the whole vehicle.
		OLVehicleDeviceInfo vehicleInfo;
		vehicleInfo= this.vehicleInfo.deviceInfo;
		lastWarningInfo = OLMgrCtrl.GetCtrl().mMgrUser.getLastWarningInfo(vehicleInfo);
		switch (lastWarningInfo.Cause) {
			// 无报警
			case -1:
				lastWarnText.setText(getResources().getString(R.string.WarnCase0));
				break;
			// 低电压报警
			case 0:
				lastWarnText.setText(getResources().getString(R.string.WarnCase1));
				break;
			// 故障码报警
			case 1:
				lastWarnText.setText(getResources().getString(R.string.WarnCase2));
				break;
			// 水温过高报警
			case 2:
				lastWarnText.setText(getResources().getString(R.string.WarnCase3));
				break;
			// TF卡已满报警
			case 3:
				lastWarnText.setText(getResources().getString(R.string.WarnCase4));
				break;
			default:
				lastWarnText.setText(getResources().getString(R.string.NoWarn));
				break;
		}
		// 显示最后一次报警事件
		if (lastWarningInfo.Time == null || lastWarningInfo.Time.getYear() + 1900 <= 2000) {
			lastWarnTimeText.setText(getResources().getString(R.string.NoWarn));
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			lastWarnTimeText.setText(format.format(lastWarningInfo.Time));
		}

		// 获取设备id信息
		String deviceid = OLMgrCtrl.GetCtrl().mMgrUser.DeviceGetID(vehicleInfo);
		// A null ID is shown as an empty string.
		deviceIdText.setText(deviceid == null ? "" : deviceid );

		// 获取当前版本信息
		version = OLMgrCtrl.GetCtrl().mMgrUser.DeviceGetVersion(this.vehicleInfo.deviceInfo);
		curVersionText.setText(version);
		int version_num = 0;
		try {
			// The last two characters are parsed as a number, and a "B" version adds 33: "X12"
			// gives 12 and shows the TF test-failed text, while "XB05" gives 38 and queries the
			// card. A version shorter than two characters or ending in non-digits throws, which is
			// caught and leaves 0.
			version_num = Integer.parseInt(version.substring(version.length()-2));
			Log.i("version_num", String.valueOf(version_num));
			if (version.contains("B"))
				version_num+=33;
		} catch (Exception e) {
			Log.i("version_num", version);
		}

		if (version_num >= 33){
			// 获取TF卡信息
			if (OLMgrCtrl.GetCtrl().mMgrUser.GetTFCardIsVaild()){
				tfCardText.setText(ToastUtil.getStringRes(this, R.string.VMActivityVehicleDeviceSoftwareInfoTFCardVaild));
			}
			else {
				tfCardText.setText(ToastUtil.getStringRes(this, R.string.VMActivityVehicleDeviceSoftwareInfoTFcardinVaild));
			}
		}else {
			tfCardText.setText(ToastUtil.getStringRes(this, R.string.VMActivityVehicleDeviceSoftwareInfoTFCardTestFail));
		}


		if(version.contains("B")){
			gpsLayout.setVisibility(View.VISIBLE);
			// 判断gps是否从手机定位获取
			if (!OLMgrCtrl.GetCtrl().SettingIsUseDeviceGPS()) {
				gpsText.setText(getResources().getString(R.string.VMVehicleEditController_GPS1));
			}else {
				// 判断设备gps定位状态
				if (OLMgrCtrl.GetCtrl().mMgrLocation.getDeviceGPSLocationStatus() == 1001) {
					gpsText.setText(getResources().getString(R.string.VMVehicleEditController_GPS2));
				}
				else if (OLMgrCtrl.GetCtrl().mMgrLocation.getDeviceGPSLocationStatus() == 1002){
					gpsText.setText(getResources().getString(R.string.VMVehicleEditController_GPS3));
				}
			}
		} else {
			gpsLayout.setVisibility(View.GONE);
		}


		//开启监听回调
		if(!OLMgrCtrl.GetCtrl().mMgrUser.DeviceGpsWatchBegin(new GpsWatchCallback())) {
			OLMgrCtrl.GetCtrl().mMgrUser.DeviceGpsWatchEnd();
			this.finish();
		}
	}

	/**
	 * Only logs the values it receives; none of them reach the UI.
	 */
	class GpsWatchCallback implements IOLDeviceGpsWatchDelegate {
		@Override
		public void OnGpsStatusChanged(int i) {
			Log.i("CallBackGpsWatch",""+i);
		}

		@Override
		public void OnGpsStarInfoChanged(OLGpsStarInfo olGpsStarInfo) {
			Log.i("CallBackGpsWatch",""+olGpsStarInfo.num);
		}

		@Override
		public void OnGpsPositionInfoChanged(OLGpsPositionInfo olGpsPositionInfo) {
			Log.i("CallBackGpsWatch",""+olGpsPositionInfo.nLatitude);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keep-screen-on flag is added only when that setting is on, but onPause clears it
		// every time.
		if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		OLMgrCtrl.GetCtrl().mMgrLocation.setDeviceGPSStatusUpdateListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		OLMgrCtrl.GetCtrl().mMgrLocation.clearDeviceGPSStatusUpdateListener();
	}

	@Override
	protected void onDestroy() {
		// Ends the watch begun in onCreate; this also runs when onCreate finished the screen after
		// a failed start.
		OLMgrCtrl.GetCtrl().mMgrUser.DeviceGpsWatchEnd();
		super.onDestroy();
	}

	@Override
	public void notifyDeviceGPSStatusUpdated(int status) {
		if(version.contains("B")){
			gpsLayout.setVisibility(View.VISIBLE);

			// 判断gps是否从手机定位获取
			if (!OLMgrCtrl.GetCtrl().SettingIsUseDeviceGPS()) {
				gpsText.setText(getResources().getString(R.string.VMVehicleEditController_GPS1));
			}else {
				// 判断设备gps定位状态
				if (OLMgrCtrl.GetCtrl().mMgrLocation.getDeviceGPSLocationStatus() == 1001) {
					gpsText.setText(getResources().getString(R.string.VMVehicleEditController_GPS2));
				}
				else if (OLMgrCtrl.GetCtrl().mMgrLocation.getDeviceGPSLocationStatus() == 1002){
					gpsText.setText(getResources().getString(R.string.VMVehicleEditController_GPS3));
				}
			}
		}
	}
}
