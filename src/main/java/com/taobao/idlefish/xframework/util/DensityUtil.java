/*
 * Converts between dp, sp, px and a 375-unit design width, reads the screen size and status bar
 * height, and can override the density of the whole app and of one activity so that the shorter
 * screen side measures 375dp. Screen size is read once into static fields by initScreenMetrics and
 * then reused by getScreenSize, getScreenWidth, getScreenHeight and designWidthToPx.
 * setCustomDensity and resetCustomDensity share the customDensityApplied flag and the captured
 * initial densities. Both write through applyDensity, which changes the Application's and the
 * Activity's DisplayMetrics and Configuration in place. A reset with no override in place does
 * nothing.
 */
package com.taobao.idlefish.xframework.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.taobao.idlefish.xmc.XModuleCenter;

import java.lang.reflect.Field;

/**
 *  Density Utils Class.
 */
public class DensityUtil {


    /**
     * Filled on the first getScreenSize call; once it is non-null the cached width and height are
     * never read again, so a later rotation or density override does not change them.
     */
    private static DisplayMetrics mDisplayMetrics;

    /** 屏幕像素 Density */
    private static  int screenDensityDpi;

    private static int mScreenWidth;

    private static int mScreenHeight;

    /** 是否替换了 density */
    private static boolean customDensityApplied = false;

    /**
     * Application density and scaledDensity captured before the first override; 0 means not yet
     * captured, which makes setCustomDensity capture them and register its callback only once.
     */
    private static float initialDensity;
    private static float initialScaledDensity;

    /**
     * 拓展方法，按照 375 宽度设计，获取真实像素
     *
     * 对于 375 的设计，不同屏幕效果一致，返回 [设备宽度pix * (size / 375)] px
     * @param context 上下文
     * @param size px为单位
     * @return int 返回实际像素值
     */
    public static int designWidthToPx(Context context, float size) {
        // Scales the cached screen width by size/375: on a 1080px-wide screen, size 100 gives
        // round(1080 * 0.2667) = 288px.
        return Math.round(getScreenWidth(context) * (size / 375f));
    }

