/*
 * Turns EGL and OpenGL ES device descriptions into JSON with fastjson and hands them to
 * DeviceReportSupport for once-per-version reporting. EGL reports use the key "EGL" and are sent
 * again when the OS build changes. Graphics device reports are keyed by GL ES major and minor
 * version and are sent again when the description's version string changes.
 */
package com.taobao.tixel.tracking.android;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.taobao.retrovk.opengl.EGLDescription;
import com.taobao.retrovk.opengl.GraphicsDeviceDescription;
import com.taobao.taopai.tracking.Tracker;

public class GraphicsDeviceReportSupport {

    static final String serializeEgl(EGLDescription description) throws Exception {
        return JSON.toJSONString(description);
    }

    static final String serializeGraphicsDevice(GraphicsDeviceDescription description) throws Exception {
        return JSON.toJSONString(description);
    }

    public static void reportEgl(
            @NonNull Context context,
            @NonNull Tracker tracker,
            @NonNull EGLDescription description) {
        // The lambda delays serialization until the background task runs, and skips it when the
        // stored version already matches.
        DeviceReportSupport.report(context, tracker, "EGL", () -> serializeEgl(description));
    }

    public static void reportGraphicsDevice(
            @NonNull Context context,
            @NonNull Tracker tracker,
            @NonNull GraphicsDeviceDescription description) {
        String key = versionKey(description.versionMajor, description.versionMinor);
        DeviceReportSupport.reportWhenChanged(context, tracker, key, description.version, () -> serializeGraphicsDevice(description));
    }

    private static String versionKey(int versionMajor, int versionMinor) {
        // Example: major 3 and minor 2 give "OPENGL_ES_3_2", so each GL ES version keeps its own
        // stored entry and is reported on its own.
        return "OPENGL_ES_" + versionMajor + "_" + versionMinor;
    }
}
