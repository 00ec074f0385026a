/*
 * Keeps a username and password in plain form and, beside each, the HashUtils.md5 result computed
 * in its setter. Only the hashed pair carries @Expose, under keys "n" and "o". Each setter updates
 * both fields of its pair, so going around the setters would leave the hash stale.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telsano.util.HashUtils;

public class Credentials {
    public final void setPassword(String str) {
        this.password = str;
        // A null or empty password is copied as is, so "o" carries null or an empty string rather
        // than a hash of it.
        if (this.password != null && this.password.length() > 0) {
            this.encodedPassword = HashUtils.md5(this.password);
        } else {
            this.encodedPassword = this.password;
        }
    }

    public final void setUsername(String str) {
        this.username = str;
        if (this.username != null && this.username.length() > 0) {
            this.encodedUsername = HashUtils.md5(this.username);
        } else {
            this.encodedUsername = this.username;
        }
    }

    private String password;

    @Expose
    @SerializedName("o")
    private String encodedPassword;

    private String username;

    @Expose
    @SerializedName("n")
    private String encodedUsername;
}
