/*
 * Start and end Date pair under keys "s" and "e", with no check that start comes before end. Both
 * Date objects are stored by reference, not copied.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Date;

public class DateRange implements Serializable {
    public final Date getStart() {
        return this.start;
    }

    public final Date getEnd() {
        return this.end;
    }

    public final void setStart(Date date) {
        this.start = date;
    }

    public final void setEnd(Date date) {
        this.end = date;
    }

    @Expose
    @SerializedName("s")
    private Date start;

    @Expose
    @SerializedName("e")
    private Date end;
}
