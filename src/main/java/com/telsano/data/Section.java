/*
 * Extends Mileage with a level, page, unread flag, name, a list of NamedPoints branches and a
 * start time, under keys "l", "p", "u", "n", "b" and "st". Only getters exist, so values come from
 * deserialization and any of them may be null. DataSection adds "d" on top. Gson rejects duplicate
 * serialized names across a hierarchy, so these keys must stay distinct from Mileage's.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Section extends Mileage implements Serializable {
    public final Integer getLevel() {
        return this.level;
    }

    public final Integer getPage() {
        return this.page;
    }

    public final Boolean getUnread() {
        return this.unread;
    }

    public final List<NamedPoints> getBranches() {
        return this.branches;
    }

    public final Date getStartTime() {
        return this.startTime;
    }

    public final String getName() {
        return this.name;
    }

    @Expose
    @SerializedName("l")
    private Integer level;

    @Expose
    @SerializedName("p")
    private Integer page;

    @Expose
    @SerializedName("u")
    private Boolean unread;

    @Expose
    @SerializedName("n")
    private String name;

    @Expose
    @SerializedName("b")
    private List<NamedPoints> branches;

    @Expose
    @SerializedName("st")
    private Date startTime;
}
