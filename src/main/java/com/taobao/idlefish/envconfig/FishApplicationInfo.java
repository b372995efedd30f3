/*
 * Holds device and location state: most values live only in fields of this object, while the
 * division is persisted as JSON in private preferences so that it survives restarts. setDivision
 * writes the division together with the hash of the current location object and the time of
 * writing; getCacheDivision, getLat, getLon, both getDivision forms and getStringFromDivision
 * parse that stored JSON again on each call. The division of the last location fix is kept
 * separately in a field and is not persisted. Listeners are called back synchronously on the
 * calling thread.
 */
package com.taobao.idlefish.envconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.idlefish.protocol.appinfo.Division;
import com.taobao.idlefish.protocol.appinfo.ICheckAlipayBean;
import com.taobao.idlefish.protocol.appinfo.IFishApplicationInfo;
import com.taobao.idlefish.protocol.appinfo.ISettingDO;
import com.taobao.idlefish.protocol.appinfo.LocalWeather;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * What the app knows about the device and its place: device model and release, the last location
 * fix, the division it falls in (kept in preferences across launches), the weather there, and the
 * user's settings.
 */
public class FishApplicationInfo implements IFishApplicationInfo<Object> {

    private static final String PREFS = "fish_application_info";
    private static final String KEY_DIVISION = "division";
    private static final String KEY_HASH = "aMapLocationHashCode";
    private static final String KEY_TIME = "divisionTime";

    /**
     * Only used to open the preferences file on each access.
     */
    private final transient Context mContext;

    /**
     * Model and release default to the Build values at construction and can be overwritten by the
     * setters.
     */
    private String model = Build.MODEL;
    private String release = Build.VERSION.RELEASE;
    private String apkVersion;
    private boolean hotPatch;
    private Boolean wiFiActive;
    private String avaterSuffx;
    private String ownAvarerSuffx;
    private ICheckAlipayBean checkAlipayBean;
    private transient Object aMapLocation;
    private Division aMapDivision;
    private LocalWeather localWeather;
    private int resaleCurrPage;
    private String bundleVersion;

