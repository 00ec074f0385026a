/*
 * Envelope of a weather reply, holding a return code, error text and the WeatherInfo body.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class WeatherResponse implements Serializable {
    @Expose
    @SerializedName("returncode")
    public String returnCode;

    @Expose
    @SerializedName("errorContent")
    public String errorContent;

    @Expose
    @SerializedName("information")
    public WeatherInfo information;

    /**
     * True only for return code "000000". A null returnCode makes equals throw
     * NullPointerException.
     */
    public boolean isSuccess() {
        return returnCode.equals("000000");
    }
}
