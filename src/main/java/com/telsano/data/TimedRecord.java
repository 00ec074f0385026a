/*
 * Base record with a date, name, address, count and remark under keys "a", "n", "p", "m" and "r".
 * MeasuredRecord extends it, and CheckedRecord extends MeasuredRecord in turn. All fields are
 * references or boxed values, so null marks a missing value, and count must be null-checked before
 * unboxing.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Date;

public class TimedRecord implements Serializable {
    public final Date getDate() {
        return this.date;
    }

    public final String getName() {
        return this.name;
    }

    public final String getAddress() {
        return this.address;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setAddress(String str) {
        this.address = str;
    }

    public final void setCount(Integer num) {
        this.count = num;
    }

    public final void setRemark(String str) {
        this.remark = str;
    }

    /**
     * The Date is stored by reference, and its JSON form follows the date settings of the Gson
     * instance in use.
     */
    @Expose
    @SerializedName("a")
    private Date date;

    @Expose
    @SerializedName("n")
    private String name;

    @Expose
    @SerializedName("p")
    private String address;

    @Expose
    @SerializedName("m")
    private Integer count;

    @Expose
    @SerializedName("r")
    private String remark;
}
