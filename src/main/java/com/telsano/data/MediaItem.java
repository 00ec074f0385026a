/*
 * Describes one media item with id, url, timestamp, duration, type and a playable flag. It can
 * also carry the item's raw bytes through the BinaryPayload getBytes and setBytes pair. The six
 * descriptive fields are exposed to Gson under short keys, and the byte array is not.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telsano.http.BinaryPayload;
import java.io.Serializable;
import java.util.Date;

public class MediaItem implements BinaryPayload, Serializable {
    public final String getId() {
        return this.id;
    }

    public final String getUrl() {
        return this.url;
    }

    public final Date getTimestamp() {
        return this.timestamp;
    }

    public final Integer getDuration() {
        return this.duration;
    }

    public final String getType() {
        return this.type;
    }

    public final Boolean getPlayable() {
        return this.playable;
    }

    @Override
    public final byte[] getBytes() {
        return this.bytes;
    }

    public final void setId(String str) {
        this.id = str;
    }

    public final void setUrl(String str) {
        this.url = str;
    }

    public final void setTimestamp(Date date) {
        this.timestamp = date;
    }

    public final void setDuration(Integer num) {
        this.duration = num;
    }

    public final void setType(String str) {
        this.type = str;
    }

    public final void setPlayable(Boolean bool) {
        this.playable = bool;
    }

    @Override
    public final void setBytes(byte[] bArr) {
        this.bytes = bArr;
    }

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("u")
    private String url;

    /**
     * How this Date is written and parsed depends on the date settings of the Gson instance in
     * use.
     */
    @Expose
    @SerializedName("ts")
    private Date timestamp;

    @Expose
    @SerializedName("ms")
    private Integer duration;

    @Expose
    @SerializedName("t")
    private String type;

    @Expose
    @SerializedName("p")
    private Boolean playable;
    /**
     * Starts null and is not transient, so Java serialization includes it while Gson output with
     * exposure filtering leaves it out. The array is stored and returned by reference.
     */
    private byte[] bytes = null;
}
