/*
 * Keeps three cached records tied to a position (weather, fuel prices and traffic tail-number
 * limits) and refreshes any that have expired. Init loads each record from its own
 * SharedPreferences file. updateInfo then gets a position, either one passed in through
 * setCurLocPos less than ten minutes ago or a fresh GPS or network fix. procSearch sends one
 * PublicApi request for each stale record, and each network callback posts itself to MyMsgHandler,
 * so the three procSearchedFinished overloads run on the handler's thread, save the new record and
 * report one error code to live listeners once the last pending request finishes. mQueryStatus
 * moves from idle to locating to querying and back to idle, which keeps rounds from overlapping.
 */
package com.syrozo.obd_logic_frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telsano.api.PublicApi;
import com.telsano.data.ApiResponse;
import com.telsano.data.FuelPrice;
import com.telsano.data.FuelPriceResponse;
import com.telsano.data.WeatherDay;
import com.telsano.data.WeatherResponse;
import com.telsano.data.ZoneInfo;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.mgr_net.OLMgrNet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every method that reads or writes preferences goes through mCtx, so it needs Init to have run
 * and Uninit not to have run yet.
 */
public class OLMgrEnvWarnCtrl implements IOLMgr {

    /**
     * Values of Message.what that the handler switches on, one for each callback class; each
     * callback posts itself as msg.obj under its own code.
     */
    static final int MSG_GET_WEATHER = 0;
    static final int MSG_GET_OIL = 1;
    static final int MSG_GET_TRAFFIC_CONTROL = 2;

    /**
     * States of a refresh round: only IDLE lets updateInfo start a round, LOCING waits for a
     * location fix, and only QUERING accepts network results.
     */
    static final int QUERY_STATUS_IDLE = 0;
    static final int QUERY_STATUS_LOCING = 1;
    static final int QUERY_STATUS_QUERING = 2;

    private Context mCtx;
    /**
     * Set by prepareUninit or Uninit; once it is true, handler messages and location fixes are
     * ignored, so late callbacks cannot change the cache.
     */
    private boolean mIsPrepareUninit = false;
    MyMsgHandler mMsgHandler = null;
    /**
     * Listeners are held through weak references; an entry whose listener has been collected stays
     * in the list and is skipped when notifying.
     */
    private List<WeakReference<IOLDelegate>> mListeners;
    private LocationManager mLocationMgr = null;
    private MyLocationListener mMyLocationListner = new MyLocationListener();
    /**
     * Position used for the current query, in degrees; a coordinate of exactly 0.0 is treated as
     * no fix throughout.
     */
    double mCurrentLon = 0.0;
    double mCurrentLat = 0.0;
    int mQueryStatus = QUERY_STATUS_IDLE;

    private Weather mWeatherInfo;
    private Oil mOilInfo;
    private TrafficLimitVehicleTailNo mTrafficLimitVehicleTailNoInfo;

    /**
     * 0 means no failure so far in this round; only the first failing request sets it, so
     * listeners see the first error of the round.
     */
    int mErrorCode = 0;
    String mErrorContent = "";

    // 缓存配置参数，并返回；
    // 通过前台接口和后台缓存数据，让前台可以快速显示；
    // 查询流程：
    // 1、根据缓存配置和缓存数据决定查询类型
    // 2、更新前台数据
    // 3、更新后台缓存数据

    @Override
    public boolean Init(Context ctx) {
        // The context must be set before the three load calls below, which read their preferences
        // through it.
        mCtx = ctx;
        // Handler() with no Looper argument binds to the calling thread's Looper, so Init must run
        // on a thread that has one, and every network result is then processed on that thread.
        mMsgHandler = new MyMsgHandler(this);
        mListeners = new ArrayList<WeakReference<IOLDelegate>>();
        // The loaded records are never null; on first run every key takes its default, so the
        // coordinates are zero, each record reports invalid, and the first updateInfo queries all
        // three.
        mWeatherInfo = loadWeather();
        mOilInfo = loadOil();
        mTrafficLimitVehicleTailNoInfo = loadTrafficLimitVehicleTailNo();
        mLocationMgr = (LocationManager) mCtx.getSystemService(Context.LOCATION_SERVICE);
        return true;
    }

    @Override
    public boolean Uninit() {
        // The flag is raised first so that a message already queued on the handler, or a location
        // fix that arrives during teardown, returns without doing any work.
        mIsPrepareUninit = true;

        mErrorCode = 0;
        mErrorContent = "";
        mQueryStatus = QUERY_STATUS_IDLE;
        // Stops any provider request left from a LOCING round; after this, listeners are gone and
        // the context is released.
        mLocationMgr.removeUpdates(mMyLocationListner);
        mListeners.clear();
        mCtx = null;
        return true;
    }

