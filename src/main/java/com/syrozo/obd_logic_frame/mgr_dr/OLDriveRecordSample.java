/*
 * Accumulates driving statistics over one or more samples: distance, time, fuel and cost totals,
 * harsh-event counts, a bounding box of positions, and per-hour start flags with counts. mergeFrom
 * folds another sample in by keeping the earliest begin, the latest end, summed totals and a
 * widened box. calcDriveHour and calcDriveHourCnt fill the 24-slot hour arrays from beginTime.
 * Clear resets everything in place without reallocating the arrays.
 */
package com.syrozo.obd_logic_frame.mgr_dr;

import android.util.Log;

import com.syrozo.obd_logic_frame.OLShapePoint;

import java.io.Serializable;
import java.util.Date;

/**
 *  驾驶记录采样计算的结果
 */
public class OLDriveRecordSample implements Serializable {
    /**
     * Fixed so that Java serialization still accepts stored instances after the class changes, and
     * changing it makes earlier serialized samples fail to load.
     */
    static final private long serialVersionUID = 1495224424100860872L;
    public Date beginTime;          //开始采样时间
    public Date endTime;            //结束采样时间
    public int driveDistance;       //行程的里程
    public int driveTime;           //行程的时间
    public int idlingTime;          //行程的怠速时间
    public float idlingFuel;        //怠速油耗量
    public float driveFuel;         //驾驶油耗量
    public float idlingFuelSpend;   //怠速花费
    public float driveFuelSpend;    //驾驶花费
    public OLShapePoint leftTopPos; //左上角的地理坐标
    public OLShapePoint rightBottomPos;//右下角的地理坐标
    public short urgentAcceCnt;     //急加速次数
    public short urgentDeceCnt;     //急减速次数
    public short tiredDriveCnt;     //疲劳驾驶次数
    public short idlingLongCnt;    //怠速时间过长次数

    public boolean[] driveHour;      //启动的时间，固定为一天24小时，[0 - 23]
    public int[] driveHourCnt;     //启动的时间次数，固定为一天24小时，[0 - 23]

    public OLDriveRecordSample() {
        driveDistance = 0;
        driveTime = 0;
        idlingTime = 0;
        idlingFuel = 0;
        driveFuel = 0;
        idlingFuelSpend = 0;
        driveFuelSpend = 0;
        leftTopPos = null;
        rightBottomPos = null;
        urgentAcceCnt = 0;
        urgentDeceCnt = 0;
        tiredDriveCnt = 0;
        idlingLongCnt = 0;

        // Both arrays hold one slot per hour of the day, index 0 to 23, and every loop in the
        // class assumes length 24.
        driveHour = new boolean[24];
        driveHourCnt = new int[24];
    }

    public void Clear() {
        beginTime = null;
        endTime = null;
        driveDistance = 0;
        driveTime = 0;
        idlingTime = 0;
        idlingFuel = 0;
        driveFuel = 0;
        idlingFuelSpend = 0;
        driveFuelSpend = 0;
        leftTopPos = null;
        rightBottomPos = null;
        urgentAcceCnt = 0;
        urgentDeceCnt = 0;
        tiredDriveCnt = 0;
        idlingLongCnt = 0;

        for(int i = 0;i < 24;i++)
        {
            driveHour[i] = false;
            driveHourCnt[i] = 0;
        }
    }

    public void print()
    {
        Log.v("tour","beginTime:"+beginTime);
        Log.v("tour","endTime:"+endTime);
        Log.v("tour","driveDistance:"+driveDistance);
        Log.v("tour","driveTime:"+driveTime);
        Log.v("tour","idlingTime:"+idlingTime);
        Log.v("tour","idlingFuel:"+idlingFuel);
        Log.v("tour","driveFuel:"+driveFuel);
        Log.v("tour","idlingFuelSpend:"+idlingFuelSpend);
        Log.v("tour","driveFuelSpend:"+driveFuelSpend);
        // leftTopPos and rightBottomPos start as null, so each is logged only when it is set.
        if (leftTopPos != null)
            Log.v("tour","leftTopPos.x"+leftTopPos.x+",leftTopPos.y"+leftTopPos.y);
        if (rightBottomPos != null)
            Log.v("tour","rightBottomPos.x"+rightBottomPos.x+",rightBottomPos.y"+rightBottomPos.y);
        Log.v("tour","urgentAcceCnt:"+urgentAcceCnt);
        Log.v("tour","urgentDeceCnt:"+urgentDeceCnt);
        Log.v("tour","tiredDriveCnt:"+tiredDriveCnt);
        Log.v("tour","idlingLongCnt:"+idlingLongCnt);
    }
    public void calcDriveHour()//调用一次且只能调用一次
    {
        // When no hour is flagged yet, the hour of beginTime in the default time zone is flagged,
        // and beginTime must then be non-null. Example: no flags and a begin of 14:30 set
        // driveHour[14].
        boolean none = true;
        for(int i = 0;i < 24;i++)
        {
            if (driveHour[i])
            {
                none = false;
                break;
            }
        }
        if (none)
        {
            int hour = beginTime.getHours();
            driveHour[hour] = true;
        }
    }

