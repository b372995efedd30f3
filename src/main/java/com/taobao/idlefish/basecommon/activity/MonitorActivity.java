/*
 * Base FragmentActivity that passes each lifecycle event on to registered LifecycleCallbacks
 * listeners, and calls onDestroy on registered ActivityMonitor objects when the activity is
 * destroyed. Every dispatch loop walks an array snapshot taken under the list's own lock by
 * getLifecycleCallbacks, so a listener may register or unregister during a dispatch without
 * disturbing the loop. onResume records traffic counters and a timestamp, and onStop hands them to
 * the traffic-stat module, so the two calls bracket one visible period. onDestroy also strips
 * drawables from the whole view tree. Framework exceptions from onPause, onStop and receiver
 * registration are trapped; onPause and onStop rethrow them only in debug builds.
 */
package com.taobao.idlefish.basecommon.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.taobao.idlefish.protocol.datamanager.PDataManager;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.lifecycle.ActivityMonitor;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.protocol.net.IMonitor;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.traffic.PTrafficStat;
import com.taobao.idlefish.xframework.util.LoadedApkWrapper;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonitorActivity extends FragmentActivity implements IMonitor {
    // ActivityMonitor 可动态添加 注意引用和清理
    private List<ActivityMonitor> activityMonitors = Collections.synchronizedList(new ArrayList<ActivityMonitor>());
    /**
     * Built once per instance from the class name, the identity hash and the uptime at
     * construction, for example "DetailActivity-12345-987654"; onStop passes it to the
     * traffic-stat module as the key for this page instance.
     */
    private final String UNIQE_TAG = this.getClass().getName() + "-" + hashCode() + "-" + SystemClock.uptimeMillis();
    /**
     * Baselines set in each onResume and read in onStop; a later resume overwrites them, so each
     * report covers only the span since the most recent onResume.
     */
    private long mTotalTxBytes;
    private long mTotalRxBytes;
    private long mTimeStamp;
    /**
     * Guarded by its own monitor rather than by the activity; the dispatch loops read it only
     * through getLifecycleCallbacks.
     */
    private List<LifecycleCallbacks> mLifecycleCallbackses = new ArrayList<LifecycleCallbacks>();

    /**
     * Copies the list into a new array while holding the list lock, so the callers' loops run
     * unlocked and ignore registrations made from inside a callback; an empty list gives an empty
     * array, and no callback fires.
     */
    private LifecycleCallbacks[] getLifecycleCallbacks() {
        LifecycleCallbacks[] tCallbackses;
        synchronized (mLifecycleCallbackses) {
            tCallbackses = new LifecycleCallbacks[mLifecycleCallbackses.size()];
            mLifecycleCallbackses.toArray(tCallbackses);
        }
        return tCallbackses;
    }

    /**
     * Clears backgrounds depth-first, children before their parent, and also clears the image of
     * ImageView leaves; a null view is ignored. setBackground needs API 16, so older systems use
     * setBackgroundDrawable instead.
     */
    public static void unbindDrawables(View view) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                for (int i = 0, c = ((ViewGroup) view).getChildCount(); i < c; i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                if (Build.VERSION.SDK_INT >= 16) {
                    view.setBackground(null);
                } else {
                    view.setBackgroundDrawable(null);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 16) {
                    view.setBackground(null);
                } else {
                    view.setBackgroundDrawable(null);
                }
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(null);
                }
            }
        }
    }

    /**
     * 是否是页面类型的Activity
     */
    public boolean isPageTypeFilter() {
        return false;
    }

    public String getUniqeTag() {
        return UNIQE_TAG;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each dispatch loop skips null entries, although registerLifecycleCallbacks already
        // refuses null.
        for (LifecycleCallbacks callbacks : getLifecycleCallbacks()) {
            if (callbacks == null) {
                continue;
            }
            callbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XModuleCenter.preInteractive();

        // Only an activity whose simple class name is exactly MainActivity is kept out of the data
        // manager's annotation handling; every other subclass is passed in.
        if (!this.getClass().getSimpleName().equals("MainActivity")) {
            XModuleCenter.moduleForProtocol(PDataManager.class).enterAnnotation(this);
        }
        // onCreate runs on the UI thread, and runOnUiThread runs the Runnable at once when called
        // from that thread, so the callbacks get onCreate before this method returns.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (LifecycleCallbacks callbacks : getLifecycleCallbacks()) {
                    if (callbacks == null) {
                        continue;
                    }
                    callbacks.onCreate(savedInstanceState);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Takes the same lock as the monitor register and unregister methods for the whole
        // teardown.
        synchronized (this) {
            super.onDestroy();
            View mainContent = getWindow().getDecorView();
            unbindDrawables(mainContent);

            for (ActivityMonitor monitor : activityMonitors) {
                monitor.onDestroy();
            }
            // Cleared after the loop, so each monitor gets onDestroy once and the activity holds
            // no reference to it afterwards.
            activityMonitors.clear();

            for (LifecycleCallbacks callbacks : getLifecycleCallbacks()) {
                if (callbacks == null) {
                    continue;
                }
                callbacks.onDestroy();
            }

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The router parses the new intent before any callback sees it.
        XModuleCenter.moduleForProtocol(PRouter.class).parseIntentData(intent);
        for (LifecycleCallbacks callbacks : getLifecycleCallbacks()) {
            if (callbacks == null) {
                continue;
            }
            callbacks.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        // In release builds a failure in super.onPause is swallowed and the callbacks still run;
        // in debug builds it is rethrown wrapped in a RuntimeException.
        try {
            super.onPause();
        } catch (Throwable e) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw new RuntimeException(e);
            }
        }
        for (LifecycleCallbacks callbacks : getLifecycleCallbacks()) {
            if (callbacks == null) {
                continue;
            }
            callbacks.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTotalTxBytes = XModuleCenter.moduleForProtocol(PTrafficStat.class).getTotalTxBytes();
        mTotalRxBytes = XModuleCenter.moduleForProtocol(PTrafficStat.class).getTotalRxBytes();
        mTimeStamp = System.currentTimeMillis();
        XModuleCenter.moduleForProtocol(PRemoteConfigs.class).enterForeground();
        for (LifecycleCallbacks callbacks : getLifecycleCallbacks()) {
            if (callbacks == null) {
                continue;
            }
            callbacks.onResume();
        }

        Intent intent = getIntent();
        if (intent == null)
            return;
        intent.getData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (LifecycleCallbacks callbacks : getLifecycleCallbacks()) {
            if (callbacks == null) {
                continue;
            }
            callbacks.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleCallbacks callbacks : getLifecycleCallbacks()) {
            if (callbacks == null) {
                continue;
            }
            callbacks.onStart();
        }
    }

    @Override
    protected void onStop() {
        // The traffic report and the callback loop share this try, so in release builds an
        // exception from super.onStop or from any callback ends the method without notifying the
        // remaining callbacks.
        try {
            super.onStop();
            XModuleCenter.moduleForProtocol(PTrafficStat.class).trackPageLeaveTrafficStat(this.getClass().getSimpleName(), UNIQE_TAG, mTotalTxBytes, mTotalRxBytes, mTimeStamp);
            for (LifecycleCallbacks callbacks : getLifecycleCallbacks()) {
                if (callbacks == null) {
                    continue;
                }
                callbacks.onStop();
            }
        } catch (Throwable e) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw new RuntimeException(e);
            }
        }
    }

    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void registerActivityMonitors(ActivityMonitor monitor) {
        synchronized (this) {
            if (monitor != null) {
                activityMonitors.add(monitor);
            }
        }
    }

    /**
     * A null callback is ignored; the list does not check for duplicates, so a callback added
     * twice gets each event twice.
     */
    public void registerLifecycleCallbacks(LifecycleCallbacks callbacks) {
        if (callbacks == null) {
            return;
        }
        synchronized (mLifecycleCallbackses) {
            mLifecycleCallbackses.add(callbacks);
        }
    }

    /**
     * Returns null instead of throwing when the framework rejects the registration, after printing
     * the error and reporting over-limit receivers, so callers must handle a null result.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return super.registerReceiver(receiver, filter);
        } catch (Throwable tr) {
            ThrowableExtension.printStackTrace(tr);
            new LoadedApkWrapper(this).reportOverLimitReceivers();
        }
        return null;
    }

    @Override
    public void unRegisterActivityMonitors(ActivityMonitor monitor) {
        synchronized (this) {
            if (monitor != null) {
                activityMonitors.remove(monitor);
            }
        }
    }

    /**
     * List removal takes out only the first matching entry, so a callback registered twice needs
     * two calls.
     */
    public void unregisterLifecycleCallbacks(LifecycleCallbacks callbacks) {
        if (callbacks == null) {
            return;
        }
        synchronized (mLifecycleCallbackses) {
            mLifecycleCallbackses.remove(callbacks);
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Errors such as unregistering a receiver that was never registered are printed and
        // ignored.
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable tr) {
            ThrowableExtension.printStackTrace(tr);
        }
    }

    /**
     * Every method is called after the matching super call, in registration order.
     */
    public static interface LifecycleCallbacks {

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onCreate(Bundle savedInstanceState);

        void onDestroy();

        void onNewIntent(Intent intent);

        void onPause();

        void onResume();

        void onSaveInstanceState(Bundle outState);

        void onStart();

        void onStop();
    }
}
