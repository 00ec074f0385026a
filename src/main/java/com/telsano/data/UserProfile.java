/*
 * Serializable user profile with name, phone, email, a gender code, birthday, expiry date, an
 * enabled flag and address, each under a one-letter JSON key. It is embedded under "i" in
 * ItemsPayload, ResultBundle and ServiceResult, so the same key set is both read and written.
 * Fields are unvalidated, and every setter stores its argument as given.
 */
package com.telsano.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Date;

public class UserProfile implements Serializable {
    public final String getName() {
        return this.name;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getEmail() {
        return this.email;
    }

    /**
     * Gender is a bare Integer code that may be null, and this class gives no meaning to its
     * values.
     */
    public final Integer getGender() {
        return this.gender;
    }

    public final Date getBirthday() {
        return this.birthday;
    }

    /**
     * Both Dates are kept by reference, so changing a Date after setting it changes the profile.
     * Their text form follows the Gson date settings.
     */
    public final Date getExpiryDate() {
        return this.expiryDate;
    }

    public final Boolean getEnabled() {
        return this.enabled;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setPhone(String str) {
        this.phone = str;
    }

    public final void setEmail(String str) {
        this.email = str;
    }

    public final void setGender(Integer num) {
        this.gender = num;
    }

    public final void setBirthday(Date date) {
        this.birthday = date;
    }

    public final void setExpiryDate(Date date) {
        this.expiryDate = date;
    }

    public final void setEnabled(Boolean bool) {
        this.enabled = bool;
    }

    public final void setAddress(String str) {
        this.address = str;
    }

    @Expose
    @SerializedName("n")
    private String name;

    @Expose
    @SerializedName("p")
    private String phone;

    @Expose
    @SerializedName("e")
    private String email;

    @Expose
    @SerializedName("g")
    private Integer gender;

    @Expose
    @SerializedName("b")
    private Date birthday;

    @Expose
    @SerializedName("d")
    private Date expiryDate;

    /**
     * As a boxed Boolean, enabled has three distinct states: null, true and false.
     */
    @Expose
    @SerializedName("r")
    private Boolean enabled;

    @Expose
    @SerializedName("a")
    private String address;
}
