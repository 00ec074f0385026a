/*
 * Integer rectangle that can pass through an Android Parcel. writeToParcel writes left, top, right
 * and bottom in the same order the Parcel constructor reads them back, and the two must stay in
 * step or the fields come back shuffled. Clone returns an independent copy of the four values, and
 * Clear resets them all to zero.
 */
package com.syrozo.obd_logic_frame;

import android.os.Parcel;
import android.os.Parcelable;

public class OLRect implements Parcelable {

    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    
    public OLRect() {
    }
    
    public OLRect(Parcel p)
    {
        left   = p.readInt();
        top    = p.readInt();
        right  = p.readInt();
        bottom = p.readInt();
    }
    
    public void Clear() {
        left = top = right = bottom = 0;
    }
    
    public OLRect Clone()
    {
        OLRect clone = new OLRect();
        clone.left = left;
        clone.top = top;
        clone.right = right;
        clone.bottom = bottom;
        return clone;
    }
    
    /**
     * Parcel looks up CREATOR to rebuild an OLRect; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<OLRect>   CREATOR = new Parcelable.Creator<OLRect>()
    {          
        public OLRect createFromParcel  (Parcel p) 
        {             
            return new OLRect(p);         
        }        
        public OLRect[]  newArray    (int i) 
        {             
            return new OLRect[i];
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
        p.writeInt(left);
        p.writeInt(top);
        p.writeInt(right);
        p.writeInt(bottom);
    }
}
