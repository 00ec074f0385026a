/*
 * Holds one monitored value tagged by mvk, carried in nValue, dValue or point depending on the
 * key's kind, and moves across Android parcels. CopyTo copies into another instance only the field
 * that matches the key. The parcel constructor reads fields in the order writeToParcel writes
 * them: mvk, nValue, dValue, then point.
 */
package com.syrozo.obd_logic_frame;

import android.os.Parcel;
import android.os.Parcelable;

public class OLMonitorValue implements Parcelable {
    public int      mvk;        //数据项key
    public int      nValue;     //值
    public double   dValue;     //值
    public OLShapePoint   point;      //地理对象值
    
    public OLMonitorValue()
    {
        mvk = 0;
        nValue = 0;
        dValue = 0.0;
        point = null;
    }
    
    public OLMonitorValue(Parcel p)
    {
        mvk      = p.readInt();
        nValue   = p.readInt();
        dValue   = p.readDouble();
        // Rebuilds the point with OLShapePoint's class loader; a null point written by
        // writeParcelable reads back as null.
        point    = p.readParcelable(OLShapePoint.class.getClassLoader());
    }
    
    public void Clear() {
        mvk = 0;
        nValue = 0;
        dValue = 0.0;
        // The point is reset in place, not dropped, so any other holder of the same object sees it
        // cleared.
        if( point != null )
            point.Clear();
    }
    
    public void CopyTo(OLMonitorValue value)
    {
        // If both share one point, the target lets go of it first, so that the Clear below does
        // not wipe this object's point.
        if( value.point == point )
            value.point = null;
        value.Clear();
        value.mvk = mvk;
        // Only the field for the key's kind is copied; an unmatched key leaves the target with
        // just mvk and zeroed values.
        switch ( mvk )
        {
        case StaticUtil.OLI_MVK_I:
        case StaticUtil.OLI_MVK_Enum:
        case StaticUtil.OLI_MVK_TimeStamp:
            value.nValue = nValue;
            break;
        case StaticUtil.OLI_MVK_D:
            value.dValue = dValue;
            break;
        case StaticUtil.OLI_MVK_POS:
            // Shares the same OLShapePoint object rather than copying it.
            value.point = point;
            break;
        }
    }
    
    public static final Parcelable.Creator<OLMonitorValue>   CREATOR = new Parcelable.Creator<OLMonitorValue>()
    {          
        public OLMonitorValue createFromParcel(Parcel p) 
        {             
            return new OLMonitorValue(p);         
        }        
        public OLMonitorValue[]  newArray(int i) 
        {             
            return new OLMonitorValue[i];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int arg1)
    {
        p.writeInt(mvk);
        p.writeInt(nValue);
        p.writeDouble(dValue);
        p.writeParcelable(point, arg1);
    }
}
