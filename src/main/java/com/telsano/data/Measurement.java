/*
 * Pair of boxed integers, height under "h" and value under "v", with getters and setters. Either
 * may be null when its key is absent, so unboxing them can throw NullPointerException.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Measurement implements Serializable {
    public final Integer getHeight() {
        return this.height;
    }

    public final Integer getValue() {
        return this.value;
    }

    public final void setHeight(Integer num) {
        this.height = num;
    }

    public final void setValue(Integer num) {
        this.value = num;
    }

    @Expose
    @SerializedName("h")
    private Integer height;

    @Expose
    @SerializedName("v")
    private Integer value;
}