    /**
     * 根据手机的分辨率从 dip(像素) 的单位 转成为 px
     *
     * @param context 上下文
     * @param dpValue dip值
     * @return px值
     */
    public static int dip2px(Context context, float dpValue) {
         // 有可能传 0 值，不进行任何计算，防止出错
         if (dpValue >= -0.00001 && dpValue <= 0.00001) {
             // Values within 0.00001 of zero return 0 before any context is touched, so zero never
             // needs a context.
             return 0;
         }

        Context ctx = context;
        if (context == null) {
            // A null context falls back to the application's base context from XModuleCenter.
            ctx = XModuleCenter.getApplication().getBaseContext();
        }
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 10dp at density 2.75
        // gives (int)(27.5 + 0.5) = 28. For negatives the cast truncates toward zero, so -10dp
        // gives (int)(-27.0) = -27.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕宽高
     *
     * @return int [0] width  屏幕宽度
     *         int [1] height 屏幕高度
     */
    public static int[] getScreenSize(Context context) {
        // 只在第一次，有可能第一次传了 null
        initScreenMetrics(context);
        // A new array on each call, so a caller that changes it does not affect the cached values.
        return new int[]{mScreenWidth, mScreenHeight};
    }

    /**
     * 返回屏幕的高度
     */
    public static int getScreenHeight(Context context){
        return getScreenSize(context)[1];
    }

    /**
     * 返回屏幕的宽度
     */
    public static int getScreenWidth(Context context){
        return getScreenSize(context)[0];
    }

    /**
     * 从窗口可见区域获取状态栏高度，为 0 时通过反射读取系统 status_bar_height
     */
    public static int getStatusBarHeightFromWindow(Context cxt) {
        // Stays 0 when both lookups fail or when cxt is not an Activity, because the failed cast
        // is caught below.
        int height = 0;
        try {
            Rect rectangle = new Rect();
            Window window = ((Activity) cxt).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

            // The top edge of the window's visible frame is taken as the status bar height; when
            // it is 0 the system dimension is looked up instead.
            height = rectangle.top;
            if (height == 0) {
                // Reads the resource id from the platform's internal dimen class by reflection,
                // then resolves it to pixels through cxt's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                height = cxt.getResources().getDimensionPixelSize(x);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return height;
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        Resources resources = context.getResources();
        // Looks up the platform's public dimen by name; an id of 0 means not found, and 0 is
        // returned.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     *
     * @param pxValue px值
     * @return dp值
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by density and rounds half up: 300px at density 3.0 gives (int)(100 + 0.5) =
        // 100dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     *
     * @param pxValue px值
     * @return sp值
     */
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font scale, so the result follows the system font size
        // setting.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 将sp值转换成px
     * @param spValue sp值
     * @return px值
     */
    public  static  int sp2px(Context context, float spValue){
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // 14sp at scaledDensity 3.3 gives (int)(46.2 + 0.5) = 46px.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 是否以 Pad 方式显示
     */
    public static boolean isPad(Context context) {
        // Masks the size bits of screenLayout; LARGE and XLARGE count as pad, SMALL and NORMAL do
        // not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 设置自定义书籍屏幕密度，将屏幕较短边映射为 375dp
     * ps: 该 Dpi 是全局生效的，第一个调用该方法的页面生效
     *
     * @param  activity page
     */
    public static void setCustomDensity(@NonNull Activity activity) {
        try {
            // While an override is in place, further calls return early, so the first caller's
            // density stays until resetCustomDensity; pad devices are not overridden.
            if (isPad(activity) || customDensityApplied) {
                Log.e("DensityUtil", "setCustomDensity failed, this device is pad.");
                return;
            }
            customDensityApplied = true;

            final Application application = XModuleCenter.getApplication();
            final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();

            // Captures the system densities only the first time; later calls keep these even after
            // an override has changed the live metrics.
            if (0 == initialDensity) {
                initialDensity = appDisplayMetrics.density;
                initialScaledDensity = appDisplayMetrics.scaledDensity;
                // 系统字体缩放变化时，更新 scaledDensity
                application.registerComponentCallbacks(new ComponentCallbacks() {
                    @Override
                    public void onConfigurationChanged(Configuration newConfig) {
                        if (newConfig != null && newConfig.fontScale > 0) {
                            // Re-reads scaledDensity from the application's current metrics when a
                            // configuration change carries a positive font scale.
                            initialScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                        }
                    }

                    @Override
                    public void onLowMemory() {
                    }
                });
            }

            // Maps the shorter side to 375dp: a 1080x2340 screen gives density 1080 / 375 = 2.88,
            // and the same value in either orientation.
            final float targetDensity = Math.min(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels) / 375f;
            // Keeps the original font-to-density ratio: with initial density 3.0 and scaledDensity
            // 3.3 (ratio 1.1), the new scaledDensity is 2.88 * 1.1 = 3.168.
            final float targetScaleDensity = targetDensity * (initialScaledDensity / initialDensity);
            // 160 is the baseline dpi at which density is 1, so density 2.88 gives (int)460.8 =
            // 460.
            final int targetDensityDpi = (int) (160 * targetDensity);
            applyDensity(application, activity, targetDensity, targetScaleDensity, targetDensityDpi);
        } catch (Throwable e) {
            // Debug builds crash with the cause wrapped in a RuntimeException; other builds only
            // print the stack trace.
            if (XModuleCenter.isDebug()) {
                throw new RuntimeException(e);
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除自定义 scale,并恢复初始 density
     */
    public static void resetCustomDensity(@NonNull Activity activity) {
        try {
            if (!customDensityApplied) {
                return;
            }
            customDensityApplied = false;

            final DisplayMetrics appDisplayMetrics = activity.getResources().getDisplayMetrics();

            // Restores only when the activity's density differs from the captured original; if
            // they already match, nothing is written.
            if (initialDensity > 0 && appDisplayMetrics.density != initialDensity) {
                // 暂定 TargetScaleDensity 比也按照系统设置的来
                final Application application = XModuleCenter.getApplication();
                final float targetDensity = initialDensity;
                // Reuses the font ratio currently in the activity's metrics, so a font scale set
                // during the override is carried back.
                final float targetScaleDensity = targetDensity * (appDisplayMetrics.scaledDensity / appDisplayMetrics.density);
                final int targetDensityDpi = (int) (160 * targetDensity);
                applyDensity(application, activity, targetDensity, targetScaleDensity, targetDensityDpi);
            }
        } catch (Throwable e) {
            if (XModuleCenter.isDebug()) {
                throw new RuntimeException(e);
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the same three values into the Application's and then the Activity's metrics and
     * configuration, pushing each through updateConfiguration, since the Activity has its own
     * Resources. Exceptions are printed here and not rethrown, so the debug crash in the callers
     * does not see them.
     */
    private static void applyDensity(Application application, Activity activity, float targetDensity, float targetScaleDensity, int targetDensityDpi) {
        try {
            // app
            final Configuration appDisplayConfiguration = application.getResources().getConfiguration();
            final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();

            // 设置 densityDpi、density、scaledDensity
            appDisplayMetrics.density = targetDensity;
            appDisplayMetrics.scaledDensity = targetScaleDensity;
            appDisplayMetrics.densityDpi = targetDensityDpi;
            // 设置 configuration 的 densityDpi
            if (Build.VERSION.SDK_INT >= 17) {
                // Configuration.densityDpi exists from API 17; on earlier versions only the
                // metrics are changed.
                appDisplayConfiguration.densityDpi = targetDensityDpi;
            }

            // 正式设置 APP 的 displayMetrics 和 appDisplayConfig
            application.getResources().updateConfiguration(appDisplayConfiguration, appDisplayMetrics);

            // activity
            final Configuration activityDisplayConfiguration = activity.getResources().getConfiguration();
            final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
            // 设置 densityDpi、density、scaledDensity
            activityDisplayMetrics.density = targetDensity;
            activityDisplayMetrics.scaledDensity = targetScaleDensity;
            activityDisplayMetrics.densityDpi = targetDensityDpi;
            // 设置 configuration 的 densityDpi
            if (Build.VERSION.SDK_INT >= 17) {
                activityDisplayConfiguration.densityDpi = targetDensityDpi;
            }

            // 设置当前 Activity 的 displayMetrics 和 activityDisplayConfiguration
            activity.getResources().updateConfiguration(activityDisplayConfiguration, activityDisplayMetrics);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void initScreenMetrics(Context cxt) {
        // The null check is the only guard, with no locking, so the body normally runs once per
        // process.
        if (mDisplayMetrics == null) {
            Context ctx = cxt;
            if (ctx == null) {
                ctx = XModuleCenter.getApplication();
            }
            if (Build.VERSION.SDK_INT >= 17) {
                final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    mDisplayMetrics = new DisplayMetrics();
                    // Real metrics give the full display size, including areas taken by system
                    // bars.
                    wm.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
                    // A zero side falls through to the resources' metrics below, which replace
                    // this object.
                    if (mDisplayMetrics.widthPixels > 0 && mDisplayMetrics.heightPixels > 0) {
                        screenDensityDpi = mDisplayMetrics.densityDpi;
                        mScreenWidth = mDisplayMetrics.widthPixels;
                        mScreenHeight = mDisplayMetrics.heightPixels;
                        return;
                    }
                }
            }

            // Used before API 17, when the window service is null, or when the real metrics report
            // a zero side.
            mDisplayMetrics = ctx.getResources().getDisplayMetrics();
            screenDensityDpi = mDisplayMetrics.densityDpi;
            mScreenWidth = mDisplayMetrics.widthPixels;
            mScreenHeight = mDisplayMetrics.heightPixels;
        }
    }
}
