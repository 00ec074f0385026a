// Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves: the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    String formatAddress = "";
    String province = "";
    String city = "";
    String district = "";

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
