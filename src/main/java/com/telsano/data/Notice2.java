/*
 * Final notice object with setters and no getters, so its fields are read back only by reflection,
 * as Gson does, under keys "id", "ts", "t", "y", "m", "p" and "v". The pictures and videos arrays
 * are kept by reference, so changes the caller makes after setting them appear in the output.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Date;

public final class Notice2 implements Serializable {
    public final void setId(String str) {
        this.id = str;
    }

    public final void setTimestamp(Date date) {
        this.timestamp = date;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final void setCategory(String str) {
        this.category = str;
    }

    public final void setMessage(String str) {
        this.message = str;
    }

    /**
     * Gson omits null fields by default, so passing null drops the "p" key from the output.
     */
    public final void setPictures(String[] strArr) {
        this.pictures = strArr;
    }

    public final void setVideos(String[] strArr) {
        this.videos = strArr;
    }

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("ts")
    private Date timestamp;

    @Expose
    @SerializedName("t")
    private String title;

    @Expose
    @SerializedName("y")
    private String category;

    @Expose
    @SerializedName("m")
    private String message;

    @Expose
    @SerializedName("p")
    private String[] pictures;

    @Expose
    @SerializedName("v")
    private String[] videos;
}
