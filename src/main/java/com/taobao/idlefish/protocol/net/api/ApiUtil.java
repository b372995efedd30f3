/*
 * Resolves the device location as strings for request parameters. The cached getters look up a
 * PApplicationUtil by reflection, keep it in the static applicationUtil field and read its cached
 * Division. If that gives nothing, they fall back to the "local_gps" SharedPreferences file that
 * saveLocation writes. getGpsLocation follows the same two steps but takes the Division from its
 * caller. Failures in the reflective or Division step are printed and treated as no value, and a
 * separate preferences file supplies the dart server config string.
 */
package com.taobao.idlefish.protocol.net.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.taobao.idlefish.protocol.appinfo.Division;
import com.taobao.idlefish.protocol.appinfo.PApplicationUtil;

import java.lang.reflect.Method;

public class ApiUtil {
    /**
     * Shared by all lookups and set only once a non-null PApplicationUtil is found, so a failed
     * lookup is retried on the next call.
     */
    public static PApplicationUtil applicationUtil;
    /**
     * Returns "lat,lon", for example "30.5,120.1" from a Division with lat 30.5 and lon 120.1, or
     * else the saved preferences pair, or null when neither source has both values.
     */
    public static String getGpsLocation(Context context, Division currentDivision) {
        String gps = null;
        if(currentDivision != null){
            try {
                Double lat = currentDivision.lat;
                Double lon = currentDivision.lon;
                if (lat != null && lon != null) {
                    // Latitude comes first in the joined string, the same order the preference
                    // fallback uses.
                    gps = lat + "," + lon;
                }
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                gps = null;
            }
        }
        // Runs when the Division is null, lacks a coordinate, or threw above.
        if(TextUtils.isEmpty(gps)){
            SharedPreferences prefs = context.getSharedPreferences("local_gps", Context.MODE_PRIVATE);
            if(prefs != null){
                String lon = prefs.getString("lon", null);
                String lat = prefs.getString("lat", null);
                // Both keys must be present, non-empty and not the literal text "null"; a single
                // stored coordinate is ignored.
                if (lat != null && lon != null && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon) && !"null".equals(lat) && !"null".equals(lon)) {
                    gps = lat + "," + lon;
                }
            }
        }
        return gps;
    }

    /**
     * The argument order is lon then lat. Nothing is written unless both are non-null, and commit
     * writes synchronously so a following read sees the values.
     */
    public static void saveLocation(Context context, Double lon, Double lat) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("local_gps", Context.MODE_PRIVATE).edit();
        if (lon != null && lat != null) {
            prefs.putString("lon", String.valueOf(lon));
            prefs.putString("lat", String.valueOf(lat));
            prefs.commit();
        }
    }

    /**
     * Same result format as getGpsLocation, but the Division comes from
     * applicationUtil.getFishApplicationInfo().getCacheDivision(false) instead of from the caller.
     */
    public static String getCachedGps(Context context) {
        String gps = null;
        try {
            if(applicationUtil == null){
                // Any failure here, such as the class being absent, is caught below and leads to
                // the preferences fallback.
                Class modulecenter = Class.forName("com.taobao.idlefish.xmc.XModuleCenter");
                if(modulecenter != null){
                    Method moduleForProtocol = modulecenter.getDeclaredMethod("moduleForProtocol",Class.class);
                    if(moduleForProtocol != null){
                        // Invoked with a null receiver, so moduleForProtocol is called as a static
                        // method with PApplicationUtil.class as its argument.
                        Object object = moduleForProtocol.invoke(null,PApplicationUtil.class);
                        if(object != null && object instanceof PApplicationUtil){
                            applicationUtil = (PApplicationUtil)object;
                        }
                    }
                }
            }
            // With no applicationUtil, currentDivision is null and the preference file decides the
            // result.
            Division currentDivision =  applicationUtil != null ? applicationUtil.getFishApplicationInfo().getCacheDivision(false):null;
            if(currentDivision != null){
                Double lat = currentDivision.lat;
                Double lon = currentDivision.lon;
                if (lat != null && lon != null) {
                    gps = lat + "," + lon;
                }
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            gps = null;
        }
        if(TextUtils.isEmpty(gps)){
            SharedPreferences prefs = context.getSharedPreferences("local_gps", Context.MODE_PRIVATE);
            if(prefs != null){
                String lon = prefs.getString("lon", null);
                String lat = prefs.getString("lat", null);
                if (lat != null && lon != null && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon) && !"null".equals(lat) && !"null".equals(lon)) {
                    gps = lat + "," + lon;
                }
            }
        }
        return gps;
    }

    /**
     * Unlike the coordinate getters, this has no preferences fallback: it returns the Division's
     * city, or null when the module, the Division or the city is missing or any step throws.
     */
    public static String getCachedCity(Context context){
        try {
            if(applicationUtil == null) {
                Class<?> modulecenter = Class.forName("com.taobao.idlefish.xmc.XModuleCenter");
                if (modulecenter != null) {
                    Method moduleForProtocol = modulecenter.getDeclaredMethod("moduleForProtocol", Class.class);
                    if (moduleForProtocol != null) {
                        Object object = moduleForProtocol.invoke(null, PApplicationUtil.class);
                        if (object != null && object instanceof PApplicationUtil) {
                            applicationUtil = (PApplicationUtil) object;
                        }
                    }
                }
            }
            String city = null;
            Division currentDivision =  applicationUtil != null ? applicationUtil.getFishApplicationInfo().getCacheDivision(false):null;
            if(currentDivision != null){
                city = currentDivision.city;
            }
            return city;
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Returns only the longitude as text, e.g. "120.1" for a Double 120.1, trying the cached
     * Division first and then the "lon" preference alone, so it can succeed even when latitude is
     * missing.
     */
    public static String getCachedLongitude(Context context){
        String longitude = null;
        try {
            if(applicationUtil == null){
                Class modulecenter = Class.forName("com.taobao.idlefish.xmc.XModuleCenter");
                if(modulecenter != null){
                    Method moduleForProtocol = modulecenter.getDeclaredMethod("moduleForProtocol",Class.class);
                    if(moduleForProtocol != null){
                        Object object = moduleForProtocol.invoke(null,PApplicationUtil.class);
                        if(object != null && object instanceof PApplicationUtil){
                            applicationUtil = (PApplicationUtil)object;
                        }
                    }
                }
            }
            Division currentDivision =  applicationUtil != null ? applicationUtil.getFishApplicationInfo().getCacheDivision(false) : null;
            if(currentDivision != null){
                Double lon = currentDivision.lon;
                if(lon != null){
                    longitude = ""+lon;
                }
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            longitude = null;
        }
        if(TextUtils.isEmpty(longitude)){
            SharedPreferences prefs = context.getSharedPreferences("local_gps", Context.MODE_PRIVATE);
            if(prefs != null){
                String lon = prefs.getString("lon", null);
                if (lon != null && !TextUtils.isEmpty(lon) && !"null".equals(lon)) {
                    longitude = ""+lon;
                }
            }
        }
        return longitude;
    }

    /**
     * Mirror of getCachedLongitude for the latitude value and the "lat" key.
     */
    public static String getCachedLatitude(Context context){
        String latitude = null;
        try {
            if(applicationUtil == null){
                Class modulecenter = Class.forName("com.taobao.idlefish.xmc.XModuleCenter");
                if(modulecenter != null){
                    Method moduleForProtocol = modulecenter.getDeclaredMethod("moduleForProtocol",Class.class);
                    if(moduleForProtocol != null){
                        Object object = moduleForProtocol.invoke(null,PApplicationUtil.class);
                        if(object != null && object instanceof PApplicationUtil){
                            applicationUtil = (PApplicationUtil)object;
                        }
                    }
                }
            }
            Division currentDivision =  applicationUtil != null ? applicationUtil.getFishApplicationInfo().getCacheDivision(false) : null;
            if(currentDivision != null){
                Double lat = currentDivision.lat;
                if(lat != null){
                    latitude = ""+lat;
                }
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            latitude = null;
        }
        if(TextUtils.isEmpty(latitude)){
            SharedPreferences prefs = context.getSharedPreferences("local_gps", Context.MODE_PRIVATE);
            if(prefs != null){
                String lat = prefs.getString("lat", null);
                if (lat != null && !TextUtils.isEmpty(lat) && !"null".equals(lat)) {
                    latitude = ""+lat;
                }
            }
        }
        return latitude;
    }

    /**
     * Reads the "config" key from the separate "dartServerConfig" preferences file, returning an
     * empty string when it was never stored.
     */
    public static String getDartServerConfig(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("dartServerConfig", Context.MODE_PRIVATE);
        return sharedPreferences.getString("config", "");
    }
}
