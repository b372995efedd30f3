/*
 * Picks a compositor for an Android context. Type 0 is resolved from the app package name: the
 * live-anchor package becomes 2, and any other package stays 0. Type 2 initializes the engine
 * module and builds a live compositor, choosing the race variant only when two remote config flags
 * allow it. Every other type, including 0, gets a DefaultEngine.
 */
package com.taobao.tixel.stage.compat;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.android.alimedia.processor.DefaultEngine;
import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.engine.EngineModule;
import com.taobao.tixel.api.stage.compat.ConfiguredCompositor;
import com.taobao.tixel.stage.android.LiveConfiguredCompositor;
import com.taobao.tixel.stage.android.LiveConfiguredRaceCompositor;

public class ConfiguredCompositors {

    // 直播应用的包名
    private final static String LIVE_PACKAGE_NAME = "com.taobao.live4anchor";

    /**
     * Maps the package to a type and then calls buildCompositor directly, so a 0 from here never
     * loops back into createCompositor; for example, a non-live package yields a DefaultEngine.
     */
    private static ConfiguredCompositor selectCompositor(Context context) {
        int compositorType;
        String packageName = context.getPackageName();
        // 根据包名选择合成器
        switch (packageName) {
            case LIVE_PACKAGE_NAME:
                compositorType = 2;
                break;
            default:
                compositorType = 0;
        }
        return buildCompositor(context, compositorType);
    }

    /**
     * 0 表示按包名选择合成器，2 表示直播合成器，其他值使用默认合成器
     */
    public static Object createCompositor(Context context, int compositorType) {
        if (compositorType == 0) {
            return selectCompositor(context);
        }
        return buildCompositor(context, compositorType);
    }

    private static ConfiguredCompositor buildCompositor(Context context,
                                                        int compositorType) {
        switch (compositorType) {
            default:
                return new DefaultEngine(context);
            case 2:
                // Runs before either live compositor is constructed.
                EngineModule.initializeSafely();
                if (isRenderRaceEnabled(context)) {
                    return new LiveConfiguredRaceCompositor(context);
                } else {
                    return new LiveConfiguredCompositor(context);
                }
        }
    }

    /**
     * 根据 orange 配置判断直播是否使用 race 合成器
     */
    public static boolean isRenderRaceEnabled(Context context) {
        // With a null context the renderRaceForLive check is skipped and only
        // useRaceLiveCompositorImpl decides. Otherwise renderRaceForLive must be exactly "true"; a
        // missing key reads as "" and returns false.
        if (context != null) {
            String orangeRaceConfig = OrangeConfig.getInstance().getConfig("taopai", "renderRaceForLive", "");
            if (TextUtils.isEmpty(orangeRaceConfig)
                    || !TextUtils.equals(orangeRaceConfig, "true")) {
                return false;
            }
        }
        return isRaceLiveImplEnabled();
    }

    /**
     * orange 未配置时使用的默认值
     */
    private final static boolean DEFAULT_V2_IMP_VALUE = true;

    private static boolean isRaceLiveImplEnabled() {
        String orangeV2Config = OrangeConfig.getInstance().getConfig("taopai", "useRaceLiveCompositorImpl", "");
        // An unset key falls back to true, while any value other than exactly "true", such as
        // "TRUE", gives false.
        if (TextUtils.isEmpty(orangeV2Config)) {
            return DEFAULT_V2_IMP_VALUE;
        }
        return TextUtils.equals(orangeV2Config, "true");
    }
}
