/*
 * Extends ItemEntry with a status code under "s" and a version string under "vs". It also holds a
 * raw byte array reached through the BinaryPayload getBytes and setBytes pair.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telsano.http.BinaryPayload;
import java.io.Serializable;

public class ItemDetail extends ItemEntry implements BinaryPayload, Serializable {
    public final Integer getStatus() {
        return this.status;
    }

    public final String getVersionString() {
        return this.versionString;
    }

    @Override
    public final byte[] getBytes() {
        return this.bytes;
    }

    public final void setStatus(Integer num) {
        this.status = num;
    }

    public final void setVersionString(String str) {
        this.versionString = str;
    }

    @Override
    public final void setBytes(byte[] bArr) {
        this.bytes = bArr;
    }

    @Expose
    @SerializedName("s")
    private Integer status;

    @Expose
    @SerializedName("vs")
    private String versionString;
    private byte[] bytes = null;
}
