/*
 * Assembles a device fingerprint as a JSONObject by merging a "V" format marker with the device,
 * system and app maps. getFPInfo is the entry point; in debug mode it also sorts keys, logs the
 * JSON and logs how long it took.
 */
package com.ta.audid.collect;

import android.content.Context;

import com.ta.audid.utils.UtdidLogger;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceFPCollect {

    private static final String KEY_VERSION = "V";
    private static final String VERSION = "1.0";

    public static JSONObject getFPInfo(Context context) {
        if (UtdidLogger.isDebug()) {
            long start = System.currentTimeMillis();
            // Sorting by key gives the logged JSON a stable key order for reading.
            JSONObject jsonObject = new JSONObject(StringUtils.sortMapByKey(collectFpInfo(context)));
            UtdidLogger.l(jsonObject.toString());
            // Elapsed time covers collection, sorting and JSON conversion together.
            UtdidLogger.l("getFPInfo time:" + (System.currentTimeMillis() - start));
            return jsonObject;
        } else {
            return new JSONObject(collectFpInfo(context));
        }
    }

    /**
     * putAll overwrites, so a key from a later source replaces the same key from an earlier one,
     * with AppInfoModle winning over all, including "V".
     */
    private static Map<String, String> collectFpInfo(Context context) {
        Map<String,String> fpData = new HashMap<String, String>();
        fpData.put(KEY_VERSION, VERSION);
        fpData.putAll(DeviceInfoModle.getDeviceInfo(context));
        fpData.putAll(SystemInfoModle.getSystemInfo(context));
        fpData.putAll(AppInfoModle.buildAppInfo(context));

        return fpData;
    }

}