    @Override
    public boolean memoryWarning() {
        return true;
    }

    @Override
    public void prepareUninit() {
        // Only raises the flag; location updates and listeners stay registered until Uninit.
        mIsPrepareUninit = true;
    }

    public void addListener(IOLDelegate listener) {
        // Compares by identity with each referent, so adding the same object twice keeps a single
        // entry; null is ignored.
        boolean isExisted = false;
        if (listener != null) {
            int i;
            for (i = 0; i < mListeners.size(); i++) {
                if (listener == mListeners.get(i).get()) {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                mListeners.add(new WeakReference<IOLDelegate>(listener));
            }
        }
    }

    public void removeListener(IOLDelegate listener) {
        // Only the first entry whose referent is this object is removed; i still holds that
        // entry's index when the loop breaks.
        boolean isExisted = false;
        if (listener != null) {
            int i;
            for (i = 0; i < mListeners.size(); i++) {
                if (listener == mListeners.get(i).get()) {
                    isExisted = true;
                    break;
                }
            }
            if (isExisted) {
                mListeners.remove(i);
            }
        }
    }

    /**
     * Position passed in from outside, with the wall-clock time it arrived; a time of -1 means
     * none has been received yet, which sends updateInfo to the location providers.
     */
    Location mPreRecvLocPos;
    long mPreRecvLocPosTime = -1;

    public void setCurLocPos(Location pos) {
        mPreRecvLocPos = pos;
        mPreRecvLocPosTime = System.currentTimeMillis();
    }

    public void updateInfo() {
        // Nothing happens while a round is running, or while all three records are still inside
        // their refresh windows.
        if (mQueryStatus == QUERY_STATUS_IDLE && (!mWeatherInfo.isValid() || !mOilInfo.isValid() || !mTrafficLimitVehicleTailNoInfo.isValid())) {
            // 1 * 60 * 10000 ms is 600,000 ms, or ten minutes; a passed-in position younger than
            // that is used directly. If it has a zero coordinate, no search starts and the status
            // stays idle, so the next call makes the same check again.
            if (mPreRecvLocPosTime != -1 && (System.currentTimeMillis() - mPreRecvLocPosTime) <= 1 * 60 * 10000) {
                mCurrentLon = mPreRecvLocPos.getLongitude();
                mCurrentLat = mPreRecvLocPos.getLatitude();

                if (mCurrentLon != 0.0 && mCurrentLat != 0.0) {
                    procSearch();
                }
            } else {
                // The status changes before registering so that repeated updateInfo calls do not
                // register again; the listener's first usable fix starts procSearch.
                mQueryStatus = QUERY_STATUS_LOCING;

                boolean isSuccess1 = false;
                boolean isSuccess2 = false;

                // Each provider is tried on its own so that an exception from one, for example a
                // SecurityException without location permission, does not stop the other. Both use
                // the same listener with a 1000 ms interval and a 0 m distance.
                try {
                    // 使用gps定位
                    mLocationMgr.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 1000, (float) 0.0, mMyLocationListner);

                    isSuccess1 = true;
                } catch (Exception e) {
                }

                try {
                    // 使用网络定位
                    mLocationMgr.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 1000, (float) 0.0, mMyLocationListner);

                    isSuccess2 = true;
                } catch (Exception e) {
                }

                // With neither provider registered, no fix will ever arrive, so the status returns
                // to idle and a later updateInfo can try again.
                if (!isSuccess1 && !isSuccess2) {
                    mQueryStatus = QUERY_STATUS_IDLE;
                }
            }
        }
    }

    /**
     * Builds a display snapshot from the cache alone and never starts a query. It uses the guide
     * windows, which are looser than the refresh windows: weather and oil are shown for 24 hours,
     * traffic only on the same calendar day. Fields of an expired record keep whatever
     * OLEnvWarnInfo's constructor sets.
     */
    public OLEnvWarnInfo getEnvWarnInfo(int oilType) {
        OLEnvWarnInfo result = new OLEnvWarnInfo();

        if (mWeatherInfo.isGuideValid()) {
            result.mCityName = mWeatherInfo.mCityName;
            result.mCurTemperature = mWeatherInfo.mTemperature;
            result.mTemperatureRange = mWeatherInfo.mTemperatureRange;
            result.mWashVehicleDesc = mWeatherInfo.mWashVehicleDes;
            result.mWeather = mWeatherInfo.mWeather;
            result.mWind = mWeatherInfo.mWindDesc;
        }

        if (mOilInfo.isGuideValid()) {
            // The city name comes from weather first, then oil, then traffic; each later record
            // fills it only when the earlier ones left it null or empty.
            if (result.mCityName == null || result.mCityName.length() == 0) {
                result.mCityName = mOilInfo.mCityName;
            }

            // oilType is matched against the number parsed from the start of each fuel type
            // string; with no match, the oil type and price are left unset.
            Oil.OilItem oilTypeInfo = mOilInfo.getItem(oilType);
            if (oilTypeInfo != null) {
                result.mOilType = oilTypeInfo.mOilTypeString;
                result.mOilPrice = oilTypeInfo.mOilPrice;
            }
        }

        if (mTrafficLimitVehicleTailNoInfo.isGuideValid()) {
            if (result.mCityName == null || result.mCityName.length() == 0) {
                result.mCityName = mTrafficLimitVehicleTailNoInfo.mCityName;
            }
            // The snapshot shares the cached list object; a later refresh replaces the cached list
            // rather than changing it.
            result.mLimitVehicleTailNos = mTrafficLimitVehicleTailNoInfo.mLimitVehicleTailNos;
        }

        return result;
    }

    public boolean isGuideWeather() {
        // All three guide switches default to true when never set.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("EnvGuideSetting", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("guideWeather", true);
    }

    /**
     * commit writes synchronously on the calling thread; the three guide flags share the
     * EnvGuideSetting file and are read back by the matching getters.
     */
    public void setGuideWeather(boolean isGuide) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("EnvGuideSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putBoolean("guideWeather", isGuide);
        editor.commit();//提交修改
    }

    public boolean isGuideTrafficControl() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("EnvGuideSetting", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("guideTrafficControl", true);
    }

    public void setGuideTrafficControl(boolean isGuide) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("EnvGuideSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putBoolean("guideTrafficControl", isGuide);
        editor.commit();//提交修改
    }

    public boolean isGuideWashVehicle() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("EnvGuideSetting", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("guideWashVehicle", true);
    }

    public void setGuideWashVehicle(boolean isGuide) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("EnvGuideSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putBoolean("guideWashVehicle", isGuide);
        editor.commit();//提交修改
    }

    /**
     * Weather cached for the position where it was queried. mLon and mLat hold degrees times
     * 100000 truncated to int, and zero in either one means the record was never filled.
     * mIsQuerying marks a request in flight in the current round and is never saved.
     */
    static class Weather {

        int mLon;
        int mLat;
        String mCityName;
        Date mDate;
        String mWeather;
        String mWindDesc;
        String mTemperature;
        String mTemperatureRange;
        String mWashVehicleDes;
        boolean mIsQuerying = false;

        /**
         * Refresh window: one hour (1000 * 60 * 60 = 3,600,000 ms) after mDate. A date in the
         * future also passes, because the difference is then negative.
         */
        boolean isValid() {
            if (mLon != 0
                    && mLat != 0
                    && mDate != null
                    && ((new Date().getTime() - mDate.getTime()) <= 1000 * 60 * 60)
                    ) {
                return true;
            }

            return false;
        }

        /**
         * Display window: 24 hours (86,400,000 ms), so a record already due for refresh can still
         * be shown while the refresh runs or after it fails.
         */
        boolean isGuideValid() {
            if (mLon != 0
                    && mLat != 0
                    && mDate != null
                    && ((new Date().getTime() - mDate.getTime()) <= 1000 * 60 * 60 * 24)
                    ) {
                return true;
            }

            return false;
        }
    }

    private Weather loadWeather() {
        // A missing mDate key gives new Date(0), so mDate is never null here; validity then
        // depends on the zero defaults for the coordinates.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("weather", Context.MODE_PRIVATE);
        Weather weatherInfo = new Weather();
        try {
            weatherInfo.mLon = sharedPreferences.getInt("mLon", 0);
            weatherInfo.mLat = sharedPreferences.getInt("mLat", 0);
            weatherInfo.mCityName = sharedPreferences.getString("mCityName", "");
            weatherInfo.mDate = new Date(sharedPreferences.getLong("mDate", 0));
            weatherInfo.mWeather = sharedPreferences.getString("mWeather", "");
            weatherInfo.mWindDesc = sharedPreferences.getString("mWindDesc", "");
            weatherInfo.mTemperature = sharedPreferences.getString("mTemperature", "");
            weatherInfo.mTemperatureRange = sharedPreferences.getString("mTemperatureRange", "");
            weatherInfo.mWashVehicleDes = sharedPreferences.getString("mWashVehicleDes", "");
        } catch (Exception e) {
        }
        return weatherInfo;
    }

    private void saveWeather(Weather weatherInfo) {
        // weatherInfo.mDate must be non-null. Otherwise getTime throws, the catch skips the
        // remaining puts, and commit still writes the keys that were put before it.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("weather", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器

        try {
            editor.putInt("mLon", weatherInfo.mLon);
            editor.putInt("mLat", weatherInfo.mLat);
            editor.putString("mCityName", weatherInfo.mCityName);
            editor.putLong("mDate", weatherInfo.mDate.getTime());
            editor.putString("mWeather", weatherInfo.mWeather);
            editor.putString("mWindDesc", weatherInfo.mWindDesc);
            editor.putString("mTemperature", weatherInfo.mTemperature);
            editor.putString("mTemperatureRange", weatherInfo.mTemperatureRange);
            editor.putString("mWashVehicleDes", weatherInfo.mWashVehicleDes);
        } catch (Exception e) {
        }
        editor.commit();//提交修改
    }

    /**
     * Fuel prices cached for the queried position, one OilItem per fuel type in the response, with
     * the same coordinate encoding as Weather.
     */
    static class Oil {

        public int mLon;
        public int mLat;
        public String mCityName;
        public Date mDate;
        public List<OilItem> mOilItem;
        boolean mIsQuerying = false;

        /**
         * mOilType is the number at the start of mOilTypeString and is what getItem matches on;
         * mOilTypeString keeps the service's full text for display.
         */
        static class OilItem {

            public int mOilType;
            public float mOilPrice;
            public String mOilTypeString;
        }

        /**
         * The refresh window is the calendar day, so a record saved at 23:59 is stale at 00:00.
         * The deprecated Date getters compare the dates in the device's default time zone.
         */
        boolean isValid() {
            if (mLon != 0
                    && mLat != 0
                    && mDate != null) {
                Date nowDate = new Date();
                if (nowDate.getYear() == mDate.getYear()
                        && nowDate.getMonth() == mDate.getMonth()
                        && nowDate.getDate() == mDate.getDate()
                        ) {
                    return true;
                }
            }

            return false;
        }

        /**
         * The display window is 24 hours of elapsed time, so yesterday's prices can still be shown
         * after the change of day has started a refresh.
         */
        boolean isGuideValid() {
            if (mLon != 0
                    && mLat != 0
                    && mDate != null
                    && ((new Date().getTime() - mDate.getTime()) <= 1000 * 60 * 60 * 24)
                    ) {
                return true;
            }

            return false;
        }

        /**
         * Linear search that returns the first item with this type, or null when nothing matches
         * or the list is null.
         */
        OilItem getItem(int oilType) {
            OilItem result = null;
            if (mOilItem != null) {
                for (int i = 0; i < mOilItem.size(); i++) {
                    OilItem item = mOilItem.get(i);
                    if (item.mOilType == oilType) {
                        result = item;
                        break;
                    }
                }
            }

            return result;
        }
    }

    private Oil loadOil() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("oil", Context.MODE_PRIVATE);
        Oil oilInfo = new Oil();
        try {
            oilInfo.mLon = sharedPreferences.getInt("mLon", 0);
            oilInfo.mLat = sharedPreferences.getInt("mLat", 0);
            oilInfo.mCityName = sharedPreferences.getString("mCityName", "");
            oilInfo.mDate = new Date(sharedPreferences.getLong("mDate", 0));
            oilInfo.mOilItem = new ArrayList<>();
            // Items are stored flat under indexed keys, and itemCnt says how many to read: itemCnt
            // 2 reads the keys mOilType0 through mOilTypeString1. Higher-index keys left over from
            // an earlier, longer list are never read.
            int s = sharedPreferences.getInt("itemCnt", 0);
            for (int i = 0; i < s; i++) {
                String mOilType = "mOilType" + i;
                String mOilPrice = "mOilPrice" + i;
                String mOilTypeString = "mOilTypeString" + i;

                Oil.OilItem item = new Oil.OilItem();
                item.mOilType = sharedPreferences.getInt(mOilType, 0);
                item.mOilPrice = sharedPreferences.getFloat(mOilPrice, 0);
                item.mOilTypeString = sharedPreferences.getString(mOilTypeString, "");

                oilInfo.mOilItem.add(item);
            }
        } catch (Exception e) {
        }
        return oilInfo;
    }

    private void saveOil(Oil oilInfo) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("oil", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器

        try {
            editor.putInt("mLon", oilInfo.mLon);
            editor.putInt("mLat", oilInfo.mLat);
            editor.putString("mCityName", oilInfo.mCityName);
            editor.putLong("mDate", oilInfo.mDate.getTime());
            // itemCnt is what bounds loadOil, so leftover keys from a longer earlier list are not
            // removed and do no harm.
            editor.putInt("itemCnt", oilInfo.mOilItem.size());

            int i = 0;
            for (Oil.OilItem item : oilInfo.mOilItem) {
                String mOilType = "mOilType" + i;
                String mOilPrice = "mOilPrice" + i;
                String mOilTypeString = "mOilTypeString" + i;

                editor.putInt(mOilType, item.mOilType);
                editor.putFloat(mOilPrice, item.mOilPrice);
                editor.putString(mOilTypeString, item.mOilTypeString);

                i++;
            }
        } catch (Exception e) {
        }
        editor.commit();//提交修改
    }

    /**
     * Tail-number limits cached for the queried position. Both of its windows are the same
     * calendar day, so unlike the other two records it is never shown after the date changes.
     */
    static class TrafficLimitVehicleTailNo {

        public int mLon;
        public int mLat;
        public String mCityName;
        public Date mDate;
        public List<Integer> mLimitVehicleTailNos;
        boolean mIsQuerying = false;

        boolean isValid() {
            if (mLon != 0
                    && mLat != 0
                    && mDate != null) {
                Date nowDate = new Date();
                if (nowDate.getYear() == mDate.getYear()
                        && nowDate.getMonth() == mDate.getMonth()
                        && nowDate.getDate() == mDate.getDate()
                        ) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Same test as isValid; for this record the display window equals the refresh window.
         */
        boolean isGuideValid() {
            if (mLon != 0
                    && mLat != 0
                    && mDate != null) {
                Date nowDate = new Date();
                if (nowDate.getYear() == mDate.getYear()
                        && nowDate.getMonth() == mDate.getMonth()
                        && nowDate.getDate() == mDate.getDate()
                        ) {
                    return true;
                }
            }

            return false;
        }
    }

    private TrafficLimitVehicleTailNo loadTrafficLimitVehicleTailNo() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("trafficLimitVehicleTailNo", Context.MODE_PRIVATE);
        TrafficLimitVehicleTailNo trafficLimitVehicleTailNoInfo = new TrafficLimitVehicleTailNo();
        try {
            trafficLimitVehicleTailNoInfo.mLon = sharedPreferences.getInt("mLon", 0);
            trafficLimitVehicleTailNoInfo.mLat = sharedPreferences.getInt("mLat", 0);
            trafficLimitVehicleTailNoInfo.mCityName = sharedPreferences.getString("mCityName", "");
            trafficLimitVehicleTailNoInfo.mDate = new Date(sharedPreferences.getLong("mDate", 0));

            trafficLimitVehicleTailNoInfo.mLimitVehicleTailNos = new ArrayList<>();
            // The tail numbers are stored as one comma-joined string such as "1,6". An empty
            // string means an empty list and is not split, because "".split(",") yields one empty
            // element, which Integer.valueOf rejects.
            String tailNumbers = sharedPreferences.getString("mLimitVehicleTailNos", "");
            if (tailNumbers.length() > 0) {
                String[] sts = tailNumbers.split(",");
                if (sts != null && sts.length > 0) {
                    for (int i = 0; i < sts.length; i++) {
                        Integer itg = Integer.valueOf(sts[i]);
                        trafficLimitVehicleTailNoInfo.mLimitVehicleTailNos.add(itg);
                    }
                }
            }
        } catch (Exception e) {
        }
        return trafficLimitVehicleTailNoInfo;
    }

    private void saveTrafficLimitVehicleTailNo(TrafficLimitVehicleTailNo trafficLimitVehicleTailNoInfo) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("trafficLimitVehicleTailNo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器

        try {
            editor.putInt("mLon", trafficLimitVehicleTailNoInfo.mLon);
            editor.putInt("mLat", trafficLimitVehicleTailNoInfo.mLat);
            editor.putString("mCityName", trafficLimitVehicleTailNoInfo.mCityName);
            editor.putLong("mDate", trafficLimitVehicleTailNoInfo.mDate.getTime());

            // Builds the comma-joined form that loadTrafficLimitVehicleTailNo parses: [1, 6]
            // becomes "1,6", and an empty list becomes "".
            String tailNums = "";
            for (int i = 0; i < trafficLimitVehicleTailNoInfo.mLimitVehicleTailNos.size(); i++) {
                tailNums += String.valueOf(trafficLimitVehicleTailNoInfo.mLimitVehicleTailNos.get(i));
                if ((trafficLimitVehicleTailNoInfo.mLimitVehicleTailNos.size() - 1) != i) {
                    tailNums += ",";
                }
            }
            editor.putString("mLimitVehicleTailNos", tailNums);
        } catch (Exception e) {
        }
        editor.commit();//提交修改
    }

    void procSearch() {
        // Only expired records are requested, and each in-flight flag is set before its call so
        // that the finish handlers know which answers are still pending. PublicApi takes latitude
        // first while the callbacks take longitude first. Each callback keeps the coordinates it
        // was sent with, so the saved record carries the position of the query.
        mQueryStatus = QUERY_STATUS_QUERING;
        mErrorCode = 0;
        mErrorContent = "";

        if (!mWeatherInfo.isValid()) {
            mWeatherInfo.mIsQuerying = true;
            PublicApi.getWeather(mCurrentLat, mCurrentLon, new WeatherCB(mCurrentLon, mCurrentLat));
        }

        if (!mOilInfo.isValid()) {
            mOilInfo.mIsQuerying = true;
            PublicApi.getFuelPrice(mCurrentLat, mCurrentLon, 0, new OilCB(mCurrentLon, mCurrentLat));
        }

        if (!mTrafficLimitVehicleTailNoInfo.isValid()) {
            mTrafficLimitVehicleTailNoInfo.mIsQuerying = true;
            PublicApi.getTrafficControl(mCurrentLat, mCurrentLon, 1, new TrafficControlCB(mCurrentLon, mCurrentLat));
        }
    }

    void procSearchedFinished(WeatherCB weatherCB) {
        // Results that arrive outside QUERING are dropped, for example after Uninit has reset the
        // status to idle.
        if (mQueryStatus != QUERY_STATUS_QUERING) {
            return;
        }
        // Only a result whose getSuccess() is true is parsed. Any other result counts as a
        // failure with code -1.
        if (weatherCB.mResult.getSuccess()) {
            WeatherResponse weatherResponse = weatherCB.mResult.getData();
            // getSuccess reports the transport and isSuccess reports the service's own status. A
            // service failure records its returnCode as the error, or -1 if that is not numeric,
            // along with its error text.
            if (weatherResponse.isSuccess()) {
                try {
                    mWeatherInfo.mCityName = weatherResponse.information.city;
                    mWeatherInfo.mDate = new Date();
                    // Coordinates are stored as degrees times 100000, truncated toward zero: a
                    // latitude of 39.908765 becomes 3990876.
                    mWeatherInfo.mLat = (int) (weatherCB.mLat * 100000);
                    mWeatherInfo.mLon = (int) (weatherCB.mLon * 100000);
                    // The day list and the index list are each read in their own try block, so a
                    // missing entry leaves those fields as they were while the city, date and
                    // coordinates are still updated and saved.
                    try {
                        // Only the first weatherList entry supplies the current values.
                        WeatherDay weatherDay = weatherResponse.information.weatherList.get(0);
                        mWeatherInfo.mTemperature = weatherDay.getDateValue();
                        mWeatherInfo.mTemperatureRange = weatherDay.temperature;
                        mWeatherInfo.mWeather = weatherDay.weather;
                        mWeatherInfo.mWindDesc = weatherDay.wind;
                    } catch (Exception e) {
                    }

                    try {
                        // The wash description comes from the second entry of indexes.
                        ZoneInfo zoneInfo = weatherResponse.information.indexes.get(1);
                        mWeatherInfo.mWashVehicleDes = zoneInfo.zoneName;
                    } catch (Exception e) {
                    }
                    ;
                    saveWeather(mWeatherInfo);
                } catch (Exception e) {
                    if (mErrorCode == 0) {
                        mErrorCode = -1;
                        mErrorContent = "";
                    }
                }
            } else {
                if (mErrorCode == 0) {
                    try {
                        mErrorCode = Integer.valueOf(weatherResponse.returnCode);
                    } catch (Exception e) {
                        mErrorCode = -1;
                    }
                    mErrorContent = weatherResponse.errorContent;
                }
            }
        } else {
            if (mErrorCode == 0) {
                mErrorCode = -1;
                mErrorContent = "";
            }
        }
        // This clears the record's own flag, then returns while either other request is still
        // pending. The last callback of the round sets idle and notifies, so each round ends with
        // one OnFinished carrying the first error, or 0.
        mWeatherInfo.mIsQuerying = false;
        if (mWeatherInfo.mIsQuerying
                || mOilInfo.mIsQuerying
                || mTrafficLimitVehicleTailNoInfo.mIsQuerying) {
            return;
        }

        mQueryStatus = QUERY_STATUS_IDLE;
        for (WeakReference<IOLDelegate> delegate : mListeners) {
            IOLDelegate listener = delegate.get();
            if (listener != null) {
                listener.OnFinished(mErrorCode);
            }
        }
    }

    /**
     * Same error and completion handling as the weather overload.
     */
    void procSearchedFinished(OilCB oilCB) {
        if (mQueryStatus != QUERY_STATUS_QUERING) {
            return;
        }
        if (oilCB.mResult.getSuccess()) {
            FuelPriceResponse fuelPriceResponse = oilCB.mResult.getData();
            if (fuelPriceResponse.isSuccess()) {
                try {
                    // The new list is built separately and assigned only after every price has
                    // parsed, so one bad entry leaves the whole cached record unchanged and the
                    // round reports -1.
                    List<Oil.OilItem> oilItems = new ArrayList<>();
                    for (FuelPrice item : fuelPriceResponse.information.prices) {
                        Oil.OilItem oilItem = new Oil.OilItem();
                        // The numeric type is the text before the first run of non-digits: "92ABC"
                        // splits to ["92"], which gives 92. A type that starts with a non-digit
                        // yields an empty first piece, which Integer.valueOf rejects.
                        oilItem.mOilType = Integer.valueOf(item.type.split("(\\D+)")[0]);
                        oilItem.mOilPrice = Float.valueOf(item.price);
                        oilItem.mOilTypeString = item.type;
                        oilItems.add(oilItem);
                    }
                    mOilInfo.mCityName = fuelPriceResponse.information.city;
                    mOilInfo.mDate = new Date();
                    mOilInfo.mLat = (int) (oilCB.mLat * 100000);
                    mOilInfo.mLon = (int) (oilCB.mLon * 100000);
                    mOilInfo.mOilItem = oilItems;
                    saveOil(mOilInfo);
                } catch (Exception e) {
                    if (mErrorCode == 0) {
                        mErrorCode = -1;
                        mErrorContent = "";
                    }
                }
            } else {
                if (mErrorCode == 0) {
                    try {
                        mErrorCode = Integer.valueOf(fuelPriceResponse.returnCode);
                    } catch (Exception e) {
                        mErrorCode = -1;
                    }
                    mErrorContent = fuelPriceResponse.errorContent;
                }
            }
        } else {
            if (mErrorCode == 0) {
                mErrorCode = -1;
                mErrorContent = "";
            }
        }

        mOilInfo.mIsQuerying = false;
        if (mWeatherInfo.mIsQuerying
                || mOilInfo.mIsQuerying
                || mTrafficLimitVehicleTailNoInfo.mIsQuerying) {
            return;
        }
        mQueryStatus = QUERY_STATUS_IDLE;
        for (WeakReference<IOLDelegate> delegate : mListeners) {
            IOLDelegate listener = delegate.get();
            if (listener != null) {
                listener.OnFinished(mErrorCode);
            }
        }
    }

    /**
     * Same flow as the other two overloads, but the error text comes from errorMessage.
     */
    void procSearchedFinished(TrafficControlCB trafficControlCB) {
        if (mQueryStatus != QUERY_STATUS_QUERING) {
            return;
        }
        if (trafficControlCB.mResult.getSuccess()) {
            ApiResponse apiResponse = trafficControlCB.mResult.getData();
            if (apiResponse.isSuccess()) {
                try {
                    List<Integer> tailNos = new ArrayList<>();
                    // Only isXianxing 1 carries tail numbers. Any other type stores an empty list,
                    // which still counts as valid for the day.
                    if (apiResponse.info.isXianxing.intValue() == 1) {
                        // code is a comma list, so "2,7" gives [2, 7]. A non-numeric piece throws
                        // before any field of the record is assigned, so the cached record stays
                        // as it was.
                        String[] sts = apiResponse.info.code.split(",");
                        for (int i = 0; sts != null && i < sts.length; i++) {
                            tailNos.add(Integer.valueOf(sts[i]));
                        }
                    }
                    mTrafficLimitVehicleTailNoInfo.mCityName = apiResponse.info.cityName;
                    mTrafficLimitVehicleTailNoInfo.mDate = new Date();
                    mTrafficLimitVehicleTailNoInfo.mLat = (int) (trafficControlCB.mLat * 100000);
                    mTrafficLimitVehicleTailNoInfo.mLon = (int) (trafficControlCB.mLon * 100000);
                    mTrafficLimitVehicleTailNoInfo.mLimitVehicleTailNos = tailNos;
                    saveTrafficLimitVehicleTailNo(mTrafficLimitVehicleTailNoInfo);
                } catch (Exception e) {
                    if (mErrorCode == 0) {
                        mErrorCode = -1;
                        mErrorContent = "";
                    }
                }
            } else {
                if (mErrorCode == 0) {
                    try {
                        mErrorCode = Integer.valueOf(apiResponse.returnCode);
                    } catch (Exception e) {
                        mErrorCode = -1;
                    }
                    mErrorContent = apiResponse.errorMessage;
                }
            }
        } else {
            if (mErrorCode == 0) {
                mErrorCode = -1;
                mErrorContent = "";
            }
        }

        mTrafficLimitVehicleTailNoInfo.mIsQuerying = false;
        if (mWeatherInfo.mIsQuerying
                || mOilInfo.mIsQuerying
                || mTrafficLimitVehicleTailNoInfo.mIsQuerying) {
            return;
        }
        mQueryStatus = QUERY_STATUS_IDLE;
        for (WeakReference<IOLDelegate> delegate : mListeners) {
            IOLDelegate listener = delegate.get();
            if (listener != null) {
                listener.OnFinished(mErrorCode);
            }
        }
    }

    /**
     * Holds the controller through a weak reference and routes each message by its what code;
     * messages are dropped once the controller is collected or prepareUninit has been called.
     */
    static class MyMsgHandler extends Handler {

        WeakReference<OLMgrEnvWarnCtrl> mCtrl;

        MyMsgHandler(OLMgrEnvWarnCtrl ctrl) {
            mCtrl = new WeakReference<OLMgrEnvWarnCtrl>(ctrl);
        }

        @Override
        public void handleMessage(Message msg) {
            OLMgrEnvWarnCtrl ctrl = mCtrl.get();
            if (ctrl != null && !ctrl.mIsPrepareUninit) {
                switch (msg.what) {
                    case MSG_GET_WEATHER: {
                        ctrl.procSearchedFinished((WeatherCB) msg.obj);
                        break;
                    }
                    case MSG_GET_OIL: {
                        ctrl.procSearchedFinished((OilCB) msg.obj);
                        break;
                    }
                    case MSG_GET_TRAFFIC_CONTROL: {
                        ctrl.procSearchedFinished((TrafficControlCB) msg.obj);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Inner class, so it writes the controller's position fields directly. The same instance is
     * registered with both providers and is removed by Uninit.
     */
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (mIsPrepareUninit) {
                return;
            }
            mCurrentLon = location.getLongitude();
            mCurrentLat = location.getLatitude();
            // A fix with a zero coordinate is ignored and updates keep coming. The first usable
            // fix unregisters the listener from both providers before the search starts.
            if (mCurrentLon != 0.0 && mCurrentLat != 0.0) {
                // 获取到位置了；
                try {
                    mLocationMgr.removeUpdates(mMyLocationListner);
                } catch (Exception e) {
                }

                procSearch();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Provider被disable时触发此函数，比如GPS被关闭
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Provider被enable时触发此函数，比如GPS被打开
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        }
    }

    /**
     * completed only stores the result and posts this object to mMsgHandler, so every cache and
     * status change happens on the handler's thread rather than on the thread that runs completed.
     */
    public class WeatherCB extends OLMgrNet.WebBaseCB<Void, WeatherResponse> {

        HttpResult<Void, WeatherResponse> mResult;
        double mLon;
        double mLat;

        WeatherCB(double lon, double lat) {
            mLon = lon;
            mLat = lat;
        }

        @Override
        public void completed(HttpResult<Void, WeatherResponse> result) {
            mResult = result;
            mMsgHandler.obtainMessage(MSG_GET_WEATHER, this).sendToTarget();
        }
    }

    /**
     * Same pattern as WeatherCB, posted under MSG_GET_OIL.
     */
    public class OilCB extends OLMgrNet.WebBaseCB<Void, FuelPriceResponse> {

        HttpResult<Void, FuelPriceResponse> mResult;
        double mLon;
        double mLat;

        OilCB(double lon, double lat) {
            mLon = lon;
            mLat = lat;
        }

        @Override
        public void completed(HttpResult<Void, FuelPriceResponse> result) {
            mResult = result;
            mMsgHandler.obtainMessage(MSG_GET_OIL, this).sendToTarget();
        }
    }

    /**
     * Same pattern as WeatherCB, posted under MSG_GET_TRAFFIC_CONTROL.
     */
    public class TrafficControlCB extends OLMgrNet.WebBaseCB<Void, ApiResponse> {

        HttpResult<Void, ApiResponse> mResult;
        double mLon;
        double mLat;

        TrafficControlCB(double lon, double lat) {
            mLon = lon;
            mLat = lat;
        }

        @Override
        public void completed(HttpResult<Void, ApiResponse> result) {
            mResult = result;
            mMsgHandler.obtainMessage(MSG_GET_TRAFFIC_CONTROL, this).sendToTarget();
        }
    }
}
