/*
 * Outgoing result assembled through setters only: a reference "r", primary key "pk", platform
 * "pf", a SecureValue location "l", a UserProfile "i" and a DriveSnapshot list "v". The location
 * is a SecureValue, so its nested JSON holds the encoded value and not the plain one. The profile
 * and list use the same keys as ItemsPayload and ResultBundle.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ServiceResult implements Serializable {
    public final void setLocation(SecureValue secureValue) {
        this.location = secureValue;
    }

    public final void setInfo(UserProfile userProfile) {
        this.info = userProfile;
    }

    public final void setItems(List<DriveSnapshot> list) {
        this.items = list;
    }

    public final void setPrimaryKey(String str) {
        this.primaryKey = str;
    }

    public final void setPlatform(String str) {
        this.platform = str;
    }

    public final void setReference(String str) {
        this.reference = str;
    }

    @Expose
    @SerializedName("r")
    private String reference;

    @Expose
    @SerializedName("pk")
    private String primaryKey;

    @Expose
    @SerializedName("pf")
    private String platform;

    @Expose
    @SerializedName("l")
    private SecureValue location;

    @Expose
    @SerializedName("i")
    private UserProfile info;

    @Expose
    @SerializedName("v")
    private List<DriveSnapshot> items;
}
