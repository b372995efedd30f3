/*
 * Reads an EGL display's vendor, version, extension and client API strings, plus the attributes of
 * each of its configs, into an EGLDescription. describe first queries the strings and splits the
 * space-separated lists, then fetches up to MAX_CONFIGS configs and, for each one, queries every
 * entry of CONFIG_ATTRIBUTES in array order. The display goes straight to EGL14, so the caller
 * must have initialized it for the queries to return data.
 */
package com.taobao.retrovk.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

public class EGLSupport {
    // EGL config attributes queried for every config; results are stored as attribute/value pairs.
    private static final int[] CONFIG_ATTRIBUTES = {
            12321, 12350, 12345, 12346, 12322, 12437, 12351, 12327, 12328, 12354, 12325, 12323,
            12329, 12349, 12332, 12330, 12331, 12348, 12347, 12333, 12334, 12335, 12324, 12352, 12338, 12337, 12326,
            12339, 12340, 12343, 12342, 12341, 12610, 13057, 13073, 13074, 13079, 13066, 13082
    };

    /**
     * Size of the array handed to eglGetConfigs; a display with more configs than this is cut to
     * the first 128.
     */
    private static final int MAX_CONFIGS = 128;

    public static EGLDescription describe(EGLDisplay display) {
        EGLDescription description = new EGLDescription();
        description.vendor = EGL14.eglQueryString(display, EGL14.EGL_VENDOR);
        description.version = EGL14.eglQueryString(display, EGL14.EGL_VERSION);

        String extensions = EGL14.eglQueryString(display, EGL14.EGL_EXTENSIONS);
        String clientApis = EGL14.eglQueryString(display, EGL14.EGL_CLIENT_APIS);

        if (null != extensions) {
            // Split on a single space: "a b " gives [a, b], because trailing empty strings are
            // dropped, but a double space inside would leave an empty entry.
            description.extensions = extensions.split(" ");
        }

        if (null != clientApis) {
            description.clientApis = clientApis.split(" ");
        }

        EGLConfig[] configList = new EGLConfig[MAX_CONFIGS];
        int[] numConfigs = new int[1];

        // On failure configCount stays 0 and configs stays null; on success numConfigs holds how
        // many leading slots of configList were filled.
        if (EGL14.eglGetConfigs(display, configList, 0, MAX_CONFIGS, numConfigs, 0)) {
            description.configCount = numConfigs[0];
            description.configs = new int[description.configCount][];

            int[] valueBuf = new int[1];
            for (int configIndex = 0; configIndex < description.configCount; configIndex++) {
                EGLConfig config = configList[configIndex];

                // Twice the attribute count because each attribute id is stored beside its value:
                // attribute k goes at index 2k and its value at 2k+1.
                int[] configValues = new int[2 * CONFIG_ATTRIBUTES.length];

                for (int attrIndex = 0; attrIndex < CONFIG_ATTRIBUTES.length; attrIndex++) {
                    // Reset so that an attribute whose query writes nothing is recorded as 0
                    // rather than the previous attribute's value; the call's return value is not
                    // checked.
                    valueBuf[0] = 0;

                    int attribute = CONFIG_ATTRIBUTES[attrIndex];

                    EGL14.eglGetConfigAttrib(display, config, attribute, valueBuf, 0);

                    configValues[2*attrIndex + 0] = attribute;
                    configValues[2*attrIndex + 1] = valueBuf[0];
                }

                description.configs[configIndex] = configValues;
            }
        }

        return description;
    }
}
