/*
 * Extends TimedRecord with a type code, hours, a volume and a label under keys "t", "h", "v" and
 * "l". These keys do not overlap TimedRecord's "a", "n", "p", "m" and "r" or CheckedRecord's "c".
 * Gson rejects a hierarchy that repeats a serialized name, so new fields need fresh keys.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MeasuredRecord extends TimedRecord {
    public final Integer getType() {
        return this.type;
    }

    public final Integer getHours() {
        return this.hours;
    }

    public final Integer getVolume() {
        return this.volume;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setType(Integer num) {
        this.type = num;
    }

    public final void setHours(Integer num) {
        this.hours = num;
    }

    public final void setVolume(Integer num) {
        this.volume = num;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    @Expose
    @SerializedName("t")
    private Integer type;

    @Expose
    @SerializedName("h")
    private Integer hours;

    @Expose
    @SerializedName("v")
    private Integer volume;

    @Expose
    @SerializedName("l")
    private String label;
}
