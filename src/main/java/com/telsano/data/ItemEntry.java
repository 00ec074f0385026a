/*
 * Serializable item description with id, title, description, icon, display style, a version type
 * and number, and a parent item's id and version number. Each field maps to a short JSON key. All
 * values are strings or boxed integers, so any of them may be null when missing from the input.
 * Subclasses such as ItemDetail add their own keys, and Gson rejects a hierarchy that repeats a
 * serialized name, so those keys must differ from these nine.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ItemEntry implements Serializable {
    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final Integer getVersionType() {
        return this.versionType;
    }

    public final Integer getVersionNumber() {
        return this.versionNumber;
    }

    public final String getParentId() {
        return this.parentId;
    }

    public final Integer getParentVersionNumber() {
        return this.parentVersionNumber;
    }

    public final String getIcon() {
        return this.icon;
    }

    /**
     * displayStyle has no setter, so from outside this class it only gets a value through
     * deserialization.
     */
    public final Integer getDisplayStyle() {
        return this.displayStyle;
    }

    public final void setId(String str) {
        this.id = str;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final void setVersionType(Integer num) {
        this.versionType = num;
    }

    public final void setVersionNumber(Integer num) {
        this.versionNumber = num;
    }

    public final void setParentId(String str) {
        this.parentId = str;
    }

    public final void setParentVersionNumber(Integer num) {
        this.parentVersionNumber = num;
    }

    public final void setIcon(String str) {
        this.icon = str;
    }

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("t")
    private String title;

    @Expose
    @SerializedName("d")
    private String description;

    @Expose
    @SerializedName("vt")
    private Integer versionType;

    @Expose
    @SerializedName("vn")
    private Integer versionNumber;

    /**
     * parentId and parentVersionNumber are set independently, and nothing here keeps the two
     * consistent.
     */
    @Expose
    @SerializedName("pid")
    private String parentId;

    @Expose
    @SerializedName("pvn")
    private Integer parentVersionNumber;

    @Expose
    @SerializedName("i")
    private String icon;

    @Expose
    @SerializedName("ds")
    private Integer displayStyle;
}
