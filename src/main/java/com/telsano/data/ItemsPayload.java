/*
 * Outgoing pair of a UserProfile under "i" and a DriveSnapshot list under "v", with setters only.
 * The list is stored by reference, so later changes to it show up when it is serialized.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ItemsPayload implements Serializable {
    public final void setInfo(UserProfile userProfile) {
        this.info = userProfile;
    }

    public final void setItems(List<DriveSnapshot> list) {
        this.items = list;
    }

    @Expose
    @SerializedName("i")
    private UserProfile info;

    @Expose
    @SerializedName("v")
    private List<DriveSnapshot> items;
}
