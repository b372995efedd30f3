/*
 * Bridges a TextureView's SurfaceTexture lifecycle to SurfaceHolder callbacks; the constructor
 * registers this object as the view's listener. When the texture becomes available or its size
 * changes, attachSurface sets the buffer size and installs a fresh Surface. A fixed size, set
 * through setFixedSize with both dimensions positive, overrides the view size and is reapplied as
 * the buffer size on each texture update.
 */
package com.taobao.taopai.graphics;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public class TextureViewSurfaceHolder extends AbstractSurfaceHolder implements TextureView.SurfaceTextureListener {
    private final TextureView textureView;

    private SurfaceTexture surfaceTexture;

    private int fixedWidth;
    private int fixedHeight;

    private int surfaceWidth;
    private int surfaceHeight;

    public TextureViewSurfaceHolder(TextureView textureView) {
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Each call creates a new Surface, so updateSurface destroys the previous one before callbacks
     * see the new size.
     */
    private void attachSurface(SurfaceTexture surfaceTexture, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        surfaceTexture.setDefaultBufferSize(width, height);
        updateSurface(new Surface(surfaceTexture), 0, width, height);
    }

    private boolean hasFixedSize() {
        return 0 < fixedWidth && 0 < fixedHeight;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;

        if (hasFixedSize()) {
            width = fixedWidth;
            height = fixedHeight;
        }
        attachSurface(surfaceTexture, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        final Surface surface = getSurface();
        updateSurface(null, 0, 0, 0);
        if (null != surface) {
            surface.release();
        }
        // clean up the surface texture
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // With a fixed size, only the buffer size is reset and the Surface is kept. Otherwise a
        // changed view size, say 1080x1920 after 1080x1440, re-attaches a new Surface.
        if (hasFixedSize()) {
            surfaceTexture.setDefaultBufferSize(fixedWidth, fixedHeight);
        } else if (width != surfaceWidth || height != surfaceHeight) {
            attachSurface(this.surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (hasFixedSize()) {
            surfaceTexture.setDefaultBufferSize(fixedWidth, fixedHeight);
        }
    }

    @Override
    public void setFixedSize(int width, int height) {
        // Zero or negative values clear the fixed size and fall back to the view's current width
        // and height. Before the texture is available, the size is only stored for
        // onSurfaceTextureAvailable.
        if (fixedWidth != width || fixedHeight != height) {
            fixedWidth = width;
            fixedHeight = height;

            if (null != surfaceTexture) {
                if (hasFixedSize()) {
                    attachSurface(surfaceTexture, fixedWidth, fixedHeight);
                } else {
                    attachSurface(surfaceTexture, textureView.getWidth(), textureView.getHeight());
                }
            }
        }
    }
}
