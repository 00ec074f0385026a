/*
 * Holds an identifier split into an int, two shorts and an eight-char array. It supports zeroing,
 * copying into another instance, field-by-field equality and transfer through an Android Parcel.
 */
package com.syrozo.obd_logic_frame;

import android.os.Parcel;
import android.os.Parcelable;

public class OLUuid implements Parcelable
{
    public int      data1;
    public short    data2;
    public short    data3;
    /**
     * Expected to hold eight elements. Clear, CopyTo and IsEqual index 0 to 7 without checking the
     * length.
     */
    public char[]   data4;

    public OLUuid()
    {
        data1 = 0;
        data2 = 0;
        data3 = 0;
        data4 = new char[8];
    }
    
    /**
     * The shorts are read as ints and narrowed, which mirrors writeToParcel widening them. data4
     * takes whatever length was written.
     */
    private OLUuid(Parcel in)
    {
        data1 = in.readInt();
        data2 = (short) in.readInt();
        data3 = (short) in.readInt();
        data4 = in.createCharArray();
    }

    public void Clear()
    {
        int i;
        data1 = 0;
        data2 = 0;
        data3 = 0;
        for ( i = 0; i < 8; i++ )
        {
            data4[i] = 0;    
        }
    }

    /**
     * Writes into the existing data4 array of target, so target must be non-null and its data4
     * must have at least eight elements.
     */
    public void CopyTo(OLUuid target)
    {
        int i;
        target.data1 = data1;
        target.data2 = data2;
        target.data3 = data3;
        for ( i = 0; i < 8; i++ )
        {
            target.data4[i] = data4[i];      
        }    
    }

    public boolean IsEqual(
      OLUuid uuid)
    {
        boolean bEqual = false;
        if ( uuid != null )
        {
            if ( data1 == uuid.data1 && data2 == uuid.data2 && data3 == uuid.data3 )
            {
                int i;
                for ( i = 0;  i < 8; i++  )
                {
                    if ( data4[i] != uuid.data4[i] )
                    {
                        break;   
                    }
                }
                // i reaches 8 only when the loop finished without finding a differing element. A
                // null argument returns false.
                if ( i == 8 )
                {
                    bEqual = true;    
                }
            }    
        }
        return bEqual;
    }    

    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<OLUuid> CREATOR = new Parcelable.Creator<OLUuid>() 
    {
        public OLUuid createFromParcel(Parcel in) 
        {
            return new OLUuid(in);
        }

        public OLUuid[] newArray(int size) 
        {
            return new OLUuid[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) 
    {
        dest.writeInt(data1);
        dest.writeInt(data2);
        dest.writeInt(data3);
        dest.writeCharArray(data4);
    }    
}
