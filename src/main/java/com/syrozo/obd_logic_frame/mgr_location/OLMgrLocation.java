/*
 * Merges Android system location updates with GPS fixes sent by the vehicle device into one
 * position stream. Each position goes to the JNI adapter, to weakly held PosListeners and to the
 * environment-warning manager. BeginLoc and EndLoc bracket collection, guarded by mBegined, and
 * are driven by listener registration and by setVehicleConnected. A device fix with nonzero
 * coordinates stops system updates and takes over. System updates resume once device fixes have
 * been zero for more than 5000 ms after a success. Init must run before any method that touches
 * mLocationMgr, and prepareUninit blocks further position processing and JNI calls.
 */
package com.syrozo.obd_logic_frame.mgr_location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorItemValue;
import com.syrozo.obd_logic_frame.jni.AdapterLocation;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OLMgrLocation implements IOLMgr {

	private AdapterLocation mJniAdapterLoc = null;

	private LocationManager mLocationMgr = null;

	/**
	 * One instance is registered with both providers, so a single removeUpdates call detaches
	 * both.
	 */
	private MyLocationListener mMyLocationListner = new MyLocationListener();

	/**
	 * True from BeginLoc until EndLoc; it keeps BeginLoc from registering system updates twice.
	 */
	private boolean mBegined = false;
	// 是否正在监视GPS状态
	private boolean mEnableGPSWatch = false;

	/**
	 * Set by prepareUninit; once set, onPosChanged, onProviderChanged and every JNI setter return
	 * at once.
	 */
	private boolean mIsPrepareUninit = false;

	// 是否正在采用设备内发送的GPS信息
	private boolean mUseDeviceGPS = false;

	private Context mCtx = null;

	private OLPSInfo mInfo = new OLPSInfo();

	/**
	 * Weak references let a dropped listener vanish without being removed; filterListener prunes
	 * cleared entries before each notification.
	 */
	private List<WeakReference<PosListener>> mListeners = new ArrayList<WeakReference<PosListener>>();

	// 车载信息通道是否已经打开
	private boolean mVehicleConnected = false;

	/**
	 * Holds GPS_POSITIONING or GPS_LOCATIONSUCCESS; the status listener hears only changes of this
	 * value.
	 */
	private int mDeviceGPSLocationStatus = GPS_POSITIONING;

	private WeakReference<DeviceGPSStatusUpdateListen> mDeviceGPSStatusUpdateListen;

	// 上一个设备GPS更新成功的时间戳
	private long mPreDeviceLocationSucTC = 0;

	/**
	 * Running sums of stationary device fixes, averaged by the getters. They are long because 200
	 * fixes of 11600000 add up past the int range.
	 */
	private long mDeviceStaticLonAdd = 0;
	private long mDeviceStaticLatAdd = 0;
	private long mDeviceStaticCnt = 0;

	/**
	 * Scratch object reused for each monitor-item lookup in procDeviceGpsInfo.
	 */
	private OLMonitorItemValue mMIVTmp = new OLMonitorItemValue();
	/**
	 * Last device fix taken while the looked-up value was nonzero; stationary fixes are pinned to
	 * it.
	 */
	private boolean mHasLastLocWhenHasSpeed = false;
	private int mDeviceLastLonWhenHasSpeed = 0;
	private int mDeviceLastLatWhenHasSpeed = 0;

	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			onPosChanged(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			onProviderChanged(provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			onProviderChanged(provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

	public static final int GPS_POSITIONING = 1001;

	public static final int GPS_LOCATIONSUCCESS = 1002;

	public interface PosListener {
		public void onLocationChanged(Location location);
	}

	public interface DeviceGPSStatusUpdateListen {
		public void notifyDeviceGPSStatusUpdated(int status);
	}

	/**
	 * Stores the context and fetches the LocationManager and the JNI location adapter; the result
	 * is always true.
	 */
	@Override
	public boolean Init(Context ctx) {
		mCtx = ctx;
		mLocationMgr = (LocationManager) mCtx
				.getSystemService(Context.LOCATION_SERVICE);
		mJniAdapterLoc = JniCtrlLayer.Create().mAdapterLocation;

		return true;
	}

	@Override
	public boolean Uninit() {
		// EndLoc runs before mLocationMgr is cleared, because stopUpdateSysLoc still needs the
		// manager.
		EndLoc();
		mLocationMgr = null;
		mJniAdapterLoc = null;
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

	// 添加位置监听
	public void addPosListener(PosListener listener) {
		// Listeners are compared by identity, so adding one twice stores one entry, but BeginLoc
		// still runs.
		boolean isInList = false;
		for (WeakReference<PosListener> wrpl : mListeners) {
			if (wrpl.get() == listener) {
				isInList = true;
				break;
			}
		}
		if (isInList == false) {
			WeakReference<PosListener> wrpl = new WeakReference<PosListener>(
					listener);
			mListeners.add(wrpl);
			Log.v("OLMgrLocation", "add mListeners.size=" + mListeners.size());
		}
		BeginLoc();
	}

	// 移除监听
	public void removePosListener(PosListener listener) {
		// Index of the matching entry, used to remove it by position.
		int nInsertIndex = 0;
		boolean isInList = false;
		for (WeakReference<PosListener> wrpl : mListeners) {
			if (wrpl.get() == listener) {
				isInList = true;
				break;
			}
			nInsertIndex++;
		}
		if (isInList) {
			mListeners.remove(nInsertIndex);
			Log.v("OLMgrLocation", "remove mListeners.size="
					+ mListeners.size() + "mVehicleConnected="
					+ mVehicleConnected);
		}

		// Collection stops only when no listener remains and the vehicle channel is closed.
		if (mListeners.size() == 0 && mVehicleConnected == false) {
			EndLoc();
		}
	}

	// 指定或重置车辆信息通道是否已经打开
	public void setVehicleConnected(boolean vehicleConnected) {
		if (mVehicleConnected != vehicleConnected) {
			mVehicleConnected = vehicleConnected;
			// A moving fix from an earlier connection must not pin positions in the next one.
			mHasLastLocWhenHasSpeed = false;
			mDeviceLastLonWhenHasSpeed = 0;
			mDeviceLastLatWhenHasSpeed = 0;
			if (mVehicleConnected) {
				BeginLoc();
			} else {
				// BeginLoc alone does nothing while begun; EndLoc first forces system updates to
				// be re-registered and device GPS mode to be dropped. Collection restarts only
				// while a listener remains.
				EndLoc();
				if (mListeners.size() > 0) {
					BeginLoc();
				}
			}
		}
	}

	// 设置OBD设备内发送GPS信息的更新监听
	public void setDeviceGPSStatusUpdateListener(
			DeviceGPSStatusUpdateListen listener) {
		// Replaces any earlier listener; passing null leaves none.
		mDeviceGPSStatusUpdateListen = null;
		if (listener != null) {
			mDeviceGPSStatusUpdateListen = new WeakReference<DeviceGPSStatusUpdateListen>(
					listener);
		}
	}

	// 清除OBD设备内发送GPS信息的更新监听
	public void clearDeviceGPSStatusUpdateListener() {
		mDeviceGPSStatusUpdateListen = null;
	}

	// 处理因设置改变而更新正在采用的GPS信息源
	public void updateIfDeviceGPSSettingChanged() {
		// Only switching device GPS off while it is in use needs action, since procDeviceGpsInfo
		// checks the setting on each call. Restarting drops device mode and re-registers system
		// updates.
		if (mBegined) {
			if (OLMgrCtrl.GetCtrl().SettingIsUseDeviceGPS() == false
					&& mUseDeviceGPS) {
				EndLoc();
				BeginLoc();
			}
		}
	}

	// 获得设备发送的GPS的更新状态
	public int getDeviceGPSLocationStatus() {
		return mDeviceGPSLocationStatus;
	}

	// 处理由设备内发送的GPS信息
	public void procDeviceGpsInfo(OLDeviceGPSInfo devInfo) {
		if (OLMgrCtrl.GetCtrl().SettingIsUseDeviceGPS() == false)
			return;
		if (mBegined == false)
			return;

		int oldDeviceGPSLocationStatus = mDeviceGPSLocationStatus;

		// A zero longitude or latitude counts as no fix.
		if (devInfo.mLon != 0 && devInfo.mLat != 0) {
			// Device fixes become the only source while they keep arriving.
			stopUpdateSysLoc();
			// Entering device mode starts a fresh stationary average.
			if (mUseDeviceGPS == false) {
				clearDeviceStaticLocCache();
			}
			mUseDeviceGPS = true;
			android.location.Location loc = new Location("gps");
			loc.setBearing(devInfo.mDir);

			// Reads the last value of monitor item 1052 for the selected vehicle. If the read
			// succeeds (nRet 0) and the value is 0, the fix is treated as stationary.
			int nRet = OLMgrCtrl
					.GetCtrl()
					.mMgrDR
					.GetLastMonitorItemValue(
							OLMgrCtrl.GetCtrl().mMgrUser
									.GetCurSelVehicle(), 1052, mMIVTmp);
			if (nRet == 0 && mMIVTmp.dataValue.nValue == 0) {
				loc.setSpeed(0);

				// Pins the fix to the last moving fix, or else averages stationary fixes. For
				// example, 11600010 and 11600030 give 11600020, which is 116.0002 degrees.
				if (mHasLastLocWhenHasSpeed) {
					clearDeviceStaticLocCache();
					loc.setLongitude((double) mDeviceLastLonWhenHasSpeed
							/ 100000.0);
					loc.setLatitude((double) mDeviceLastLatWhenHasSpeed
							/ 100000.0);
				} else {
					addDeviceStaticLocCache(devInfo.mLon, devInfo.mLat);
					loc.setLongitude((double) getDeviceStaticLocLon()
							/ 100000.0);
					loc.setLatitude((double) getDeviceStaticLocLat() / 100000.0);
				}
			} else {
				// Converts km/h to m/s: 36 becomes about 10.0.
				loc.setSpeed((float) devInfo.mSpeed * 0.2778f);
				loc.setLongitude((double) devInfo.mLon / 100000.0);
				loc.setLatitude((double) devInfo.mLat / 100000.0);

				clearDeviceStaticLocCache();

				// The moving fix is remembered only when the monitor read succeeded.
				if (nRet == 0) {
					mHasLastLocWhenHasSpeed = true;
					mDeviceLastLonWhenHasSpeed = devInfo.mLon;
					mDeviceLastLatWhenHasSpeed = devInfo.mLat;
				}
			}
			// Synthetic fixes get a fixed 5 m accuracy and the current time.
			loc.setAccuracy(5);
			loc.setTime(System.currentTimeMillis());
			mDeviceGPSLocationStatus = GPS_LOCATIONSUCCESS;
			mPreDeviceLocationSucTC = System.currentTimeMillis();
			onPosChanged(loc);
		} else {
			// Falls back to system updates only after a device success older than 5000 ms. Until a
			// first success, system updates are still running from BeginLoc.
			if (mPreDeviceLocationSucTC != 0) {
				long tc = System.currentTimeMillis() - mPreDeviceLocationSucTC;
				if (tc > 5000) {
					startUpdateSysLoc();
					mUseDeviceGPS = false;
					mPreDeviceLocationSucTC = 0;
				}
			}
			mDeviceGPSLocationStatus = GPS_POSITIONING;
		}
		// The status listener hears only transitions, and only while its referent is alive.
		if (oldDeviceGPSLocationStatus != mDeviceGPSLocationStatus
				&& mDeviceGPSStatusUpdateListen != null) {
			if (mDeviceGPSStatusUpdateListen.get() != null) {
				mDeviceGPSStatusUpdateListen.get()
						.notifyDeviceGPSStatusUpdated(mDeviceGPSLocationStatus);
			}
		}
	}

	// 开始收集信息
	private void BeginLoc() {
		// Repeated calls are harmless; only the first resets device mode and registers system
		// updates.
		if (mBegined == false) {
			mUseDeviceGPS = false;
			mPreDeviceLocationSucTC = 0;
			startUpdateSysLoc();
		}
		mBegined = true;
	}

	// 停止收集信息
	private void EndLoc() {
		if (mBegined) {
			stopUpdateSysLoc();
			mPreDeviceLocationSucTC = 0;
			mBegined = false;
			mUseDeviceGPS = false;
		}
	}

	private void startUpdateSysLoc() {
		try {
			// GPS every 1000 ms and network every 5000 ms, with minimum distance 0. If a request
			// throws, the exception is printed and mEnableGPSWatch stays unchanged.
			mLocationMgr.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0,
					mMyLocationListner);
			mLocationMgr.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 5000, 0,
					mMyLocationListner);
			mEnableGPSWatch = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopUpdateSysLoc() {
		try {
			mLocationMgr.removeUpdates(mMyLocationListner);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 通知JNI层传感器种类
	private void SetPosSensorKind(int posSenKind) {
		if (mIsPrepareUninit)
			return;

		mJniAdapterLoc.OBDLogic_Loc_SetPosSensorKind(posSenKind);
	}

	public void SetDeviceGPSCycle(long deviceGPSCycle) {
		if (mIsPrepareUninit)
			return;

		mJniAdapterLoc.OBDLogic_Loc_SetDeviceGPSInfoCycle(deviceGPSCycle);
	}

	// 通知JNI层当前定位信息
	private void SetPosSensorCurInfo(OLPSInfo posInfo) {
		if (mIsPrepareUninit)
			return;

		// Passes the controller's mIsPosEncry flag along with the position.
		mJniAdapterLoc.OBDLogic_Loc_SetPosSensorCurInfo(posInfo,
				OLMgrCtrl.GetCtrl().mIsPosEncry);
	}

	// 移除已经释放的监听
	private void filterListener() {
		for (int i = 0; i < mListeners.size(); i++) {
			if (mListeners.get(i).get() == null) {
				mListeners.remove(i);
				// Steps back so the element shifted into slot i is checked next.
				i -= 1;
			}
		}
	}

	// 通知到所有监听
	private void notifyPosChangedToListener(Location curPos) {
		filterListener();

		for (WeakReference<PosListener> wrpl : mListeners) {
			PosListener pl = wrpl.get();
			if (pl != null)
				pl.onLocationChanged(curPos);
		}
	}

	// 位置发生改变
	private void onPosChanged(Location curLoc) {
		if (mIsPrepareUninit)
			return;

		boolean isGPSEnabled = false;
		// In device mode GPS counts as enabled without asking the system.
		if (mUseDeviceGPS) {
			isGPSEnabled = true;
		} else {
			try {
				isGPSEnabled = mLocationMgr
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mInfo.Clear();

		// Zero coordinates report sensor kind 0, but listeners and the warning manager still
		// receive the location.
		if (curLoc.getLongitude() == 0 || curLoc.getLatitude() == 0) {
			SetPosSensorKind(0);
		} else {
			if (isGPSEnabled) {
				// Only locations from the "gps" provider, including synthetic device fixes, fill
				// mInfo and reach JNI; network fixes go only to listeners.
				if (curLoc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
					mInfo.SetSupportKind(1);
					mInfo.enPosKind = 2;

					if (curLoc.hasAccuracy()) {
						mInfo.SetSupportKind(2);
						mInfo.precision = (int) curLoc.getAccuracy();
					}

					if (curLoc.hasAltitude()) {
						mInfo.SetSupportKind(4);
						mInfo.altitude = (int) curLoc.getAltitude();
					}

					if (curLoc.hasBearing()) {
						mInfo.SetSupportKind(5);
						// 方向角度取反
						mInfo.direction = (int) (360.0f - curLoc.getBearing());
					}

					if (curLoc.hasSpeed()) {
						mInfo.SetSupportKind(7);
						// m/s to km/h: 10 m/s becomes 36.
						mInfo.speed = (int) (curLoc.getSpeed() * 3.6);
					}

					// 时间戳一直存在
					mInfo.SetSupportKind(6);
					mInfo.time = (int) (curLoc.getTime() / 1000);

					// 经纬度一直存在
					mInfo.SetSupportKind(3);
					// Degrees scaled by 100000: 116.39 becomes 11639000.
					mInfo.lon = (int) (curLoc.getLongitude() * 100000.0);
					mInfo.lat = (int) (curLoc.getLatitude() * 100000.0);

					SetPosSensorKind(2);

					SetPosSensorCurInfo(mInfo);
				}
			}
		}
		notifyPosChangedToListener(curLoc);
		// 设置环境预警模块的当前位置
		OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.setCurLocPos(curLoc);
	}

	// 状态改变
	private void onProviderChanged(String provider) {
		if (mIsPrepareUninit)
			return;

		// Re-registers only for GPS provider changes, while collection runs outside device mode
		// and mEnableGPSWatch is still false.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			if (mEnableGPSWatch == false) {
				if(mUseDeviceGPS){
					
				}
				else if (mBegined == true) {
					EndLoc();
					BeginLoc();
				}
			}
		}
	}

	// 处理设备发送GPS信息变静态情况
	private void clearDeviceStaticLocCache() {
		mDeviceStaticCnt = 0;
		mDeviceStaticLonAdd = 0;
		mDeviceStaticLatAdd = 0;
	}

	private void addDeviceStaticLocCache(int lon, int lat) {
		mDeviceStaticLonAdd += lon;
		mDeviceStaticLatAdd += lat;
		mDeviceStaticCnt += 1;
	}

	private int getDeviceStaticLocLon() {
		// Callers always add a fix before reading, so the count is at least 1 here.
		return (int) (mDeviceStaticLonAdd / mDeviceStaticCnt);
	}

	private int getDeviceStaticLocLat() {
		return (int) (mDeviceStaticLatAdd / mDeviceStaticCnt);
	}
}
