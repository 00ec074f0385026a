/*
 * Holds environment information as public fields: city, weather, wind, temperatures, car-wash
 * advice, restricted tail numbers and oil data. Text fields start empty, while the tail number
 * list starts null.
 */
package com.syrozo.obd_logic_frame;

import java.util.List;

public class OLEnvWarnInfo {
	// 城市
	public String mCityName = "";
	// 天气状态
	public String mWeather = "";
	// 风向风力
	public String mWind = "";
	// 当前温度
	public String mCurTemperature = "";
	// 温度范围
	public String mTemperatureRange = "";
	// 洗车提醒
	public String mWashVehicleDesc = "";
	// 需要限行的车尾号
	public List<Integer> mLimitVehicleTailNos = null;
	// 油品提醒
	public String mOilType = "";
	public float mOilPrice = 0.0f;
	
}
