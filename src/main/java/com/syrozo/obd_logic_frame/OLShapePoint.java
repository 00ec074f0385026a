/*
 * Holds an integer x/y point that can be sent through an Android Parcel or Java serialization, and
 * converts to and from a Measurement by mapping x to height and y to value.
 */
package com.syrozo.obd_logic_frame;

import android.os.Parcel;
import android.os.Parcelable;

import com.telsano.data.Measurement;

import java.io.Serializable;

/**
 * 描述 : 地图位置点
 *        
 */
public class OLShapePoint implements Parcelable, Serializable
{
    private static final long serialVersionUID = 1L;

    public int x;
    public int y;
    
    public OLShapePoint()
    {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them, x first and then y.
     * Changing either order swaps the coordinates of unparcelled points.
     */
    public OLShapePoint(Parcel in)
    {
        x = in.readInt();
        y = in.readInt();
    }

    public void Clear()
    {
        x = y = 0;  
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<OLShapePoint> CREATOR = new Parcelable.Creator<OLShapePoint>() 
    {
        public OLShapePoint createFromParcel(Parcel in) 
        {
            return new OLShapePoint(in);
        }

        public OLShapePoint[] newArray(int size) 
        {
            return new OLShapePoint[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) 
    {
        dest.writeInt(x);
        dest.writeInt(y);
    }
    /**
     * Builds a fresh Measurement each call, so changing the result does not affect this point.
     */
    public Measurement toLocationModel()
    {
        Measurement point = new Measurement();
        point.setHeight(x);
        point.setValue(y);
        return point;
    }
    /**
     * When given null, x and y keep their previous values instead of being zeroed.
     */
    public void fromLocationModel(Measurement pt)
    {
        if ( pt != null )
        {
        	x = pt.getHeight();
            y = pt.getValue();    
        }
    }
}
