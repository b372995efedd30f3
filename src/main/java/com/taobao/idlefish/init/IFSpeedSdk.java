/*
 * Keeps boolean startup-speed switches in a private SharedPreferences file and exposes each one as
 * a getter of the PIFSpeed protocol. Every switch reads false until something writes it. init must
 * run before any getter or updateValue, because prefs stays null until then. In the idle phase,
 * applyVariations pulls an A/B variation set and writes each matching variation back through
 * updateValue. Getters called earlier in the same launch therefore see the values saved by a
 * previous run.
 */
package com.taobao.idlefish.init;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.alibaba.ut.abtest.UTABTest;
import com.alibaba.ut.abtest.Variation;
import com.alibaba.ut.abtest.VariationSet;
import com.idlefish.blink.ExecInit;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.TaoBaoApplication;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.lang.reflect.Field;

@FishModule(protocol = "com.taobao.idlefish.protocol.speedup.PIFSpeed")
public class IFSpeedSdk implements PIFSpeed {

    /**
     * Name of the preferences file that holds every switch, one boolean per key.
     */
    private static final String SWITCH_PREFS_NAME      = "idlefish_speed_switch";

    /**
     * Null until init runs, so any getter or updateValue called before init throws a
     * NullPointerException.
     */
    private SharedPreferences   prefs;

    /**
     * The key is the switch name exactly as given. A key that was never written yields false, so
     * every speed-up stays off by default.
     */
    private boolean readSwitch(@SpeedSwitcher String name) {
        return prefs.getBoolean(name, false);
    }

    /**
     * 将开关值写入配置
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void updateValue(@SpeedSwitcher String name, boolean open) {
        // apply() updates the in-memory map at once and writes to disk asynchronously. Later reads
        // in this process see the new value, and the next launch reads it from disk.
        prefs.edit().putBoolean(name, open).apply();
    }

    @ModuleInit(phase = "common", process = {
            "main", "channel",
            "triver", "recoveryModel"
    }, prefer = 99)
    public void init(Application application) {
        // Opened with MODE_PRIVATE, so only this app's processes read these switches.
        this.prefs = application.getSharedPreferences(SWITCH_PREFS_NAME, Context.MODE_PRIVATE);

        //标记当前是否开启加速
        TaoBaoApplication.markIfOnBoot("Enable_Speed-" + openSpeedTag());
    }

    @ExecInit(phase = "idle", prefer = 1)
    public static void applyVariations(Application application) {
        // UT Remote Configs
        final VariationSet variationSet = UTABTest.activate("idlefish_speed", "android");
        // With no variation set, nothing is written and every switch keeps its stored value.
        if (variationSet == null) {
            return;
        }
        try {
            // The method is static, so it reaches the instance through the module center; that
            // instance must already have run init.
            PIFSpeed pifSpeed = XModuleCenter.moduleForProtocol(PIFSpeed.class);
            // update switch values with ut's
            Field[] fields = PIFSpeed.class.getDeclaredFields();
            for (Field field : fields) {
                if (field.getAnnotation(SpeedSwitcher.class) != null) {
                    // Interface fields are static, so get(null) returns the constant. That string
                    // serves as the key both in the variation set and in the preferences.
                    String name = (String) field.get(null);
                    Variation variation = variationSet.getVariation(name);
                    // A switch that is absent from the experiment keeps its stored value. A
                    // variation that cannot be read as a boolean falls back to false.
                    if (variation != null) {
                        pifSpeed.updateValue(name, variation.getValueAsBoolean(false));
                    }
                }
            }
        } catch (Throwable t) {
            // A failure stops the loop partway, but switches written before it stay written.
            t.printStackTrace();
        }
    }

    @Override
    public  boolean openSpeedTag(){
                // Reads the key "isSpeed", not the method name. init also tags the boot with this
                // value.
                return readSwitch("isSpeed");
    }
    @Override
    public  boolean adResourceOpt(){
        return readSwitch("adResourceOpt");
    }

    @Override
    public boolean initWindmillIdle() {
        return readSwitch("initWindmillIdle");
    }

    @Override
    public boolean initLiveEnvIdle() {
        return readSwitch("initLiveEnvIdle");
    }

    @Override
    public boolean optimizePushConfigerInit() {
        return readSwitch("optimizePushConfigerInit");
    }

    @Override
    public boolean androidHomeFluencyOpt() {
                return readSwitch("androidHomeFluencyOpt");
    }

    @Override
    public boolean androidHomeFluencyDisableVideoInLowDevice() {
        return readSwitch("androidHomeFluencyDisableVideoInLowDevice");
    }

    @Override
    public boolean optimizeInitActivityContentView() {
        return readSwitch("optimizeInitActivityContentView");
    }

    @Override
    public boolean optimizeImageLoaderInit() {
        return readSwitch("optimizeImageLoaderInit");
    }

    @Override
    public boolean initFMNNParallel() {
        return readSwitch("initFMNNParallel");
    }

    @Override
    public boolean initWindvaneIdleInMainProc() {
        return readSwitch("initWindvaneIdleInMainProc");
    }

    @Override
    public boolean closeZCacheInitInOriginWindvane() {
        return readSwitch("closeZCacheInitInOriginWindvane");
    }

    @Override
    public boolean optimizeTBNetInit() {
        return readSwitch("optimizeTBNetInit");
    }

    @Override
    public boolean homeDataPrefetchOpt() {
        return readSwitch("homeDataPrefetchOpt");
    }

    @Override
    public boolean homeRenderingAsyncOpt() {
        return readSwitch("homeRenderingAsyncOpt");
    }

    @Override
    public boolean homeRenderingAsyncOptOpenOS8And9() {
        // Preference keys are case-sensitive, and this getter reads
        // "homeRenderingAsyncOptOpenOs8And9" exactly.
        return readSwitch("homeRenderingAsyncOptOpenOs8And9");
    }

    @Override
    public boolean initZCacheIdleInMainProc() {
        return readSwitch("initZCacheIdleInMainProc");
    }

    @Override
    public boolean initWeexIdle() {
        return readSwitch("initWeexIdle");
    }

    @Override
    public boolean lazyInitThreadBus() {
        return readSwitch("lazyInitThreadBus");
    }

    @Override
    public boolean switchChannelFetch() {
        return readSwitch("switchChannelFetch");
    }

    @Override
    public boolean closeHomeDataPreLoad() {
        return readSwitch("closeHomeDataPreLoad");
    }
}
