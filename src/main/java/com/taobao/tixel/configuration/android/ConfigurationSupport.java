/*
 * Fills a variable map with device and launch facts that configuration filters can test. Each put
 * method writes fixed VAR_* keys into a caller-owned map. putScenario reads the launching intent's
 * URI, and putDeviceInfo reads Build fields plus a system property. putDidHash stores a stable
 * non-negative hash of a device identifier rather than the identifier itself.
 */
package com.taobao.tixel.configuration.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.tixel.android.os.SystemProperties;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ConfigurationSupport
{
    private static final String scenarioQueryKey = "tixel-scenario";
    private static final String bizSceneQueryKey = "biz_scene";

    public static final String VAR_BOARD = "board";
    public static final String VAR_BRAND = "brand";
    public static final String VAR_DID_HASH = "did_hash";
    public static final String VAR_HARDWARE = "hardware";
    public static final String VAR_MODEL = "model";
    public static final String VAR_PLATFORM = "platform";
    public static final String VAR_SCENARIO = "scenario";
    public static final String VAR_VERSION = "version";

    private static final long POSITIVE_LONG_MASK = 0x7fffffffffffffffL;

    /**
     * Polynomial hash over US-ASCII bytes, where each character outside ASCII becomes the
     * replacement byte '?'. For "ab": 0*31+97=97, then 97*31+98=3105. Overflow wraps silently, and
     * a null or empty input gives 0.
     */
    public static long stableHash(String input) throws Exception
    {
        if (!TextUtils.isEmpty(input)) {
            long hash = 0;
            byte[] bytes = input.getBytes(StandardCharsets.US_ASCII);
            for (int b : bytes) {
                hash = (hash * 31) + (b & 0xff);
            }
            // Clearing the sign bit keeps the result non-negative even after the multiply has
            // overflowed.
            return hash & POSITIVE_LONG_MASK;
        }
        else {
            return 0;
        }
    }

    /**
     * The scenario comes from the tixel-scenario query parameter, with biz_scene as the fallback.
     */
    public static void putScenario(Map<String, Object> output, @Nullable Intent screenIntent)
    {
        String scenario = null;
        if (null != screenIntent && null != screenIntent.getData()) {
            Uri uri = screenIntent.getData();

            scenario = uri.getQueryParameter(scenarioQueryKey);
            if (null == scenario) {
                scenario = uri.getQueryParameter(bizSceneQueryKey);
            }
        }
        // The key is always written, with a null value when there is no intent, no data URI or no
        // matching parameter.
        output.put(VAR_SCENARIO, scenario);
    }

    public static void putDeviceInfo(Map<String, Object> output) throws Exception
    {
        String boardPlatform = SystemProperties.get("ro.board.platform");

        output.put(VAR_BOARD, android.os.Build.BOARD);
        output.put(VAR_BRAND, android.os.Build.BRAND);
        output.put(VAR_MODEL, Build.MODEL);
        output.put(VAR_HARDWARE, android.os.Build.HARDWARE);
        output.put(VAR_PLATFORM, boardPlatform);
        output.put(VAR_VERSION, Build.VERSION.SDK_INT);
    }

    /**
     * The raw identifier is never put in the map, only its stableHash; a null or empty identifier
     * stores 0L.
     */
    public static void putDidHash(Map<String, Object> output, String deviceIdentifier) throws Exception
    {
        long didHash = stableHash(deviceIdentifier);
        output.put(VAR_DID_HASH, didHash);
    }
}