    /**
     * Adds one to the count of every flagged hour, so after a single call with only hour 14
     * flagged, driveHourCnt[14] goes from 0 to 1, and each further call adds again.
     */
    public void calcDriveHourCnt()
    {
        calcDriveHour();
        for(int i = 0;i < 24;i++)
        {
            if (driveHour[i])
            {
                driveHourCnt[i]++;
            }
        }

    }
    /**
     *  将另一采样值合并到此采样值中
     * @param g 要合并的采样
     */
    public void mergeFrom(OLDriveRecordSample g)
    {
        // Each time field has its own try, so when g's time is null the comparison throws and this
        // sample keeps its own value. When this sample's time is null, g's is taken as it is.
        try {
            beginTime = beginTime == null ? g.beginTime : (beginTime.getTime() > g.beginTime.getTime() ? g.beginTime : beginTime);  //比较两者的时间，取小
        }
        catch (Exception e) {
        }
        try {
            endTime = endTime == null ? g.endTime : (endTime.getTime() > g.endTime.getTime() ? endTime : g.endTime);               //比较两者的时间，取大
        }
        catch (Exception e) {
        }
        // When g itself is null, every step throws and is caught, so the sample is left unchanged.
        try {
            driveDistance += g.driveDistance;
            driveTime += g.driveTime;
            idlingTime += g.idlingTime;
            idlingFuel += g.idlingFuel;
            driveFuel += g.driveFuel;
            idlingFuelSpend += g.idlingFuelSpend;
            driveFuelSpend += g.driveFuelSpend;
            try {
                //比较两者的坐标，取左上
                if (leftTopPos == null) {
                    // Takes a copy of g's point, so later merges leave g's own point as it is. A
                    // null g.leftTopPos throws before the copy is kept, so leftTopPos stays null.
                    OLShapePoint p = new OLShapePoint();
                    p.x = g.leftTopPos.x;
                    p.y = g.leftTopPos.y;
                    leftTopPos = p;
                } else {
                    // Example: a left-top of (10, 50) merged with (8, 40) becomes (8, 50).
                    leftTopPos.x = Math.min(leftTopPos.x, g.leftTopPos.x);
                    leftTopPos.y = Math.max(leftTopPos.y, g.leftTopPos.y);
                }
            }
            catch (Exception e) {
            }
            // Has its own try, so a missing right-bottom point in g leaves only this corner
            // unchanged. A null rightBottomPos here takes a copy of g's point the same way
            // leftTopPos does.
            try {
                //比较两者的坐标，取右下
                if (rightBottomPos == null) {
                    OLShapePoint p = new OLShapePoint();
                    p.x = g.rightBottomPos.x;
                    p.y = g.rightBottomPos.y;
                    rightBottomPos = p;
                } else {
                    // Example: a right-bottom of (30, 20) merged with (35, 25) becomes (35, 20).
                    rightBottomPos.x = Math.max(rightBottomPos.x, g.rightBottomPos.x);
                    rightBottomPos.y = Math.min(rightBottomPos.y, g.rightBottomPos.y);
                }
            }
            catch (Exception e) {
            }
            urgentAcceCnt += g.urgentAcceCnt;
            urgentDeceCnt += g.urgentDeceCnt;
            tiredDriveCnt += g.tiredDriveCnt;
            idlingLongCnt += g.idlingLongCnt;

            // Hour flags are ORed and hour counts added, so merging samples flagged at hours 8 and
            // 9 flags both hours.
            for (int i = 0; i < 24; i++)
            {
                driveHour[i] = driveHour[i] || g.driveHour[i];
                driveHourCnt[i] += g.driveHourCnt[i];
            }
        }
        catch (Exception e) {
        }
    }
}
