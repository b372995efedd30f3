/*
 * Tracks every activity in the process through one Application lifecycle listener registered in
 * init, and fans each event out to three callback lists. For each event the listener first updates
 * shared state: the current activity, a weak map of running activities, a resume queue and a
 * started count. It then calls syncCallbacks directly and posts a bus event, which the busOn*
 * subscribers turn into calls on mCallbacks. The started count drives the app foreground and
 * background calls to the app lifecycle callbacks. init must run before any register or query
 * method, because it creates the lists and map they use; on resume the listener also draws
 * optional floating tags.
 */
package com.taobao.idlefish.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.appinfo.PApplicationUtil;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.notify.FishSubscriber;
import com.taobao.idlefish.protocol.notify.PBus;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.ui.widget.FishTextView;
import com.taobao.idlefish.xframework.util.DensityUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FishModule(protocol = "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext")
public class ActivityLifecycleContext implements PActivityLifecycleContext {
    private static final String EVENT_CREATED = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_CREATE";
    private static final String EVENT_STARTED = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_STARTED";
    private static final String EVENT_RESUMED = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_RESUMED";
    private static final String EVENT_PAUSED = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_PAUSED";
    private static final String EVENT_STOPPED = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_STOPPED";
    private static final String EVENT_SAVE_INSTANCE_STATE = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_SAVE_INSTANCES_STATE";
    private static final String EVENT_DESTROYED = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_DESTROYED";
    /**
     * Static and public, so it can be turned on from outside this class. A long press on the tag
     * from showCutoutTag sets it back to false, and only onActivityResumed and showCutoutTag read
     * it.
     */
    public static boolean debugMode = false;
    /**
     * Last activity that was created, resumed or saved its state. onActivityDestroyed clears it
     * only when the destroyed activity is this one, so it can be null.
     */
    private Activity mCurrentActivity;
    /**
     * Callbacks reached through the bus: the listener posts an event, and the busOn* subscribers
     * dispatch it to this list.
     */
    private ArrayList<ActivityLifecycleCallbacks> mCallbacks;
    /**
     * The single listener registered with the Application in init; syncCallbacks and the bus
     * events are both fed from it.
     */
    private Application.ActivityLifecycleCallbacks activityTracker;
    /**
     * Told about app foreground and background switches, which are worked out from
     * startedActivityCount.
     */
    private ArrayList<PActivityLifecycleContext.AppLifecycleCallback> appLifecycleCallbacks;
    /**
     * Follows resume and pause order; the Q-suffixed getters and isBackgroundQ delegate to it.
     */
    private ActivityResumeQueue resumeQueue;
    /**
     * Keyed by activity.hashCode(), with weak references as values. If an activity is collected
     * without onActivityDestroyed, its entry stays but its reference reads null, and
     * getRunningActivityList skips it.
     */
    private Map<Integer, WeakReference<Activity>> runningActivities;
    /**
     * Incremented on start and decremented on stop; 0 means no activity is started, which
     * isBackground reports.
     */
    private int startedActivityCount = 0;
    /**
     * Called directly inside the platform lifecycle event, before the matching bus event is
     * posted.
     */
    private ArrayList<ActivityLifecycleCallbacks> syncCallbacks;

