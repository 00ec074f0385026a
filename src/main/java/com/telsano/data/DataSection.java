/*
 * Wraps one payload of any type T under key "d" alongside the inherited section fields. Because of
 * type erasure, Gson needs the full parameterized type to rebuild T.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DataSection<T> extends Section implements Serializable {
    public final T getData() {
        return this.data;
    }

    @Expose
    @SerializedName("d")
    private T data;
}
