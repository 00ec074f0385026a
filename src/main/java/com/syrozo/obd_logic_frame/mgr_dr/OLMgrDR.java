/*
 * Wraps the native drive-record adapter so the app can query monitor items, run asynchronous
 * sample, tour, download and statistics searches, analyse related tours, cache tour addresses in a
 * local SQLite file and delete samples through the network manager. Init fetches the adapter from
 * JniCtrlLayer and registers a global listener; Uninit closes the address database, drops the
 * adapter and unregisters. Nearly every public call first checks mPrepareUninit and returns 0, -1,
 * false or null once prepareUninit has run, so native code is not reached during shutdown. Each
 * asynchronous search kind owns a delegate slot plus an action id: Begin fills the slot, End
 * clears it, and native finish messages are routed back through the procCallbackMsg methods. The
 * statistics search keeps its results in mToursMgr and mSrcSamples, which the bucket-count methods
 * read and SearchListening rebuilds before notifying every listener added with addSearchListen.
 */
package com.syrozo.obd_logic_frame.mgr_dr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telsano.http.ApiError;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.IOLDelegateBack;
import com.syrozo.obd_logic_frame.IOLGobalDelegate;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLGeoImportantPoi;
import com.syrozo.obd_logic_frame.OLGeoWeightSection;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorItem;
import com.syrozo.obd_logic_frame.OLMonitorItemPartitionParam;
import com.syrozo.obd_logic_frame.OLMonitorItemValue;
import com.syrozo.obd_logic_frame.OLMonitorValue;
import com.syrozo.obd_logic_frame.OLMonitorValueSamples;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLShapePoints;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.jni.AdapterDR;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.OLMgrNet;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamSampleDeleteSample;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLUserEncourageStatusInfo;
import com.syrozo.obd_logic_frame.mgr_warn.OLWarningContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OLMgrDR implements IOLMgr {
	/**
	 * Native bridge taken from JniCtrlLayer in Init and set to null in Uninit; methods that skip
	 * the mPrepareUninit check dereference it directly, so they need Init to have run and Uninit
	 * not yet.
	 */
	private AdapterDR mJniAdapterDR = null;
	/**
	 * Delegate and action id for the sample search: a non-null delegate marks a search in
	 * progress, and the id is bumped on each begin and on each successful end, so finish messages
	 * carrying an older id are ignored.
	 */
	private IOLSearchDelegate mSearchSamplesDelegate = null;
	private int mSearchSamplesId = 1;
	/**
	 * Same slot scheme for tour searches, matched in procCallbackMsgSearchToursFinished.
	 */
	private IOLSearchDelegate mSearchToursDelegate = null;
	private int mSearchToursId = 1;
	/**
	 * Shared by BeginDownloadTour and BeginDownloadTours, so only one single or batch download can
	 * be active at a time.
	 */
	private IOLSearchDelegate mDownloadTourDelegate = null;
	private int mDownloadTourId = 1;
	/**
	 * Slot for the statistics search started by STSSearchBegin; its finish handler checks only
	 * that this delegate is set, not an id.
	 */
	private IOLSearchDelegate mSTSSearchToursDelegate = null;
	private int mSTSSearchToursId = 0;
	/**
	 * Address cache whose database opens lazily; it is closed in Uninit and through
	 * uninitTourAddrMgr.
	 */
	private TourAddrMgr mTourAddrMgr = new TourAddrMgr();
	/**
	 * Set by prepareUninit and never cleared in this class, not even by Init; while true, gated
	 * calls return defaults instead of calling native code.
	 */
	private boolean mPrepareUninit = false;

	private Context mCtx;

	/**
	 * Used only to format the normalised search range for log output.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Native id of the current statistics search, either looked up by time range or returned by
	 * STSSearchBegin; SearchListening reads results under this id.
	 */
	public int mSearchId = 0;
	/**
	 * Tours of the last statistics search; replaced with a fresh manager on every new search,
	 * finish, logout and vehicle change, so callers must not keep a reference across those events.
	 */
	public VMDRToursMgr mToursMgr = new VMDRToursMgr();
	/**
	 * Delegate handed to STSSearchBegin for every statistics search; it refills the result
	 * collections and fans out to mIOLSearchDelegates.
	 */
	private SearchListening mSearchListening = new SearchListening();
	/**
	 * Drive-record samples of the last statistics search, filled alongside mToursMgr.
	 */
	public ArrayList<OLDriveRecordSample> mSrcSamples = new ArrayList<OLDriveRecordSample>();
	public OLTourSample mNearestTourSample;

	/**
	 * Registered with OLMgrCtrl in Init and removed in Uninit; it resets the cached statistics on
	 * logout and vehicle change.
	 */
	private MyIOLGobalDelegate myIOLGobalDelegate = new MyIOLGobalDelegate();
	/**
	 * Outside listeners notified when a statistics search finishes or reports a picture update.
	 */
	private List<IOLSearchDelegate> mIOLSearchDelegates = new ArrayList<IOLSearchDelegate>();
	/**
	 * Callback and result delegate of the latest DelSample call; the completion reads
	 * ioDeleteSampleBack when it runs, so a second call before the first completes makes both
	 * completions report to the newer delegate.
	 */
	private SampleDeleteSampleCB sampleDeleteSampleCB = null;
	private IOLDelegateBack ioDeleteSampleBack;

	@Override
	public boolean Init(Context ctx) {
		mJniAdapterDR = JniCtrlLayer.Create().mAdapterDR;
		mCtx = ctx;
		// Registering the global delegate is what lets logout and vehicle changes clear the cached
		// statistics.
		OLMgrCtrl.GetCtrl().AddListener(myIOLGobalDelegate);
		return true;
	}

	@Override
	public boolean Uninit() {
		// The address database is closed before the adapter is dropped; get and put address calls
		// after this reopen it lazily through initDB.
		mTourAddrMgr.uninitDB();

		// From here on, calls not guarded by mPrepareUninit would dereference null.
		mJniAdapterDR = null;
		OLMgrCtrl.GetCtrl().RemoveListener(myIOLGobalDelegate);
		return true;
	}

	@Override
	public boolean memoryWarning() {
		// Nothing is released on low memory; the method just reports success.
		return true;
	}

	@Override
	public void prepareUninit() {
		// One-way switch; after it, gated calls and native finish messages no longer reach the
		// adapter or the delegates.
		mPrepareUninit = true;
	}

	/**
	 * Search range after normalisation by OLMgrCtrl's FormatStat methods, kept for the current
	 * statistics search.
	 */
	private Date mBeginDate, mEndDate;

	/**
	 * Starts a statistics search for the range, reusing a native cached search when possible.
	 * Example: with an end date in the past and a cached search matching the normalised range,
	 * bfree false reads its tours and samples at once and reports finish synchronously, while
	 * bfree true deletes that entry and starts a fresh search. A range that has not yet ended
	 * starts a new search, unless bfree is true and removing the cached entry fails.
	 */
	public void beginSearchSTS(Date bdate, Date edate, OLUuid vehicleId, boolean bfree) {
		boolean freeSearch = bfree;
		// Old results are discarded first, so listeners never see data from a previous range.
		mToursMgr = new VMDRToursMgr();
		mSrcSamples = new ArrayList<OLDriveRecordSample>();
		this.mBeginDate = bdate;
		this.mEndDate = edate;
		// Both dates are normalised before the lookup, so the same pair is used for the cache
		// lookup, the removal and the new search.
		mBeginDate = OLMgrCtrl.GetCtrl().FormatStatBeginDate(mBeginDate);
		mEndDate = OLMgrCtrl.GetCtrl().FormatStatEndDate(mEndDate);

		// Ends any statistics search still running; with none active this returns true without
		// touching native code, and a successful end frees the slot STSSearchBegin needs.
		STSSearchEnd(mSearchId, false);
		// beginSearchSTS treats a non-zero id as an existing search for exactly this range.
		mSearchId = STSSearchInfoByTime(mBeginDate, mEndDate);
		Date nowDate = new Date();
		boolean bslocalDate = false;
		// Cached results are only reused for ranges that have fully ended before now.
		if (mSearchId != 0 && mEndDate.getTime() < nowDate.getTime()) {
			bslocalDate = true;
		} else {
			bslocalDate = false;
		}
		if (bslocalDate) {
			if (freeSearch) {
				// A free search drops the cached entry first; if the removal fails no search is
				// started and listeners get an immediate finish with 0.
				int searchId = STSSearchInfoByTime(mBeginDate, mEndDate);
				boolean bindex = STSRemoveSearch(searchId);
				Log.v("OLMgrDR", "STS  删除行程" + bindex);
				if (bindex) {
					mSearchId = STSSearchBegin(mBeginDate, mEndDate, vehicleId, mSearchListening);
				} else {
					mSearchListening.OnSearchFinished(0);
				}

			} else {
				Log.v("OLMgrDR", "STS Begin 从本地数据库中获取：mSearchId==" + mSearchId);
				// Tours are appended starting from the count mToursMgr already reports, then every
				// sample of the cached search is copied; null entries are skipped.
				int cnt = STSSearchGetToursCnt(mSearchId);
				if (cnt != 0) {
					int mCnt = mToursMgr.getTourCount();
					if (mCnt != cnt) {
						for (int i = mCnt; i < cnt; i++) {
							OLTourSample sample = STSSearchGetTourByIdx(mSearchId, i);
							if (sample != null) {
								mToursMgr.addTour(sample);
							}
						}
					}
					int scnt = STSGetSamplesCnt(mSearchId);
					for (int i = 0; i < scnt; i++) {
						OLDriveRecordSample sample = STSGetSampleByIdx(mSearchId, i);
						if (sample != null)
							mSrcSamples.add(sample);
					}
				}
				Log.v("OLMgrDR", "STS End 从本地数据库中获取：mSearchId==" + mSearchId);
				// Finishing synchronously runs SearchListening, which rebuilds both collections
				// from mSearchId itself and notifies every registered listener.
				mSearchListening.OnSearchFinished(0);
			}
		} else {
			if (freeSearch) {
				int searchId = STSSearchInfoByTime(mBeginDate, mEndDate);
				boolean bindex = STSRemoveSearch(searchId);
				Log.v("OLMgrDR", "STS  删除行程" + bindex);
				if (bindex) {
					mSearchId = STSSearchBegin(mBeginDate, mEndDate, vehicleId, mSearchListening);
				} else {
					mSearchListening.OnSearchFinished(0);
				}

			} else {
				Log.v("OLMgrDR", "mBeginDate：" + format.format(mBeginDate) + "mEndDate：" + format.format(mEndDate));
				Log.v("OLMgrDR", "STS Begin 从网络中获取：");
				// The result arrives later through mSearchListening; STSSearchBegin returns -1
				// without starting if a statistics delegate is still set.
				mSearchId = STSSearchBegin(mBeginDate, mEndDate, vehicleId, mSearchListening);
				Log.v("OLMgrDR", "mSearchId=" + mSearchId);
			}
			// On a returned id of 0 the cached entry for the range is removed and the search
			// retried once; if removal fails, finish is reported with 0. A -1 from STSSearchBegin
			// does not enter this branch.
			if (mSearchId == 0) {
				int searchId = STSSearchInfoByTime(mBeginDate, mEndDate);
				boolean bindex = STSRemoveSearch(searchId);
				if (bindex) {
					mSearchId = STSSearchBegin(mBeginDate, mEndDate, vehicleId, mSearchListening);
				} else {
					mSearchListening.OnSearchFinished(0);
				}
			}
		}
	}

	/**
	 * Counts tours of the last statistics search whose begin hour, in the default time zone, falls
	 * in the band chosen by mold. Bands as coded: MOLD_6_10 hours 1-4, MOLD_10_14 5-10, MOLD_14_18
	 * 11-14, MOLD_18_22 15-19, MOLD_22_6 20-23, MOLD_count any hour above 0; a tour starting at
	 * hour 0 is never counted. Example: a start at 07:30 gives hour 7 and counts only for
	 * TRIPTIME_MOLD_10_14. Unknown mold values return 0.
	 */
	public int getTripTimeWeight(int mold) {
		int weight = 0;
		int cnt = mToursMgr.getItemCount();
		if (cnt > 0) {
			for (int i = 0; i < cnt; i++) {
				OLTourSample tourSample = mToursMgr.getTourSample(i);
				Calendar beginCalendar = Calendar.getInstance();
				beginCalendar.setTime(tourSample.beginTime);
				switch (mold) {
				case TRIPTIME_MOLD_6_10:
					if (beginCalendar.get(Calendar.HOUR_OF_DAY) > 0 && beginCalendar.get(Calendar.HOUR_OF_DAY) < 5) {
						weight++;
					}
					break;
				case TRIPTIME_MOLD_10_14:
					if (beginCalendar.get(Calendar.HOUR_OF_DAY) >= 5 && beginCalendar.get(Calendar.HOUR_OF_DAY) < 11) {
						weight++;
					}
					break;
				case TRIPTIME_MOLD_14_18:
					if (beginCalendar.get(Calendar.HOUR_OF_DAY) >= 11 && beginCalendar.get(Calendar.HOUR_OF_DAY) < 15) {
						weight++;
					}
					break;
				case TRIPTIME_MOLD_18_22:
					if (beginCalendar.get(Calendar.HOUR_OF_DAY) >= 15 && beginCalendar.get(Calendar.HOUR_OF_DAY) < 20) {
						weight++;
					}
					break;
				case TRIPTIME_MOLD_22_6:
					if (beginCalendar.get(Calendar.HOUR_OF_DAY) >= 20 && beginCalendar.get(Calendar.HOUR_OF_DAY) < 24) {
						weight++;
					}
					break;
				case TRIPTIME_MOLD_count:
					if (beginCalendar.get(Calendar.HOUR_OF_DAY) > 0) {
						weight++;
					}
					break;
				default:
					break;
				}
			}
		}
		return weight;
	}

	/**
	 * Counts tours by average fuel: (0,6), [6,8), [8,10), [10,13) and 13 or more; MOLD_count takes
	 * every tour above 0, and a tour at 0 or below falls in no band. Example: 7.5 counts for
	 * AvgFuel_MOLD_6_8 and for AvgFuel_MOLD_count. Unknown mold values return 0.
	 */
	public int getAvgFuelWeight(int mold) {
		int weight = 0;
		int cnt = mToursMgr.getItemCount();
		if (cnt > 0) {
			for (int i = 0; i < cnt; i++) {
				switch (mold) {
				case AvgFuel_MOLD_0_6:
					if (mToursMgr.getTourAvgFuel(i) > 0 && mToursMgr.getTourAvgFuel(i) < 6) {
						weight++;
					}
					break;
				case AvgFuel_MOLD_6_8:
					if (mToursMgr.getTourAvgFuel(i) >= 6 && mToursMgr.getTourAvgFuel(i) < 8) {
						weight++;
					}
					break;
				case AvgFuel_MOLD_8_10:
					if (mToursMgr.getTourAvgFuel(i) >= 8 && mToursMgr.getTourAvgFuel(i) < 10) {
						weight++;
					}
					break;
				case AvgFuel_MOLD_10_13:
					if (mToursMgr.getTourAvgFuel(i) >= 10 && mToursMgr.getTourAvgFuel(i) < 13) {
						weight++;
					}
					break;
				case AvgFuel_MOLD_13:
					if (mToursMgr.getTourAvgFuel(i) >= 13) {
						weight++;
					}
					break;
				case AvgFuel_MOLD_count:
					if (mToursMgr.getTourAvgFuel(i) > 0) {
						weight++;
					}
					break;
				default:
					break;
				}
			}
		}
		return weight;
	}

	/**
	 * Counts tours by getTourAvgSpeedDB: (1,30), [30,50), [50,80), [80,100), [100,120) and 120 or
	 * more; MOLD_count takes every tour above 1, so a tour at 1 or below is ignored by all bands.
	 * Example: 85 lands in AvgSpeed_MOLD_4, a value of 1 in none.
	 */
	public int getAvgSpeedWeight(int mold) {
		int weight = 0;
		int cnt = mToursMgr.getItemCount();
		if (cnt > 0) {
			for (int i = 0; i < cnt; i++) {
				switch (mold) {
				case AvgSpeed_MOLD_1:
					if (mToursMgr.getTourAvgSpeedDB(i) > 1 && mToursMgr.getTourAvgSpeedDB(i) < 30) {
						weight++;
					}
					break;
				case AvgSpeed_MOLD_2:
					if (mToursMgr.getTourAvgSpeedDB(i) >= 30 && mToursMgr.getTourAvgSpeedDB(i) < 50) {
						weight++;
					}
					break;
				case AvgSpeed_MOLD_3:
					if (mToursMgr.getTourAvgSpeedDB(i) >= 50 && mToursMgr.getTourAvgSpeedDB(i) < 80) {
						weight++;
					}
					break;
				case AvgSpeed_MOLD_4:
					if (mToursMgr.getTourAvgSpeedDB(i) >= 80 && mToursMgr.getTourAvgSpeedDB(i) < 100) {
						weight++;
					}
					break;
				case AvgSpeed_MOLD_5:
					if (mToursMgr.getTourAvgSpeedDB(i) >= 100 && mToursMgr.getTourAvgSpeedDB(i) < 120) {
						weight++;
					}
					break;
				case AvgSpeed_MOLD_6:
					if (mToursMgr.getTourAvgSpeedDB(i) >= 120) {
						weight++;
					}
					break;
				case AvgSpeed_MOLD_count:
					if (mToursMgr.getTourAvgSpeedDB(i) > 1) {
						weight++;
					}
					break;
				default:
					break;
				}
			}
		}
		return weight;

	}

	// 统计类型枚举定义
	// 时间：6-10,10-14,14-18,18-22,22-6
	public static final int TRIPTIME_MOLD_6_10 = 0;
	public static final int TRIPTIME_MOLD_10_14 = 1;
	public static final int TRIPTIME_MOLD_14_18 = 2;
	public static final int TRIPTIME_MOLD_18_22 = 3;
	public static final int TRIPTIME_MOLD_22_6 = 4;
	public static final int TRIPTIME_MOLD_count = 5;
	// 平均油耗：<6,6-8,8-10,10-13,>=13
	public static final int AvgFuel_MOLD_0_6 = 0;
	public static final int AvgFuel_MOLD_6_8 = 1;
	public static final int AvgFuel_MOLD_8_10 = 2;
	public static final int AvgFuel_MOLD_10_13 = 3;
	public static final int AvgFuel_MOLD_13 = 4;
	public static final int AvgFuel_MOLD_count = 5;
	// 平均速度：<30,30-50,50-80,80-100,100-120,>=120
	public static final int AvgSpeed_MOLD_1 = 0;
	public static final int AvgSpeed_MOLD_2 = 1;
	public static final int AvgSpeed_MOLD_3 = 2;
	public static final int AvgSpeed_MOLD_4 = 3;
	public static final int AvgSpeed_MOLD_5 = 4;
	public static final int AvgSpeed_MOLD_6 = 5;
	public static final int AvgSpeed_MOLD_count = 6;

	/**
	 * Monitor-item catalogue lookups; after prepareUninit they return 0 or null without calling
	 * native code.
	 */
	public int GetMonitorItemCnt() {
		return mPrepareUninit ? 0 : mJniAdapterDR.OBDLogic_DR_GetMonitorItemCnt();
	}

	public OLMonitorItem GetMonitorItemByIdx(int idx) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetMonitorItemByIdx(idx);
	}

	public OLMonitorItem GetMonitorItemById(int id) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetMonitorItemById(id);
	}

	public OLMonitorValue GetMonitorItemMinValueInNumberById(int id) {
		return mPrepareUninit ? null
				: mJniAdapterDR.OBDLogic_DR_GetMonitorItemMinValueInNumberById(id);
	}

	public OLMonitorValue GetMonitorItemMaxValueInNumberById(int id) {
		return mPrepareUninit ? null
				: mJniAdapterDR.OBDLogic_DR_GetMonitorItemMaxValueInNumberById(id);
	}

	public OLMonitorItemValue[] GetMonitorItemsInEnumById(int id) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetMonitorItemsInEnumById(id);
	}

	/**
	 * These fill the caller's info object and return the native result; false also means
	 * prepareUninit has run.
	 */
	public boolean GetAddTourInfo(OLUuid vehicleId, OLDriveRecordCurInfo info) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_GetAddTourInfo(vehicleId, info);
	}

	public boolean GetCurTourInfo(OLUuid vehicleId, OLDriveRecordCurInfo info) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_GetCurTourInfo(vehicleId, info);
	}

	public boolean ClearAddTourInfo(OLUuid vehicleId) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_ClearAddTourInfo(vehicleId);
	}

	public boolean ClearCurTourInfo(OLUuid vehicleId) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_ClearCurTourInfo(vehicleId);
	}

	public OLShapePoint GetLastValidPos(OLUuid vehicleId) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetLastValidPos(vehicleId);
	}

	/**
	 * Value getters fill the passed OLMonitorItemValue and return the native status; -1 is
	 * returned without calling native code after prepareUninit.
	 */
	public int GetLastMonitorItemValue(OLUuid vehicleId, int itemId, OLMonitorItemValue value) {
		return mPrepareUninit ? -1
				: mJniAdapterDR.OBDLogic_DR_GetLastMonitorItemValue(vehicleId, itemId, value);
	}

	public int GetAVGMonitorItemValue(OLUuid vehicleId, int itemId, OLMonitorItemValue value) {
		return mPrepareUninit ? -1
				: mJniAdapterDR.OBDLogic_DR_GetAvgMonitorItemValue(vehicleId, itemId, value);
	}

	public int GetMaxMonitorItemValue(OLUuid vehicleId, int itemId, OLMonitorItemValue value) {
		return mPrepareUninit ? -1
				: mJniAdapterDR.OBDLogic_DR_GetMaxMonitorItemValue(vehicleId, itemId, value);
	}

	public int GetMinMonitorItemValue(OLUuid vehicleId, int itemId, OLMonitorItemValue value) {
		return mPrepareUninit ? -1
				: mJniAdapterDR.OBDLogic_DR_GetMinMonitorItemValue(vehicleId, itemId, value);
	}

	/**
	 * Capability checks skip the mPrepareUninit gate and call the adapter directly.
	 */
	public boolean isMinMonitorItemValue(int itemId) {
		return mJniAdapterDR.OBDLogic_DR_IsSupportMinSample(itemId);
	}

	public boolean isMaxMonitorItemValue(int itemId) {
		return mJniAdapterDR.OBDLogic_DR_IsSupportMaxSample(itemId);
	}

	public boolean isAvgMonitorItemValue(int itemId) {
		return mJniAdapterDR.OBDLogic_DR_IsSupportAvgSample(itemId);
	}

	/**
	 * Starts a sample search only when none is in progress, returning false otherwise; the id is
	 * incremented before the native call so its finish message can be matched. On native failure
	 * the slot is freed again but the incremented id is kept.
	 */
	public boolean BeginSearchSamples(OLUuid vehicleId, Date begin, Date end, int itemId,
			IOLSearchDelegate delegate) {
		boolean ret = false;

		if (!mPrepareUninit && mSearchSamplesDelegate == null) {
			mSearchSamplesDelegate = delegate;
			mSearchSamplesId++;
			ret = mJniAdapterDR.OBDLogic_DR_BeginSearchSamples(vehicleId, begin, end, itemId,
					mSearchSamplesId);
			if (!ret)
				mSearchSamplesDelegate = null;
		}

		return ret;
	}

	/**
	 * Returns true when no search is active. On a successful native end the slot is freed and the
	 * id bumped again, so a finish message still queued no longer matches and is dropped.
	 */
	public boolean EndSearchSamples(OLUuid vehicleId) {
		boolean ret = false;

		if (!mPrepareUninit) {
			if (mSearchSamplesDelegate == null)
				ret = true;
			else {
				ret = mJniAdapterDR.OBDLogic_DR_EndSearchSamples(vehicleId);
				if (ret) {
					mSearchSamplesDelegate = null;
					mSearchSamplesId++;
				}
			}
		}

		return ret;
	}

	/**
	 * Result accessors read what the native side holds for the vehicle's sample search; defaults
	 * come back after prepareUninit.
	 */
	public boolean HasSearchSamplesRet(OLUuid vehicleId) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_HasSearchSamplesRet(vehicleId);
	}

	public int GetSearchSamplesCnt(OLUuid vehicleId) {
		return mPrepareUninit ? 0 : mJniAdapterDR.OBDLogic_DR_GetSearchSamplesCnt(vehicleId);
	}

	public OLDriveRecordSample GetSearchSamplesByIdx(OLUuid vehicleId, int idx) {
		return mPrepareUninit ? null
				: mJniAdapterDR.OBDLogic_DR_GetSearchSamplesByIdx(vehicleId, idx);
	}

	public Date GetSearchSamplesBeginTime(OLUuid vehicleId) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetSearchSamplesBeginTime(vehicleId);
	}

	public Date GetSearchSamplesEndTime(OLUuid vehicleId) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetSearchSamplesEndTime(vehicleId);
	}

	public int GetSearchSamplesTimeSpan(OLUuid vehicleId) {
		return mPrepareUninit ? 0 : mJniAdapterDR.OBDLogic_DR_GetSearchSamplesTimeSpan(vehicleId);
	}

	/**
	 * Same begin pattern as BeginSearchSamples using the tour slot; cond goes to native code
	 * unchanged.
	 */
	public boolean BeginSearchTours(OLUuid vehicleId, Date begin, Date end, int cond, IOLSearchDelegate delegate) {
		boolean ret = false;

		if (!mPrepareUninit && mSearchToursDelegate == null) {
			mSearchToursDelegate = delegate;
			mSearchToursId++;
			ret = mJniAdapterDR.OBDLogic_DR_BeginSearchTours(vehicleId, begin, end, cond,
					mSearchToursId);
			if (!ret)
				mSearchToursDelegate = null;
		}

		return ret;
	}

	/**
	 * Returns -1 without calling native code when no tour search is active or after prepareUninit.
	 */
	public int NextSearchTours(OLUuid vehicleId) {
		return !mPrepareUninit && mSearchToursDelegate != null
				? mJniAdapterDR.OBDLogic_DR_NextSearchTours(vehicleId) : -1;
	}

	/**
	 * Mirrors EndSearchSamples for the tour slot.
	 */
	public boolean EndSearchTours(OLUuid vehicleId) {
		boolean ret = false;

		if (!mPrepareUninit) {
			if (mSearchToursDelegate == null)
				ret = true;
			else {
				ret = mJniAdapterDR.OBDLogic_DR_EndSearchTours(vehicleId);
				if (ret) {
					mSearchToursDelegate = null;
					mSearchToursId++;
				}
			}
		}

		return ret;
	}

	public boolean HasSearchToursRet(OLUuid vehicleId) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_HasSearchToursRet(vehicleId);
	}

	public int GetSearchToursCnt(OLUuid vehicleId) {
		return mPrepareUninit ? 0 : mJniAdapterDR.OBDLogic_DR_GetSearchToursCnt(vehicleId);
	}

	public OLTourSample GetSearchToursByIdx(OLUuid vehicleId, int idx) {

		if (mPrepareUninit)
			return null;
		else {
			OLTourSample sample = mJniAdapterDR.OBDLogic_DR_GetSearchToursByIdx(vehicleId, idx);
			// Every tour handed out gets adjustEndTime applied before return, so callers see the
			// adjusted end time.
			sample.adjustEndTime();
			return sample;
		}

	}

	/**
	 * Fills sample with the vehicle's current tour through OBDLogic_DR_GetCurTour; not gated by
	 * mPrepareUninit.
	 */
	public boolean GetSearchTours(OLUuid vehicleId, OLTourSample sample) {
		return mJniAdapterDR.OBDLogic_DR_GetCurTour(vehicleId, sample);
	}

	public Date GetSearchToursUpdateTime(OLUuid vehicleId) {
		return mPrepareUninit ? null
				: mJniAdapterDR.OBDLogic_DR_GetSearchToursUpdateTime(vehicleId);
	}

	public Date GetSearchToursBeginTime(OLUuid vehicleId) {
		return mPrepareUninit ? null
				: mJniAdapterDR.OBDLogic_DR_GetSearchToursBeginTime(vehicleId);
	}

	public Date GetSearchToursEndTime(OLUuid vehicleId) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetSearchToursEndTime(vehicleId);
	}

	/**
	 * Single-tour download in the shared download slot; returns false while a batch download from
	 * BeginDownloadTours is still active.
	 */
	public boolean BeginDownloadTour(OLUuid vehicleId, OLUuid tourId,
			IOLSearchDelegate delegate) {
		boolean ret = false;

		if (!mPrepareUninit && mDownloadTourDelegate == null) {
			mDownloadTourDelegate = delegate;
			mDownloadTourId++;
			ret = mJniAdapterDR.OBDLogic_DR_BeginDownloadTour(vehicleId, tourId, mDownloadTourId);
			if (!ret)
				mDownloadTourDelegate = null;
		}

		return ret;
	}

	public boolean EndDownloadTour() {
		boolean ret = false;

		if (!mPrepareUninit) {
			if (mDownloadTourDelegate == null)
				ret = true;
			else {
				ret = mJniAdapterDR.OBDLogic_DR_EndDownloadTour();
				if (ret) {
					mDownloadTourDelegate = null;
					mDownloadTourId++;
				}
			}
		}

		return ret;
	}

	/**
	 * Batch download through the same slot; id is forwarded as given while the incremented
	 * mDownloadTourId tags the finish message. A negative native result frees the slot; 0 comes
	 * back untouched when a download is already active or after prepareUninit; other values pass
	 * through.
	 */
	public int BeginDownloadTours(OLUuid vehicleId, OLUuid[] tourIds, int id,IOLSearchDelegate delegate) {
		int ret = 0;

		if (!mPrepareUninit && mDownloadTourDelegate == null) {
			mDownloadTourDelegate = delegate;
			mDownloadTourId++;
			ret = mJniAdapterDR.OBDLogic_DR_BeginDownloadTours(vehicleId, tourIds, id, mDownloadTourId);
			if (ret<0){
				mDownloadTourDelegate = null;
			}
		}

		return ret;
	}
	
	/**
	 * Ends whichever download holds the slot; returns true at once if none does.
	 */
	public boolean EndDownloadTours() {
		boolean ret = false;

		if (!mPrepareUninit) {
			if (mDownloadTourDelegate == null)
				ret = true;
			else {
				ret = mJniAdapterDR.OBDLogic_DR_EndDownloadTours();
				if (ret) {
					mDownloadTourDelegate = null;
					mDownloadTourId++;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Related-tour calls pass straight to native code with no slot or action id; only the
	 * mPrepareUninit gate applies.
	 */
	public boolean BeginRelTour(OLUuid vehicleId, OLUuid tourId) {
		return mPrepareUninit ? false
				: mJniAdapterDR.OBDLogic_DR_BeginRelTour(vehicleId, tourId);
	}

	public boolean BeginRelTours(OLUuid vehicleId, OLUuid[] tourIds) {
		return mPrepareUninit ? false
				: mJniAdapterDR.OBDLogic_DR_BeginRelTours(vehicleId, tourIds);
	}

	public boolean EndRelTour() {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_EndRelTour();
	}
	
	public boolean EndRelTours() {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_EndRelTours();
	}
	
	public boolean ExportTour(String path) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_ExportTour(path);
	}
	
	public boolean ExportTours(String path, OLUuid id) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_ExportTours(path,id);
	}

	public boolean IsSupportItemInRelTour(int itemId) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_IsSupportItemInRelTour(itemId);
	}

	public boolean IsSupportItemInRelTours(int itemId, OLUuid vehicleId) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_IsSupportItemInRelTours(itemId,vehicleId);
	}

	/**
	 * Partition, proportion and continuous statistics over related tours; the InRelTours variants
	 * also take the vehicle id, and all return null after prepareUninit.
	 */
	public OLMonitorItemPartitionParam[] GetEstimatePartionParamsInRelTourByItemId(int itemId,
			int count) {
		return mPrepareUninit ? null
				: mJniAdapterDR.OBDLogic_DR_GetEstimatePartionParamsInRelTourByItemId(itemId, count);
	}

	public OLMonitorItemPartitionParam[] GetEstimatePartionParamsInRelToursByItemId(int itemId,
			int count, OLUuid vehicleId) {
		return mPrepareUninit ? null
				: mJniAdapterDR.OBDLogic_DR_GetEstimatePartionParamsInRelToursByItemId(itemId, count, vehicleId);
	}
	
	public int[] GetProportionStatInRelTourByItemId(int itemId,
			OLMonitorItemPartitionParam[] paras, int cnt) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetProportionStatInRelTourByItemId(itemId,
				paras, cnt);
	}

	public int[] GetProportionStatInRelToursByItemId(int itemId,
			OLMonitorItemPartitionParam[] paras, int cnt,OLUuid vehicleId) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetProportionStatInRelToursByItemId(itemId,
				paras, cnt,vehicleId);
	}

	public OLMonitorValueSamples GetContinuousStatInRelTourByItemId(int itemId,
			int rate) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetContinuousStatInRelTourByItemId(
				itemId, rate);
	}

	public OLMonitorValueSamples GetContinuousStatInRelToursByItemId(int itemId,
			int rate,OLUuid vehicleId) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_GetContinuousStatInRelToursByItemId(
				itemId, rate,vehicleId);
	}
		
	public OLShapePoints GetTrackShapePointsInRelTour() {
		return mPrepareUninit ? null : mJniAdapterDR
				.OBDLogic_DR_GetTrackShapePointsInRelTour();
	}

	public OLShapePoints GetTrackShapePointsInRelTours(OLUuid vehicleId) {
		return mPrepareUninit ? null : mJniAdapterDR
				.OBDLogic_DR_GetTrackShapePointsInRelTours(vehicleId);
	}

	/**
	 * Track weighting queries; the Tours-prefixed forms take the vehicle id and call the Tours_
	 * native variants.
	 */
	public OLGeoWeightSection[] GetTrackWeightSectionsByItemId(int itmeId,
			OLMonitorItemPartitionParam[] params) {
		return mPrepareUninit ? null : mJniAdapterDR
				.OBDLogic_DR_GetTrackWeightSectionsByItemId(itmeId, params);
	}

	public OLGeoWeightSection[] ToursGetTrackWeightSectionsByItemId(int itmeId,
			OLMonitorItemPartitionParam[] params,OLUuid vehicleId) {
		return mPrepareUninit ? null : mJniAdapterDR
				.OBDLogic_DR_Tours_GetTrackWeightSectionsByItemId(itmeId, params,vehicleId);
	}

	public OLGeoImportantPoi[] GetTrackWeightImportPoisByItemId(int itmeId,
			OLMonitorItemPartitionParam[] params) {
		return mPrepareUninit ? null : mJniAdapterDR
				.OBDLogic_DR_GetTrackWeightImportPoisByItemId(itmeId, params);
	}

	public OLGeoImportantPoi[] ToursGetTrackWeightImportPoisByItemId(int itmeId,
			OLMonitorItemPartitionParam[] params,OLUuid vehicleId) {
		return mPrepareUninit ? null : mJniAdapterDR
				.OBDLogic_DR_Tours_GetTrackWeightImportPoisByItemId(itmeId, params,vehicleId);
	}

	public OLGeoImportantPoi[] GetTrackMatchImportPoisByItemId(int itmeId,
			OLMonitorItemPartitionParam param) {
		return mPrepareUninit ? null : mJniAdapterDR
				.OBDLogic_DR_GetTrackMatchImportPoisByItemId(itmeId, param);
	}

	public OLGeoImportantPoi[] ToursGetTrackMatchImportPoisByItemId(int itmeId,
			OLMonitorItemPartitionParam param,OLUuid vehicleId) {
		return mPrepareUninit ? null : mJniAdapterDR
				.OBDLogic_DR_Tours_GetTrackMatchImportPoisByItemId(itmeId, param,vehicleId);
	}

	/**
	 * Statistics cache queries; beginSearchSTS treats a 0 from STSSearchInfoByTime as no cached
	 * search, and 0 is also what prepareUninit yields.
	 */
	public int STSGetSearchCnt() {
		return mPrepareUninit ? 0 : mJniAdapterDR.OBDLogic_DR_STSGetSearchCnt();
	}

	public OLSTSSearchInfo STSSearchInfoByIdx(int idx) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_STSSearchInfoByIdx(idx);
	}

	public OLSTSSearchInfo STSSearchInfoByID(int id) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_STSSearchInfoByID(id);
	}

	public int STSSearchInfoByTime(Date begin, Date end) {
		return mPrepareUninit ? 0 : mJniAdapterDR.OBDLogic_DR_STSSearchInfoByTime(begin, end);
	}

	public boolean STSRemoveSearch(int id) {
		return mPrepareUninit ? false : mJniAdapterDR.OBDLogic_DR_STSRemoveSearch(id);
	}

	/**
	 * Begins a statistics search if its slot is free; returns -1 when the slot is taken, after
	 * prepareUninit, or when native code returns -1, and only the native -1 frees the slot again.
	 * The action id forwarded here is mSearchToursId.
	 */
	public int STSSearchBegin(Date begin, Date end, OLUuid vehicleId,
			IOLSearchDelegate delegate) {
		int ret = -1;

		if (!mPrepareUninit && mSTSSearchToursDelegate == null) {
			mSTSSearchToursDelegate = delegate;
			mSTSSearchToursId++;
			ret = mJniAdapterDR.OBDLogic_DR_STSSearchBegin(begin, end, vehicleId,
					mSearchToursId);
			if (ret == -1)
				mSTSSearchToursDelegate = null;
		}

		return ret;
	}

	/**
	 * cnt is forwarded unchanged; the slot is freed and mSTSSearchToursId bumped only when the
	 * native end succeeds.
	 */
	public boolean STSSearchEnd(int id, boolean cnt) {
		boolean ret = false;

		if (!mPrepareUninit) {
			if (mSTSSearchToursDelegate == null)
				ret = true;
			else {
				ret = mJniAdapterDR.OBDLogic_DR_STSSearchEnd(id, cnt);
				if (ret) {
					mSTSSearchToursDelegate = null;
					mSTSSearchToursId++;
				}
			}
		}
		return ret;
	}

	/**
	 * Readers for a statistics search id, used by beginSearchSTS and SearchListening with
	 * mSearchId.
	 */
	public int STSGetSamplesCnt(int id) {
		return mPrepareUninit ? 0 : mJniAdapterDR.OBDLogic_DR_STSGetSamplesCnt(id);
	}

	public OLDriveRecordSample STSGetSampleByIdx(int id, int idx) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_STSGetSampleByIdx(id, idx);
	}

	public int STSGetSearchCond(int id) {
		return mPrepareUninit ? 0 : mJniAdapterDR.OBDLogic_DR_STSGetSearchCond(id);
	}

	public int STSSearchGetToursCnt(int id) {
		return mPrepareUninit ? 0 : mJniAdapterDR.OBDLogic_DR_STSSearchGetToursCnt(id);
	}

	public OLTourSample STSSearchGetTourByIdx(int id, int idx) {
		return mPrepareUninit ? null : mJniAdapterDR.OBDLogic_DR_STSSearchGetTourByIdx(id, idx);
	}

	/**
	 * The message is delivered only if its actionId equals the slot's current id, which End
	 * advances so stale messages are dropped.
	 */
	public void procCallbackMsgSearchSamplesFinished(OLDelegateSearchMsg msg) {
		if (!mPrepareUninit && msg.actionId == mSearchSamplesId)
			mSearchSamplesDelegate.OnSearchFinished(msg.finishRet);
	}

	public void procCallbackMsgSearchToursFinished(OLDelegateSearchMsg msg) {
		if (!mPrepareUninit && msg.actionId == mSearchToursId)
			mSearchToursDelegate.OnSearchFinished(msg.finishRet);
	}

	public void procCallbackMsgDownloadTourFinished(OLDelegateSearchMsg msg) {
		if (!mPrepareUninit && msg.actionId == mDownloadTourId)
			mDownloadTourDelegate.OnSearchFinished(msg.finishRet);
	}

	/**
	 * Unlike the other handlers this ignores actionId and forwards to the statistics delegate
	 * whenever one is set.
	 */
	public void procCallbackMsgSTSSearchTourssFinished(OLDelegateSearchMsg msg) {
		if (!mPrepareUninit) {
			if (mSTSSearchToursDelegate != null) {
				mSTSSearchToursDelegate.OnSearchFinished(msg.finishRet);
			}
		}
	}

	/**
	 * Explicit open and close of the address cache; both do nothing after prepareUninit, while the
	 * get and put methods below open it themselves.
	 */
	public void initTourAddrMgr() {
		if (!mPrepareUninit)
			mTourAddrMgr.initDB();
	}

	public void uninitTourAddrMgr() {
		if (!mPrepareUninit)
			mTourAddrMgr.uninitDB();
	}

	/**
	 * Address cache accessors keyed by tour id; get methods return null when nothing valid is
	 * stored.
	 */
	public String getBeginAddr(OLUuid tourId) {
		return mTourAddrMgr.getBeginAddr(tourId);
	}

	public String getEndAddr(OLUuid tourId, int pointx, int pointy) {
		return mTourAddrMgr.getEndAddr(tourId, pointx, pointy);
	}

	public void putBeginAddr(OLUuid tourId, String addr) {
		mTourAddrMgr.putBeginAddr(tourId, addr);
	}

	public void putEndAddr(OLUuid tourId, String addr, int pointx, int pointy) {
		mTourAddrMgr.putEndAddr(tourId, addr, pointx, pointy);
	}

	/**
	 * Ignores null and already-registered listeners, so each listener is notified once per event.
	 */
	public void addSearchListen(IOLSearchDelegate re) {
		if (re != null) {
			Log.v("ToursStat", "addSearchListen");
			if (!mIOLSearchDelegates.contains(re))
				mIOLSearchDelegates.add(re);
		}
	}

	/**
	 * Removes the first entry identical to re, but only while more than one listener is
	 * registered; with one or none the list is left unchanged, so the last listener stays.
	 */
	public void delSearchListen(IOLSearchDelegate re) {
		if (mIOLSearchDelegates != null && mIOLSearchDelegates.size() > 1) {
			for (int i = 0; i < mIOLSearchDelegates.size(); i++) {
				if (mIOLSearchDelegates.get(i) == re) {
					mIOLSearchDelegates.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * SQLite cache of begin and end addresses per tour in tour_info.db3 under the work path; each
	 * row is keyed by the id string and holds a validity flag per address plus the end point the
	 * end address was stored for.
	 */
	class TourAddrMgr {
		private static final String DB_NAME = "/tour_info.db3";
		SQLiteDatabase mLocalDB = null;

		/**
		 * Opens the file read-write once and keeps it open; if that fails the file is created with
		 * the tour_addr table. An existing file is probed for endpointx and both point columns are
		 * added when the probe throws. Any other error closes and clears the handle, so the next
		 * call tries again.
		 */
		void initDB() {
			if (mLocalDB == null) {
				String dir = StaticUtil.GetWorkPath(mCtx);
				String dbName = dir + DB_NAME;
				try {
					// Without a create flag this throws for a missing file, leaving mLocalDB null
					// for the creation branch below.
					mLocalDB = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (mLocalDB == null) {
						mLocalDB = SQLiteDatabase.openOrCreateDatabase(dbName, null);
						if (mLocalDB != null) {
							String sql = "create table tour_addr(id varchar(64) primary key,beginaddr varchar(256),endaddr   varchar(256),beginaddrvalid integer,endaddrvalid integer,endpointx integer,endpointy integer)";
							mLocalDB.execSQL(sql);
						}
					} else {
						// 旧表缺少endpointx和endpointy字段时补上
						try {
							// Selecting the column throws when the table lacks it; the cursor is
							// closed right away.
							String sql = "select endpointx from tour_addr limit 1";
							mLocalDB.rawQuery(sql, null).close();
						} catch (Exception ee) {
							String sql = "alter table tour_addr add endpointx integer";
							mLocalDB.execSQL(sql);
							sql = "alter table tour_addr add endpointy integer";
							mLocalDB.execSQL(sql);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					uninitDB();
				}
			}
		}

		/**
		 * Closing only an open handle and always clearing the field lets this run repeatedly,
		 * including after a failed open.
		 */
		void uninitDB() {
			try {
				if (mLocalDB != null && mLocalDB.isOpen()) {
					mLocalDB.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLocalDB = null;
		}

		/**
		 * Returns the stored begin address when its flag is 1, an empty string if the flag is 1
		 * but the column is null, and null when there is no row, the flag is not 1, or any error
		 * occurs, including a database that failed to open.
		 */
		String getBeginAddr(OLUuid vehicleId) {
			initDB();
			// Rows are keyed by the UUID's string form from OLMgrCtrl.
			String idSQL = OLMgrCtrl.GetCtrl().GetUuidToString(vehicleId);
			try {
				String sql = "select beginaddr,beginaddrvalid from tour_addr where id=?";
				Cursor c = mLocalDB.rawQuery(sql, new String[] { idSQL });
				try {
				if (c.moveToFirst()) {
					String addr = c.getString(0);
					int valid = c.getInt(1);
					if (valid == 1) {
						if (addr == null)
							addr = "";
						return addr;
					} else
						return null;
				} else
					return null;
				} finally {
					c.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Same rules as getBeginAddr, but the row must also match the end point. Example: an
		 * address stored for (100, 200) is not returned for (100, 201).
		 */
		String getEndAddr(OLUuid vehicleId, int pointx, int pointy) {
			initDB();
			String idSQL = OLMgrCtrl.GetCtrl().GetUuidToString(vehicleId);
			try {
				// The two integers are appended to the SQL text; only the id is bound as a
				// parameter.
				String sql = "select endaddr,endaddrvalid from tour_addr where id=? and endpointx="
						+ Integer.toString(pointx) + " and endpointy=" + Integer.toString(pointy);
				Cursor c = mLocalDB.rawQuery(sql, new String[] { idSQL });
				try {
				if (c.moveToFirst()) {
					String addr = c.getString(0);
					int valid = c.getInt(1);
					if (valid == 1) {
						if (addr == null)
							addr = "";
						return addr;
					} else
						return null;
				} else
					return null;
				} finally {
					c.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Update-or-insert: an existing row gets its begin address and flag set; otherwise a row
		 * is inserted with an empty end address, end flag 0 and end point (0, 0). Errors are only
		 * printed.
		 */
		void putBeginAddr(OLUuid vehicleId, String addr) {
			initDB();
			String idSQL = OLMgrCtrl.GetCtrl().GetUuidToString(vehicleId);
			try {
				String sql = "select endaddr,endaddrvalid from tour_addr where id=?";
				Cursor c = mLocalDB.rawQuery(sql, new String[] { idSQL });
				boolean found = c.moveToFirst();
				c.close();
				if (found) {
					sql = "update tour_addr set beginaddr=?, beginaddrvalid=? where id=?";
					mLocalDB.execSQL(sql, new Object[] { addr, 1, idSQL });
				} else {
					mLocalDB.execSQL("insert into tour_addr values(?,?,?,?,?,?,?)", new Object[] { idSQL, addr, "", 1, 0, 0, 0 });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Update-or-insert for the end address: an existing row gets address, flag and point;
		 * otherwise a row is inserted with an empty begin address and begin flag 0.
		 */
		void putEndAddr(OLUuid vehicleId, String addr, int pointx, int pointy) {
			initDB();
			String idSQL = OLMgrCtrl.GetCtrl().GetUuidToString(vehicleId);
			try {
				String sql = "select * from tour_addr where id=?";
				Cursor c = mLocalDB.rawQuery(sql, new String[] { idSQL });
				boolean found = c.moveToFirst();
				c.close();
				if (found) {
					sql = "update tour_addr set endaddr=?, endaddrvalid=?, endpointx=?, endpointy=? where id=?";
					mLocalDB.execSQL(sql, new Object[] { addr, 1, pointx, pointy, idSQL });
				} else {
					mLocalDB.execSQL("insert into tour_addr values(?,?,?,?,?,?,?)", new Object[] { idSQL, "", addr, 0, 1, pointx, pointy });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On finish it discards the old collections, reloads tours and samples from mSearchId only for
	 * OLI_RET_OK or OLI_RET_ENUM_FINISH, then passes the same code to every registered listener,
	 * so on other codes listeners see empty collections.
	 */
	public class SearchListening implements IOLSearchDelegate {
		@Override
		public void OnSearchFinished(int iRet) {
			mToursMgr = new VMDRToursMgr();
			mSrcSamples = new ArrayList<OLDriveRecordSample>();

			switch (iRet) {
			case StaticUtil.OLI_RET_OK:
			case StaticUtil.OLI_RET_ENUM_FINISH:
				int cnt = STSSearchGetToursCnt(mSearchId);
				if (cnt != 0) {
					int mCnt = mToursMgr.getTourCount();
					mToursMgr.clearDayTourMgr();
					if (mCnt != cnt) {
						for (int i = mCnt; i < cnt; i++) {
							OLTourSample sample = STSSearchGetTourByIdx(mSearchId, i);
							if (sample != null){
								mToursMgr.addTour(sample);
							}
						}
					}
					int scnt = STSGetSamplesCnt(mSearchId);
					for (int i = 0; i < scnt; i++) {
						OLDriveRecordSample sample = STSGetSampleByIdx(mSearchId, i);
						if (sample != null) {
							mSrcSamples.add(sample);
						}
					}
				}
				break;
			}

			Log.v("OLMgrDR", "STS End 从网络中获取：");
			// Listeners are notified in registration order after the collections are filled, so
			// they can read mToursMgr and mSrcSamples directly.
			for (int i = 0; i < mIOLSearchDelegates.size(); i++)
				mIOLSearchDelegates.get(i).OnSearchFinished(iRet);
		}

		@Override
		public void OnSearchPicUpdate(int finishRet, boolean isPic) {
			for (int i = 0; i < mIOLSearchDelegates.size(); i++)
				mIOLSearchDelegates.get(i).OnSearchPicUpdate(finishRet, isPic);
		}
	}

	/**
	 * Network callback for DelSample, holding the request parameters it later uses for local
	 * deletion.
	 */
	public class SampleDeleteSampleCB extends OLMgrNet.WebBaseCB<Void, Void> {
		OLNReqFuncParamSampleDeleteSample mParam;

		SampleDeleteSampleCB(OLNReqFuncParamSampleDeleteSample param) {
			mParam = param;
		}

		@Override
		public void completed(HttpResult<Void, Void> responseEntity) {
			int errorCode = -21;
			String errorMsg = "";
			try {
				boolean bBreak = false;
				// 判断缓存
				if (responseEntity.getSuccess()) {
					bBreak = true;
					errorCode = 0;
					errorMsg = "";
				}

				if (!bBreak) {
					ApiError headers = responseEntity.getApiError();
					if (headers != null) {
						// An error response without an ApiError leaves the message empty.
						errorMsg = headers.getMessage().toString();
					}

					if (OLMgrNet.isNetworkConnected()) {
						errorCode = -1;
					}

				}
			} catch (Exception e) {
				if (OLMgrNet.isNetworkConnected()) {
					errorCode = -1;
				}
				e.printStackTrace();
			}
			for(OLUuid id : mParam.sampleIds){
				mJniAdapterDR.OBDLogic_DR_DeleteTourSample(mParam.vehicleId,id);
			}
			ioDeleteSampleBack.OnFinished(errorCode, errorMsg, mParam.sampleIds);
		}
	}

	/**
	 * Only OnUserLogout and OnVehicleSelChanged act; all other events are ignored here.
	 */
	class MyIOLGobalDelegate implements IOLGobalDelegate {
		@Override
		public void OnUserLoginedFailed(int errCode) {

		}

		@Override
		public void OnUserLoginedOnline(boolean bEncourageUpdate, OLUserEncourageStatusInfo info) {
		}

		@Override
		public void OnUserOnline(OLUserEncourageStatusInfo info) {

		}

		@Override
		public void OnUserOffline() {
		}

		@Override
		public void OnUserLogout() {
			// Drops the statistics results and installs a new SearchListening; a statistics search
			// begun earlier still reports to the instance it was given, which writes to the same
			// fields.
			mToursMgr = new VMDRToursMgr();
			mSearchListening = new SearchListening();
			mSrcSamples = new ArrayList<OLDriveRecordSample>();

		}

		@Override
		public void OnUserEncourageStatusUpdate(OLUserEncourageStatusInfo info) {

		}

		@Override
		public void OnVehicleStatusUpdated(OLUuid vehicleId, OLConnectStatusContent content) {
		}

		@Override
		public void OnVehicleWarnUnitHappened(OLUuid vehicleId, OLUuid warnUnitId, OLWarningContent content) {
		}

		@Override
		public void OnVehicleFuelUpdate(OLUuid vehicleId) {
		}

		@Override
		public void OnVehicleDRUpdate(OLUuid vehicleId) {
		}

		@Override
		public void OnVehiclePosUpdate(OLUuid vehicleId) {

		}

		@Override
		public void OnVehicleMileageUpdate(OLUuid vehicleId) {
		}

		@Override
		public void OnVehicleDriveInfoUpdate(OLUuid vehicleId) {

		}

		@Override
		public void OnVehicleSelChanged() {
			// Same reset as on logout, so results for the previous vehicle are not kept for the
			// new one.
			mToursMgr = new VMDRToursMgr();
			mSearchListening = new SearchListening();
			mSrcSamples = new ArrayList<OLDriveRecordSample>();

		}

		@Override
		public void OnEnterPause() {
		}

		@Override
		public void OnRemainSecondEnterPause(int seconds) {
		}

		@Override
		public void OnAutoDiagBegin(String jsonCmdParams) {
		}

		@Override
		public void OnAutoDiagStep(String jsonCmdParams, int idx) {
		}

		@Override
		public void OnAutoDiagFinish(int errCode, OLUuid sampleId) {
		}

		@Override
		public void OnTourBegined() {

		}

		@Override
		public void OnTourPause(OLTourSample sample) {

		}

		@Override
		public void OnTourResume() {

		}

		@Override
		public void OnTourFinished(OLTourSample sample) {

		}
	}

	/**
	 * Sends a network delete for the samples; the callback later removes them locally and reports
	 * to back. After prepareUninit nothing is sent and back is never called.
	 */
	public void DelSample(OLUuid vehicleId, OLUuid[] sampleIds, IOLDelegateBack back) {
		if (!mPrepareUninit) {
			OLNReqFuncParamSampleDeleteSample param = new OLNReqFuncParamSampleDeleteSample();
			param.sampleIds = sampleIds;
			param.vehicleId = vehicleId;
			this.ioDeleteSampleBack = back;
			sampleDeleteSampleCB = new SampleDeleteSampleCB(param);
			OLMgrCtrl.GetCtrl().mMgrNet.DeleteSample(param, sampleDeleteSampleCB);
		}
	}
}
