/*
 * Inbound result holding a UserProfile under "i", a Section status under "s" and a DriveSnapshot
 * list under "v". It has only getters, so Gson fills it, and the list is returned by reference.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ResultBundle implements Serializable {
    public final UserProfile getInfo() {
        return this.info;
    }

    public final Section getStatus() {
        return this.status;
    }

    public final List<DriveSnapshot> getValues() {
        return this.values;
    }

    @Expose
    @SerializedName("i")
    private UserProfile info;

    @Expose
    @SerializedName("s")
    private Section status;

    @Expose
    @SerializedName("v")
    private List<DriveSnapshot> values;
}
