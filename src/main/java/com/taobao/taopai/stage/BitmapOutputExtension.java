/*
 * Captures one rendered frame from the host's texture output as a Bitmap and passes it to a
 * callback on the looper of the thread that built the extension. startCaptureWithKey posts
 * setupImageReader to the render thread. That method links a texture output, opens an RGBA
 * ImageReader at the video size, uploads the MVP matrix and submits a schedule. drawTexture
 * renders the next texture into the reader's surface once, closes that output and unlinks. The
 * reader's listener copies the pixels into a new Bitmap and posts it for delivery, which ends the
 * tracking stage if one was started.
 */
package com.taobao.taopai.stage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.taobao.taopai.media.MediaGraphicSupport;
import com.taobao.taopai.mediafw.TextureOutputLink;
import com.taobao.taopai.opengl.ArrayBuffer;
import com.taobao.taopai.opengl.BufferFactory;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.DrawPass;
import com.taobao.taopai.opengl.Matrix4;
import com.taobao.taopai.opengl.OutputSpec;
import com.taobao.taopai.opengl.Pipeline;
import com.taobao.taopai.opengl.PipelineBuilder;
import com.taobao.taopai.opengl.ResourceResolver;
import com.taobao.taopai.opengl.Sampler;
import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.taopai.util.BufferUtil;
import com.taobao.tixel.android.graphics.BitmapNative;

import java.nio.ByteBuffer;

public final class BitmapOutputExtension extends AbstractExtension {
    static private final String TAG = "BitmapOutputExtension";

    static private final int IMAGE_BUFFER_COUNT = 1;

    public interface CaptureCallback {
        @UiThread
        void captured(Bitmap bitmap);
    }

    final private ExtensionHost host;
    /**
     * Made with the no-argument constructor, so it is bound to the constructing thread's Looper;
     * captures are delivered there.
     */
    final private Handler handler;
    final private ArrayBuffer vertexBuffer;
    final private BufferFactory bufferFactory;
    final private DrawPass drawPass;
    final protected DefaultCommandQueue commandQueue;

    /**
     * Replaced on each capture setup, and closed with its listener detached in release.
     */
    private ImageReader imageReader;
    /**
     * Non-null only between setupImageReader and the next drawn texture, which uses it once.
     */
    private OutputSpec outputSpec;
    /**
     * The video size sets the reader size, the viewport and one projection; the target size sets
     * the other projection.
     */
    private int videoWidth;
    private int videoHeight;
    private int targetWidth;
    private int targetHeight;

