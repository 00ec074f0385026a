/*
 * A typed identifier: the type string under "t" and the id under "i". Both are plain mutable
 * fields with getters and setters and no validation.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Identifier implements Serializable {
    public final String getType() {
        return this.type;
    }

    public final String getId() {
        return this.id;
    }

    public final void setType(String str) {
        this.type = str;
    }

    public final void setId(String str) {
        this.id = str;
    }

    @Expose
    @SerializedName("t")
    private String type;

    @Expose
    @SerializedName("i")
    private String id;
}
