/*
 * Static helpers shared by the share code. showLoading and hideLoading keep one ProgressDialog per
 * Activity in a WeakHashMap whose values are weak references, so the map holds neither the
 * activity nor the dialog strongly. hideLoading removes the entry, so the next showLoading builds
 * a fresh dialog. The image helpers turn drawables into bitmaps and write JPEGs into the cache
 * directory. requestShareDraw and requestShareLottery both funnel into one ApiShareDrawRequest
 * sent through PApiContext. Two volatile flags carry share state between callers on any thread.
 */
package com.taobao.idlefish.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.taobao.idlefish.protocol.api.ApiShareDrawRequest;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helpers of the share plugins: toasts, the loading dialog, images, installed apps, the share
 * draw requests and the share flags.
 */
public class ShareUtil {
    private static final Map<Context, WeakReference<ProgressDialog>> LOADING = new WeakHashMap<>();

    private static volatile boolean sEnterWeibo;
    private static volatile boolean sHasClickShare;

    public static void showToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, String msg, int duration) {
        if (context != null) {
            Toast.makeText(context, msg, duration).show();
        }
    }

    public static void showLoading(Context context) {
        // A dialog needs a live activity window, so non-activity contexts and finishing activities
        // get no dialog at all.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        WeakReference<ProgressDialog> ref = LOADING.get(context);
        // The weak reference may already be cleared by the collector; in that case a new dialog is
        // built and stored in place of the old entry.
        ProgressDialog dialog = ref == null ? null : ref.get();
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            LOADING.put(context, new WeakReference<>(dialog));
        }
        dialog.show();
    }

    public static void hideLoading(Context context) {
        // Uses remove, not get, so the entry is gone afterwards even when the dialog was already
        // collected or was not showing.
        WeakReference<ProgressDialog> ref = LOADING.remove(context);
        ProgressDialog dialog = ref == null ? null : ref.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissLoading(Context context) {
        hideLoading(context);
    }

    public static Bitmap decodeBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned as it is, so the result is shared with the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 (for example a ColorDrawable). Math.max
        // turns that into a 1×1 bitmap, since createBitmap throws for a width or height below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the image as a JPEG into the app's cache; its path, or null when it can't be written.
     */
    public static String saveImageToCache(Context context, Bitmap image) {
        // The millisecond timestamp names the file, so two saves in the same millisecond write the
        // same file. The JPEG is written at quality 90 of 100.
        File file = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("ShareUtil", "save image failed", e);
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws
            // NameNotFoundException matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tells the share draw service that the user shared in this scene.
     */
    public static void requestShareDraw(String sceneType, ApiCallBack callback) {
        Map<String, String> params = new HashMap<>();
        // The action goes into params as well as being read back by sendDraw, which copies it into
        // request.action before handing over the whole map.
        params.put("action", ApiShareDrawRequest.ACTION_CONSUME_LOTTERY);
        params.put("sceneType", sceneType);
        sendDraw(params, callback);
    }

    /**
     * Fetches the share lottery of the scene.
     */
    public static void requestShareLottery(String lotteryId, String sceneId, ApiCallBack callback) {
        Map<String, String> params = new HashMap<>();
        params.put("action", ApiShareDrawRequest.ACTION_LOTTERY_PARAM);
        params.put("lotteryId", lotteryId);
        params.put("sceneId", sceneId);
        sendDraw(params, callback);
    }

    @SuppressWarnings("unchecked")
    private static void sendDraw(Map<String, String> params, ApiCallBack callback) {
        ApiShareDrawRequest request = new ApiShareDrawRequest();
        request.action = params.get("action");
        request.paramMap(params);
        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, callback);
    }

    /**
     * Written and read on any thread; volatile makes a set visible to later reads elsewhere, but a
     * check followed by a set across two calls is not atomic.
     */
    public static void setEnterWeibo(boolean enterWeibo) {
        sEnterWeibo = enterWeibo;
    }

    public static boolean isEnterWeibo() {
        return sEnterWeibo;
    }

    public static void setHasClickShare(boolean hasClickShare) {
        sHasClickShare = hasClickShare;
    }

    public static boolean hasClickShare() {
        return sHasClickShare;
    }
}
