/*
 * Stand-in for the multimedia picker SDK (com.taobao.multimedia). Its picker UI can't be had:
 * the stand-in answers every request on the caller's looper with a "cancelled" message
 * (what = RESULT_CANCEL), so callers take their no-selection path.
 */
package com.taobao.multimedia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

public class MultiMediaManager {

    public enum SelectorType {
        Album,
        AlbumCamera,
        AlbumCameraVideo,
        Camera,
        CameraVideo,
        Video
    }

    public static final int RESULT_DONE = 0;
    public static final int RESULT_CANCEL = 2;

    private static final MultiMediaManager sInstance = new MultiMediaManager();

    public static MultiMediaManager getInstance() {
        return sInstance;
    }

    public void start(final SelectorType type, Map params, final Handler.Callback callback) {
        if (callback == null) {
            return;
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = RESULT_CANCEL;
                msg.obj = type;
                callback.handleMessage(msg);
            }
        });
    }
}
