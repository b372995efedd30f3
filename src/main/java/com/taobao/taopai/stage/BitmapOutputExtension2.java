/*
 * Renders the host's output into an ImageReader surface and turns each frame into a Bitmap for a
 * consumer. setBufferSizeAsync records the size on the command queue. setResourcePath posts a
 * reconfigure that builds a new RGBA ImageReader and GL render output at that size and binds them
 * to the host. Each available image is copied into a new ARGB_8888 Bitmap on the command queue's
 * handler and delivered in a later posted task, which also ends the tracker stage opened for the
 * resource path. release unbinds the host and closes the output and the reader.
 */
package com.taobao.taopai.stage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.GraphicsDevice;
import com.taobao.taopai.opengl.RenderOutput;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.android.graphics.BitmapNative;
import com.taobao.tixel.api.function.Consumer;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;

public final
class BitmapOutputExtension2 extends AbstractExtension
{
    /**
     * Taken from the host; its handler runs the reader callbacks, reconfiguration and frame
     * delivery.
     */
    protected final DefaultCommandQueue commandQueue;

    private static final String TAG = "BitmapOutputExtension";

    private final ExtensionHost host;

    private Consumer<Bitmap> bitmapConsumer;

    /**
     * Stays zero until a buffer size is applied; while either dimension is zero or negative, no
     * reader is created.
     */
    private int bufferWidth;

    private int bufferHeight;

    private RenderOutput renderOutput;

    private String resourcePath = null;

    private ImageReader imageReader;

    public BitmapOutputExtension2(ExtensionHost host)
    {
        this.host = host;
        this.commandQueue = host.getCommandQueue();
    }

    final void reconfigure() {
        recreateImageReader();
    }

    public void clearResourcePath() {
        this.setResourcePath(null);
    }

    public void setBitmapConsumer(Consumer<Bitmap> consumer) {
        bitmapConsumer = consumer;
    }

    /**
     * A non-null path opens a tracker stage before the reconfigure is posted, so the reader is
     * rebuilt at the current buffer size; a null path only triggers the rebuild.
     */
    public void setResourcePath(String path) {
        this.resourcePath = path;
        if (this.resourcePath != null) {
            host.getTracker().beginStage(resourcePath);
        }
        commandQueue.getHandler().post(() -> reconfigure());
    }

    @Override
    public void release() {
        // The host is unbound first so it stops rendering into the output before that output and
        // the reader are closed; the listener is cleared before close so no further images are
        // read.
        host.bindRenderOutput(null, 0, 0);
        if (renderOutput != null) {
            renderOutput.close();
            renderOutput = null;
        }
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, commandQueue.getHandler());
            imageReader.close();
            imageReader = null;
        }
    }

    /*
     * private functions
     */

    @SuppressLint("WrongConstant")
    private void recreateImageReader() {
        // Nothing is rebuilt until both buffer dimensions are positive. The old reader is closed
        // before the new one is made, but the old render output is closed only after the host is
        // bound to the new one.
        final Handler handler = commandQueue.getHandler();
        if (bufferWidth <= 0 || bufferHeight <= 0) {
            return;
        }
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, handler);
            imageReader.close();
            imageReader = null;
        }
        // Holds at most two images at a time; RGBA_8888 gives the four-byte pixels that readImage
        // copies from plane 0.
        imageReader = ImageReader.newInstance(bufferWidth, bufferHeight, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener((reader)->{
            readImage(handler,reader);
        }, handler);

        final GraphicsDevice device = commandQueue.getDevice();
        final RenderOutput previous = this.renderOutput;
        // If the reader's surface cannot be wrapped, the error is logged and nothing is bound, so
        // the host keeps the previous output.
        try {
            this.renderOutput = device.createRenderOutput(imageReader.getSurface());
        } catch (Exception e) {
            Log.e(TAG, "surface maybe invalid", e);
            return;
        }

        host.bindRenderOutput(this.renderOutput, bufferWidth, bufferHeight);
        if (previous != null) {
            previous.close();
        }
    }

    /**
     * Copies one image and closes it before returning, while delivery runs as a separately posted
     * task. Row length in pixels is rowStride / pixelStride: a 720-pixel-wide image with 2944-byte
     * rows and 4-byte pixels is copied as rows of 736 pixels.
     */
    final void readImage(Handler handler, ImageReader reader) {
        Image image = acquireImage(reader);
        if (image == null) {
            return;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStrides = planes[0].getPixelStride();
        int rowStrides = planes[0].getRowStride();
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        BitmapNative.copyPixelsFromBuffer(bitmap, buffer, imageWidth, imageHeight, rowStrides / pixelStrides);
        handler.post(()->{
            deliverFrame(bitmap);
        });
        buffer.clear();
        image.close();
    }

    /**
     * Any throwable from acquiring is reported and turned into null, so readImage skips that
     * callback.
     */
    @Nullable
    private static Image acquireImage(@NonNull ImageReader reader) {
        try {
            return reader.acquireNextImage();
        } catch (Throwable t) {
            Trackers.reportException(0, t);
        }
        return null;
    }

    /**
     * Only records the size on the command queue and resizes the host canvas; the reader keeps its
     * old size until the next reconfigure.
     */
    public void setBufferSizeAsync(final int width, final int height) {
        commandQueue.post(()->{
            applyBufferSize(width, height);
        });
    }

    final void applyBufferSize(int width, int height) {
        setBufferSize(width, height);
    }

    private void setBufferSize(int width, int height) {
        this.bufferWidth = width;
        this.bufferHeight = height;
        host.setCanvasSize(width, height);
    }

    /*
     * delivering data
     */
    final void deliverFrame(Bitmap bitmap) {
        deliverBitmap(bitmap);
    }

    /**
     * Every delivered frame ends the stage begun by setResourcePath for the current path, and the
     * consumer receives a new Bitmap for each frame.
     */
    private void deliverBitmap(Bitmap bitmap) {

        if (resourcePath != null) {
            host.getTracker().endStage(resourcePath);
        }

        // notify
        if (bitmapConsumer != null) {
            bitmapConsumer.accept(bitmap);
        }
    }
}
