/*
 * Connects up to two Android surfaces, main at index 0 and sticker at index 1, to render outputs
 * of the host's graphics device. Each SurfaceHolder callback only posts work to the command queue,
 * where render outputs are created, resized, bound to the host and closed. surfaceHolders records
 * the holders the caller requested, and attachedHolders records those with a live render output.
 * Creation looks holders up in the first array, while resize and teardown use the second.
 * Replacing a holder unregisters its callback at once and posts its detach to the queue.
 */
package com.taobao.taopai.stage;

import android.view.SurfaceHolder;

import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.GraphicsDevice;
import com.taobao.taopai.opengl.RenderOutput;
import com.taobao.tixel.logging.Log;

public class SurfaceOutputExtension extends AbstractExtension implements SurfaceHolder.Callback {

    private static final String TAG = "SurfaceOutput";

    /**
     * Holders the caller registered. attachSurface accepts only a holder still listed here, so a
     * create event for a holder replaced in the meantime is ignored.
     */
    private SurfaceHolder[] surfaceHolders = new SurfaceHolder[MAX_RENDER_OUTPUT_NUM];
    /**
     * Holders whose render output was created, at the same index as in renderOutputs; only these
     * are resized or detached.
     */
    private SurfaceHolder[] attachedHolders = new SurfaceHolder[MAX_RENDER_OUTPUT_NUM];
    public static final int MAX_RENDER_OUTPUT_NUM = 2;
    public static final int RENDER_OUTPUT_INDEX_MAIN = 0;
    public static final int RENDER_OUTPUT_INDEX_STICKER = 1;

    protected RenderOutput[] renderOutputs = new RenderOutput[MAX_RENDER_OUTPUT_NUM];

    private final DefaultCommandQueue commandQueue;
    private final ExtensionHost host;

    public SurfaceOutputExtension(ExtensionHost host) {
        this.host = host;
        this.commandQueue = host.getCommandQueue();
    }

    private void resizeOutput(SurfaceHolder holder, int width, int height) {
        int index = 0;
        for (;index < MAX_RENDER_OUTPUT_NUM; index++) {
            if (holder == this.attachedHolders[index]) {
                break;
            }
        }
        // The holder was never attached or is already detached, so there is nothing to resize.
        if (MAX_RENDER_OUTPUT_NUM <= index) {
            return;
        }

        if (null != this.renderOutputs[index]) {
            this.renderOutputs[index].updateSize();
            this.host.bindRenderOutputLayer(this.renderOutputs[index], index, width, height);
        } else {
            Log.w(TAG, "ignoring size change, no surface");
        }
    }

    private void attachSurface(SurfaceHolder holder) {
        int index = 0;
        for (;index < MAX_RENDER_OUTPUT_NUM; index++) {
            if (holder == this.surfaceHolders[index]) {
                break;
            }
        }
        if (MAX_RENDER_OUTPUT_NUM <= index) {
            return;
        }

        GraphicsDevice device = commandQueue.getDevice();
        // If the device cannot create an output, the holder is not recorded as attached, so later
        // size and destroy events for it are ignored.
        try {
            this.renderOutputs[index] = device.createRenderOutput(holder);
        } catch (Exception exception) {
            Log.e(TAG, "surface maybe invalid", exception);
            return;
        }

        this.attachedHolders[index] = holder;
    }

    private void detachSurface(SurfaceHolder holder) {
        int index = 0;
        for (;index < MAX_RENDER_OUTPUT_NUM; index++) {
            if (holder == this.attachedHolders[index]) {
                break;
            }
        }
        if (MAX_RENDER_OUTPUT_NUM <= index) {
            return;
        }

        this.host.bindRenderOutputLayer(null, index, 0, 0);

        if (null != this.renderOutputs[index]) {
            this.renderOutputs[index].close();
            this.renderOutputs[index] = null;
        }

        this.attachedHolders[index] = null;
    }

    /**
     * Out-of-range indexes are ignored. The previous holder's callback is removed at once, but its
     * output is detached later on the command queue.
     */
    public void setOutputHolder(SurfaceHolder holder, int index) {
        if (index < 0 || index >= MAX_RENDER_OUTPUT_NUM) {
            return;
        }

        SurfaceHolder oldHolder = this.surfaceHolders[index];
        if (null != oldHolder) {
            oldHolder.removeCallback(this);
            commandQueue.post(() -> releaseReplacedHolder(oldHolder));
        }

        this.surfaceHolders[index] = holder;

        if (null != holder) {
            holder.addCallback(this);
        }
    }

    final void onHolderSizeChanged(SurfaceHolder surfaceHolder, int width, int height) {
        resizeOutput(surfaceHolder, width, height);
    }

    /**
     * Behaves like setOutputHolder with index 0.
     */
    public void setMainHolder(SurfaceHolder holder) {
        if (null != this.surfaceHolders[0]) {
            this.surfaceHolders[0].removeCallback(this);
            SurfaceHolder oldHolder = this.surfaceHolders[0];
            commandQueue.post(() -> releaseMainHolder(oldHolder));
        }

        this.surfaceHolders[0] = holder;

        if (null != holder) {
            holder.addCallback(this);
        }
    }

    final void handleSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        detachSurface(surfaceHolder);
    }

    final void handleSurfaceCreated(SurfaceHolder surfaceHolder) {
        attachSurface(surfaceHolder);
    }

    final void releaseReplacedHolder(SurfaceHolder surfaceHolder) {
        detachSurface(surfaceHolder);
    }

    final void releaseMainHolder(SurfaceHolder surfaceHolder) {
        detachSurface(surfaceHolder);
    }


    // surface callback
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Each callback only posts, so outputs are created, resized and closed on the command
        // queue and never inside the callback itself.
        commandQueue.post(() -> onHolderSizeChanged(surfaceHolder, width, height));
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        commandQueue.post(() -> handleSurfaceCreated(surfaceHolder));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        commandQueue.post(() -> handleSurfaceDestroyed(surfaceHolder));
    }
}
