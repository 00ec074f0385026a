/*
 * Declares the fuel-related native entry points, which are keyed by OLUuid values, integer item
 * ids or sample arrays, and routes completion messages back onto a Handler thread. postMsg wraps a
 * message code and a native pointer in an Android Message. MyMsgHandler runs on the Looper of the
 * thread that built this adapter. It has the global adapter decode the pointer into a fresh
 * OLDelegateSearchMsg, then hands that to one of three callbacks on the fuel manager. Codes other
 * than the three declared constants are dropped without being decoded.
 */
package com.syrozo.obd_logic_frame.jni;

import android.os.Handler;
import android.os.Message;

import com.syrozo.obd_logic_frame.OLDelegateSearchMsg;
import com.syrozo.obd_logic_frame.OLGeoImportantPoi;
import com.syrozo.obd_logic_frame.OLGeoWeightSection;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLMonitorItem;
import com.syrozo.obd_logic_frame.OLMonitorItemPartitionParam;
import com.syrozo.obd_logic_frame.OLMonitorItemValue;
import com.syrozo.obd_logic_frame.OLMonitorValue;
import com.syrozo.obd_logic_frame.OLMonitorValueSamples;
import com.syrozo.obd_logic_frame.OLShapePoints;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_fuel.OLFuelCurInfo;
import com.syrozo.obd_logic_frame.mgr_fuel.OLFuelGasSample;

import java.util.Date;

public class AdapterFuel 
{
	/**
	 * Each of these four takes a vehicle uuid, and the two getters also take a caller-created
	 * OLFuelCurInfo; the boolean is the only status the Java side gets back.
	 */
	public native boolean OBDLogic_Fuel_GetAddTourInfo(OLUuid vehicleUuid,OLFuelCurInfo curFuelInfo);
	public native boolean OBDLogic_Fuel_GetCurTourInfo(OLUuid vehicleUuid,OLFuelCurInfo curFuelInfo);
	public native boolean OBDLogic_Fuel_ClearAddTourInfo(OLUuid vehicleUuid);
	public native boolean OBDLogic_Fuel_ClearCurTourInfo(OLUuid vehicleUuid);
	
	/**
	 * 能耗分析数据查看广播命令(动态)
	 */
    // 数据变化
    public native boolean OBDLogic_Fuel_BeginRelTour(OLUuid tourUuid,OLUuid vehicleUuid);
    public native boolean OBDLogic_Fuel_EndRelTour();
    
    /**
     * 历史查看数据
     */
    //按指定行程查看实时数据趋势
    public native OLMonitorValueSamples OBDLogic_Fuel_GetContinuousStatInRelTourByItemId(int monitorItemId,int trendItemCnt);
    //按内容比例显示的实时数据
    public native OLMonitorItemValue[] OBDLogic_Fuel_GetMonitorItemsInEnumById(int monitorItemId);
    public native boolean OBDLogic_Fuel_IsSupportItemInRelTour(int monitorItemId);
    //查看实时数据
    public native OLMonitorValue OBDLogic_Fuel_GetMonitorItemMaxValueInNumberById(int monitorItemId);
    public native OLMonitorValue OBDLogic_Fuel_GetMonitorItemMinValueInNumberById(int monitorItemId);
    public native OLMonitorItem OBDLogic_Fuel_GetMonitorItemByIdx(int monitorItemIdx);
    public native int OBDLogic_Fuel_GetMonitorItemCnt();
    //获取指定行程历史路径
    public native OLShapePoints OBDLogic_Fuel_GetTrackShapePointsInRelTour();
    public native int[] OBDLogic_Fuel_GetProportionStatInRelTourByItemId(int monitorItemId,
    		OLMonitorItemPartitionParam[] partition,int partitionCnt);
    public native OLGeoWeightSection[] OBDLogic_Fuel_GetTrackWeightSectionsByItemId(int monitorItemId,
    		OLMonitorItemPartitionParam[] partitions);
    public native OLGeoImportantPoi[] OBDLogic_Fuel_GetTrackWeightImportPoisByItemId(int monitorItemId,
    		OLMonitorItemPartitionParam[] partitions);
    public native OLGeoImportantPoi[] OBDLogic_Fuel_GetTrackMatchImportPoisByItemId(int monitorItemId,OLMonitorItemPartitionParam partition);
    
