/*
 * Declares the app's named boolean speed-up switches. Each string constant marked @SpeedSwitcher
 * is a switch key, and each key has a boolean query method named after its constant or its string
 * value. There are 21 keys and 21 query methods. A switch is written by passing its key string and
 * a new value to updateValue, and read back through its own method. How and where the values are
 * kept is left to whoever provides this protocol.
 */
package com.taobao.idlefish.protocol.speedup;

import com.taobao.idlefish.protocol.Protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 闲鱼提速开关
 */
public interface PIFSpeed extends Protocol {

    @Retention(RetentionPolicy.RUNTIME)
    @interface SpeedSwitcher {}

    @SpeedSwitcher
    String OPEN_SPEED_TAG = "isSpeed";
    @SpeedSwitcher
    String LAZY_INIT_THREAD_BUS = "lazyInitThreadBus";
    @SpeedSwitcher
    String CLOSE_HOME_DATA_PRELOAD = "closeHomeDataPreLoad";
    @SpeedSwitcher
    String ANDROID_HOME_FLUENCY_OPT = "androidHomeFluencyOpt";
    @SpeedSwitcher
    String INIT_ZCACHE_IDLE_IN_MAIN_PROC = "initZCacheIdleInMainProc";
    @SpeedSwitcher
    String INIT_WINDVANE_IDLE_IN_MAIN_PROC = "initWindvaneIdleInMainProc";
    /**
     * The constant's name says Windvane, but its key string reads closeZCacheInitInOriginWindvane.
     * Callers must pass this exact string, not a name built from the constant.
     */
    @SpeedSwitcher
    String CLOSE_ZCACHE_INIT_IN_WINDVANE = "closeZCacheInitInOriginWindvane";
    @SpeedSwitcher
    String INIT_FMNN_PARALLEL = "initFMNNParallel";
    @SpeedSwitcher
    String SWITCH_CHANNEL_FETCH = "switchChannelFetch";
    @SpeedSwitcher
    String INIT_WINDMILL_IDLE = "initWindmillIdle";
    @SpeedSwitcher
    String ANDROID_HOME_FLUENCY_DISABLE_VIDEO_IN_LOW_DEVICE = "androidHomeFluencyDisableVideoInLowDevice";
    @SpeedSwitcher
    String HOME_RENDERING_ASYNC_OPT = "homeRenderingAsyncOpt";
    @SpeedSwitcher
    String HOME_DATA_PREFETCH_OPT = "homeDataPrefetchOpt";
    @SpeedSwitcher
    String AD_RESOURCE_OPT = "adResourceOpt";
    @SpeedSwitcher
    String INIT_WEEX_IDLE = "initWeexIdle";
    @SpeedSwitcher
    String INIT_LIVE_ENV_IDLE = "initLiveEnvIdle";

    @SpeedSwitcher // 优化TBNet引擎初始化阶段
    String OPTIMIZE_TBNET_INIT = "optimizeTBNetInit";

    @SpeedSwitcher
    String HOME_RENDERING_ASYNC_OPT_OPEN_OS_8_9 = "homeRenderingAsyncOptOpenOs8And9";

    @SpeedSwitcher
    String OPTIMIZE_INITACTIVITY_CONTENT_VIEW = "optimizeInitActivityContentView";

    @SpeedSwitcher
    String OPTIMIZE_IMAGE_LOADER_INIT = "optimizeImageLoaderInit";

    @SpeedSwitcher
    String OPTIMIZE_PUSH_CONFIGER_INIT = "optimizePushConfigerInit";

    /**
     * identity should be one of the marked key strings above. The annotation here is only a
     * marker, so the compiler does not check that the argument is one of them. needSpeedUp is the
     * new on or off value for that switch.
     */
    void updateValue(@SpeedSwitcher String identity, boolean needSpeedUp);

    /**
     * Reads the switch keyed by OPEN_SPEED_TAG, whose string value is isSpeed, not the method's
     * own name.
     */
    boolean openSpeedTag();

    boolean androidHomeFluencyOpt();

    boolean lazyInitThreadBus();

    boolean closeHomeDataPreLoad();

    boolean initZCacheIdleInMainProc();

    boolean initWindvaneIdleInMainProc();

    boolean closeZCacheInitInOriginWindvane();

    boolean initFMNNParallel();

    boolean switchChannelFetch();

    boolean initWindmillIdle();

    boolean androidHomeFluencyDisableVideoInLowDevice();

    boolean homeRenderingAsyncOpt();

    boolean homeDataPrefetchOpt();

    boolean adResourceOpt();

    boolean initWeexIdle();

    boolean initLiveEnvIdle();

    boolean optimizeTBNetInit();

    boolean homeRenderingAsyncOptOpenOS8And9();

    boolean optimizeInitActivityContentView();

    boolean optimizeImageLoaderInit();

    boolean optimizePushConfigerInit();
}
