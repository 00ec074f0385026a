/*
 * Describes one tour, or a synthesis of several, with its times, positions, bounding box, totals
 * and fuel settings, and moves it across Android components as a Parcel. AccumulativeTour combines
 * two samples into a new synthesis sample whose mOLUuidLists records member tour ids in start-time
 * order. isHaveTour checks membership by comparing the string forms that OLMgrCtrl gives for the
 * ids. writeToParcel and the private Parcel constructor must list fields in the same order, and
 * several methods need non-null dates and corners.
 */
package com.syrozo.obd_logic_frame.mgr_dr;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLUuid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OLTourSample implements Parcelable {

    /**
     * tourSampleTyp holds one of these two values, and isSynthesis tests for
     * tourSampleTyp_Synthesis only.
     */
    public static final int tourSampleTyp_normal = 0;
    public static final int tourSampleTyp_Synthesis = 1;
    public OLUuid tourId;     //班次ID
    public Date beginTime;    // 行程的开始时间
    public Date endTime;      // 行程的结束时间
    public OLShapePoint beginPos;   // 行程的开始坐标
    public OLShapePoint endPos;     // 行程的结束坐标
    public OLShapePoint leftTopPos;  // 地理坐标左上角的坐标
    public OLShapePoint rightBottomPos;  // 地理坐标右下角的坐标
    public int driveDistance;   // 行程的里程
    public int driveTime;       // 行程的时间 s
    public int idlingTime;      // 行程的怠速时间 s
    public int heartingTime;
    public float idlingFuel;    // 怠速油耗量
    public float driveFuel;     // 驾驶油耗量
    public int urgentAcceCnt;   //急加速次数
    public int urgentDeceCnt;   //急减速次数
    public int fuelCalcKind;    // 油耗计算方式
    public int fuelKind;        // 燃料种类
    public float vehicleED;
    public float fuelPrice;     // 燃料单价
    public int tourSampleTyp; //班次类型，tourSampleTyp_normal = 0 普通的班次 tourSampleTyp_Synthesis = 1 综合班次
    /**
     * Starts empty; AccumulativeTour fills it for the new synthesis sample, and isHaveTour reads
     * it only when this sample is a synthesis.
     */
    public List<OLUuid> mOLUuidLists;   //由多个班次（tourId），组成一次走访

    /**
     * Both dates start at the current time and every position is null, so isBeginAddrValid and
     * isEndAddrValid return false and AccumulativeTour needs the corners set first.
     */
    public OLTourSample() {
        tourId = new OLUuid();
        beginTime = new Date();
        endTime = new Date();
        beginPos = null;
        endPos = null;
        leftTopPos = null;
        rightBottomPos = null;
        driveDistance = 0;
        driveTime = 0;
        idlingTime = 0;
        heartingTime = 0;
        idlingFuel = 0f;
        driveFuel = 0f;
        urgentAcceCnt = 0;
        urgentDeceCnt = 0;
        fuelCalcKind = 0;
        fuelKind = 0;
        vehicleED = 0f;
        fuelPrice = 0f;
        tourSampleTyp = tourSampleTyp_normal;
        mOLUuidLists = new ArrayList<OLUuid>();
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Dates arrive as epoch
     * milliseconds, and a position written as null comes back as null.
     */
    private OLTourSample(Parcel in) {
        tourId = in.readParcelable(OLUuid.class.getClassLoader());
        beginTime = new Date(in.readLong());
        endTime = new Date(in.readLong());
        beginPos = in.readParcelable(OLShapePoint.class.getClassLoader());
        endPos = in.readParcelable(OLShapePoint.class.getClassLoader());
        leftTopPos = in.readParcelable(OLShapePoint.class.getClassLoader());
        rightBottomPos = in.readParcelable(OLShapePoint.class.getClassLoader());
        driveDistance = in.readInt();
        driveTime = in.readInt();
        idlingTime = in.readInt();
        heartingTime = in.readInt();
        idlingFuel = in.readFloat();
        driveFuel = in.readFloat();
        urgentAcceCnt = in.readInt();
        urgentDeceCnt = in.readInt();
        fuelCalcKind = in.readInt();
        fuelKind = in.readInt();
        vehicleED = in.readFloat();
        fuelPrice = in.readFloat();
        tourSampleTyp = in.readInt();
        mOLUuidLists = new ArrayList<OLUuid>();
        // Rebuilds the list that writeList stored last, using OLUuid's class loader for its
        // elements.
        mOLUuidLists = in.readArrayList(OLUuid.class.getClassLoader());
    }

    public static final Creator<OLTourSample> CREATOR = new Creator<OLTourSample>() {
        public OLTourSample createFromParcel(Parcel in) {
            return new OLTourSample(in);
        }

        public OLTourSample[] newArray(int size) {
            return new OLTourSample[size];
        }
    };

    /**
     * Adds drive and idle seconds to beginTime and leaves heartingTime out. Example: a begin of
     * 10:00:00 with driveTime 1800 and idlingTime 300 gives 10:35:00. Each product is int
     * arithmetic, so it stays exact only below 2,147,483 seconds.
     */
    public void adjustEndTime() {
        endTime = new Date(beginTime.getTime() + driveTime * 1000 + idlingTime * 1000);
    }

    /**
     * A position that is null is not logged.
     */
    public void print() {
        // Logs under the tag tour at verbose level, turning tourId into text through OLMgrCtrl;
        // tourSampleTyp and the id list are not logged.
        Log.v("tour", "tourId" + OLMgrCtrl.GetCtrl().GetUuidToString(tourId));
        Log.v("tour", "beginTime:" + beginTime);
        Log.v("tour", "endTime:" + endTime);
        if (beginPos != null) Log.v("tour", "beginPos.x" + beginPos.x + ",beginPos.y" + beginPos.y);
        if (endPos != null) Log.v("tour", "endPos.x" + endPos.x + ",endPos.y" + endPos.y);
        if (rightBottomPos != null) Log.v("tour", "rightBottomPos.x" + rightBottomPos.x + ",rightBottomPos.y" + rightBottomPos.y);
        if (leftTopPos != null) Log.v("tour", "leftTopPos.x" + leftTopPos.x + ",leftTopPos.y" + leftTopPos.y);
        Log.v("tour", "driveDistance:" + driveDistance);
        Log.v("tour", "driveTime:" + driveTime);
        Log.v("tour", "idlingTime:" + idlingTime);
        Log.v("tour", "heartingTime:" + heartingTime);
        Log.v("tour", "idlingFuel:" + idlingFuel);
        Log.v("tour", "driveFuel:" + driveFuel);
        Log.v("tour", "urgentAcceCnt:" + urgentAcceCnt);
        Log.v("tour", "urgentDeceCnt:" + urgentDeceCnt);
        Log.v("tour", "fuelCalcKind:" + fuelCalcKind);
        Log.v("tour", "fuelKind:" + fuelKind);
        Log.v("tour", "vehicleED:" + vehicleED);
        Log.v("tour", "fuelPrice:" + fuelPrice);
    }

    /**
     * Copies the list's references into a new array in list order, and an empty list gives an
     * array of length 0.
     */
    public OLUuid[] ListToArray() {
        OLUuid[] mOLUuid = new OLUuid[mOLUuidLists.size()];
        for (int i = 0; i < mOLUuidLists.size(); i++) {
            mOLUuid[i] = mOLUuidLists.get(i);
        }

        return mOLUuid;
    }

    public boolean isSynthesis() {
        return (tourSampleTyp == tourSampleTyp_Synthesis);
    }

    /**
     * Returns false for any normal tour, even when the ids match. For a synthesis it compares the
     * string form of temp.tourId with every listed id, and one match is enough.
     */
    public boolean isHaveTour(OLTourSample temp) {
        boolean mRet = false;
        if (isSynthesis()) {
            for (int i = 0; i < mOLUuidLists.size(); i++) {
                if (OLMgrCtrl.GetCtrl().GetUuidToString(temp.tourId).equals(OLMgrCtrl.GetCtrl().GetUuidToString(mOLUuidLists.get(i)))) {
                    mRet = true;
                }
            }
        }
        return mRet;
    }

    // 两个班次合并为一个综合班次
    public OLTourSample AccumulativeTour(OLTourSample temp) {
        // Builds a new synthesis tour. Id, start time and start position come from the earlier
        // tour, and the end from the other one. With equal begin times, temp counts as the
        // earlier. Fields other than the two corners are shared references, not copies.
        OLTourSample nRet = new OLTourSample();

        nRet.tourSampleTyp = tourSampleTyp_Synthesis;

        if (beginTime.getTime() < temp.beginTime.getTime()) {
            nRet.tourId = tourId;
            nRet.beginTime = beginTime;
            nRet.beginPos = beginPos;
            nRet.endTime = temp.endTime;
            nRet.endPos = temp.endPos;

        } else {
            nRet.tourId = temp.tourId;
            nRet.beginTime = temp.beginTime;
            nRet.beginPos = temp.beginPos;
            nRet.endTime = endTime;
            nRet.endPos = endPos;
        }

        // Only temp.tourId is added, so when temp is itself a synthesis, its own member list is
        // not carried over.
        if (this.isSynthesis()) {
            for (int j = 0; j < this.mOLUuidLists.size(); j++) {
                nRet.mOLUuidLists.add(this.mOLUuidLists.get(j));
            }
            // The time test does not change inside the loop, so c ends either at 0 or at d. For
            // example, with d = 3 and this tour earlier, temp goes to index 3.
            int c = 0;
            int d = this.mOLUuidLists.size();
            // 本班次早于被合并班次时插到末尾，否则插到开头
            while (c < d && beginTime.getTime() < temp.beginTime.getTime()) {
                c++;
            }
            nRet.mOLUuidLists.add(c, temp.tourId);
        } else {
            // Two normal tours give a list of both ids in start order. For example, this tour at
            // 8:00 and temp at 9:00 give this.tourId, then temp.tourId.
            if (beginTime.getTime() < temp.beginTime.getTime()) {
                nRet.mOLUuidLists.add(this.tourId);
                nRet.mOLUuidLists.add(temp.tourId);
            } else {
                nRet.mOLUuidLists.add(temp.tourId);
                nRet.mOLUuidLists.add(this.tourId);
            }
        }

        // Both tours need non-null leftTopPos and rightBottomPos. The corners are new points that
        // enclose both tours, as OLDriveRecordSample.mergeFrom merges them: left-top keeps the
        // smaller x and the larger y, right-bottom the larger x and the smaller y.
        nRet.leftTopPos = new OLShapePoint();
        nRet.leftTopPos.x = Math.min(this.leftTopPos.x, temp.leftTopPos.x);
        nRet.leftTopPos.y = Math.max(this.leftTopPos.y, temp.leftTopPos.y);

        nRet.rightBottomPos = new OLShapePoint();
        nRet.rightBottomPos.x = Math.max(this.rightBottomPos.x, temp.rightBottomPos.x);
        nRet.rightBottomPos.y = Math.min(this.rightBottomPos.y, temp.rightBottomPos.y);

        // Totals are summed, while the fuel settings come from this tour only, so temp's values
        // for them are dropped.
        nRet.driveDistance = this.driveDistance + temp.driveDistance;
        nRet.driveTime = this.driveTime + temp.driveTime;
        nRet.idlingTime = this.idlingTime + temp.idlingTime;
        nRet.heartingTime = this.heartingTime + temp.heartingTime;
        nRet.idlingFuel = this.idlingFuel + temp.idlingFuel;
        nRet.driveFuel = this.driveFuel + temp.driveFuel;
        nRet.urgentAcceCnt = this.urgentAcceCnt + temp.urgentAcceCnt;
        nRet.urgentDeceCnt = this.urgentDeceCnt + temp.urgentDeceCnt;
        nRet.fuelCalcKind = this.fuelCalcKind;
        nRet.fuelKind = this.fuelKind;
        nRet.vehicleED = this.vehicleED;
        nRet.fuelPrice = this.fuelPrice;
        return nRet;
    }

    /**
     * tourSampleTyp and mOLUuidLists keep their values. The dates and tourId become null, so they
     * must be set again before writeToParcel or adjustEndTime.
     */
    public void Clear() {
        tourId = null;
        beginTime = null;
        endTime = null;
        beginPos = null;
        endPos = null;
        leftTopPos = null;
        rightBottomPos = null;
        driveDistance = 0;
        driveTime = 0;
        idlingTime = 0;
        heartingTime = 0;
        idlingFuel = 0;
        driveFuel = 0;
        urgentAcceCnt = 0;
        urgentDeceCnt = 0;
        fuelCalcKind = 0;
        fuelKind = 0;
        vehicleED = 0f;
        fuelPrice = 0;
    }


    /**
     * A position counts as valid only when neither coordinate is exactly 0. For example, (0, 31.2)
     * and a null position both give false.
     */
    public boolean isBeginAddrValid() {
        if (beginPos != null) {
            return !(beginPos.x == 0 || beginPos.y == 0);
        }
        return false;
    }

    /**
     * Same rule as isBeginAddrValid, applied to endPos.
     */
    public boolean isEndAddrValid() {
        if (endPos != null) {
            return !(endPos.x == 0 || endPos.y == 0);
        }
        return false;
    }

    /**
     * 0 means no special objects such as file descriptors are in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the private Parcel constructor, and beginTime and endTime must be
     * non-null because their getTime values are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tourId, flags);
        dest.writeLong(beginTime.getTime());
        dest.writeLong(endTime.getTime());
        dest.writeParcelable(beginPos, flags);
        dest.writeParcelable(endPos, flags);
        dest.writeParcelable(leftTopPos, flags);
        dest.writeParcelable(rightBottomPos, flags);
        dest.writeInt(driveDistance);
        dest.writeInt(driveTime);
        dest.writeInt(idlingTime);
        dest.writeInt(heartingTime);
        dest.writeFloat(idlingFuel);
        dest.writeFloat(driveFuel);
        dest.writeInt(urgentAcceCnt);
        dest.writeInt(urgentDeceCnt);
        dest.writeInt(fuelCalcKind);
        dest.writeInt(fuelKind);
        dest.writeFloat(vehicleED);
        dest.writeFloat(fuelPrice);
        dest.writeInt(tourSampleTyp);
        dest.writeList(mOLUuidLists);
    }
}
