/*
 * Fuel price entry read from JSON through public fields. Both type and price stay as the strings
 * received, so any numeric use must parse price first.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 油价信息
 */
public class FuelPrice implements Serializable {
    /**
     * 汽油类别.
     */
    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("price")
    public String price;
}
