/*
 * Shows brief messages either as an AsyncPopup window over an activity or as a system Toast, all
 * through one eagerly created FishToast instance. Public static entry points put the content into
 * a ToastRoot frame, switch to the main thread where they check for it, and pass it to showToast,
 * showTopToast or showPopupToast. Each of those dismisses the tracked currentToast, then picks the
 * popup or the Toast path from the target activity and the remotely fetched `disabled` flag. Each
 * ToastOnce schedules its own dismissal after its duration. Building or showing failures fall back
 * to a plain Toast.makeText.
 */
package com.taobao.idlefish.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.taobao.idlefish.baseui.R;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.remoteconfig.OnValueFetched;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.protocol.xexecutor.XFuture;
import com.taobao.idlefish.ui.async.AsyncPopup;
import com.taobao.idlefish.ui.async.FloatPopup;
import com.taobao.idlefish.ui.widget.FishTextView;
import com.taobao.idlefish.xframework.archive.NoProguard;
import com.taobao.idlefish.xframework.util.DensityUtil;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FishToast {

    private static final String TAG = FishToast.class.getSimpleName();
    /**
     * Created when the class initializes; its constructor resolves the executor and lifecycle
     * modules and starts the first remote config fetch.
     */
    private static final FishToast sInstance = new FishToast();
    /**
     * Null until a remote fetch parses successfully; from then on fetchConfig returns it without
     * fetching again.
     */
    private static Config sConfig;

    /**
     * Besides being the short duration, 2000 ms is the threshold used everywhere a system Toast
     * length is chosen: only durations above it map to LENGTH_LONG.
     */
    private static final long DURATION_SHORT = 2000L;
    private static final long DURATION_LONG = 3500L;
    /**
     * Set from the remote config's enable flag; while true, every show path builds a system Toast
     * instead of a popup.
     */
    private AtomicBoolean disabled = new AtomicBoolean(false);
    private final PActivityLifecycleContext mALC;
    private final PExecutor mExecutor;
    /**
     * The last tracked ToastOnce; each show path dismisses it before showing a new one, and
     * clearToast drops it when that same instance dismisses.
     */
    private ToastOnce currentToast;

    private FishToast() {
        mExecutor = XModuleCenter.moduleForProtocol(PExecutor.class);
        mALC = XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class);
        fetchConfig();
    }

    /**
     * Returns null for the sentinel text, so callers that skip empty messages show nothing.
     * Otherwise it matches "SimpleClassName@&text" against each regex key of config.transforms and
     * returns the value of the first key that matches, in map iteration order. Example:
     * MainActivity with "Network error" gives "MainActivity@&Network error", which a key
     * "Main.*@&Network.*" would replace. Text passes through unchanged while the config is not yet
     * fetched.
     */
    private static String transformMessage(Context context, String text) {
        if ("idlefish_custom_do_not_show_this_toast".equalsIgnoreCase(text)) {
            return null;
        }

        FishToast fishToast = sInstance;
        // While sConfig is still null, this call starts another asynchronous fetch and returns
        // null, so each message before the first success requests the config again.
        Config config = fishToast.fetchConfig();
        if (context == null || text == null || config == null || config.transforms == null) {
            return text;
        }

        String classAndContent = context.getClass().getSimpleName() + "@&" + text;
        for (Map.Entry<String, String> entry : config.transforms.entrySet()) {
            if (classAndContent.matches(entry.getKey())) {
                return entry.getValue();
            }
        }
        return text;
    }

    /**
     * Returns the cached config, or requests "fish_toast_config" asynchronously and returns null
     * for this call. An empty value, a null parse or a parse exception leaves sConfig null, so a
     * later call retries; onFetchFailed does nothing.
     */
    private Config fetchConfig() {
        if (sConfig != null) {
            return sConfig;
        }
        PRemoteConfigs remoteConfigs = XModuleCenter.moduleForProtocol(PRemoteConfigs.class);
        remoteConfigs.fetchValue("android_switch_high", "fish_toast_config", null, new OnValueFetched() {
            @Override
            public void onFetched(String value) {
                Log.d(TAG, "fetch config:" + value);
                if (!TextUtils.isEmpty(value)) {
                    try {
                        Config config = JSON.parseObject(value, Config.class);
                        if (config == null) {
                            return;
                        }
                        // A config with enable set to false turns every later popup request into a
                        // system Toast.
                        disabled.set(!config.enable);
                        sConfig = config;
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onFetchFailed(Object object) {

            }
        });
        //Fetch not completed for this time.
        return null;
    }

    /**
     * Builds a ToastRoot holding one centered TextView: white 16sp text on fish_toast_bg, 8dp
     * padding and 32dp side margins. The message is stored on the root so onShowException can
     * rebuild the view from it. Any exception yields null, which callers treat as a failure and
     * answer with a plain text Toast.
     */
    private ToastRoot createToastView(Context context, String toastMsg) {
        final int padding = 8;
        final int view_padding = 32;
        ToastRoot root = null;
        try {
            root = new ToastRoot(context);
            root.setToastMsg(toastMsg);
            TextView toastView = new TextView(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = DensityUtil.dip2px(context, view_padding);
            lp.rightMargin = DensityUtil.dip2px(context, view_padding);
            toastView.setLayoutParams(lp);
            toastView.setTextSize(16);
            toastView.setTextColor(0xffffffff);
            toastView.setText(toastMsg);
            toastView.setGravity(Gravity.CENTER);
            toastView.setBackgroundResource(R.drawable.fish_toast_bg);
            int pd = DensityUtil.dip2px(context, padding);
            toastView.setPadding(pd, pd, pd, pd);
            root.addView(toastView);
            // A transparent root leaves only the TextView's own background visible.
            root.setBackgroundColor(0);
        } catch (Throwable e) {
            root = null;
        }
        return root;
    }

    /**
     * Inflates the layout into a ToastRoot and shows it centered; unlike the other helpers it does
     * not catch inflation errors itself.
     */
    public static void showLayout(Activity activity, @LayoutRes int id, long duration) {
        ToastRoot root = new ToastRoot(activity);
        View.inflate(activity, id, root);
        showViewAtCenter(activity, root, duration);
    }

    /**
     * Sets the text on the view with id fish_toast when the layout has one, then shows through
     * showViewAtCenter. Any error, including a failed cast of that view, is logged and the toast
     * is dropped.
     */
    private static void showLayoutWithText(final Activity activity, @LayoutRes final int id, String text, final long duration) {
        try {
            ToastRoot root = new ToastRoot(activity);
            View.inflate(activity, id, root);
            FishTextView tv = (FishTextView) root.findViewById(R.id.fish_toast);
            if (tv != null) {
                tv.setText(text);
            }
            showViewAtCenter(activity, root, duration);
        } catch (Throwable e) {
            Log.d(TAG, "showAtCenter", e);
        }
    }

    /**
     * Show customized view at center with given duration.
     * @param activity in which view tree the popup belongs
     * @param view view
     * @param duration display time
     */
    public static void showViewAtCenter(final Activity activity, View view, final long duration) {
        // A view that is not a ToastRoot is detached from any current parent before being wrapped,
        // because addView throws IllegalStateException for a view that already has a parent. The
        // result goes to showTopToast, whose popup is built with isAnimated true and so is
        // centered by configurePopup.
        try {
            final ToastRoot root;
            if (view instanceof ToastRoot) {
                root = (ToastRoot) view;
            } else {
                root = new ToastRoot(activity);
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                root.addView(view);
            }

            // Off the main thread, the show is posted through the executor.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                sInstance.showTopToast(activity, root, duration);
            } else {
                XModuleCenter.moduleForProtocol(PExecutor.class).runOnUI(
                    new Runnable() {
                        @Override
                        public void run() {
                            sInstance.showTopToast(activity, root, duration);
                        }
                    }
                );
            }

        } catch (Throwable e) {
            Log.d(TAG, "showAtCenter", e);
        }
    }

    /**
     * Uses the one-line layout on the centered path.
     */
    public static void showText(final Activity activity, String text, final long duration) {
        showLayoutWithText(activity, R.layout.fish_toast_one_line, text, duration);
    }

    /**
     * Passes four WindowManager flags to the popup, then places it. With isAnimated false it sits
     * bottom center with a verticalMargin of 0.2, which WindowManager.LayoutParams treats as a
     * fraction of the screen height; otherwise it sits at the screen center. Both cases use the
     * Toast window animation style.
     */
    private void configurePopup(Context context, AsyncPopup target, boolean isAnimated) {
        target.dispatchTouchInterceptionToUpperTouchableLayer(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        target.dispatchTouchInterceptionToUpperTouchableLayer(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        target.dispatchTouchInterceptionToUpperTouchableLayer(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        target.dispatchTouchInterceptionToUpperTouchableLayer(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (!isAnimated) {
            target.getWindowParams().verticalMargin = 0.2f;
            target.getWindowParams().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            target.getWindowParams().gravity = Gravity.CENTER;

        }
        target.getWindowParams().windowAnimations = R.style.Toast;
    }

    /**
     * Given an Activity, that activity is used as the target. Any other context falls back to the
     * lifecycle module's current activity. If the flag is disabled or no target remains, it builds
     * a system Toast on the application context. Otherwise it builds a popup with isAnimated
     * false, placed bottom center. The new toast becomes currentToast.
     */
    private void showToast(Context context, ToastRoot root, long duration) {
        if (currentToast != null) {
            currentToast.dismiss();
        }
        Activity topActivity = null;
        if (context instanceof Activity) {
            topActivity = (Activity) context;
        } else {
            topActivity = mALC.getCurrentActivity();
            if (topActivity != null) {
                // Keeps the current activity only when it is not finishing and has window focus.
                if (!(!topActivity.isFinishing() && topActivity.hasWindowFocus())) {
                    topActivity = null;
                }
            }
        }
        ToastOnce toast = null;
        if (disabled.get() || topActivity == null) {
            // A system Toast built here takes the application context, never an activity.
            context = context.getApplicationContext();
            toast = new ToastOnce(context, root, duration);
        } else {
            toast = new ToastOnce(topActivity, root, duration, false);
        }
        toast.show();
        currentToast = toast;
    }

    /**
     * Clears the shared reference only if holder is still the tracked toast, so an older toast's
     * late dismiss cannot drop the reference to a newer one.
     */
    private void clearToast(ToastOnce holder) {
        if (currentToast == holder) {
            currentToast = null;
        }
    }

    /**
     * Skips the message if the transformed result is empty, the literal string "null", or the
     * context is null. Unlike showViewAtCenter it does no main-thread switch itself;
     * ToastOnce.show posts only a system Toast's show to the UI thread.
     */
    public static void showTextToast(Context context, String toastMsg, final long duration) {
        toastMsg = transformMessage(context, toastMsg);
        if (!TextUtils.isEmpty(toastMsg) && !TextUtils.equals("null", toastMsg) && context != null) {

            sInstance.showToastView(context, toastMsg, duration);
        }
    }

    /**
     * Shows for DURATION_SHORT, 2000 ms.
     */
    public static void showShort(Context context, String toastMsg)
    {
        showTextToast(context, toastMsg, DURATION_SHORT);
    }
    /**
     * Shows for DURATION_LONG, 3500 ms; above the threshold, so a system Toast uses LENGTH_LONG.
     */
    public static void showLong(Context context, String toastMsg) {
        showTextToast(context, toastMsg, DURATION_LONG);
    }

    /**
     * Filters like showTextToast but always uses a system Toast with a custom view, whatever the
     * target activity or the disabled flag.
     */
    public static void showTransformedShort(Context context, String message) {
        String newMsg = transformMessage(context, message);
        if (!TextUtils.isEmpty(newMsg) && !TextUtils.equals("null", newMsg)) {
            sInstance.showSystemTextToast(context, newMsg, DURATION_SHORT);
        }
    }

    /**
     * Dismisses the tracked toast and shows the custom view as a system Toast on the application
     * context, tracking it as current. A null view or any exception, including one from a null
     * context, falls back to postTextToast, whose own catch absorbs a second failure.
     */
    private void showSystemTextToast(Context context, String toastMsg, final long duration) {
        Object toast = null;
        try {
            toast = createToastView(context, toastMsg);
            if (toast == null) {
                throw new Exception("genToastView exception");
            } else {

                if (currentToast != null) {
                    currentToast.dismiss();
                }
                ToastOnce toastOnce = new ToastOnce(context.getApplicationContext(), (ToastRoot) toast, duration);
                toastOnce.show();
                currentToast = toastOnce;
                return;
            }
        } catch (Throwable throwable) {
            postTextToast(context, toastMsg, duration);
        }

    }

    public static void showLayoutShort(Activity activity, @LayoutRes int id){
        showLayout(activity, id, DURATION_SHORT); }

    /**
     * Same as showLayoutWithText, but it ends in showViewCentered.
     */
    private static void showLayoutTextCentered(final Activity activity, @LayoutRes final int id,
        String text,
        final long duration) {
        try {
            ToastRoot root = new ToastRoot(activity);
            View.inflate(activity, id, root);
            FishTextView tv = (FishTextView) root.findViewById(R.id.fish_toast);
            if (tv != null) {
                tv.setText(text);
            }
            showViewCentered(activity, root, duration);
        }  catch (Throwable e) {
            Log.d(TAG, "showAtCenter", e);
        }
    }

    /**
     * Wraps the view and switches threads like showViewAtCenter, but ends in showPopupToast. That
     * popup is placed by configureTopPopup with Gravity.TOP.
     */
    public static void showViewCentered(final Activity activity, View view, final long duration) {
        try {
            final ToastRoot root;
            if (view instanceof ToastRoot) {
                root = (ToastRoot) view;
            } else {
                root = new ToastRoot(activity);
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                root.addView(view);
            }

            if (Looper.getMainLooper() == Looper.myLooper()) {
                sInstance.showPopupToast(activity, root, duration);
            } else {
                XModuleCenter.moduleForProtocol(PExecutor.class).runOnUI(
                    new Runnable() {
                        @Override
                        public void run() {
                            sInstance.showPopupToast(activity, root, duration);
                        }
                    }
                );
            }

        } catch (Throwable e) {
            Log.d(TAG, "showAtCenter", e);
        }
    }

    /**
     * One-line layout on the showViewCentered path.
     */
    public static void showTextCentered(Activity activity, String text, long duration) {
        showLayoutTextCentered(activity, R.layout.fish_toast_one_line, text, duration); }
    /**
     * Takes any Context and calls showToast on the calling thread, so popup mode places the view
     * bottom center. The view must have no parent, since addView throws IllegalStateException
     * otherwise and nothing here catches it.
     */
    public static void showViewDirect(Context activity, View view, long duration)  {
        ToastRoot root = new ToastRoot(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
        root.addView(view);
        sInstance.showToast(activity, root, duration);
    }

    /**
     * Matches configurePopup except that its second case uses Gravity.TOP; only the five-argument
     * ToastOnce constructor uses it.
     */
    private void configureTopPopup(Context context, AsyncPopup target, boolean isAnimated) {
        target.dispatchTouchInterceptionToUpperTouchableLayer(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        target.dispatchTouchInterceptionToUpperTouchableLayer(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        target.dispatchTouchInterceptionToUpperTouchableLayer(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        target.dispatchTouchInterceptionToUpperTouchableLayer(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (!isAnimated) {
            target.getWindowParams().verticalMargin = 0.2f;
            target.getWindowParams().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            target.getWindowParams().gravity = Gravity.TOP;

        }
        target.getWindowParams().windowAnimations = R.style.Toast;
    }

    /**
     * Picks the target like showToast, but builds the popup with isAnimated true, which
     * configurePopup centers.
     */
    private void showTopToast(Context context, ToastRoot root, long duration) {
        if (currentToast != null) {
            currentToast.dismiss();
        }
        Activity topActivity = null;
        if (context instanceof Activity) {
            topActivity = (Activity)context;
        } else {
            topActivity = mALC.getCurrentActivity();
            if (topActivity != null) {
                if (!(!topActivity.isFinishing() && topActivity.hasWindowFocus())) {
                    topActivity = null;
                }
            }
        }
        ToastOnce toast = null;
        if (disabled.get() || topActivity == null) {
            context  = context.getApplicationContext();
            toast = new ToastOnce(context, root, duration);
        } else {
            toast = new ToastOnce(topActivity, root, duration, true);
        }
        toast.show();
        currentToast = toast;
    }

    /**
     * Picks the target like showToast, but uses the five-argument constructor with isDuration
     * true, so configureTopPopup anchors the popup at the top.
     */
    private void showPopupToast(Context context, ToastRoot root, long duration) {
        if (currentToast != null) {
            currentToast.dismiss();
        }
        Activity topActivity = null;
        if (context instanceof Activity) {
            topActivity = (Activity)context;
        } else {
            topActivity = mALC.getCurrentActivity();
            if (topActivity != null) {
                if (!(!topActivity.isFinishing() && topActivity.hasWindowFocus())) {
                    topActivity = null;
                }
            }
        }
        ToastOnce toast = null;
        if (disabled.get() || topActivity == null) {
            context  = context.getApplicationContext();
            toast = new ToastOnce(context, root, duration);
        } else {
            toast = new ToastOnce(topActivity, root, duration, true, true);
        }
        toast.show();
        currentToast = toast;
    }


    /**
     * Shape of the remote JSON value. enable defaults to true, so a payload without that field
     * keeps popups on. transforms maps regex keys over "Class@&text" to replacement messages.
     */
    public static class Config implements NoProguard, Serializable
    {
        public boolean enable = true;
        public Map<String, String> transforms = null;
    }

    /**
     * Dismisses whichever toast is tracked; untracked postTextToast toasts are not affected.
     */
    public static void dismiss() {
        if (sInstance != null && sInstance.currentToast != null) {
            sInstance.currentToast.dismiss();
        }
    }

    /**
     * One display of one ToastRoot, either as a system Toast (mToast set, popup null) or as an
     * AsyncPopup (popup set, mToast null). onShowException can switch a popup instance to the
     * Toast form. It owns a timeout task that dismisses it after mDuration.
     */
    class ToastOnce implements FloatPopup.ExceptionListener
    {
        /**
         * Copies the fields into locals first: the Runnable needs final values, and
         * onShowException may replace mToast and popup. It cancels the Toast on the UI thread,
         * dismisses the popup, cancels the timer, then releases the shared reference if this is
         * still current.
         */
        void dismiss() {
            final Toast t = mToast;
            final AsyncPopup p = popup;
            final XFuture xf = timeoutTask;
            if (t != null) {
                if (isRunOnUIThread()) {
                    t.cancel();
                } else {
                    mExecutor.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            t.cancel();
                        }
                    });
                }
            }
            if (p != null) {
                p.dismiss();
            }
            if (xf != null) {
                xf.cancel();
            }
            clearToast(this);
        }
        /**
         * Shows whichever form is set, then schedules dismiss mDuration ms after this call.
         * Example: for 3500 ms, dismiss runs at 3.5 s even though the system Toast also received
         * LENGTH_LONG.
         */
        void show() {
            final Toast t = mToast;
            final AsyncPopup p = popup;
            if (t != null) {
                Log.d(TAG, "show system toast");
                if (isRunOnUIThread()) {
                    t.show();
                } else {
                    mExecutor.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            t.show();
                        }
                    });
                }
            } else if (p != null) {
                Log.d(TAG, "show popup toast");
                p.show();
            }
            // Canceling the earlier timer keeps a repeated show from being cut short by its first
            // schedule.
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
            timeoutTask = mExecutor.runDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, mDuration);
        }

        /**
         * Popup form placed by configureTopPopup; isDuration true selects Gravity.TOP. Registering
         * itself as the exception listener lets a failed popup show fall back to a Toast.
         */
        ToastOnce(final Activity context, final ToastRoot root, final long duration, boolean isAnimated, boolean isDuration) {
            mContext = context;
            toastRoot = root;
            popup = new AsyncPopup(context);
            configureTopPopup(mContext, popup, isDuration);
            popup.setExceptionListener(this);
            popup.setContentView(root);
            mDuration = duration;
            mToast = null;
        }

        /**
         * Used both for the dismissal timer and, via the 2000 ms threshold, for the system Toast
         * length.
         */
        private final long mDuration;
        private final Context mContext;
        private final ToastRoot toastRoot;
        /**
         * mToast and popup are not final because onShowException swaps the popup for a Toast.
         */
        private Toast mToast = null;
        private AsyncPopup popup = null;
        private XFuture timeoutTask = null;
        /**
         * Popup form placed by configurePopup: isAnimated false gives bottom center, true gives
         * center.
         */
        ToastOnce(final Activity context, final ToastRoot root, final long duration, boolean isAnimated) {
            mContext = context;
            toastRoot = root;
            popup = new AsyncPopup(context);
            configurePopup(mContext, popup, isAnimated);
            popup.setExceptionListener(this);
            popup.setContentView(root);
            mDuration = duration;
            mToast = null;
        }

        /**
         * System Toast form using the root as its custom view. Example: 2000 ms maps to
         * LENGTH_SHORT and 3500 ms to LENGTH_LONG.
         */
        ToastOnce(final Context context, final ToastRoot root, final long duration) {
            mContext = context;
            toastRoot = root;
            mToast = new Toast(context);
            mToast.setView(root);
            mToast.setDuration(duration > DURATION_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            popup = null;
            mDuration = duration;
        }
        @Override
        public void onShowException(FloatPopup floatPopup, Throwable t) {
            Log.d(TAG, "onShowException:\n" + Log.getExceptionMsg(t));
            String toastMsg = toastRoot.getToastMsg();
            Object toast = null;
            if (TextUtils.isEmpty(toastMsg)) {
                try {
                    toast = toastRoot.getChildAt(0);
                    toastRoot.removeView((View)toast);
                } catch (Throwable e) {
                    toast = null;
                }
            } else {
                toast = FishToast.this.createToastView(mContext, toastMsg);
            }
            // Nothing to show if rebuilding failed or the root had no child.
            if (toast == null) return;
            final Toast toaster = new Toast(mContext);
            toaster.setView((View)toast);
            toaster.setDuration(mDuration > DURATION_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            mToast = toaster;
            popup = null;
            if (isRunOnUIThread()) {
                toaster.show();
            } else {
                mExecutor.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        toaster.show();
                    }
                });
            }
        }

        @Override
        public void onUpdateException(FloatPopup floatPopup, Throwable t) {

        }

        @Override
        public void onDismissException(FloatPopup floatPopup, Throwable t) {

        }
    }

    /**
     * FrameLayout container for every toast's content. It carries the message text for rebuilding
     * and records whether it has ever been attached to a window.
     */
    static class ToastRoot extends FrameLayout
    {
        private boolean mHasAttachedOnce = false;
        private String mToastMsg = null;

        public ToastRoot(@NonNull Context context) {
            super(context);
        }

        public ToastRoot(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public ToastRoot(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setToastMsg(String s) {
            mToastMsg = s;
        }

        public String getToastMsg() {
            return mToastMsg;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            mHasAttachedOnce = true;
            Log.d(TAG, "ToastRoot onAttachedToWindow");
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }

        /**
         * True once onAttachedToWindow has run, or while the view currently has a window token.
         */
        public boolean hasAddToWindowOnce() {
            if  (mHasAttachedOnce) {
                return mHasAttachedOnce;
            }
            if (getWindowToken() != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Builds the text view and routes it through showToast; a null view or any exception falls
     * back to a plain text Toast.
     */
    private void showToastView(Context context, String toastMsg, final long duration)
    {
        Object toast = null;
        try
        {
            toast = createToastView(context, toastMsg);
            if (toast == null) {
                throw new Exception("genToastView exception");
            } else {
                showToast(context, (ToastRoot) toast, duration);
            }
        }
        catch (Throwable throwable)
        {
            postTextToast(context, toastMsg, duration);
        }
    }

    /**
     * Compares the calling thread's id with the main looper thread's id.
     */
    private boolean isRunOnUIThread()
    {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Shows a plain Toast.makeText on the UI thread. The result is not stored in currentToast, so
     * dismiss() cannot cancel it.
     */
    private void postTextToast(final Context ctx, final String text, final long duration) {
        if (isRunOnUIThread()) {
            makeSystemToast(ctx, text, duration);
        } else {
            mExecutor.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeSystemToast(ctx, text, duration);
                }
            });
        }
    }

    /**
     * Uses the application context and the same 2000 ms threshold for the length; failures are
     * only printed.
     */
    private void makeSystemToast(Context context, String text, long duration) {
        try {
            Toast.makeText(context.getApplicationContext(),
                    text, duration > DURATION_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 2000 ms on the centered path; show below is an alias.
     */
    public static void showOneLine(Activity activity, String text) {
        showLayoutWithText(activity, R.layout.fish_toast_one_line, text, 2000);
    }
    public static void show(Activity activity, String text) {
        showOneLine(activity, text);
    }

    /**
     * 2000 ms on the showViewCentered path, which is top-anchored in popup mode.
     */
    public static void showOneLineCentered(Activity activity, String text) {
        showLayoutTextCentered(activity, R.layout.fish_toast_one_line, text, 2000);
    }

}
