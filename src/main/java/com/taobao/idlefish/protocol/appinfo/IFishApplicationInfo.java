/*
 * Contract for shared app state: device model and release, app and bundle versions, a hot patch
 * flag, location, weather, settings and a payment check bean. T is the type of the raw location
 * object from the map source, and it is kept beside the Division values. Location can be read from
 * the cache directly or requested through DivisionListener callbacks.
 */
package com.taobao.idlefish.protocol.appinfo;

import java.io.Serializable;

public  interface IFishApplicationInfo<T> extends Serializable {

    public String getModel();

    public String getRelease();

    public String getApkVersion();

    public void setApkVersion(String apkVersion);

    public boolean isHotPatch();

    public void setHotPatch(boolean isHotPatch);

    public void setModel(String model);

    public void setRelease(String release);
    /**
     * Returns boxed Doubles, so callers must allow for null.
     */
    public Double getLat();

    public Double getLon();

    public Boolean isWiFiActive();

    public void setIsWiFiActive(Boolean isWiFiActive);

    public void setAvaterSuffx(String avaterSuffx);

    public String getAvaterSuffx();

    public void setOwnAvarerSuffx(String avaterSuffx);

    public String getOwnAvarerSuffx();

    public void setCheckAlipayBean(ICheckAlipayBean aliPayBean);

    public ICheckAlipayBean getCheckAlipayBean();

    public T getaMapLocation();

    public void setaMapLocation(T aMapLocation);

    public Division getCacheDivision();

    public Division getCacheDivision(boolean isFromAmap);

    public void setDivision(final Division division);

    public Division getAMapDivision();

    public void setAMapDivision(final Division aMapDivision);

    public void setLocalWeather(final LocalWeather localWeather);

    public LocalWeather getLocalWeather();

    public int getResaleCurrPage();

    public void setResaleCurrPage(int currpage);

    public String getBundleVersion();

    public void setBundleVersion(String bundleVersion);

    /**
     * Returns a boxed Long, so callers must allow for null before unboxing.
     */
    public Long getBundleVersion4Long();


    public ISettingDO getSettingDO();


    /**
     * Callback for the asynchronous getDivision calls, whose results arrive through
     * onDivisionResult rather than as a return value.
     */
    public interface DivisionListener {
        public void onDivisionResult(Division division);
    }

    public void getDivision(final DivisionListener divisionListener);

    public void getDivision(long time, final DivisionListener divisionListener);

    /**
     * 当前行政区的一个字段（如 city、locationId、aMapLocationHashCode），没有时为null
     */
    public String getStringFromDivision(String key);
}
