/*
 * Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): a Location with the
 * reverse-geocoded address fields the app reads.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * Only the address fields read by the app are kept here, while the AMap SDK's AMapLocation also
 * carries more, such as its error code and the full address text.
 */
public class AMapLocation extends Location {

    private String country;
    private String province;
    private String city;
    private String district;
    private String cityCode;
    private String adCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }
}
