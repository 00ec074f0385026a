/*
 * Groups the drive tours that begin on one calendar day and turns each of them into display
 * strings. Three parallel lists hold, at the same index, a tour sample and its cached begin and
 * end address, and every add or remove changes all three together so the indexes stay aligned.
 * addTour keeps tours ordered by descending begin time, merges a new tour into its neighbour when
 * the gap is below the merge setting, and folds each accepted sample into a running day total.
 * Addresses come from the shared OLMgrCtrl manager; null reads as still searching and empty as no
 * data, and the put and getNo…Uuid methods let a caller fill those gaps later.
 */
package com.syrozo.obd_logic_frame.mgr_dr;

import android.content.Context;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VMDROneDayToursMgr {
    /**
     * Tours of the day, newest begin time first, as arranged by addTour; index i here matches
     * index i in both address lists.
     */
    private ArrayList<OLTourSample> mListTour = new ArrayList<OLTourSample>();	
    private ArrayList<String> mListBeginAddr = new ArrayList<String>();
    private ArrayList<String> mListEndAddr = new ArrayList<String>();            
    
    public SimpleDateFormat mStatDateFormat = new SimpleDateFormat ("M月d号", Locale.getDefault());
    public SimpleDateFormat mTourDateFormat = new SimpleDateFormat ("HH:mm", Locale.getDefault());
    /**
     * Running total of every sample accepted by the constructor or addTour, built with
     * AccumulativeTour; it starts as the first sample itself.
     */
    public OLTourSample mOneDayAggregateTour = null;    
    
    /**
     * Seeds the day with one tour and looks up its addresses at once; an invalid address is stored
     * as an empty string, which the getters show as no data.
     */
    VMDROneDayToursMgr(OLTourSample oLTourSample) {
    	mListTour.add(oLTourSample);
    	mOneDayAggregateTour = oLTourSample; 
    	
    	if (oLTourSample.isBeginAddrValid())    		
    		mListBeginAddr.add(OLMgrCtrl.GetCtrl().mMgrDR.getBeginAddr(oLTourSample.tourId));
    	else
    		mListBeginAddr.add("");
    	
    	if (oLTourSample.isEndAddrValid())
    	{
    		// A missing end position is passed to the lookup as 0,0 rather than skipping the
    		// lookup.
    		int x = oLTourSample.endPos == null ? 0 :oLTourSample.endPos.x;
    		int y = oLTourSample.endPos == null ? 0 :oLTourSample.endPos.y;
    		mListEndAddr.add(OLMgrCtrl.GetCtrl().mMgrDR.getEndAddr(oLTourSample.tourId, x, y) );  
    	}
    	else
    		mListEndAddr.add( "" );  
    }    
    
    /**
     * Formats the begin time of the tour at index 0 as year-month-day plus the weekday name in
     * Chinese; since addTour only accepts same-day tours, any index would give the same date.
     */
    String getStatTitle(){
    	return ""+StringData(mListTour.get(0).beginTime);
    }
    public String StringData(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINESE);             
        return dateFormat.format(date);
    }    
    /**
     * Month and day of the chosen tour's end time, in the mStatDateFormat pattern.
     */
    String getStatEndTitle(int idx){
    	OLTourSample oLTourSample = mListTour.get(idx); 
    	return mStatDateFormat.format(oLTourSample.endTime);    	
    }
    String getStatDesc(){
    	return ""+mListTour.size();
    }    

    Date getBeginDate() {
        return mListTour.get(0).beginTime;
    }
    /**
     * Matches only tourId, not the ids inside a merged tour, and removes the first match from all
     * three lists; returns 0 when found and -1 otherwise.
     */
    int removeTourByUuid(OLUuid uuid) {
    	for (int i=0;i<mListTour.size();i++)
    		if (mListTour.get(i).tourId.IsEqual(uuid)) {
    			mListTour.remove(i);
    			mListBeginAddr.remove(i);
    			mListEndAddr.remove(i);
    			return 0;
    		}
    	
    	return -1;    		
    }
    
    /**
     * Returns false, changing nothing, when the list is empty or the sample starts on a different
     * local calendar day than the tour at index 0.
     */
    boolean addTour(OLTourSample oLTourSample) {	    		    	
    	if (mListTour == null || mListTour.size() <= 0)			
    		return false;
    	
    	OLTourSample oLTourSampleToday = mListTour.get(0);
    	if (!(oLTourSampleToday.beginTime.getYear() == oLTourSample.beginTime.getYear()
    		&& oLTourSampleToday.beginTime.getMonth() == oLTourSample.beginTime.getMonth()	
    		&& oLTourSampleToday.beginTime.getDate() == oLTourSample.beginTime.getDate( )))
    		
    		return false;

    	// The day total absorbs the sample before any merge decision, so it counts each sample
    	// once whether or not it is merged below.
    	mOneDayAggregateTour = mOneDayAggregateTour.AccumulativeTour(oLTourSample);
    	//找到插入位置，并判定是否可以累积 
    	int i = 0;
    	// Stops at the first tour that began earlier than the new one, so i is where the new tour
    	// keeps the descending order; with no earlier tour, i equals the size and it goes last.
    	// Example: begins [10:00, 08:00] and new 09:00 give i = 1.
    	for (i = 0; i < mListTour.size(); i++){    		
    		if (mListTour.get(i).beginTime.getTime() < oLTourSample.beginTime.getTime())
    			break;
    	}				    	
    	OLTourSample oLTourSampleAction;
    	// The tour tested for merging is the older neighbour at i, or, when the new tour is the
    	// oldest, the last and oldest tour in the list.
    	if (i < mListTour.size())
    		oLTourSampleAction = mListTour.get(i);
    	else
    		oLTourSampleAction = mListTour.get(mListTour.size()-1);
    	
    	long interval;		    	
    	//合并间隔时间短行程
    	if (oLTourSampleAction.beginTime.getTime() > oLTourSample.beginTime.getTime() )
    		interval = (oLTourSampleAction.beginTime.getTime() - oLTourSample.endTime.getTime())/60000;
    	else
    		interval = (oLTourSample.beginTime.getTime() - oLTourSampleAction.endTime.getTime())/60000;
    	
    	// Merging removes the neighbour from all three lists and inserts the combined tour in its
    	// place, so its addresses are looked up again below.
    	if (interval<OLMgrCtrl.GetCtrl().SettingGetMergeTourByIntervalTime()){
    		int actionIdx = mListTour.indexOf(oLTourSampleAction);
    		mListTour.remove(actionIdx);
    		mListBeginAddr.remove(actionIdx);
    		mListEndAddr.remove(actionIdx);
    		// When the neighbour was the last tour, i was the old size and is now one past the
    		// end; clamping makes the merged tour go last.
    		if (i > mListTour.size())
    			i = mListTour.size();
    		oLTourSample = oLTourSampleAction.AccumulativeTour(oLTourSample);
    	}
    	
    	if (i >= mListTour.size())
    		mListTour.add(oLTourSample);
    	else
    		mListTour.add(i, oLTourSample);
    	
 
    	// A merged tour looks up both its begin and its end address by the first id in its id
    	// list.
    	if (oLTourSample.isBeginAddrValid())   {
    		
    		if (oLTourSample.isSynthesis()) 	    		
        		mListBeginAddr.add(i, OLMgrCtrl.GetCtrl().mMgrDR.getBeginAddr(oLTourSample.mOLUuidLists.get(0)));
        	else
        		mListBeginAddr.add(i, OLMgrCtrl.GetCtrl().mMgrDR.getBeginAddr(oLTourSample.tourId));
    	}    	
    	else
    		mListBeginAddr.add(i, "");
    	
    	if (oLTourSample.isEndAddrValid())
    	{
    		int x = oLTourSample.endPos == null ? 0 :oLTourSample.endPos.x;
    		int y = oLTourSample.endPos == null ? 0 :oLTourSample.endPos.y;
    		if (oLTourSample.isSynthesis()) 
    			mListEndAddr.add(i, OLMgrCtrl.GetCtrl().mMgrDR.getEndAddr(oLTourSample.mOLUuidLists.get(0), x, y) );
    		else
    			mListEndAddr.add(i, OLMgrCtrl.GetCtrl().mMgrDR.getEndAddr(oLTourSample.tourId, x, y) );
    	}
    	else
    		mListEndAddr.add(i, "" );
    	
    	return true;
	}    
    
    OLUuid getTourId(int idx, Context context) {
    	OLTourSample oLTourSample = mListTour.get(idx); 
    	return oLTourSample.tourId;
    }

    int getTourCount() {
    	return mListTour.size();    	
    }
    /**
     * Returns only the begin time, as hours and minutes.
     */
    String getTourTimeRange(int idx, Context context){
    	OLTourSample oLTourSample = mListTour.get(idx); 
    	return  String.format("%s",mTourDateFormat.format(oLTourSample.beginTime));
    }
    String getTourEndTime(int idx, Context context){
    	OLTourSample oLTourSample = mListTour.get(idx); 
    	return  String.format("%s",mTourDateFormat.format(oLTourSample.endTime));
    }   
    
    /**
     * Sum of idling and driving time, in the same unit that getTourAvgspeed divides by 3600.
     */
    int getTourTimeSpend(int idx, Context context){		    	
    	OLTourSample oLTourSample = mListTour.get(idx);
    	int timeSpend = oLTourSample.idlingTime + oLTourSample.driveTime;
    	return timeSpend;
    }

    String getTourDistance(int idx){
    	OLTourSample oLTourSample = mListTour.get(idx);
    	    	
    	// driveDistance is taken as metres; the second value holds hundredths of a kilometre, 0 to
    	// 99. Example: 5050 gives 5 and 5, printed as 5.05 with the padding zero, 5230 gives 5.23,
    	// and above 100 km only whole kilometres show.
    	int kilometer = oLTourSample.driveDistance/1000;
    	int hectometre = oLTourSample.driveDistance%1000/10; 
    	if (kilometer>100)
    		return String.format( Locale.getDefault(), "%d", kilometer);
    	else if (hectometre<10)
    		return String.format( Locale.getDefault(),"%d.%d%d", kilometer, 0, hectometre);
    	else
    		return String.format( Locale.getDefault(),"%d.%1d", kilometer, hectometre);
    }

    OLShapePoint getTourBeginPoint(int idx) {    	
    	return mListTour.get(idx).beginPos;
    }

    OLShapePoint getTourEndPoint(int idx) {    	
    	return mListTour.get(idx).endPos;
    }

    String getTourAvgspeed(int idx){	    	    		
    	OLTourSample oLTourSample = mListTour.get(idx);	    	    					
		// Kilometres divided by hours, where the time is idling plus driving in seconds, then
		// rounded to one decimal. Example: 30000 over 1800 s gives 60.0. Zero time with some
		// distance gives infinity and so "--".
		double avgSpeed = (double)oLTourSample.driveDistance/1000
																	/((oLTourSample.idlingTime + oLTourSample.driveTime)/3600.0) ;
		avgSpeed=(Math.round(avgSpeed * 10)/10.0);		

		if (avgSpeed>200.0)//平均速度大于200KM,不合理
			return  "--";

		return  ""+new DecimalFormat("0.0").format(avgSpeed);
    }
    
    double getTourAvgspeedDB(int idx){	    	    		
    	OLTourSample oLTourSample = mListTour.get(idx);	    	    					
		// Same figure as getTourAvgspeed, but values above 200 are capped at 200.0 instead of
		// becoming "--".
		double avgSpeed = (double)oLTourSample.driveDistance/1000
																	/((oLTourSample.idlingTime + oLTourSample.driveTime)/3600.0) ;
		avgSpeed=(Math.round(avgSpeed * 10)/10.0);		

		if (avgSpeed>200.0)//平均速度大于200KM,不合理
			return 200.0;
		
		return avgSpeed;
    }    
    String getTourGasSpend(int idx, Context context) {	
    	OLTourSample oLTourSample = mListTour.get(idx);  
    	
    	// Cost is total fuel times fuelPrice, split into a whole part and two truncated decimals.
    	// Example: 2.5 × 7.0 = 17.5 gives 17 and 50.
    	int integer = (int)((oLTourSample.driveFuel+oLTourSample.idlingFuel)*oLTourSample.fuelPrice);
    	int xiaoshu = (int)(((oLTourSample.driveFuel+oLTourSample.idlingFuel)*oLTourSample.fuelPrice - integer)*100);
    	
        return String.format( context.getResources().getString(R.string.VMDRTourGasSpendStat), integer, xiaoshu);
    }

    String getTourGasUse(int idx,Context context){
    	OLTourSample oLTourSample = mListTour.get(idx);  
    	int integer = (int)(oLTourSample.driveFuel+oLTourSample.idlingFuel);
    	int xiaoshu = (int)((oLTourSample.driveFuel+oLTourSample.idlingFuel -integer)*100);
        return String.format( context.getResources().getString(R.string.VMDRTourGasUseStat), integer, xiaoshu);
    }
    
    	
	String getTourAvgFuel(int idx,Context context){
		OLTourSample oLTourSample = mListTour.get(idx);
		int integer = 0;
		int xiaoshu = 0;
		if(oLTourSample.driveDistance == 0){
			integer = 0;
			xiaoshu = 0;
		}else{
			// Total fuel over distance times 100000, which is fuel per 100 km when the distance is
			// in metres; one decimal is kept by truncation. Example: 6 over 80000 gives 7 and 5. A
			// zero distance shows 0 and 0 rather than dividing.
			integer =(int)((oLTourSample.driveFuel+oLTourSample.idlingFuel)/oLTourSample.driveDistance*100000.0F);
			xiaoshu = (int)(((oLTourSample.driveFuel+oLTourSample.idlingFuel)/oLTourSample.driveDistance*100000.0F-integer)*10);
		}
			
		return String.format(context.getResources().getString(R.string.VMDRnewTourGasSpendStat), integer, xiaoshu);
	}
	
	double getTourAvgFuel(int idx){
		int integer = 0;
		int xiaoshu = 0;
		OLTourSample oLTourSample = mListTour.get(idx);
		if(oLTourSample.driveDistance == 0){
			integer = 0;
			xiaoshu = 0;			
		}else{
			integer =(int)((oLTourSample.driveFuel+oLTourSample.idlingFuel)/oLTourSample.driveDistance*100000.0F);
			xiaoshu = (int)(((oLTourSample.driveFuel+oLTourSample.idlingFuel)/oLTourSample.driveDistance*100000.0F-integer)*10);
			
		}
		// Joins the two truncated parts back into one number, such as 7 and 5 giving 7.5.
		return integer+xiaoshu/10.0;
	}

    String getTourBeginAddr(int idx, Context context) {    	
    	String addr = mListBeginAddr.get(idx);
    	// A null entry means the lookup has not answered yet; an empty one means there is no
    	// address.
    	if (addr == null)
    		addr = context.getResources().getString(R.string.VMDRAddressSearching);
    	else if(addr.length()==0)    	
    		addr = context.getResources().getString(R.string.VMDRAddressNoData);
    	return addr;            	
    }

    String getTourEndAddr(int idx, Context context) { 
    	String addr = mListEndAddr.get(idx);
    	if (addr == null)
    		addr = context.getResources().getString(R.string.VMDRAddressSearching);
    	else if(addr.length()==0)    	
    		addr = context.getResources().getString(R.string.VMDRAddressNoData);
    	return addr;     	
    }    
    /**
     * Returns true if any tour took the address.
     */
    boolean putTourBeginAddr(OLUuid tourId, String addr) {
    	
    	boolean isFound = false;
    	for(int i = 0;i < mListTour.size(); i ++){    		
    		OLTourSample oLTourSample = mListTour.get(i);
    		if (oLTourSample.isSynthesis()) {
    			// every merged tour containing the id gets the address
    			for (int j=0;j<oLTourSample.mOLUuidLists.size();j++)
    				if (oLTourSample.mOLUuidLists.get(j).IsEqual(tourId)) {
    					mListBeginAddr.set(i,addr);
    					isFound = true;
    					break;
    				}
    		}    			
    		else {
    			// A plain tour match ends the search at once, even after merged tours were already
    			// updated.
    			if (oLTourSample.tourId.IsEqual(tourId)){
    				mListBeginAddr.set(i,addr);
    				return true;
    			}
    		}
    	}  
    	
    	return isFound;
    }
    boolean putTourEndAddr(OLUuid tourId, String addr) {
    	
    	boolean isFound = false;
    	for(int i = 0;i < mListTour.size(); i ++){
    		OLTourSample oLTourSample = mListTour.get(i);
    		if (oLTourSample.isSynthesis()) {
    			// every merged tour containing the id gets the address
    			for (int j=0;j<oLTourSample.mOLUuidLists.size();j++)
    				if (oLTourSample.mOLUuidLists.get(j).IsEqual(tourId)) {
    					mListEndAddr.set(i,addr);
    					isFound = true;
    					break;
    				}
    		}    			
    		else {
    			if (oLTourSample.tourId.IsEqual( tourId)){
    				mListEndAddr.set(i,addr);
    				return true;
    			}
    		}
    	}
    	return isFound;
    }    
    
    OLUuid getTourUuid(int idx) {
    	// A merged tour is identified by the first id in its id list.
    	return mListTour.get(idx).isSynthesis() ?  mListTour.get(idx).mOLUuidLists.get(0) : mListTour.get(idx).tourId;
    }
	
    OLTourSample getTourSample(int idx) {
    	// Returns null for an index past the end; a negative index still throws.
    	return mListTour==null || mListTour.size()<=idx ? null : mListTour.get(idx);
    }
	
	OLTourSample getTourSample(OLUuid tourUuid) {
		// a plain tour match returns at once; otherwise the last merged tour containing the id wins
		OLTourSample found = null;
		for(int i = 0;i < mListTour.size(); i ++){
    		OLTourSample oLTourSample = mListTour.get(i);
    		if (oLTourSample.isSynthesis()) {
    			for (int j=0;j<oLTourSample.mOLUuidLists.size();j++)
    				if (oLTourSample.mOLUuidLists.get(j).IsEqual(tourUuid)) {
    					found = oLTourSample;
    					break;
    				}    			
    		}    			
    		else {
    			if (oLTourSample.tourId.IsEqual(tourUuid))
    				return oLTourSample;
    		}
    	}
		return found;
	}
	/**
	 * 获取未缓存起始 start地址的 tour uuid
	 */
	OLUuid getNoBeginAddrTourUuid() {
		int i;
		// Finds the first tour whose begin address is null or empty, so "no data" entries are
		// offered for lookup again too.
		for(i = 0; i < mListBeginAddr.size(); i ++)
			if (mListBeginAddr.get(i) == null || mListBeginAddr.get(i).equals(""))
				break;
		if (i < mListTour.size()) {
			OLTourSample oLTourSample = mListTour.get(i);			
    		
    		// Gives the plain tour's id or a merged tour's first id, the same id addTour uses for
    		// the begin lookup; null when every address is filled.
    		return !oLTourSample.isSynthesis() ?
    				 (i == mListBeginAddr.size() ? null : oLTourSample.tourId)
    				 : (i == mListBeginAddr.size() ? null : oLTourSample.mOLUuidLists.get(0));
		}			
		else
			return null;
	}
		
	/**
	 * 获取未缓存结束 end地址的 tour uuid
	 */
	OLUuid getNoEndAddrTourUuid() {
		int i;
		for(i = 0; i < mListEndAddr.size(); i ++)
			if (mListEndAddr.get(i) == null || mListEndAddr.get(i).equals(""))
				break;
		if (i < mListTour.size()) {			
			OLTourSample oLTourSample = mListTour.get(i);
    		
    		// For a merged tour this returns the last id in its list, while addTour looks up the
    		// end address by the first id.
    		return !oLTourSample.isSynthesis() ?
    				 (i == mListEndAddr.size() ? null : oLTourSample.tourId)
    				 :(i == mListEndAddr.size() ? null : oLTourSample.mOLUuidLists.get(oLTourSample.mOLUuidLists.size()-1));
		}			
		else
			return null;
	}
}
