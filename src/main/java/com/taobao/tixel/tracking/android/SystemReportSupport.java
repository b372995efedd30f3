/*
 * Builds a SystemReport of the device and reports it as JSON under the key "SYSTEM" through
 * DeviceReportSupport, so it is rebuilt and sent only when the OS incremental build changes.
 * buildReport fills three flat string arrays. Build properties come from android.os.Build,
 * available features from the PackageManager, and raw properties from parsing the output of the
 * getprop command. Each array alternates a name and its value, so even indexes hold names and odd
 * indexes hold values.
 */
package com.taobao.tixel.tracking.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.Build;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.tracking.model.android.SystemReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemReportSupport {

    /**
     * Matches a getprop line such as "[name]: [value]", with the name in group 1 and the value in
     * group 2. Each part stops at its first closing bracket.
     */
    final static Pattern PROPERTY_PATTERN = Pattern.compile("\\[([^]]*)\\]: *\\[([^]]*)\\]");

    /**
     * Each name is added right before its value; every branch below adds exactly one value so the
     * pairs stay aligned.
     */
    private static String[] buildProperties() {
        ArrayList<String> properties = new ArrayList<>();

        properties.add(SystemReport.RO_PRODUCT_BOARD);
        properties.add(Build.BOARD);

        properties.add("ro.product.name");
        properties.add(Build.PRODUCT);

        properties.add("ro.product.device");
        properties.add(Build.DEVICE);

        properties.add(SystemReport.RO_HARDWARE);
        properties.add(Build.HARDWARE);

        properties.add(SystemReport.RO_BUILD_ID);
        properties.add(Build.ID);

        properties.add(SystemReport.RO_BUILD_DISPLAY_ID);
        properties.add(Build.DISPLAY);

        properties.add(SystemReport.RO_BOOTLOADER);
        properties.add(Build.BOOTLOADER);

        properties.add(SystemReport.RO_PRODUCT_MANUFACTURER);
        properties.add(Build.MANUFACTURER);

        properties.add(SystemReport.RO_PRODUCT_BRAND);
        properties.add(Build.BRAND);

        properties.add(SystemReport.RO_PRODUCT_MODEL);
        properties.add(Build.MODEL);

        properties.add(SystemReport.RO_BUILD_VERSION_BASE_OS);
        // BASE_OS is only read on API 23 and above; older devices get an empty string so the name
        // still has a value.
        if (23 <= Build.VERSION.SDK_INT) {
            properties.add(Build.VERSION.BASE_OS);
        } else {
            properties.add("");
        }

        properties.add(SystemReport.RO_BUILD_VERSION_CODENAME);
        properties.add(Build.VERSION.CODENAME);

        properties.add(SystemReport.RO_BUILD_VERSION_INCREMENTAL);
        properties.add(Build.VERSION.INCREMENTAL);

        properties.add(SystemReport.RO_BUILD_VERSION_RELEASE);
        properties.add(Build.VERSION.RELEASE);

        properties.add(SystemReport.RO_BUILD_VERSION_SDK);
        properties.add("" + Build.VERSION.SDK_INT);

        properties.add(SystemReport.RO_BUILD_VERSION_SECURITY_PATCH);
        // SECURITY_PATCH follows the same rule as BASE_OS: empty below API 23.
        if (23 <= Build.VERSION.SDK_INT) {
            properties.add(Build.VERSION.SECURITY_PATCH);
        } else {
            properties.add("");
        }

        return properties.toArray(new String[0]);
    }

    /**
     * Get the properties of device, or null if getprop cannot be read.
     */
    private static String[] readSystemProperties() {
        try {
            // Any Throwable, such as getprop failing to start or a read error, turns into null
            // rather than an empty array.
            return readGetprop();
        } catch (Throwable e) {
            return null;
        }
    }

    private static String[] readGetprop() throws IOException {
        Process process = new ProcessBuilder("getprop").start();
        ArrayList<String> output = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(),
                    StandardCharsets.ISO_8859_1));
            String line;
            // Lines are read until the process closes its output. Lines that don't match, such as
            // extra lines of a multi-line value, are skipped.
            while (null != (line = reader.readLine())) {
                Matcher matcher = PROPERTY_PATTERN.matcher(line);
                if (matcher.find()) {
                    String key = matcher.group(1);
                    String value = matcher.group(2);
                    output.add(key);
                    output.add(value);
                }
            }
        } finally {
            // Destroying the process in finally ends it even when reading throws.
            process.destroy();
        }

        return output.toArray(new String[0]);
    }

    @TargetApi(24)
    private static int featureVersion(FeatureInfo feature) {
        // FeatureInfo.version is only read from API 24 (N); earlier devices report 0 for every
        // named feature.
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            return feature.version;
        } else {
            return 0;
        }
    }

    static SystemReport buildReport(Context context) {
        SystemReport system = new SystemReport();

        // The three lookups don't depend on each other; only systemProperties can end up null.
        system.systemBuildProperties = buildProperties();
        system.systemAvailableFeatures = collectFeatures(context);
        system.systemProperties = readSystemProperties();

        return system;
    }

    /**
     * Records build properties, available features and getprop output of the device.
     */

    public static void reportSystem(Context context, Tracker tracker) {
        // The report is built inside the callable, so getprop and PackageManager queries run on
        // the background task and only when the OS build changed.
        DeviceReportSupport.report(context, tracker, "SYSTEM", () -> serializeSystemReport(context));
    }

    static final String serializeSystemReport(Context context) throws Exception {
            return JSON.toJSONString(buildReport(context));
    }

    /**
     * A null feature list from the PackageManager gives an empty array, never null.
     */
    @NonNull
    private static String[] collectFeatures(Context context) {
        //  collect available features
        FeatureInfo[] featureInfoSet = context.getPackageManager().getSystemAvailableFeatures();

        ArrayList<String> features = new ArrayList<>();
        if (featureInfoSet != null) {
            for (FeatureInfo feature : featureInfoSet) {
                // A FeatureInfo without a name describes the OpenGL ES version. It is stored under
                // "ro.opengles.version" with reqGlEsVersion printed as a decimal int; for example,
                // 0x00030002 becomes "196610".
                if (feature.name == null) {
                    features.add("ro.opengles.version");
                    features.add("" + feature.reqGlEsVersion);
                } else {
                    features.add(feature.name);
                    int featureVersion = featureVersion(feature);
                    features.add("" + featureVersion);
                }
            }
        }
        return features.toArray(new String[0]);
    }

}
