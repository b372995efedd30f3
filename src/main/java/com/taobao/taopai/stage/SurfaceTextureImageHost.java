/*
 * Wraps a SurfaceTexture around a reference-counted texture and runs a three-state frame handshake
 * with its consumer. Frame-available events latch an image into the texture, update the transform
 * matrix and timestamp, and notify the callback. consumeFrame is the consumer's acknowledgment; a
 * frame that arrived in the meantime is latched at that point. Consumers borrow the texture
 * through acquireTexture. release drops this host's own reference and the SurfaceTexture.
 */
package com.taobao.taopai.stage;

import android.graphics.SurfaceTexture;

import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.GlUtil;
import com.taobao.taopai.opengl.Matrix4;
import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.ref.PassRef;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.logging.Log;

public class SurfaceTextureImageHost extends DeviceImageHost implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "SurfaceTextureImageHost";

    private final DefaultCommandQueue commandQueue;
    private final OnReadyStateChangedCallback callback;

    private SurfaceTexture surfaceTexture;

    private int displayRotation = 0;

    private AtomicRefCounted<Texture> textureRef;

    /**
     * Timestamp of the latched frame, refreshed only when updateTexture succeeds.
     */
    private long timestamp;

    public SurfaceTextureImageHost(DefaultCommandQueue commandQueue, OnReadyStateChangedCallback callback) {
        this.commandQueue = commandQueue;
        this.callback = callback;

        textureRef = new AtomicRefCounted<>(GlUtil.createExternalTexture(), Texture.RECYCLER);

        surfaceTexture = new SurfaceTexture(textureRef.get().id);
        // From API level 23 the listener can be bound to the queue's handler, so events arrive on
        // its thread. On older levels onFrameAvailable hops to that thread by posting.
        if (23 <= android.os.Build.VERSION.SDK_INT) {
            surfaceTexture.setOnFrameAvailableListener(this, commandQueue.getHandler());
        } else {
            surfaceTexture.setOnFrameAvailableListener(this);
        }
    }

    private void updateTexture() {
        if (null == surfaceTexture) {
            return;
        }
        try {
            surfaceTexture.updateTexImage();

            surfaceTexture.getTransformMatrix(transformMatrix);
            // Rotates around the texture centre (0.5, 0.5) in normalized coordinates; a rotation
            // of 0 skips the extra multiply.
            if (0 != displayRotation) {
                Matrix4.rotateAround(transformMatrix, 0, 0.5f, 0.5f, displayRotation);
            }

            timestamp = surfaceTexture.getTimestamp();
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
    }

    /*
     * runs on the command queue's handler thread
     */
    private void handleFrameAvailable() {
        if (null == surfaceTexture) {
            return;
        }

        // States: 0 means no frame is held, 1 means a frame is latched and handed to the consumer,
        // and 2 means a further frame is waiting. Example: two events before consumeFrame. The
        // first latches (0 to 1) and calls back; the second only sets 2. consumeFrame then latches
        // the second frame and stays at 1.
        switch (state) {
            case 0:
                updateTexture();
                state = 1;
                callback.onReadyStateChanged(this);
                break;
            // Not latched yet, because updateTexImage would replace the image the consumer is
            // still using.
            case 1:
                state = 2;
                break;
            case 2:
                // A third event before consumeFrame is logged and otherwise ignored.
                Log.w(TAG, "unexpected frame available event");
                break;
        }
    }

    public void consumeFrame() {
        switch (state) {
            case 0:
                break;
            case 1:
                state = 0;
                break;
            case 2:
                // No callback is made here; the caller checks readiness itself, as
                // SurfaceTextureExtension.onStop does.
                updateTexture();
                state = 1;
                break;
        }
    }

    /*
     * runs on the command queue's handler thread
     */
    final void dispatchFrameAvailable() {
        handleFrameAvailable();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture ignored) {
        // Handles the event inline when already on the handler thread and otherwise reposts it, so
        // handleFrameAvailable always runs on that thread.
        if (ThreadCompat.isCurrentThread(commandQueue.getHandler())) {
            handleFrameAvailable();
        } else {
            commandQueue.post(this::dispatchFrameAvailable);
        }
    }

    @Override
    public void setOrientation(int deviceOrientation, int canvasRotation) {
        // do nothing
    }

    @PassRef
    @Override
    public AtomicRefCounted<Texture> acquireTexture() {
        // Hands out a new reference that the caller must release; this host holds its own until
        // release.
        return textureRef.retain();
    }

    public SurfaceTexture getSurfaceTexture(){
        return surfaceTexture;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public void setDisplayRotation(int rotation) {
        this.displayRotation = rotation;
    }

    public void release(){
        // Fields are nulled after release, so a second call does nothing.
        if(null != textureRef){
            textureRef.release();
            textureRef = null;
        }
        if(null != surfaceTexture){
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
