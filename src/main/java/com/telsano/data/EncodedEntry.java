/*
 * Named entry sent as JSON. The name goes under "n", the HashUtils.md5 of the value under "p", and
 * a Message2 payload under "v". The plain value carries no @Expose.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telsano.util.HashUtils;

public class EncodedEntry {
    public final void setName(String str) {
        this.name = str;
    }

    public final void setValue(String str) {
        this.value = str;
        // Null or empty input is stored unhashed, so "p" then carries null or an empty string.
        if (this.value != null && this.value.length() > 0) {
            this.encodedValue = HashUtils.md5(this.value);
        } else {
            this.encodedValue = this.value;
        }
    }

    public final void setPayload(Message2 message) {
        this.payload = message;
    }

    @Expose
    @SerializedName("n")
    private String name;

    @Expose
    @SerializedName("p")
    private String encodedValue;

    private String value;

    @Expose
    @SerializedName("v")
    private Message2 payload;
}
