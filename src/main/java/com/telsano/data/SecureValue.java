/*
 * Name and value pair whose value is sent only as a HashUtils.md5 digest under "p". The plain
 * value is transient, so both Java serialization and Gson's default exclusion drop it. After
 * deserialization, getValue therefore returns null.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telsano.util.HashUtils;
import java.io.Serializable;

public class SecureValue implements Serializable {
    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setValue(String str) {
        this.value = str;
        // Null or empty input is stored in encodedValue unhashed.
        if (this.value != null && this.value.length() > 0) {
            this.encodedValue = HashUtils.md5(this.value);
        } else {
            this.encodedValue = this.value;
        }
    }

    @Expose
    @SerializedName("n")
    private String name;

    private transient String value;

    @Expose
    @SerializedName("p")
    private String encodedValue;
}