    CaptureCallback captureCallback;
    private final boolean resizeCanvas;
    /**
     * Identity by default; setTransformMatrix stores the caller's array reference as it is.
     */
    private float[] transformMatrix = new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};

    public BitmapOutputExtension(ExtensionHost host, boolean resizeCanvas) {
        this.host = host;
        this.resizeCanvas = resizeCanvas;
        this.handler = new Handler();

        this.commandQueue = host.getCommandQueue();

        final ResourceResolver shaderLoader = new ResourceResolver(host.getContext().getAssets());

        // The vertex layout interleaves position and texture coordinates, two floats each, in a
        // 16-byte stride at offsets 0 and 8; the uMVP uniform is at byte 0 and uMatrixImage at
        // byte 64.
        final Pipeline pipeline = new PipelineBuilder()
            .addVertexShader("Texture2D.vsh")
            .addFragmentShader("Texture2D.fsh")
            .addSampler("aPosition", 0, 2, GLES20.GL_FLOAT, 16, 0)
            .addSampler("aTexCoord", 1, 2, GLES20.GL_FLOAT, 16, 8)
            .addAttribute(0, GLES20.GL_TEXTURE_2D, "sImage")
            .addUniformSlot("uMVP", GLES20.GL_FLOAT_MAT4, 1, 0)
            .addUniformSlot("uMatrixImage", GLES20.GL_FLOAT_MAT4, 1, 64)
            .build(commandQueue, shaderLoader);

        this.drawPass = new DrawPass(commandQueue, pipeline);

        {
            // Two identity 4x4 matrices fill both uniform slots (32 floats, 128 bytes) until
            // setupImageReader replaces them.
            final ByteBuffer buffer = BufferUtil.toByteBuffer(
                    new float[]{
                            1, 0, 0, 0,
                            0, 1, 0, 0,
                            0, 0, 1, 0,
                            0, 0, 0, 1,
                            1, 0, 0, 0,
                            0, 1, 0, 0,
                            0, 0, 1, 0,
                            0, 0, 0, 1
                    }
            );

            this.drawPass.setParameters(buffer);
        }

        this.bufferFactory = new BufferFactory(commandQueue, host.getBitmapLoader());

        final float[] coords = MediaGraphicSupport.getQuadVertices();
        vertexBuffer = bufferFactory.createFloatBufferAsync(coords);

        drawPass.setVertexBuffer(vertexBuffer);
        drawPass.setSampler(Sampler.NEAREST_CLAMP_TO_EDGE);
    }

    @SuppressLint("WrongConstant")
    private void setupImageReader() {
        // Linking the output makes the next texture written by the host reach drawTexture.
        host.addTextureOutput(outputLink);

        final Handler handler = commandQueue.getHandler();
        // Any earlier reader is detached and closed before it is replaced.
        if (null != imageReader) {
            imageReader.setOnImageAvailableListener(null, handler);
            imageReader.close();
            imageReader = null;
        }

        final OutputSpec outspec = new OutputSpec();

        // ImageReader.newInstance rejects a width or height below 1, so postVideoSize must have
        // run before a capture starts.
        imageReader = ImageReader.newInstance(videoWidth, videoHeight, PixelFormat.RGBA_8888, 20);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                final Image image = acquireImage(reader);
                if (null == image) {
                    return;
                }

                int width = image.getWidth();
                int height = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();

                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The row length is passed in pixels: 4352-byte rows with 4-byte pixels give 1088,
                // even when the width is 1080.
                BitmapNative.copyPixelsFromBuffer(bitmap, buffer, width, height, rowStride / pixelStride);

                // Posted through the UI handler created in the constructor.
                BitmapOutputExtension.this.handler.post(() -> deliverCapture(bitmap));

                // Closing the image returns its buffer to the reader.
                buffer.clear();
                image.close();
            }
        }, handler);

        outspec.output = commandQueue.getDevice().createRenderOutput(
            imageReader.getSurface()
        );

        final int width = targetWidth;
        final int height = targetHeight;

        // Scratch for three 4x4 matrices at offsets 0, 16 and 32; only the first 32 floats are
        // uploaded.
        final float[] matrices = new float[48];

        Matrix4.setTransposed(matrices, 0, transformMatrix, 0);

        Matrix4.setOrtho(
            matrices, 16,
            -1, 1,
            1, -1,
            0, 0,
            width, height);
        // Slot 32 becomes slot 0 times slot 16 (the transform times the target-size mapping) in
        // multiplyMM's column-major order.
        Matrix.multiplyMM(matrices, 32, matrices, 0, matrices, 16);

        Matrix4.setOrtho(
                matrices, 16,
                    0, 0,
                videoWidth, videoHeight,
                -1, 1,
                 1, -1);
        // Slot 0, uploaded as uMVP, becomes the video-size mapping times slot 32.
        Matrix.multiplyMM(matrices, 0, matrices, 16, matrices, 32);

        // Slot 16, uploaded as uMatrixImage, is reset to identity.
        Matrix.setIdentityM(matrices, 16);

        final ByteBuffer matbuf = BufferUtil.toByteBufferPrefix(matrices, 32);
        drawPass.setParameters(matbuf);

        outspec.setViewport(0, 0, videoWidth, videoHeight);
        outspec.layer = 0;

        outputSpec = outspec;

        // poke, so we can render
        final ScheduleData data = new ScheduleData();
        host.submitSchedule(data);
    }

    final void initializeOnRenderThread() {
        setupImageReader();
    }

    public void setCaptureCallback(CaptureCallback callback) {
        this.captureCallback = callback;
    }

    public void postVideoSize(int width, int height) {
        // The size is stored on the command queue thread, which is where setupImageReader reads
        // it.
        commandQueue.post(() -> onVideoSizeChanged(width, height));
    }

    public void setTargetSize(int width, int height) {
        // Stored directly and read later by setupImageReader, so it must be set before
        // startCaptureWithKey.
        targetWidth = width;
        targetHeight = height;
    }

    final void onVideoSizeChanged(int width, int height) {
        storeVideoSize(width, height);
    }

    @Nullable
    static private Image acquireImage(@NonNull ImageReader imageReader) {
        try {
            return imageReader.acquireNextImage();
        }
        catch (Throwable ex) {
            Trackers.reportException(0, ex);
            return null;
        }
    }

    private void drawTexture(Texture texture, long ts) {
        // With no pending capture the texture is ignored; the link's write still releases it.
        if (null == outputSpec) {
            return;
        }

        drawPass.setTexture(0, texture);
        drawPass.drawOutput(outputSpec);

        // Closing the output and clearing the spec and the link ends the capture, so textures
        // after this one are not drawn until the next setup.
        outputSpec.output.close();
        outputSpec = null;

        host.addTextureOutput(null);
    }

    private String trackingKey = null;

    public void startCaptureWithKey(String trackingKey){
        // A null key skips the tracking stage but still posts a capture setup.
        this.trackingKey = trackingKey;
        if (null != this.trackingKey) {
            host.getTracker().beginStage(this.trackingKey);
        }
        commandQueue.getHandler().post(()->{
            initializeOnRenderThread();
        });
    }

    public void setTransformMatrix(float[] transformMatrix) {
        this.transformMatrix = transformMatrix;
    }

    public void clearTrackingKey(){
        // Besides clearing the key, this posts a new capture setup through startCaptureWithKey.
        startCaptureWithKey(null);
    }

    @Override
    public void release() {
        if (null != imageReader) {
            imageReader.setOnImageAvailableListener(null, commandQueue.getHandler());
            imageReader.close();
            imageReader = null;
        }
    }

    private void storeVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        // When enabled, the host canvas follows the video size.
        if (resizeCanvas) {
            host.setCanvasSize(width, height);
        }
    }

    private void deliverCapture(Bitmap bitmap) {
        if (null != trackingKey) {
            host.getTracker().endStage(trackingKey);
        }
        // With no callback set, the captured bitmap is dropped.
        if (null != captureCallback) {
            captureCallback.captured(bitmap);
        }
    }

    private final TextureOutputLink outputLink = new TextureOutputLink() {
        @Override
        public void write(DefaultCommandQueue queue, AtomicRefCounted<Texture> image, long pts) {
            // The texture reference is released after drawing, or at once if no capture is
            // pending.
            drawTexture(image.get(), pts);
            image.release();
        }
    };
}