    // Floating debug tag in the top-right corner, shown while debugMode is on
    private void showCutoutTag(final Activity activity) {
        // Looked up on the decor view, where the tag is added below; it is null on the first
        // debug-mode resume of each activity.
        View cutoutView = activity.getWindow().getDecorView().findViewById(2131755052);
        if (debugMode) {
            // Turns the card-type setting off each time the tag is refreshed in debug mode.
            XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo().getSettingDO().setShowCardType(false);
            // Activity.findViewById searches the same window hierarchy, so this finds the same
            // view as cutoutView. It is hidden here and shown again by the visibility step at the
            // end of the debug branch.
            View existingView = activity.findViewById(2131755052);
            if (existingView != null) {
                existingView.setVisibility(View.GONE);
            }
            // Created once per activity; later resumes reuse the view found by id.
            if (cutoutView == null) {
                FishTextView newCutoutView = new FishTextView(activity);
                newCutoutView.setTextViewAppearance(R.style.Widget_FishTextView_T3B_CB0);
                newCutoutView.setText("适配截屏");
                newCutoutView.setId(2131755052);
                ((ViewGroup) activity.getWindow().getDecorView()).addView(newCutoutView);
                // A click runs this method again, which with debugMode still true only keeps the
                // tag visible.
                newCutoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCutoutTag(activity);
                    }
                });
                // A long press switches debug mode off for the whole process, then hides this
                // activity's tag. onActivityResumed calls this method only while debugMode is
                // true, so tags already added to other activities are not hidden by it.
                newCutoutView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        debugMode = false;
                        showCutoutTag(activity);
                        return true;
                    }
                });
                // Adding the view to the decor view gives it FrameLayout params. Its size wraps
                // content, and the margins are 80dp from the top and 20dp from the right.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) newCutoutView.getLayoutParams();
                if (layoutParams != null) {
                    // The dp margins are turned into pixels for this activity by
                    // DensityUtil.dip2px. The capture tag uses the same values, so both tags take
                    // the same top-right spot.
                    layoutParams.topMargin = DensityUtil.dip2px(activity, 80.0f);
                    layoutParams.rightMargin = DensityUtil.dip2px(activity, 20.0f);
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    newCutoutView.setLayoutParams(layoutParams);
                }
            }
            // Runs only for a view found before this call; a freshly created tag is already
            // visible by default.
            if (cutoutView != null) {
                cutoutView.setVisibility(View.VISIBLE);
            }
        } else if (cutoutView != null) {
            cutoutView.setVisibility(View.GONE);
        }
    }

    // Floating packet-capture tag in the top-right corner, toggled by the "ShowMtopEntryTag" preference
    private void showMtopEntryTag(Activity activity) {
        // Read on every resume, so a change to the preference takes effect the next time any
        // activity resumes.
        SharedPreferences sharedPreferences = XModuleCenter.getApplication().getSharedPreferences("ShowMtopEntryTag", Context.MODE_PRIVATE);
        boolean showMtopTag = sharedPreferences.getBoolean("ShowMtopEntryTag", false);
        // Same decor-view lookup as the cutout tag, but with its own id.
        View mtopView = activity.getWindow().getDecorView().findViewById(2131755053);
        if (showMtopTag) {
            if (mtopView == null) {
                FishTextView newMtopView = new FishTextView(activity);
                newMtopView.setTextViewAppearance(R.style.Widget_FishTextView_T3B_CB0);
                // Read once, when the tag is created, and captured by the long-press listener. The
                // empty string is the default when the preference is missing, and later changes
                // are not seen by a tag that already exists.
                final String mockIp = XModuleCenter.getApplication().getSharedPreferences("MOCK_IP", Context.MODE_PRIVATE).getString("MOCK_IP", "");
                newMtopView.setText("抓包");
                newMtopView.setId(2131755053);
                ((ViewGroup) activity.getWindow().getDecorView()).addView(newMtopView);
                // A click hides only this activity's tag and leaves the preference set. The next
                // resume of this activity then finds the view and makes it visible again.
                newMtopView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                    }
                });
                newMtopView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Shows the value captured when the tag was created, as a short toast.
                        Toast.makeText(v.getContext(), mockIp, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
                // Same placement as the cutout tag: wrap content, top-right gravity, 80dp top
                // margin and 20dp right margin.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) newMtopView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.topMargin = DensityUtil.dip2px(activity, 80.0f);
                    layoutParams.rightMargin = DensityUtil.dip2px(activity, 20.0f);
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    newMtopView.setLayoutParams(layoutParams);
                }
            }
            if (mtopView != null) {
                mtopView.setVisibility(View.VISIBLE);
            }
        } else if (mtopView != null) {
            mtopView.setVisibility(View.GONE);
        }
    }

    /**
     * Each dispatch helper snapshots the list and calls every callback in registration order. It
     * catches Exception per callback, so one failure is printed and the rest still run. A null or
     * empty list means no calls.
     */
    private void dispatchActivityCreated(Activity activity, Bundle bundle, List<ActivityLifecycleCallbacks> list) {
        Object[] snapshot = snapshotList(list);
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    ((ActivityLifecycleCallbacks) snapshot[i]).onActivityCreated(activity, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchActivityStarted(Activity activity, List<ActivityLifecycleCallbacks> list) {
        Object[] snapshot = snapshotList(list);
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    ((ActivityLifecycleCallbacks) snapshot[i]).onActivityStarted(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the list while holding its monitor, the same lock the register and unregister methods
     * take. A callback may then register or unregister during dispatch without changing the
     * current pass, and no lock is held while callbacks run. Returns null for a null or empty
     * list, which callers treat as nothing to do.
     */
    private Object[] snapshotList(List<?> list) {
        Object[] snapshot;
        if (list == null) {
            return null;
        }
        synchronized (list) {
            snapshot = null;
            if (list.size() > 0) {
                snapshot = list.toArray();
            }
        }
        return snapshot;
    }

    /**
     * Passes the activity's Application together with the activity whose start took the count from
     * 0 to 1.
     */
    private void dispatchAppForeground(Activity activity, List<PActivityLifecycleContext.AppLifecycleCallback> list) {
        Object[] snapshotList = snapshotList(list);
        if (snapshotList != null) {
            for (int i = 0; i < snapshotList.length; i++) {
                try {
                    ((PActivityLifecycleContext.AppLifecycleCallback) snapshotList[i]).onSwitchFrontground(activity.getApplication(), activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called with the activity whose stop brought the count down to zero.
     */
    private void dispatchAppBackground(Activity activity, List<PActivityLifecycleContext.AppLifecycleCallback> list) {
        Object[] snapshotList = snapshotList(list);
        if (snapshotList != null) {
            for (int i = 0; i < snapshotList.length; i++) {
                try {
                    ((PActivityLifecycleContext.AppLifecycleCallback) snapshotList[i]).onSwitchBackground(activity.getApplication(), activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This helper has no try/catch, so an exception from a callback ends the loop and propagates.
     * In the listener, that means the bus event for this save is not posted.
     */
    private void dispatchSaveInstanceState(Activity activity, Bundle bundle, List<ActivityLifecycleCallbacks> list) {
        Object[] snapshot = snapshotList(list);
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                ((ActivityLifecycleCallbacks) snapshot[i]).onActivitySaveInstanceState(activity, bundle);
            }
        }
    }

    private void dispatchActivityResumed(Activity activity, List<ActivityLifecycleCallbacks> list) {
        Object[] snapshot = snapshotList(list);
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    ((ActivityLifecycleCallbacks) snapshot[i]).onActivityResumed(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchActivityPaused(Activity activity, List<ActivityLifecycleCallbacks> list) {
        Object[] snapshot = snapshotList(list);
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    ((ActivityLifecycleCallbacks) snapshot[i]).onActivityPaused(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchActivityStopped(Activity activity, List<ActivityLifecycleCallbacks> list) {
        Object[] snapshot = snapshotList(list);
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    ((ActivityLifecycleCallbacks) snapshot[i]).onActivityStopped(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends each entry as key=value followed by '&', in the map's iteration order, with keys and
     * values inserted as is; a null value becomes "null". Example: "page" with {id=7} gives
     * "page?id=7&". A null or empty map returns url unchanged.
     */
    public static String buildUrlWithParams(String url, Map<String, Object> params) {
        if (params != null && params.size() > 0) {
            url = url + "?";
            for (String str : params.keySet()) {
                url = url + str + "=" + params.get(str) + "&";
            }
        }
        return url;
    }

    private void dispatchActivityDestroyed(Activity activity, List<ActivityLifecycleCallbacks> list) {
        Object[] snapshot = snapshotList(list);
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    ((ActivityLifecycleCallbacks) snapshot[i]).onActivityDestroyed(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the BusParam posted by onActivityCreated and forwards it to mCallbacks. The other
     * busOn* methods do the same for their own event, taking the Activity alone where no bundle is
     * posted.
     */
    @FishSubscriber(filter = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_CREATE")
    public void busOnCreate(BusParam busParam) {
        dispatchActivityCreated(busParam.activity, busParam.bundle, this.mCallbacks);
    }

    @FishSubscriber(filter = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_DESTROYED")
    public void busOnDestroyed(Activity activity) {
        dispatchActivityDestroyed(activity, this.mCallbacks);
    }

    @FishSubscriber(filter = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_PAUSED")
    public void busOnPaused(Activity activity) {
        dispatchActivityPaused(activity, this.mCallbacks);
    }

    @FishSubscriber(filter = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_RESUMED")
    public void busOnResumed(Activity activity) {
        dispatchActivityResumed(activity, this.mCallbacks);
    }

    @FishSubscriber(filter = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_SAVE_INSTANCES_STATE")
    public void busOnSaveInstanceState(BusParam busParam) {
        dispatchSaveInstanceState(busParam.activity, busParam.bundle, this.mCallbacks);
    }

    @FishSubscriber(filter = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_STARTED")
    public void busOnStarted(Activity activity) {
        dispatchActivityStarted(activity, this.mCallbacks);
    }

    @FishSubscriber(filter = "ACTIVITY_LIFECYCLE_CONTEXT_ON_ACTIVITY_STOPPED")
    public void busOnStopped(Activity activity) {
        dispatchActivityStopped(activity, this.mCallbacks);
    }

    /**
     * Null before init; after that it delegates to the resume queue.
     */
    @Override
    public List<Activity> getCurrentActivities() {
        ActivityResumeQueue activityResumeQueue = this.resumeQueue;
        if (activityResumeQueue == null) {
            return null;
        }
        return activityResumeQueue.getCurrentActivities();
    }

    /**
     * Unlike getCurrentActivityQ, this reads the field the listener keeps, which is also set on
     * create and save-state, not only on resume.
     */
    @Override
    public Activity getCurrentActivity() {
        return this.mCurrentActivity;
    }

    @Override
    public Activity getCurrentActivityQ() {
        ActivityResumeQueue activityResumeQueue = this.resumeQueue;
        if (activityResumeQueue == null) {
            return null;
        }
        return activityResumeQueue.getCurrentActivity();
    }

    /**
     * Builds a new list on each call from the entries that are still alive; order follows the map,
     * not start order. Before init the map is null, so this throws NullPointerException.
     */
    @Override
    public List<Activity> getRunningActivityList() {
        ArrayList arrayList = new ArrayList(this.runningActivities.size());
        for (Map.Entry<Integer, WeakReference<Activity>> entry : this.runningActivities.entrySet()) {
            Activity activity = entry.getValue().get();
            if (activity != null) {
                arrayList.add(activity);
            }
        }
        return arrayList;
    }

    /**
     * Runs in the main and triver processes after the bus module. Order matters: the lists, map
     * and queue exist before this object subscribes to the bus and before the listener is
     * registered, so no event can reach a null list.
     */
    @ModuleInit(initDepends = "com.taobao.idlefish.protocol.notify.PBus", process = {"main", "triver"}, phase = "common")
    public void init(Application application) {
        this.mCallbacks = new ArrayList<>();
        this.syncCallbacks = new ArrayList<>();
        this.appLifecycleCallbacks = new ArrayList<>();
        this.runningActivities = Collections.synchronizedMap(new HashMap());
        this.resumeQueue = new ActivityResumeQueue();
        XModuleCenter.moduleForProtocol(PBus.class).transact().register(this);
        this.activityTracker = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Set before dispatch, so callbacks that call getCurrentActivity see the new
                // activity.
                ActivityLifecycleContext.this.mCurrentActivity = activity;
                // The entry is added before callbacks run, so getRunningActivityList already
                // includes the activity inside its own created callbacks.
                ActivityLifecycleContext.this.runningActivities.put(activity.hashCode(), new WeakReference<>(activity));
                dispatchActivityCreated(activity, bundle, ActivityLifecycleContext.this.syncCallbacks);
                BusParam busParam = new BusParam();
                busParam.activity = activity;
                busParam.bundle = bundle;
                // The bus is looked up on every event; if it is missing, only syncCallbacks are
                // told and mCallbacks get nothing.
                PBus bus = XModuleCenter.moduleForProtocol(PBus.class);
                if (bus != null) {
                    bus.transact().post(EVENT_CREATED, busParam);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The queue is updated before the field and before any callback, so the Q getters
                // already reflect this resume.
                ActivityLifecycleContext.this.resumeQueue.onActivityResumed(activity);
                ActivityLifecycleContext.this.mCurrentActivity = activity;
                dispatchActivityResumed(activity, ActivityLifecycleContext.this.syncCallbacks);
                PBus bus = XModuleCenter.moduleForProtocol(PBus.class);
                if (bus != null) {
                    bus.transact().post(EVENT_RESUMED, activity);
                }
                // The cutout tag is refreshed only in debug mode, while the capture tag is checked
                // on every resume.
                if (debugMode) {
                    ActivityLifecycleContext.this.showCutoutTag(activity);
                }
                ActivityLifecycleContext.this.showMtopEntryTag(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: A starts (count 0 to 1, foreground sent), B starts (2), A stops (1), B
                // stops (0, background sent). The count stays above zero while the next activity
                // starts before the previous one stops.
                ActivityLifecycleContext.this.startedActivityCount++;
                if (ActivityLifecycleContext.this.startedActivityCount == 1) {
                    // Foreground is sent before the started callbacks and the bus event for the
                    // same activity.
                    ActivityLifecycleContext.this.dispatchAppForeground(activity, ActivityLifecycleContext.this.appLifecycleCallbacks);
                }
                dispatchActivityStarted(activity, ActivityLifecycleContext.this.syncCallbacks);
                PBus bus = XModuleCenter.moduleForProtocol(PBus.class);
                if (bus != null) {
                    bus.transact().post(EVENT_STARTED, activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Background is sent before the stopped callbacks, and isBackground already
                // returns true while they run.
                ActivityLifecycleContext.this.startedActivityCount--;
                if (ActivityLifecycleContext.this.startedActivityCount == 0) {
                    ActivityLifecycleContext.this.dispatchAppBackground(activity, ActivityLifecycleContext.this.appLifecycleCallbacks);
                }
                dispatchActivityStopped(activity, ActivityLifecycleContext.this.syncCallbacks);
                PBus bus = XModuleCenter.moduleForProtocol(PBus.class);
                if (bus != null) {
                    bus.transact().post(EVENT_STOPPED, activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removal uses the same hashCode key that onActivityCreated used.
                ActivityLifecycleContext.this.runningActivities.remove(activity.hashCode());
                if (ActivityLifecycleContext.this.mCurrentActivity == activity) {
                    ActivityLifecycleContext.this.mCurrentActivity = null;
                }
                dispatchActivityDestroyed(activity, ActivityLifecycleContext.this.syncCallbacks);
                PBus bus = XModuleCenter.moduleForProtocol(PBus.class);
                if (bus != null) {
                    bus.transact().post(EVENT_DESTROYED, activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                // Save-state also updates the current activity, so after this event
                // getCurrentActivity returns the saving activity.
                ActivityLifecycleContext.this.mCurrentActivity = activity;
                dispatchSaveInstanceState(activity, bundle, ActivityLifecycleContext.this.syncCallbacks);
                BusParam busParam = new BusParam();
                busParam.activity = activity;
                busParam.bundle = bundle;
                PBus bus = XModuleCenter.moduleForProtocol(PBus.class);
                if (bus != null) {
                    bus.transact().post(EVENT_SAVE_INSTANCE_STATE, busParam);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pause leaves mCurrentActivity as it is; only the resume queue records it.
                ActivityLifecycleContext.this.resumeQueue.onActivityPaused(activity);
                dispatchActivityPaused(activity, ActivityLifecycleContext.this.syncCallbacks);
                PBus bus = XModuleCenter.moduleForProtocol(PBus.class);
                if (bus != null) {
                    bus.transact().post(EVENT_PAUSED, activity);
                }
            }
        };
        application.registerActivityLifecycleCallbacks(this.activityTracker);
        // A second, separate listener registered after this one; it is not fed through any of this
        // class's lists.
        application.registerActivityLifecycleCallbacks(new DetailPageLayerManager());
        // Only when PEnv reports debug, a callback with empty bodies is added to syncCallbacks; it
        // receives every event and does nothing.
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            registerSyncCallbacks(new ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    @Override
    public boolean isBackground() {
        // Reads the start count directly, so it returns true before the first activity starts and
        // between the last stop and the next start.
        return this.startedActivityCount == 0;
    }

    /**
     * Returns false before init, while isBackground returns true then.
     */
    @Override
    public boolean isBackgroundQ() {
        ActivityResumeQueue activityResumeQueue = this.resumeQueue;
        if (activityResumeQueue == null) {
            return false;
        }
        return activityResumeQueue.isBackground();
    }

    /**
     * Register and unregister take the list's lock, matching snapshotList. Duplicates are allowed,
     * so a callback added twice is called twice per event and a remove takes out one copy. Calling
     * any of them before init fails because the lists are null.
     */
    @Override
    public void registerAppLifecycleCallbacks(PActivityLifecycleContext.AppLifecycleCallback appLifecycleCallback) {
        synchronized (this.appLifecycleCallbacks) {
            this.appLifecycleCallbacks.add(appLifecycleCallback);
        }
    }

    /**
     * These callbacks get events only when the bus delivers them, not inside the platform callback
     * itself.
     */
    @Override
    public void registerCallbacks(ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        synchronized (this.mCallbacks) {
            this.mCallbacks.add(activityLifecycleCallbacks);
        }
    }

    /**
     * Called inside the platform lifecycle callback, ahead of the bus post.
     */
    @Override
    public void registerSyncCallbacks(ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        synchronized (this.syncCallbacks) {
            this.syncCallbacks.add(activityLifecycleCallbacks);
        }
    }

    @Override
    public void unregisterAppLifecycleCallbacks(PActivityLifecycleContext.AppLifecycleCallback appLifecycleCallback) {
        synchronized (this.appLifecycleCallbacks) {
            this.appLifecycleCallbacks.remove(appLifecycleCallback);
        }
    }

    @Override
    public void unregisterCallbacks(ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        synchronized (this.mCallbacks) {
            this.mCallbacks.remove(activityLifecycleCallbacks);
        }
    }

    @Override
    public void unregisterSyncCallbacks(ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        synchronized (this.syncCallbacks) {
            this.syncCallbacks.remove(activityLifecycleCallbacks);
        }
    }

    /**
     * Carries the activity and bundle for the two events whose callbacks take a Bundle; the other
     * events post the Activity alone.
     */
    public static class BusParam {
        public Activity activity;
        public Bundle bundle;
    }
}
