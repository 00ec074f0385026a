/*
 * Outgoing contact entry holding a name under "n" and a mobile number under "m". It has setters
 * but no getters, so it is filled in code and read back only through Gson output.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contact {
    public final void setName(String str) {
        this.name = str;
    }

    public final void setMobile(String str) {
        this.mobile = str;
    }

    @Expose
    @SerializedName("n")
    private String name;

    @Expose
    @SerializedName("m")
    private String mobile;
}
