/*
 * Sets up PopLayer and decides when its app-start trigger fires, both for each resumed activity
 * and for fragment requests. initPoplayer initializes PoplayerConfig, asks remote config for the
 * router-filter flag, and registers an activity resume listener the first time that callback
 * fires. Each resume then schedules a PopLayer task 100 ms later on the UI thread. Fragment
 * requests go through startFragmentPoplayer, which queues URLs in pendingUrls while the home
 * fragment is not ready and the home switch is on; startPendingHomePoplayers later drains that
 * queue. startFragmentPoplayerInner does nothing unless the router-filter flag reads true at call
 * time.
 */
package com.taobao.idlefish.init;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.poplayer.PopLayer;
import com.alibaba.poplayer.trigger.PopRequest;
import com.alibaba.poplayer.utils.Constants;
import com.idlefish.blink.ExecInit;
import com.taobao.fleamarket.home.dx.HomeFragment;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleAdapter;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.remoteconfig.PValuesCallback;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.webview.poplayer.PopDisplayerStoreFactory;
import com.taobao.idlefish.webview.poplayer.PoplayerConfig;
import com.taobao.idlefish.webview.poplayer.WebViewPipeImpl;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PoplayerInitConfig {
    /**
     * While false, and while homePopEnabled is true, URLs for a HomeFragment are queued instead of
     * started; startPendingHomePoplayers also refuses to drain until it is true.
     */
    public static boolean homeReady = false;
    /**
     * Overwritten by initPoplayer from the home_popswitch remote key, with true passed as the
     * default; when false, startFragmentPoplayer skips the home-ready queue entirely.
     */
    public static boolean homePopEnabled = true;
    /**
     * Holds HomeFragment URLs that arrived before homeReady; it is copied and emptied in one pass
     * by startPendingHomePoplayers.
     */
    public static List<String> pendingUrls = new ArrayList<String>();

    /**
     * Read and set only inside the synchronized registerLifecycleCallbacks, so the resume listener
     * is added at most once per process.
     */
    private static boolean lifecycleRegistered = false;

    /**
     * Poplayer初始化
     */
    @ExecInit(initDepends = {
        "com.taobao.idlefish.protocol.env.PEnv",
        "com.taobao.idlefish.protocol.tbs.PTBS",
        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
    },
    phase = "interactive",
    prefer = 12)
    public static void initPoplayer(final Application app) {
        long time1 = System.currentTimeMillis();
        PoplayerConfig.getInstance().init(app);
        android.util.Log.e("initPoplayer", "perftrace+initPoplayer==>step1 cost=" + (System.currentTimeMillis() - time1));
        time1 = System.currentTimeMillis();
        // The value itself is not used here; the flag is read again in startFragmentPoplayerInner.
        // The first time this callback fires it registers the resume listener; later calls do nothing.
        XModuleCenter.moduleForProtocol(PRemoteConfigs.class).fetchValue("android_switch_high", "open_popalyer_router_filter", false,
                new PValuesCallback() {
                    @Override
                    public void onValueChanged(Map<String, Object> values) {
                        registerLifecycleCallbacks();
                    }
                });
        android.util.Log.e("initPoplayer", "perftrace+initPoplayer==>step2 cost=" + (System.currentTimeMillis() - time1));
        // Read synchronously with true as the default, so until initPoplayer runs the field keeps
        // its initial true.
        homePopEnabled = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("android_switch_high", "home_popswitch", true);
    }

    /**
     * Synchronized so two remote-config callbacks arriving together cannot both pass the flag
     * check and register two listeners.
     */
    private static synchronized void registerLifecycleCallbacks() {
        if (lifecycleRegistered) {
            return;
        }
        lifecycleRegistered = true;
        XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).registerCallbacks(new PActivityLifecycleAdapter(){

            @Override
            public void onActivityResumed(final Activity activity) {
                startPoplayerDelayed(activity);
            }
        });
    }

    /**
     * Runs on every resume, including repeated resumes of the same activity, so each one schedules
     * its own task 100 ms later on the UI thread.
     */
    private static void startPoplayerDelayed(final Activity activity){
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                PopLayer.getReference().startTask(Constants.AppTrigger.TRIGGER_TYPE_APP_START,new PopRequest(Constants.AppTrigger.TRIGGER_TYPE_APP_START,activity,null,false));
                PopDisplayerStoreFactory.getPopDisplayerNStore().checkDone();
            }
        }, 100);
    }

    /**
     * Needs all of: a non-empty queue, a HomeFragment and homeReady true. For example, with
     * pendingUrls ["a","b"] this makes two inner calls and leaves the queue empty.
     */
    public static void startPendingHomePoplayers(Fragment fragment) {
        if (pendingUrls == null || pendingUrls.size() == 0 || !(fragment instanceof HomeFragment) || !homeReady) {
            return ;
        }
        // The loop walks a snapshot, so the shared list is already empty while the inner calls
        // run.
        ArrayList<String> listUrls = new ArrayList<String>(pendingUrls);
        pendingUrls.clear();
        for (String url : listUrls) {
            android.util.Log.e("preloadHome", "startFragmentPoplayerForHomeList::" + url);
            startFragmentPoplayerInner(fragment, url);
        }
    }

    /**
     * Three cases: switch off starts at once; HomeFragment not ready queues the URL; anything else
     * starts at once.
     */
    public static void startFragmentPoplayer(Fragment fragment, final String url) {
        if (!homePopEnabled) {
            startFragmentPoplayerInner(fragment, url);
        } else if (fragment instanceof HomeFragment && !homeReady) {
            android.util.Log.e("preloadHome", "startFragmentPoplayer not ready");
            // Null or empty URLs are neither queued nor started here, so they are dropped.
            if (!TextUtils.isEmpty(url)) {
                pendingUrls.add(url);
                android.util.Log.e("preloadHome", "startFragmentPoplayer add url::" + url);
            }
        } else {
            startFragmentPoplayerInner(fragment, url);
        }
    }

    /**
     * The URL appears only in the log here; the task is built from the fragment's activity and
     * class name.
     */
    public static void startFragmentPoplayerInner(final Fragment fragment, final String url) {
        boolean poplayerSwitch = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("android_switch_high", "open_popalyer_router_filter", false);
        if (!poplayerSwitch) {
            return ;
        }
        android.util.Log.e("preloadHome", "startFragmentPoplayerInner::" + url);
        // The name is taken now, but the fragment's activity is read only when the task runs 100
        // ms later.
        final String fragName = fragment.getClass().getSimpleName();
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                WebViewPipeImpl pipe = new WebViewPipeImpl(fragment.getActivity(),fragName);
                PopLayer.getReference().startTask(Constants.AppTrigger.TRIGGER_TYPE_APP_START,new PopRequest(Constants.AppTrigger.TRIGGER_TYPE_APP_START,pipe,null,false));
                PopDisplayerStoreFactory.getPopDisplayerNStore().checkDone();
            }
        }, 100);
    }
}