    // 行程搜索
    public native boolean OBDLogic_Fuel_HasSearchSamplesRet(OLUuid vehicleUuid);
    public native OLFuelGasSample OBDLogic_Fuel_GetSearchSamplesByIdx(OLUuid vehicleUuid,int idx);
    public native int OBDLogic_Fuel_GetSearchSamplesCnt(OLUuid vehicleUuid);
    public native Date OBDLogic_Fuel_GetSearchSamplesEndTime(OLUuid vehicleUuid);
    public native Date OBDLogic_Fuel_GetSearchSamplesBeginTime(OLUuid vehicleUuid);
    public native int OBDLogic_Fuel_GetSearchSamplesTimeSpan(OLUuid vehicleUuid);
    public native boolean OBDLogic_Fuel_BeginSearchSamples(OLUuid vehicleUuid, Date beginTime, Date endTime, int timeSpan, int countOnce);
	public native OLFuelGasSample[] OBDLogic_Fuel_Samples_MergeByTimeSplit(OLFuelGasSample[] samples, int timeSpan, int minSplitTimeCnt, int splitTimeSpan);
	public native OLFuelGasSample[] OBDLogic_Fuel_Samples_MergeBySplitCnt(OLFuelGasSample[] samples, int splitCnt, int timeSpan);
    public native boolean OBDLogic_Fuel_EndSearchSamples(OLUuid vehicleUuid);
    
    public native boolean OBDLogic_Fuel_HasSearchToursRet(OLUuid vehicleUuid);
    public native OLTourSample OBDLogic_Fuel_GetSearchToursByIdx(OLUuid vehicleUuid,int idx);
    public native int OBDLogic_Fuel_GetSearchToursCnt(OLUuid vehicleUuid);
    public native Date OBDLogic_Fuel_GetSearchToursBeginTime(OLUuid vehicleUuid);
    public native Date OBDLogic_Fuel_GetSearchToursEndTime(OLUuid vehicleUuid);
    public native Date OBDLogic_Fuel_GetSearchToursUpdateTime(OLUuid vehicleUuid);
    public native boolean OBDLogic_Fuel_BeginSearchTours(OLUuid vehicleUuid,Date beginTime, Date endTime, int timeSpan, int blockDaysCnt);
    public native boolean OBDLogic_Fuel_EndSearchTours(OLUuid vehicleUuid);
    public native int OBDLogic_Fuel_NextSearchTours(OLUuid vehicleUuid);
    public native boolean OBDLogic_Fuel_BeginDownloadTour(OLUuid vehicleUuid,OLUuid tourUuid, int tourCnt);
    public native boolean OBDLogic_Fuel_EndDownloadTour();
	  
    /**
     * These are the only codes MyMsgHandler acts on; any other value passed to postMsg falls
     * through to default, so its pointer is never parsed and no callback runs.
     */
    static final int Msg_onSearchSamplesFinished = 1;
	static final int Msg_onSearchTourssFinished = 2;
	static final int Msg_onDownloadTourFinished = 3;
	
	/**
	 * Created when the adapter is constructed, so the Handler binds to that thread's Looper; the
	 * no-argument Handler constructor throws if that thread has no Looper.
	 */
	MyMsgHandler msgHandler = new MyMsgHandler();
	
	/**
	 * Callable from any thread: obtainMessage boxes the long into a Long in msg.obj, which
	 * handleMessage casts back, and sendToTarget queues it so parsing and the manager callback run
	 * on the handler's thread instead of the caller's.
	 */
	public void postMsg(int senoMsg,long msgInfoPtr)
	{
		msgHandler.obtainMessage(senoMsg,msgInfoPtr).sendToTarget();
	}
	/**
	 * Static nested class with no reference to the enclosing adapter; it reaches the parser and
	 * the fuel manager through JniCtrlLayer.Create() and OLMgrCtrl.GetCtrl() on every message.
	 */
	static class MyMsgHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			AdapterGlobal mAdapterGlobal = JniCtrlLayer.Create().mAdapterGlobal;
			// A new search message is allocated for each delivery and passed to the native parse
			// before the callback, so a callback never gets an object reused from an earlier
			// message.
			OLDelegateSearchMsg msgSearch = new OLDelegateSearchMsg();
			switch (msg.what) {
			case Msg_onSearchSamplesFinished:
				mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((Long)msg.obj,msgSearch);
				OLMgrCtrl.GetCtrl().mMgrFuel.procCallbackMsgSearchSamplesFinished(msgSearch);
				break;
				
			case Msg_onSearchTourssFinished:
				mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((Long)msg.obj,msgSearch);
				OLMgrCtrl.GetCtrl().mMgrFuel.procCallbackMsgSearchToursFinished(msgSearch);
				break;
				
			case Msg_onDownloadTourFinished:
				mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg((Long)msg.obj,msgSearch);
				OLMgrCtrl.GetCtrl().mMgrFuel.procCallbackMsgDownloadTourFinished(msgSearch);
				break;
			default:
				break;
			}
			
    
		}
	}
}
