/*
 * Read-only name and province pair, with getters but no setters, filled by deserialization from
 * keys "n" and "p".
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Region implements Serializable {
    public final String getName() {
        return this.name;
    }

    public final String getProvince() {
        return this.province;
    }

    @Expose
    @SerializedName("n")
    private String name;

    @Expose
    @SerializedName("p")
    private String province;
}
