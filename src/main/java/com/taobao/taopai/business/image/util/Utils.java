/*
 * Helpers for the image pages. They read screen and status-bar metrics, toggle the light status
 * bar and read the EXIF rotation of a file. They also delete the files in DiskLruCacheHelper's
 * cache directory, send a picked path as a local broadcast and convert dp to pixels.
 */
package com.taobao.taopai.business.image.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.media.ExifInterface;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.taobao.taopai.business.image.util.disk.DiskLruCacheHelper;

import java.io.File;
import java.io.IOException;

public class Utils {
    /** Broadcast carrying a picked image path ("IMAGE_PATH") back to the page that opened the gallery. */
    public static final String ACTION_RETURN_IMAGE_PATH = "com.taobao.taopai.business.image.RETURN_IMAGE_PATH";

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's "status_bar_height" dimension by name, and returns 0 when it is
        // missing.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** A tall screen, longer than 16:9. */
    public static boolean isFullScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Compares the short side with the long side, so orientation does not matter. The metrics
        // come from the system resources, not from a context.
        int w = Math.min(dm.widthPixels, dm.heightPixels);
        int h = Math.max(dm.widthPixels, dm.heightPixels);
        // For example, 1080x2340 gives 21060 > 17280, so true, while 1080x1920 gives 17280 >
        // 17280, so false: exactly 16:9 does not count.
        return w > 0 && h * 9 > w * 16;
    }

    public static void setLightStatusBar(Window window, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M) onward, so on older versions this
        // does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clears only that flag and keeps any other visibility flags.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Rotation in degrees recorded in the image's exif, 0 when none or unreadable. */
    public static int getDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL. Flipped or transposed orientations also
            // fall to the default and give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Deletes the images the pages cached. */
    public static void clearTempFiles(Context context) {
        // listFiles returns null when the directory can't be listed. Failed deletes are ignored.
        File[] files = DiskLruCacheHelper.getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void returnImagePath(Context context, String path) {
        Intent intent = new Intent(ACTION_RETURN_IMAGE_PATH);
        intent.putExtra("IMAGE_PATH", path);
        // Only receivers registered with LocalBroadcastManager in this app's process get the path.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel. For example, 1.5dp at density 3
        // gives 4.5 + 0.5, truncated to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
