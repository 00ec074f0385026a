/*
 * Bridges the drive-record native library to Java: the native methods start and end sample and
 * tour searches, tour downloads, "rel tour" statistics and STS searches, and read their results.
 * Results come back asynchronously through postMsg, which boxes a native handle into an Android
 * Message. msgHandler handles that message on its Looper thread: it has AdapterGlobal parse the
 * handle into an OLDelegateSearchMsg, then passes it to the matching callback on OLMgrCtrl's
 * mMgrDR. Many native calls come as Begin/End pairs that share a search id.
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
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLShapePoints;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLDriveRecordCurInfo;
import com.syrozo.obd_logic_frame.mgr_dr.OLDriveRecordSample;
import com.syrozo.obd_logic_frame.mgr_dr.OLSTSSearchInfo;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;

import java.util.Date;

public class AdapterDR {
	/**
	 * Built with Handler's no-argument constructor while the adapter is being constructed, so it
	 * binds to that thread's Looper. Constructing AdapterDR on a thread without a Looper throws,
	 * and every callback runs on the thread that did the constructing.
	 */
	MyMsgHandler msgHandler = new MyMsgHandler();
	
	/**
	 * The `what` codes that handleMessage switches on. Any other kind passed to postMsg matches no
	 * case, so the message is dropped without effect.
	 */
	static final int Msg_onSearchSamplesFinished = 1;
	static final int Msg_onSearchTourssFinished = 2;
	static final int Msg_onDownloadTourFinished = 3;
	static final int Msg_STSonSearchTourssFinished = 4;
	
    //由C层回调
	
	static class MyMsgHandler extends Handler {  
		/**
		 * Each case follows the same three steps: unbox the native handle, parse it into a fresh
		 * OLDelegateSearchMsg, and hand that to one mMgrDR callback. Only the callback differs
		 * from case to case.
		 */
		public void handleMessage(Message msg) {
			// Fetched again for each message instead of cached, so the handler always uses
			// whatever AdapterGlobal the JniCtrlLayer returned by Create() holds at that moment.
			AdapterGlobal mAdapterGlobal = JniCtrlLayer.Create().mAdapterGlobal;
			switch (msg.what) {
			case Msg_onSearchSamplesFinished:
				OLDelegateSearchMsg resultMsgSS = new OLDelegateSearchMsg();
				// The cast is valid because postMsg always stores a boxed Long in obj. A message
				// built some other way with a different obj type would throw ClassCastException
				// here.
				long resultHandleSS = (Long) msg.obj;
				// The parse fills resultMsgSS in place from the handle. The manager callback must
				// come after it, or it would receive an empty message.
				mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg(resultHandleSS, resultMsgSS);
				OLMgrCtrl.GetCtrl().mMgrDR.procCallbackMsgSearchSamplesFinished(resultMsgSS);
				break;
			case Msg_onSearchTourssFinished:
				OLDelegateSearchMsg resultMsgStSovers = new OLDelegateSearchMsg();
				long resultHandleST = (Long) msg.obj;
				mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg(resultHandleST, resultMsgStSovers);
				OLMgrCtrl.GetCtrl().mMgrDR.procCallbackMsgSearchToursFinished(resultMsgStSovers);
				break;
			case Msg_onDownloadTourFinished:
				OLDelegateSearchMsg resultMsgOnFin = new OLDelegateSearchMsg();
				long resultHandleOnFin = (Long) msg.obj;
				mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg(resultHandleOnFin, resultMsgOnFin);
				OLMgrCtrl.GetCtrl().mMgrDR.procCallbackMsgDownloadTourFinished(resultMsgOnFin);
				break;
			// STS search completions use the same parsing step but go to a separate callback on
			// mMgrDR.
			case Msg_STSonSearchTourssFinished:
				OLDelegateSearchMsg resultMsgSTSonSearchTourssFin = new OLDelegateSearchMsg();
				long resultHandleSTSonSearchTourssFin = (Long) msg.obj;
				mAdapterGlobal.OBDLogic_Global_ParseDelegateSearchMsg(resultHandleSTSonSearchTourssFin, resultMsgSTSonSearchTourssFin);
				OLMgrCtrl.GetCtrl().mMgrDR.procCallbackMsgSTSSearchTourssFinished(resultMsgSTSonSearchTourssFin);
				break;
			}
		};  
	}; 
	
	/**
	 * Can be called from any thread, because sendToTarget only queues the message and the work
	 * runs later on the handler's Looper thread. For example, postMsg(2, 77L) yields what=2 and
	 * obj=Long 77, which reaches procCallbackMsgSearchToursFinished after handle 77 has been
	 * parsed.
	 */
	public void postMsg(int msgKind, long msgParam) {  
		Message msg = msgHandler.obtainMessage(msgKind, Long.valueOf(msgParam));  
        msg.sendToTarget();
    }  

    /**
     * Both Begin calls take a caller-supplied OLUuid that names the search. That same id is used
     * later by the GetSearch*, HasSearch*Ret and EndSearch* calls.
     */
    public native boolean OBDLogic_DR_BeginSearchSamples(OLUuid searchId,
	    		Date beginTime, Date endTime, int flags, int maxSpliCnt);
    public native boolean OBDLogic_DR_BeginSearchTours(OLUuid searchId,
	    		Date beginTime, Date endTime, int flags, int tourCntLimit);
	/**
	 * Items are read one at a time by index; the matching GetSearch*Cnt call gives the count that
	 * bounds idx.
	 */
	public native OLDriveRecordSample  OBDLogic_DR_GetSearchSamplesByIdx(OLUuid searchId, int idx);
	public native OLTourSample  OBDLogic_DR_GetSearchToursByIdx(OLUuid searchId, int idx);
	public native boolean  OBDLogic_DR_ExportTour(String pathName);
	public native boolean  OBDLogic_DR_ExportTours(String pathName, OLUuid searchId);
	/**
	 * The Cur and Add info calls fill the object passed in rather than returning a new one, and
	 * report success as a boolean.
	 */
	public native boolean  OBDLogic_DR_GetCurTour(OLUuid sessionId, OLTourSample tour);
	public native boolean  OBDLogic_DR_GetCurTourInfo(OLUuid sessionId, OLDriveRecordCurInfo info);	
	public native Date OBDLogic_DR_GetSearchSamplesBeginTime(OLUuid searchId);
	public native Date OBDLogic_DR_GetSearchSamplesEndTime(OLUuid searchId);
	public native int OBDLogic_DR_GetSearchSamplesTimeSpan(OLUuid searchId);
	public native int  OBDLogic_DR_GetSearchSamplesCnt(OLUuid searchId);
	/**
	 * Unlike the single-tour form, this returns an int and takes a retTourId array plus maxCnt, so
	 * one call covers several tours. It is paired with EndDownloadTours, while BeginDownloadTour
	 * is paired with EndDownloadTour.
	 */
	public native int  OBDLogic_DR_BeginDownloadTours(OLUuid searchId, OLUuid[] retTourId, int maxCnt, int saveMask);
	public native boolean  OBDLogic_DR_BeginDownloadTour(OLUuid searchId, OLUuid tourId, int saveMask);
	public native boolean  OBDLogic_DR_EndDownloadTours();
	public native boolean  OBDLogic_DR_EndDownloadTour();
	public native boolean  OBDLogic_DR_EndSearchSamples(OLUuid searchId);
	public native boolean  OBDLogic_DR_EndSearchTours(OLUuid searchId);
	public native boolean  OBDLogic_DR_GetAddTourInfo(OLUuid searchId, OLDriveRecordCurInfo curInfo);
	public native int OBDLogic_DR_NextSearchTours(OLUuid searchId);
	public native Date OBDLogic_DR_GetSearchToursUpdateTime(OLUuid searchId);
	public native Date OBDLogic_DR_GetSearchToursBeginTime(OLUuid searchId);
	public native Date OBDLogic_DR_GetSearchToursEndTime(OLUuid searchId);
	public native int OBDLogic_DR_GetSearchToursCnt(OLUuid searchId);
	public native boolean OBDLogic_DR_HasSearchToursRet(OLUuid searchId);
	public native boolean OBDLogic_DR_HasSearchSamplesRet(OLUuid searchId);
	/**
	 * The rel-tour calls below take no search id, so they act on the tour or tours named by the
	 * last BeginRelTour(s) call until the matching EndRelTour(s).
	 */
	public native boolean  OBDLogic_DR_BeginRelTours(OLUuid searchId, OLUuid[] retTourId);
	public native boolean  OBDLogic_DR_BeginRelTour(OLUuid searchId, OLUuid tourId);	
	public native boolean  OBDLogic_DR_EndRelTours();
	public native boolean  OBDLogic_DR_EndRelTour();	
	public native boolean  OBDLogic_DR_ClearCurTourInfo(OLUuid searchId);
	public native boolean  OBDLogic_DR_ClearAddTourInfo(OLUuid searchId);
	
	public native int OBDLogic_DR_GetMonitorItemCnt(); //获取行车监控项数量
	public native OLMonitorItem  OBDLogic_DR_GetMonitorItemById(int id); //根据监控项id获取监控项信息	
	public native OLMonitorItem  OBDLogic_DR_GetMonitorItemByIdx(int idx); //根据监控项下标获取监控项信息
	
	/**
	 * Each of these writes into the caller's OLMonitorItemValue and returns an int status rather
	 * than a boolean.
	 */
	public native int OBDLogic_DR_GetLastMonitorItemValue(OLUuid tourId, int itemId, OLMonitorItemValue result); //获取上一次监控项数值
	public native int OBDLogic_DR_GetMinMonitorItemValue(OLUuid tourId,int itemId, OLMonitorItemValue result); //获取最小监控项数值
	public native int OBDLogic_DR_GetMaxMonitorItemValue(OLUuid tourId,int itemId, OLMonitorItemValue result); //获取最大监控项数值
	public native int OBDLogic_DR_GetAvgMonitorItemValue(OLUuid tourId,int itemId, OLMonitorItemValue result); //获取平均监控项数值
	
	
	public native boolean OBDLogic_DR_IsSupportItemInRelTour(int itemId);
	public native OLMonitorValueSamples  OBDLogic_DR_GetContinuousStatInRelTourByItemId(int itemId, int n);
	public native OLMonitorItemPartitionParam[] OBDLogic_DR_GetEstimatePartionParamsInRelTourByItemId(int itemId, int n); 
	/**
	 * The params array passed in here is of the type returned by the GetEstimatePartionParams call
	 * just above.
	 */
	public native int[]  OBDLogic_DR_GetProportionStatInRelTourByItemId(int itemId, OLMonitorItemPartitionParam[]  params, int n); 
	public native OLShapePoints OBDLogic_DR_GetTrackShapePointsInRelTour();
	public native OLGeoWeightSection[] OBDLogic_DR_GetTrackWeightSectionsByItemId(int itemId, OLMonitorItemPartitionParam[] params);
	public native OLGeoImportantPoi[] OBDLogic_DR_GetTrackWeightImportPoisByItemId(int itemId, OLMonitorItemPartitionParam[] params);
	public native OLGeoImportantPoi[] OBDLogic_DR_GetTrackMatchImportPoisByItemId(int itemId, OLMonitorItemPartitionParam params);
	
	
	/**
	 * The same statistics as the block above, but each call also takes a parentTourId naming the
	 * parent tour.
	 */
	public native boolean OBDLogic_DR_IsSupportItemInRelTours(int itemId, OLUuid parentTourId);
	public native OLMonitorValueSamples  OBDLogic_DR_GetContinuousStatInRelToursByItemId(int itemId, int n, OLUuid parentTourId);
	public native OLMonitorItemPartitionParam[] OBDLogic_DR_GetEstimatePartionParamsInRelToursByItemId(int itemId, int n, OLUuid parentTourId); 
	public native int[]  OBDLogic_DR_GetProportionStatInRelToursByItemId(int itemId, OLMonitorItemPartitionParam[]  params, int n, OLUuid parentTourId); 
	public native OLShapePoints OBDLogic_DR_GetTrackShapePointsInRelTours(OLUuid parentTourId);
	public native OLGeoWeightSection[] OBDLogic_DR_Tours_GetTrackWeightSectionsByItemId(int itemId, OLMonitorItemPartitionParam[] params, OLUuid parentTourId);
	public native OLGeoImportantPoi[] OBDLogic_DR_Tours_GetTrackWeightImportPoisByItemId(int itemId, OLMonitorItemPartitionParam[] params, OLUuid parentTourId);
	public native OLGeoImportantPoi[] OBDLogic_DR_Tours_GetTrackMatchImportPoisByItemId(int itemId, OLMonitorItemPartitionParam params, OLUuid parentTourId);
	
	
	public native boolean OBDLogic_DR_IsSupportAvgSample(int itemId);
	public native boolean OBDLogic_DR_IsSupportMaxSample(int itemId);
	public native boolean OBDLogic_DR_IsSupportMinSample(int itemId);
	public native OLMonitorValue  OBDLogic_DR_GetMonitorItemMinValueInNumberById(int itemId); //获取数字型监控项最小值
	public native OLMonitorValue  OBDLogic_DR_GetMonitorItemMaxValueInNumberById(int itemId); //获取数字型监控项最大值
	public native OLMonitorItemValue[]  OBDLogic_DR_GetMonitorItemsInEnumById(int itemId); //获取枚举型监控项枚举值列表
	public native OLShapePoint OBDLogic_DR_GetLastValidPos(OLUuid tourId);            //获取行程最后的有效geo地理坐标
	/**
	 * Returns an int, not a boolean, and takes both a session id and the id of the sample to
	 * delete.
	 */
	public native int OBDLogic_DR_DeleteTourSample(OLUuid sessionId, OLUuid sampleId);
	
	/**
	 * STS searches are named by an int returned from STSSearchBegin rather than by a
	 * caller-supplied OLUuid. That int is what STSSearchEnd, the STSGet* calls and STSRemoveSearch
	 * take.
	 */
	public native int OBDLogic_DR_STSSearchBegin(Date beginTime, Date endTime, OLUuid tourId, int flags);
	public native boolean OBDLogic_DR_STSSearchEnd(int searchId, boolean flag);
	public native int OBDLogic_DR_STSSearchInfoByTime(Date beginTime, Date endTime);
	public native OLSTSSearchInfo OBDLogic_DR_STSSearchInfoByID(int searchId);
	public native OLSTSSearchInfo OBDLogic_DR_STSSearchInfoByIdx(int idx);
	public native int OBDLogic_DR_STSGetSearchCnt();
	public native int OBDLogic_DR_STSGetSearchCond(int searchId);
	public native boolean OBDLogic_DR_STSRemoveSearch(int searchId);
	public native int OBDLogic_DR_STSGetSamplesCnt(int searchId);
	public native OLDriveRecordSample OBDLogic_DR_STSGetSampleByIdx(int searchId, int idx);
	public native int OBDLogic_DR_STSSearchGetToursCnt(int searchId);
	public native OLTourSample OBDLogic_DR_STSSearchGetTourByIdx(int searchId, int idx);
	
	/**
	 * Both merge calls take a sample array and return a new array. One is limited by splitCnt; the
	 * other takes timeSpan and maxCnt.
	 */
	public native OLDriveRecordSample[] OBDLogic_DR_Samples_MergeBySplitCnt(OLDriveRecordSample[] samples, int splitCnt, int flags);
	public native OLDriveRecordSample[] OBDLogic_DR_Samples_MergeByTimeSplit(OLDriveRecordSample[] samples, int timeSpan, int maxCnt, int flags);
}
