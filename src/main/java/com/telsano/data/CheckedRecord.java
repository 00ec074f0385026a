/*
 * Adds a nullable checked flag, serialized under key "c", to the measured and timed record fields
 * it inherits.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckedRecord extends MeasuredRecord {
    public final Boolean getChecked() {
        return this.checked;
    }

    @Expose
    @SerializedName("c")
    private Boolean checked;
}
