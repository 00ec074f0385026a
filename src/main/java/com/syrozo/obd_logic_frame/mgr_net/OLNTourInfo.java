/*
 * Converts a trip summary to and from a DriveRecord. Times are whole seconds here and Dates inside
 * a DateRange on the model side. The four points go through OLShapePoint's location conversion,
 * and each numeric field has a fixed partner property in the model. Export skips null points,
 * while import always builds fresh points.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.telsano.data.DateRange;
import com.telsano.data.DriveRecord;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLUuid;

import java.util.Date;

public class OLNTourInfo {
    public OLUuid uuid ;
    public int beginTime ;
    public int endTime ;
    public OLShapePoint beginPos ;
    public OLShapePoint endPos ;
    /**
     * leftTopPos and rightBottomPos travel as the model's lowest and highest locations.
     */
    public OLShapePoint leftTopPos ;
    public OLShapePoint rightBottomPos ;
    public int driveDistance ;
    public int driveTime ;
    public int idlingTime ;
    public int heartingTime ;
    public float idlingFuel ;
    public float driveFuel ;
    public int urgentAcceCnt ;
    public int urgentDeceCnt ;
    public int fuelKind ;
    public int fuelCalcKind ;
    public float fuelPrice ;
    public float vehicleED ;

    /**
     * Each field goes to a fixed model property even where the names differ. For example,
     * driveDistance goes to tripMinutes, heartingTime to hardTurns, fuelKind to corners and
     * fuelPrice to fatigueScore.
     */
    public DriveRecord toSampleModel() {
        DriveRecord ret = new DriveRecord() ;
        ret.setId(OLMgrCtrl.GetCtrl().GetUuidToString(uuid));
        DateRange driverRecord = new DateRange() ;
        // Seconds times 1000L stays in long arithmetic, so an endTime of 2,000,000,000 does not
        // overflow.
        driverRecord.setStart(new Date(beginTime*1000L));
        driverRecord.setEnd(new Date(endTime*1000L));
        ret.setDateRange(driverRecord);
        // A null point leaves that location unset on the record instead of sending an empty one.
        if (beginPos != null) ret.setStart(beginPos.toLocationModel()) ;
        if (endPos != null) ret.setEnd(endPos.toLocationModel()) ;
        if (leftTopPos != null) ret.setLowest(leftTopPos.toLocationModel()) ;
        if (rightBottomPos != null) ret.setHighest(rightBottomPos.toLocationModel()) ;
        ret.setTripMinutes(driveDistance);
        ret.setTripTimes(driveTime);
        ret.setIdleTime(idlingTime);
        ret.setHardTurns(heartingTime);
        ret.setIdleFuel(idlingFuel);
        ret.setTotalFuel(driveFuel);
        ret.setAccelerations(urgentAcceCnt);
        ret.setDecelerations(urgentDeceCnt);
        ret.setCorners(fuelKind);
        ret.setFatigueCount(fuelCalcKind);
        ret.setFatigueScore(fuelPrice);
        ret.setScore(vehicleED);
        return ret ;
    }

    /**
     * getDateRange() is dereferenced without a check, so a non-null model must carry a date range. A
     * missing start or end keeps the previous time. All four points are always replaced.
     */
    public void fromSampleModel(DriveRecord model) {
        if (model != null) {
            uuid = OLMgrCtrl.GetCtrl().GetUuidFromString(model.getId()) ;
            DateRange driverRecord = model.getDateRange() ;
            if (driverRecord.getStart() != null) {
                beginTime = (int)(driverRecord.getStart().getTime()/1000) ;
            }
            if (driverRecord.getEnd() != null) {
                endTime = (int)(driverRecord.getEnd().getTime()/1000) ;
            }
            beginPos = new OLShapePoint() ;
            beginPos.fromLocationModel(model.getStart()) ;
            endPos = new OLShapePoint() ;
            endPos.fromLocationModel(model.getEnd()) ;
            leftTopPos = new OLShapePoint() ;
            leftTopPos.fromLocationModel(model.getLowest()) ;
            rightBottomPos = new OLShapePoint() ;
            rightBottomPos.fromLocationModel(model.getHighest()) ;
            // Reads each value from the same property toSampleModel writes it to, so the two
            // methods must change together to keep the pairing symmetric.
            driveDistance = model.getTripMinutes() ;
            driveTime = model.getTripTimes() ;
            idlingTime = model.getIdleTime() ;
            heartingTime = model.getHardTurns() ;
            idlingFuel = model.getIdleFuel() ;
            driveFuel = model.getTotalFuel() ;
            urgentAcceCnt = model.getAccelerations() ;
            urgentDeceCnt = model.getDecelerations() ;
            fuelKind = model.getCorners() ;
            fuelCalcKind = model.getFatigueCount() ;
            fuelPrice = model.getFatigueScore() ;
            vehicleED = model.getScore() ;
        }
    }
}
