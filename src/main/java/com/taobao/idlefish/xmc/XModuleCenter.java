/*
 * Static registry that maps protocol class names to module instances and resolves them on demand.
 * init stores the application, process name and a ModuleFactory once. moduleForProtocol first
 * looks in the MODULES map, then asks the factory, building lazy modules (and, in release builds,
 * any mapped module) through instanceModuleUnsafe, which caches the result. init must run before
 * isMainProcess, preInteractive or any lookup that reaches the factory, since these use sApp or
 * sModuleFactory without null checks.
 */
package com.taobao.idlefish.xmc;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.idlefish.protocol.Protocol;
import com.taobao.idlefish.protocol.net.api.BaseApiProtocol;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 模块中心：通过protocol接口类管理和获取模块实现
 * @see ModuleFactory
 */
public class XModuleCenter {

    /**
     * compareAndSet on this flag lets only the first init call store settings, even across
     * threads.
     */
    private static final AtomicBoolean INITED = new AtomicBoolean(false);
    private static final Map<String, Object> MODULES = new ConcurrentHashMap<>();
    /**
     * When set, moduleForProtocol rejects any protocol not already in MODULES instead of building
     * it.
     */
    private static boolean sCheckRunning = false;
    private static Application sApp;
    private static String sProcessName;
    private static ModuleFactory sModuleFactory;


    /**
     * 接受外部初始化的模块，这和{@link ModuleFactory}分工不一样
     */
    public static void addModule(String key, Object protoImpl) {
        // The key must equal the protocol's Class.getName() for moduleForProtocol to find it; an
        // existing entry is replaced.
        MODULES.put(key, protoImpl);
    }




    public static String currentProcessName() {
        return sProcessName;
    }



    public static Application getApplication() {
        return sApp;
    }


    /** 获取当前调用堆栈信息 */
    public static String getCurrentStackTrace(int maxLineNum) {
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder("Thread:" + Thread.currentThread().getName() + " StackTrace:\n");
        // Skips the first three frames; example: maxLineNum 12 with 20 frames prints indices 3 to
        // 14, while with 10 frames it stops at 9.
        if (traces.length > 3) {
            int max = 3 + maxLineNum;
            if (traces.length < max) {
                max = traces.length;
            }

            for (int i = 3; i < max; i++) {
                sb.append(traces[i].toString()).append("\n");
            }
        }

        return sb.toString();
    }


    /**
     * 初始化模块中心
     *
     * @param currentProcess 当前进程名，用来和{@link #isMainProcess}匹配
     */
    public static void init(Application app, String currentProcess, ModuleFactory moduleFactory) {
        // A repeat call is ignored in release builds and throws in debug builds.
        if (INITED.compareAndSet(false, true)) {
            // sApp is assigned before isDebug is called because isDebug reads its application
            // flags.
            sApp = app;
            BaseApiProtocol.setDebug(isDebug());
            sProcessName = currentProcess;
            sModuleFactory = moduleFactory;
        } else if (isDebug()){
            throw new RuntimeException("duplicate init XModuleCenter!!!");
        }
    }


    /** 初始化单个proto */
    private static <M> M instanceModuleUnsafe(Class<M> clazz) {
        try {
            String tag = clazz.getName();
            // The cast checks the factory's result against the requested type; any failure,
            // including a bad cast, becomes ModuleNotFoundException.
            M t = clazz.cast(sModuleFactory.tryBuildModuleUnsafe(tag));
            // Caching here lets later lookups return from MODULES without rebuilding.
            MODULES.put(tag, t);
            return t;
        } catch (Throwable throwable) {
            throw new ModuleNotFoundException(throwable);
        }
    }


    /** 是否是主进程 */
    public static boolean isMainProcess() {
        // The process name is compared with the package name; two nulls count as equal.
        return TextUtils.equals(sProcessName, sApp.getPackageName());
    }


    /** 通过protocol接口类获取其对应实现 */
    public static <M extends Protocol> M moduleForProtocol(Class<M> clazz) {
        String tag = clazz.getName(); // 获取名称

        Object module = MODULES.get(tag); // 先尝试去当前map中取
        if (module != null) {
            return clazz.cast(module);
        } else if (sCheckRunning) {
            String info = "illegal depend module:" + tag;
            Log.e("XMC", info);
            throw new ModuleDependsIllegal(info);
        }

        // Captured once so both error branches can report up to 12 caller frames.
        String stackTrace = getCurrentStackTrace(12);

        String clsName = sModuleFactory.getModuleImplClass(tag);
        // A null or empty class name means no implementation is mapped. Lazy modules are built on
        // first use in any build, an eager module still missing in debug is treated as an ordering
        // error, and release builds construct it anyway.
        if (TextUtils.isEmpty(clsName)) {
            throw new ModuleNotFoundException("module for :" + clazz.getName() + " not found, stack:\n" + stackTrace);
        } else if (sModuleFactory.isNodeLazy(tag)) {
            // 懒加载模块在首次使用时构建
            return instanceModuleUnsafe(clazz);
        } else if (isDebug()) {
            throw new ModuleNotInitExecption("module for :" + clazz.getName() + " not ready, stack:\n" + stackTrace);
        } else {
            // 非debug环境下直接构建模块
            return instanceModuleUnsafe(clazz);
        }
    }


    /**
     * @return 所有模块节点都被初始化完成了
     */
    public static boolean moduleReady(Class... clazs) {
        boolean ready = false;
        // A null or empty argument counts as ready; before init the factory is null and the result
        // is false. Null entries are skipped and duplicates collapse in the set.
        if (clazs == null || clazs.length <= 0){
            ready = true;
        } else if (sModuleFactory != null) {
            final Set<String> set = new HashSet<>();
            for(Class cls: clazs){
                if (cls != null) {
                    String tag = cls.getName();
                    set.add(tag);
                }
            }

            ready = sModuleFactory.nodesInited(set);
        }

        return ready;
    }

    public static void preInteractive() {
        sModuleFactory.preInteractive();
    }


    /**
     * Supplies module metadata and construction, with every method keyed by the protocol class
     * name as the tag.
     */
    public interface ModuleFactory {

        void preInteractive();

        boolean nodesInited(Set<String> tags);

        boolean isNodeLazy(String tag);

        String getModuleImplClass(String tag);

        Object tryBuildModuleUnsafe(String tag);
    }


    /**
     * 判断是否是debug环境
     */
    public static boolean isDebug() {
        try {
            // Before init sApp is null, the call throws and the result is false.
            return (sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable t) {
            return false;
        }
    }


    /**
     * debug模式且检查运行中时，清空已加载的模块
     */
    public static void reset() {
        // Release builds never clear their cached modules here.
        if (isDebug() && sCheckRunning) {
            MODULES.clear();
        }
    }

    public static void setCheckRunning() {
        // isDebug is false before init, so calling this before init leaves checking off.
        if (!isDebug()) return;
        sCheckRunning = true;
    }
}
