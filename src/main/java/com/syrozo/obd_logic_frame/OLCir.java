/*
 * Plain holder for the integers x, y and radius that can pass through an Android Parcel. The
 * parcel constructor must read in the same order writeToParcel writes: x, y, then radius.
 */
package com.syrozo.obd_logic_frame;

import android.os.Parcel;
import android.os.Parcelable;

public class OLCir implements Parcelable {

    public int x = 0;
    public int y = 0;
    public int radius = 0;
    
    public OLCir() {
    }
    
    public OLCir(Parcel p)
    {
        x      = p.readInt();
        y      = p.readInt();
        radius = p.readInt();
    }
    
    public void Clear() {
        x = y = radius = 0;
    }
    
    /**
     * Returns an independent copy; all three fields are primitives, so nothing is shared.
     */
    public OLCir Clone()
    {
        OLCir clone = new OLCir();
        clone.x = x;
        clone.y = y;
        clone.radius = radius;
        return clone;
    }
    
    public static final Parcelable.Creator<OLCir>   CREATOR = new Parcelable.Creator<OLCir>()
    {          
        public OLCir createFromParcel  (Parcel p) 
        {             
            return new OLCir(p);         
        }        
        public OLCir[]  newArray    (int i) 
        {             
            return new OLCir[i];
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
        p.writeInt(x);
        p.writeInt(y);
        p.writeInt(radius);
    }
}
