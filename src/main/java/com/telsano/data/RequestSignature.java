/*
 * Builds a signed request header. sign fills in the app key, app name, device id and a timestamp
 * in seconds, then stores a hash over them and the caller's secret. The secret itself is not kept
 * in any field.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telsano.util.HashUtils;
import java.io.Serializable;

public class RequestSignature implements Serializable {
    public final String getAppName() {
        return this.appName;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void sign(String appName, String deviceId, String secret) {
        this.appKey = "YOUR_APP_KEY";
        this.appName = appName;
        this.deviceId = deviceId;
        // Milliseconds are divided by 1000 and truncated, so 5999 ms gives "5".
        this.timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        // The check value hashes the Unix time, app key, app name, the given secret and the device id
        String format = String.format("%1$s@%2$s.%3$s-%4$s#%5$s", this.timestamp, this.appKey, this.appName, secret, this.deviceId);
        this.signature = HashUtils.md5(format);
    }

    @Expose
    @SerializedName("a")
    private String appKey;

    @Expose
    @SerializedName("n")
    private String appName;

    @Expose
    @SerializedName("i")
    private String deviceId;

    @Expose
    @SerializedName("t")
    private String timestamp;

    @Expose
    @SerializedName("c")
    private String signature;
}
