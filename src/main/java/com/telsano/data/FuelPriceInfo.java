/*
 * Body of a fuel price reply: the city name from "currentCity" and the list of FuelPrice entries
 * from "oilprice_data".
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class FuelPriceInfo implements Serializable {
    @Expose
    @SerializedName("currentCity")
    public String city;

    @Expose
    @SerializedName("oilprice_data")
    public List<FuelPrice> prices;
}