    public FishApplicationInfo(Context context) {
        mContext = context;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public String getRelease() {
        return release;
    }

    @Override
    public void setRelease(String release) {
        this.release = release;
    }

    @Override
    public String getApkVersion() {
        // Filled lazily from the PEnv module the first time it is asked for, unless a setter
        // supplied a value first; a null result from the module is asked for again next time.
        if (apkVersion == null) {
            apkVersion = XModuleCenter.moduleForProtocol(PEnv.class).getVersion();
        }
        return apkVersion;
    }

    @Override
    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    @Override
    public boolean isHotPatch() {
        return hotPatch;
    }

    @Override
    public void setHotPatch(boolean isHotPatch) {
        this.hotPatch = isHotPatch;
    }

    /** Latitude of the cached division, or null without one. */
    @Override
    public Double getLat() {
        // Reads and parses the stored division on every call, so getLat and getLon each cost a
        // preferences read and a JSON parse.
        Division division = getCacheDivision();
        return division == null ? null : division.lat;
    }

    @Override
    public Double getLon() {
        Division division = getCacheDivision();
        return division == null ? null : division.lon;
    }

    @Override
    public Boolean isWiFiActive() {
        return wiFiActive;
    }

    @Override
    public void setIsWiFiActive(Boolean isWiFiActive) {
        this.wiFiActive = isWiFiActive;
    }

    @Override
    public void setAvaterSuffx(String avaterSuffx) {
        this.avaterSuffx = avaterSuffx;
    }

    @Override
    public String getAvaterSuffx() {
        return avaterSuffx;
    }

    @Override
    public void setOwnAvarerSuffx(String avaterSuffx) {
        this.ownAvarerSuffx = avaterSuffx;
    }

    @Override
    public String getOwnAvarerSuffx() {
        return ownAvarerSuffx;
    }

    @Override
    public void setCheckAlipayBean(ICheckAlipayBean aliPayBean) {
        this.checkAlipayBean = aliPayBean;
    }

    @Override
    public ICheckAlipayBean getCheckAlipayBean() {
        return checkAlipayBean;
    }

    @Override
    public Object getaMapLocation() {
        return aMapLocation;
    }

    @Override
    public void setaMapLocation(Object aMapLocation) {
        this.aMapLocation = aMapLocation;
    }

    private JSONObject storedDivision() {
        String json = prefs().getString(KEY_DIVISION, null);
        // Returns null when nothing was stored or after setDivision(null) removed the key.
        return json == null ? null : JSON.parseObject(json);
    }

    @Override
    public Division getCacheDivision() {
        JSONObject stored = storedDivision();
        return stored == null ? null : stored.toJavaObject(Division.class);
    }

    /** With isFromAmap, the division of the last location fix; else the cached one. */
    @Override
    public Division getCacheDivision(boolean isFromAmap) {
        // The two sources are independent: setAMapDivision does not write the preferences, and
        // setDivision does not change the field.
        return isFromAmap ? aMapDivision : getCacheDivision();
    }

    /**
     * Caches the division together with the location fix it came from and the time it was set.
     * A null division clears the cache.
     */
    @Override
    public void setDivision(final Division division) {
        if (division == null) {
            prefs().edit().remove(KEY_DIVISION).apply();
            return;
        }
        // The division's properties become a JSON object and two extra keys are added beside them,
        // which getStringFromDivision can read back.
        JSONObject stored = (JSONObject) JSON.toJSON(division);
        // Stores the hash of the current location object as a string, or null when none is set; a
        // division set before setaMapLocation therefore carries no hash.
        stored.put(KEY_HASH, aMapLocation == null ? null : String.valueOf(aMapLocation.hashCode()));
        stored.put(KEY_TIME, System.currentTimeMillis());
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value, so an immediate getCacheDivision sees it.
        prefs().edit().putString(KEY_DIVISION, stored.toJSONString()).apply();
    }

    @Override
    public Division getAMapDivision() {
        return aMapDivision;
    }

    @Override
    public void setAMapDivision(final Division aMapDivision) {
        this.aMapDivision = aMapDivision;
    }

    @Override
    public void setLocalWeather(final LocalWeather localWeather) {
        this.localWeather = localWeather;
    }

    @Override
    public LocalWeather getLocalWeather() {
        return localWeather;
    }

    @Override
    public int getResaleCurrPage() {
        return resaleCurrPage;
    }

    @Override
    public void setResaleCurrPage(int currpage) {
        this.resaleCurrPage = currpage;
    }

    @Override
    public String getBundleVersion() {
        return bundleVersion;
    }

    @Override
    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    /** The bundle version as a number, or null when it is unset or not a number. */
    @Override
    public Long getBundleVersion4Long() {
        try {
            // Long.valueOf throws on a null or non-numeric string such as "12a", and the catch
            // turns that into null; "12" gives 12.
            return Long.valueOf(bundleVersion);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public ISettingDO getSettingDO() {
        return XModuleCenter.moduleForProtocol(ISettingDO.class);
    }

    @Override
    public void getDivision(final DivisionListener divisionListener) {
        // Hands the cached division, possibly null, to the listener before returning.
        divisionListener.onDivisionResult(getCacheDivision());
    }

    /** The cached division if it was set within the last time ms, else null. */
    @Override
    public void getDivision(long time, final DivisionListener divisionListener) {
        JSONObject stored = storedDivision();
        // A division without a stored time, or no division at all, counts as expired.
        Long setAt = stored == null ? null : stored.getLong(KEY_TIME);
        // Expiry example: stored at 1000 ms, now 5000 ms, time 3000: 5000 - 1000 = 4000 > 3000, so
        // the listener gets null; with time 4000 it gets the division.
        if (setAt == null || System.currentTimeMillis() - setAt > time) {
            divisionListener.onDivisionResult(null);
        } else {
            divisionListener.onDivisionResult(stored.toJavaObject(Division.class));
        }
    }

    @Override
    public String getStringFromDivision(String key) {
        JSONObject stored = storedDivision();
        // Any key of the stored JSON can be read, including aMapLocationHashCode and divisionTime,
        // which getString returns as text.
        return stored == null ? null : stored.getString(key);
    }
}
