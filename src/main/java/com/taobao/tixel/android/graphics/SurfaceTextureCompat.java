/*
 * Installs a SurfaceTexture frame listener whose callbacks arrive on a given Handler's thread.
 * From API 23 the platform overload does this. Before that, a wrapper listener forwards each frame
 * through postFrameAvailable, which calls the listener at once if the handler's thread is the
 * current one and otherwise posts it to that handler.
 */
package com.taobao.tixel.android.graphics;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;

import com.taobao.taopai.util.ThreadCompat;

public class SurfaceTextureCompat {
    static final void notifyFrameAvailable(SurfaceTexture.OnFrameAvailableListener listener, android.graphics.SurfaceTexture texture) {
        listener.onFrameAvailable(texture);
    }

    static final void postFrameAvailable(Handler handler, SurfaceTexture.OnFrameAvailableListener listener, android.graphics.SurfaceTexture texture) {
        if (ThreadCompat.isCurrentThread(handler)) {
            // use method directly, invoke everything synchronously, since
            // we know this call is being made on the same thread handed to us.
            listener.onFrameAvailable(texture);
        } else {
            handler.post(() -> notifyFrameAvailable(listener, texture));
        }
    }

    public static void setOnFrameAvailableListener(android.graphics.SurfaceTexture surfaceTexture, SurfaceTexture.OnFrameAvailableListener listener, Handler handler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            surfaceTexture.setOnFrameAvailableListener(listener, handler);
        } else {
            // The pre-M overload takes no handler, so this wrapper supplies the thread hop.
            surfaceTexture.setOnFrameAvailableListener((x) -> postFrameAvailable(handler, listener, x));
        }
    }
}
