/*
 * Adapts a SurfaceTexture to the SurfaceHolder callbacks. Setting a texture wraps it in a new
 * Surface and installs it on the main thread, posting through a main-looper Handler when the
 * caller is on another thread. It also stores an ImageDescription consumer and returns it through
 * HasImageDescriptionConsumer.
 */
package com.taobao.taopai.graphics;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.api.android.camera.HasImageDescriptionConsumer;
import com.taobao.tixel.api.function.Consumer;

public class SurfaceTextureHolder extends AbstractSurfaceHolder implements HasImageDescriptionConsumer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SurfaceTexture mSurfaceTexture;

    private Consumer<ImageDescription> imageDescriptorConsumer;

    final void applySurface(Surface surface) {
        updateSurface(surface, 0, 0, 0);
    }

    public void setImageDescriptorConsumer(Consumer<ImageDescription> consumer) {
        this.imageDescriptorConsumer = consumer;
    }

    @Override
    public Consumer<ImageDescription> getImageDescriptorConsumer() {
        return this.imageDescriptorConsumer;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * The Surface is built on the caller's thread, but updateSurface runs on the main thread in
     * both branches. Because the size passed is 0x0, callbacks get surfaceCreated without
     * surfaceChanged. A null texture removes the current surface.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.mSurfaceTexture = surfaceTexture;

		final Surface surface;
        if (null != surfaceTexture) {
            surface = new Surface(surfaceTexture);
        } else {
            surface = null;
        }

        if (!ThreadCompat.isCurrentThread(handler)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applySurface(surface);
                }
            });
        } else {
            updateSurface(surface, 0, 0, 0);
        }
    }
}
