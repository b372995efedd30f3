/*
 * The JSON model that SystemReportSupport fills, plus the property names it uses as keys. The
 * output names are fixed by @JSONField, so renaming a Java field does not change the JSON.
 */
package com.taobao.tixel.tracking.model.android;

import com.alibaba.fastjson.annotation.JSONField;

public class SystemReport {

    /**
     * buildProperties pairs these names with Build values.
     */
    public static final String RO_PRODUCT_BOARD = "ro.product.board";
    public static final String RO_PRODUCT_MODEL = "ro.product.model";
    public static final String RO_PRODUCT_BRAND = "ro.product.brand";
    public static final String RO_PRODUCT_MANUFACTURER = "ro.product.manufacturer";
    /**
     * SystemReportSupport writes this name and RO_PRODUCT_DEVICE as literals equal to these
     * constants.
     */
    public static final String RO_PRODUCT_NAME = "ro.product.name";
    public static final String RO_PRODUCT_DEVICE = "ro.product.device";
    public static final String RO_HARDWARE = "ro.hardware";
    public static final String RO_BUILD_ID = "ro.build.id";
    public static final String RO_BUILD_DISPLAY_ID = "ro.build.display.id";
    public static final String RO_BOOTLOADER = "ro.bootloader";
    public static final String RO_BUILD_VERSION_BASE_OS = "ro.build.version.base_os";
    public static final String RO_BUILD_VERSION_CODENAME = "ro.build.version.codename";
    public static final String RO_BUILD_VERSION_INCREMENTAL = "ro.build.version.incremental";
    public static final String RO_BUILD_VERSION_RELEASE = "ro.build.version.release";
    public static final String RO_BUILD_VERSION_SDK = "ro.build.version.sdk";
    public static final String RO_BUILD_VERSION_SECURITY_PATCH = "ro.build.version.security_patch";
    /**
     * The same text as the literal collectFeatures uses for a feature without a name.
     */
    public static final String RO_OPENGLES_VERSION = "ro.opengles.version";

    /**
     * Name/value pairs taken from android.os.Build, in buildProperties order.
     */
    @JSONField(name = "systemBuildProperties")
    public String[] systemBuildProperties;

    /**
     * Name/value pairs parsed from getprop; null when getprop could not be read.
     */
    @JSONField(name = "systemProperties")
    public String[] systemProperties;

    /**
     * Feature name/version pairs as decimal strings.
     */
    @JSONField(name = "systemAvailableFeatures")
    public String[] systemAvailableFeatures;

}
