package com.syrozo.obd_logic_frame.mgr_net;
import android.util.Log;

import com.telsano.data.ItemDetail;
import com.telsano.data.OrderNumber;
import com.telsano.data.ProductInfo;
import com.telsano.http.BatchResponse;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParam;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagDownloadReport;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupSearchMyGroups;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamStatGetFuelSamples;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamStatGetTourSamples;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamWarnDownloadUnit;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamWarnDownloadUnitPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamWarnSearchUnit;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamWarnUploadMyUnitPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamWarnUploadMyUnits;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * Hands HTTP results to JniCtrlLayer's net adapter. Each callback reports through one OnFinished
 * call, carrying ctx from its request param and an error code: 0 for success, -21 when offline, -1
 * for any other failure.
 */
public class OLMgrNet implements IOLMgr
{
	private static String LOG_FILTER="OLMgrNet";
	
	/**
	 * Every callback reads this. While it is false, onPreFinished still runs, but the native
	 * OnFinished is not called, so that request's result is dropped.
	 */
	private boolean mIsResumed=true;
	/**
	 * Every callback checks this first. When it is true, the callback returns before onPreFinished
	 * and before any native call.
	 */
	private boolean mIsPrepareUninit=false;

	
	// Group API
	private class GroupSearchMyGroupsCB extends WebBaseCB<Void,List<ProductInfo>>
	{
		OLNReqFuncParamGroupSearchMyGroups mParam;
		GroupSearchMyGroupsCB(OLNReqFuncParamGroupSearchMyGroups param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, List<ProductInfo>> result)
		{
			// The order matters. The uninit check also skips onPreFinished, while the resume check
			// below skips only the native report.
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			OLNSPGroup mygroup=null;
			try	{
				String s="Ok";
				// getFromCache() acts as the success flag here. False is handled as a failed
				// request; true is handled as a result to unpack.
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "GroupSearchMyGroups completed "+s);
				if(result.getFromCache() == false){
					// The failure code depends on connectivity when the callback completes, not
					// when the request was sent: -21 when offline, -1 otherwise.
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					List<ProductInfo> models=result.getData();
					// Only the first item is used. A null or empty list still reports errCode 0,
					// with a null group.
					if(models!=null && models.size()>=1){
						mygroup=new OLNSPGroup();
						mygroup.fromSPModel(models.get(0));
					}
				}
			}catch(Exception e){
				// Any exception while unpacking maps to the same codes as a failed request, so the
				// native side still gets its OnFinished call with a null payload.
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetGroupSearchMyGroups_OnFinished(mParam.ctx, errCode, mygroup);
		}
	}
	
	
	// DS API
	private class StatGetTourSamplesCB extends WebBaseCB<Void,byte[]>
	{
		OLNReqFuncParamStatGetTourSamples mParam;
		StatGetTourSamplesCB(OLNReqFuncParamStatGetTourSamples param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, byte[]> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			try	{
				String s="Ok";
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "StatGetTourSamples completed "+s);
				if(result.getFromCache() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					byte[] bytes=result.getBody();
					// Both branches write the body and differ only in the log line. errCode
					// therefore comes from writeFile's return, even for a null or empty body.
					if(bytes!=null && bytes.length>0){
						errCode=StaticUtil.writeFile(mParam.sampleBinaryDataFilePath, bytes);
					}else{
						Log.i(LOG_FILTER, "Bytes null");
						errCode=StaticUtil.writeFile(mParam.sampleBinaryDataFilePath, bytes);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetStatGetTourSamples_OnFinished(mParam.ctx, errCode);
		}
	}
	
	private class StatGetFuelSamplesCB extends WebBaseCB<Void,byte[]>
	{
		OLNReqFuncParamStatGetFuelSamples mParam;
		StatGetFuelSamplesCB(OLNReqFuncParamStatGetFuelSamples param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, byte[]> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			try	{
				String s="Ok";
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "StatGetFuelSamples completed "+s);
				if(result.getFromCache() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					byte[] bytes=result.getBody();
					if(bytes!=null && bytes.length>0){
						errCode=StaticUtil.writeFile(mParam.sampleBinaryDataFilePath, bytes);
					}else{
						Log.i(LOG_FILTER, "Bytes null");
						errCode=StaticUtil.writeFile(mParam.sampleBinaryDataFilePath, bytes);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetStatGetFuelSamples_OnFinished(mParam.ctx, errCode, 0.0f, 0.0f);
		}
	}
	
	
	// Warn API
	private class WarnUploadMyUnitsCB extends WebBaseCB<List<ItemDetail>,Date>
	{
		OLNReqFuncParamWarnUploadMyUnits mParam;
		WarnUploadMyUnitsCB(OLNReqFuncParamWarnUploadMyUnits param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<List<ItemDetail>, Date> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			int ts=0;
			try	{
				String s="Ok";
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "WarnUploadMyUnits completed "+s);
				if(result.getFromCache() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					// Converts milliseconds to whole seconds, truncated and cast to int:
					// 1,500,000,000,123 ms gives 1,500,000,000. A value above 2147483647 seconds
					// does not fit in an int. A null Date throws here and is reported as an error
					// code, whereas the sync time callback leaves it at 0.
					ts=(int)(result.getData().getTime()/1000);
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnUploadMyUnits_OnFinished(mParam.ctx, errCode, ts);
		}
	}
	
	private class WarnDownloadMyUnitsCB extends WebBaseCB<Void,List<ItemDetail>>
	{
		/**
		 * Only ctx is read from the param, so the base request type is enough.
		 */
		OLNReqFuncParam mParam;
		WarnDownloadMyUnitsCB(OLNReqFuncParam param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, List<ItemDetail>> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			OLNMyUnits myUnits=null;
			try	{
				String s="Ok";
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "WarnDownloadMyUnits completed "+s);
				if(result.getFromCache() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					List<ItemDetail> list=result.getData();
					// The list goes to fromListMyUnitModel exactly as returned, with no null check
					// here. myUnits stays null only on failure.
					myUnits=new OLNMyUnits();
					myUnits.fromListMyUnitModel(list);
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnDownloadMyUnits_OnFinished(mParam.ctx, errCode, myUnits);
		}
	}
	
	private class WarnGetMyUnitsSyncTimeCB extends WebBaseCB<Void,Date>
	{
		OLNReqFuncParam mParam;
		WarnGetMyUnitsSyncTimeCB(OLNReqFuncParam param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, Date> result)
		{
			if(mIsPrepareUninit)
				return;
			
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			int timestamp=0;
			try	{
				String s="Ok";
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "WarnGetMyUnitsSyncTime completed "+s);
				if(result.getFromCache() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					// A null Date is not treated as an error: errCode stays 0 and the timestamp is
					// reported as 0.
					if(result.getData() != null){
						timestamp=(int)(result.getData().getTime()/1000);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnGetMyUnitsSyncTime_OnFinished(mParam.ctx, errCode, timestamp);
		}
	}
	
	private class WarnUploadMyUnitPicCB extends WebBaseCB<Map<String, ContentBody>,String>
	{
		OLNReqFuncParamWarnUploadMyUnitPic mParam;
		WarnUploadMyUnitPicCB(OLNReqFuncParamWarnUploadMyUnitPic param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Map<String, ContentBody>, String> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			String url=null;
			try	{
				String s="Ok";
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "WarnUploadMyUnitPic completed "+s);
				if(result.getFromCache() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					// url stays null on failure and is passed to the native side as null.
					url=result.getData();
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnUploadMyUnitPic_OnFinished(mParam.ctx, errCode, url);
		}
	}
	
	private class WarnDownloadUnitCB extends WebBaseCB<Void,byte[]>
	{
		OLNReqFuncParamWarnDownloadUnit mParam;
		WarnDownloadUnitCB(OLNReqFuncParamWarnDownloadUnit param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, byte[]> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			try	{
				String s="Ok";
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "WarnDownloadUnit completed "+s);
				if(result.getFromCache() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					byte[] bytes=result.getBody();
					// As in the sample callbacks, writeFile's return becomes errCode in both
					// branches.
					if(bytes!=null && bytes.length>0){
						errCode=StaticUtil.writeFile(mParam.dataFilePath, bytes);
					}else{
						Log.i(LOG_FILTER, "Bytes null");
						errCode=StaticUtil.writeFile(mParam.dataFilePath, bytes);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnDownloadUnit_OnFinished(mParam.ctx, errCode);
		}
	}
	
	private class WarnDownloadUnitPicCB extends WebBaseCB<Void,byte[]>
	{
		OLNReqFuncParamWarnDownloadUnitPic mParam;
		WarnDownloadUnitPicCB(OLNReqFuncParamWarnDownloadUnitPic param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, byte[]> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			try	{
				String s="Ok";
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "WarnDownloadUnitPic completed "+s);
				if(result.getFromCache() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					byte[] bytes=result.getBody();
					if(bytes!=null && bytes.length>0){
						errCode=StaticUtil.writeFile(mParam.filePath, bytes);
					}else{
						Log.i(LOG_FILTER, "Bytes null");
						errCode=StaticUtil.writeFile(mParam.filePath, bytes);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnDownloadUnitPic_OnFinished(mParam.ctx, errCode);
		}
	}
	
	private class WarnSearchUnitCB extends WebBaseCB<Void,BatchResponse<OrderNumber>>
	{
		OLNReqFuncParamWarnSearchUnit mParam;
		WarnSearchUnitCB(OLNReqFuncParamWarnSearchUnit param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, BatchResponse<OrderNumber>> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			int knownCount=0;
			OLNUnitIdx[] units=null;
			try	{
				String s="Ok";
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "WarnSearchUnit completed "+s);
				if(result.getFromCache() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					BatchResponse<OrderNumber> br=result.getData();
					// knownCount is the response's own count, independent of how many items
					// arrived. Both it and units are set before the loop, so an exception midway
					// still reports them, with unfilled slots left null, alongside the error code.
					knownCount=br.getCount();
					List<OrderNumber> list=br.getItems();
					units=new OLNUnitIdx[list.size()];
					for(int i=0;i<list.size();i++){
						units[i]=new OLNUnitIdx();
						units[i].fromUnitModel(list.get(i));
					}
				}
			}catch (Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetWarnSearchUnit_OnFinished(mParam.ctx, errCode,knownCount,0,units);
		}
	}
	
	
	// Diag
	private class DiagDownloadReportCB extends WebBaseCB<Void,byte[]>
	{
		OLNReqFuncParamDiagDownloadReport mParam;
		DiagDownloadReportCB(OLNReqFuncParamDiagDownloadReport param)
		{
			mParam=param;
		}
		
		@Override
		public void completed(HttpResult<Void, byte[]> result)
		{
			if(mIsPrepareUninit)
				return;
			onPreFinished();
			if(!mIsResumed)
				return;
			
			int errCode=0;
			try	{
				String s="Ok";
				if(!result.getFromCache())
					s="Fail";
				Log.i(LOG_FILTER, "DiagDownloadReport completed "+s);
				
				if(result.getFromCache() == false){
					if(!isNetworkConnected()){
						errCode=-21;
						printError(result);
					}else{
						errCode=-1;
						printError(result);
					}
				}else{
					byte[] bytes=result.getBody();
					// The report body is written whether or not it is empty, and writeFile's
					// return becomes errCode.
					if(bytes!=null && bytes.length>0){
						errCode=StaticUtil.writeFile(mParam.filePath, bytes);
					}else{
						Log.i(LOG_FILTER, "Bytes null");
						errCode=StaticUtil.writeFile(mParam.filePath, bytes);
					}
				}
			}catch(Exception e) {
				errCode=isNetworkConnected()?-1:-21;
				e.printStackTrace();
			}
			JniCtrlLayer.Create().mAdapterNet.OBDLogicNetDiagDownloadReport_OnFinished(mParam.ctx, errCode);
		}
	}
}
