package com.outside.shadow;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stands in for the device's hardware codec (android.media.MediaCodec) over Robolectric's codec,
 * which has no input surface and renders nothing. An encoder's input surface takes the frames that
 * the GL stand-in swaps into it ({@link ShadowEGL14Device}): each frame's pixels, as GL reads them
 * back, are coded run-length into one of the codec's input buffers, so the output buffers carry the
 * frames with their presentation times, each a key frame, and the end of input is an empty buffer so flagged. A
 * decoder with an output surface renders each released frame to the SurfaceTexture behind it;
 * without one, its output buffers are I420 pictures, also given as images. A
 * callback set after configure makes the codec asynchronous, as on a device.
 */
@Implements(MediaCodec.class)
public class ShadowMediaCodecDevice extends ShadowMediaCodec {
    private static final Map<Surface, ShadowMediaCodecDevice> INPUTS = new WeakHashMap<>();

    @RealObject
    private MediaCodec codec;
    private Surface input;
    private Surface output;
    private int width;
    private int height;
    private final Queue<Integer> free = new ConcurrentLinkedQueue<>();
    private final Queue<Map.Entry<Long, byte[]>> pending = new ConcurrentLinkedQueue<>();
    private volatile boolean endOfInput;

    /** The encoder whose input surface this is, or null. */
    static ShadowMediaCodecDevice forInput(Object surface) {
        synchronized (INPUTS) {
            return INPUTS.get(surface);
        }
    }

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        ShadowMediaCodecListDevice.ensureDeviceCodecs();
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation
    protected void native_setCallback(MediaCodec.Callback callback) {
        super.native_setCallback(callback);
        ReflectionHelpers.setField(ShadowMediaCodec.class, this, "isAsync", callback != null);
    }

    @Implementation(minSdk = 27)
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                    @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        output = surface;
        for (int i = 0; null != keys && i < keys.length; i++) {
            if (MediaFormat.KEY_WIDTH.equals(keys[i])) {
                width = (Integer) values[i];
            } else if (MediaFormat.KEY_HEIGHT.equals(keys[i])) {
                height = (Integer) values[i];
            }
        }
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }

    /** A started asynchronous codec offers all its input buffers, as on a device, not one at a time. */
    @Implementation
    protected void native_start() {
        super.native_start();
        if (ReflectionHelpers.<Boolean>getField(this, "isAsync")) {
            final Queue<Integer> waiting = ReflectionHelpers.getField(this, "inputBuffersPendingDequeue");
            for (Integer index; null != (index = waiting.poll()); ) {
                ReflectionHelpers.callInstanceMethod(ShadowMediaCodec.class, this, "makeInputBufferAvailable", ClassParameter.from(int.class, index));
            }
        }
    }

    @Implementation
    protected Surface createInputSurface() {
        input = new Surface(new SurfaceTexture(false));
        synchronized (INPUTS) {
            INPUTS.put(input, this);
        }
        return input;
    }

    /** An encoder with an input surface keeps its input buffers to itself. */
    @Implementation
    protected void postEventFromNative(int what, int arg1, int arg2, Object obj) {
        // 1, 1: EVENT_CALLBACK, CB_INPUT_AVAILABLE
        if (null != input && 1 == what && 1 == arg1) {
            free.add(arg2);
            drain();
            return;
        }
        Shadow.directlyOn(codec, MediaCodec.class, "postEventFromNative", ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2), ClassParameter.from(Object.class, obj));
    }

    /**
     * A frame swapped into the input surface: the pixels GL holds, coded by MediaContainer.encodeFrame
     * (runs of equal bytes). As a device's input surface queues frames behind the encoder, a frame
     * waits, in order, for a free buffer; the thread that swaps goes on.
     */
    void onFrame(long presentationNs) {
        if (!endOfInput) {
            final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            pending.add(new AbstractMap.SimpleImmutableEntry<>(presentationNs / 1000, MediaContainer.encodeFrame(pixels, width, height)));
        }
        drain();
    }

    /** The end of input goes in the buffer after the last frame. */
    @Implementation
    protected void signalEndOfInputStream() {
        endOfInput = true;
        drain();
    }

    /** The waiting frames, then the end of input, into the free buffers. */
    private synchronized void drain() {
        while ((endOfInput || !pending.isEmpty()) && !free.isEmpty()) {
            final int index = free.poll();
            final Map.Entry<Long, byte[]> frame = pending.poll();
            if (null == frame) {
                endOfInput = false;
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                final ByteBuffer buffer = codec.getInputBuffer(index);
                buffer.clear();
                buffer.put(frame.getValue());
                codec.queueInputBuffer(index, 0, frame.getValue().length, frame.getKey(), MediaCodec.BUFFER_FLAG_KEY_FRAME);
            }
        }
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        final long time = outputTimeNs(index);
        super.releaseOutputBuffer(index, render);
        if (render) {
            render(time);
        }
    }

    @Implementation
    protected void releaseOutputBuffer(int index, long renderTimestampNs) {
        super.releaseOutputBuffer(index, renderTimestampNs);
        render(renderTimestampNs);
    }

    private long outputTimeNs(int index) {
        final MediaCodec.BufferInfo[] infos = ReflectionHelpers.getField(this, "outputBufferInfos");
        return infos[index].presentationTimeUs * 1000;
    }

    /** A decoder's output picture: its buffer as I420 of the configured size. */
    @Implementation
    protected Image getImage(boolean input, int index) {
        final ByteBuffer data = getBuffer(input, index);
        return input || null == data || 0 == width ? null : new I420Image(data.duplicate(), width, height);
    }

    static final class I420Image extends Image {
        private final Plane[] planes;
        private final int width;
        private final int height;

        I420Image(ByteBuffer data, int width, int height) {
            this.width = width;
            this.height = height;
            mIsImageValid = true;
            planes = new Plane[]{plane(data, 0, width, height), plane(data, width * height, width / 2, height / 2),
                    plane(data, width * height * 5 / 4, width / 2, height / 2)};
        }

        private static Plane plane(ByteBuffer data, int offset, int stride, int rows) {
            final ByteBuffer b = data.duplicate();
            b.clear();
            b.position(offset);
            final ByteBuffer slice = b.slice();
            slice.limit(stride * rows);
            return new Plane() {
                @Override
                public int getRowStride() {
                    return stride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return slice;
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    /** A decoder's frame goes to the SurfaceTexture behind its output surface, at its time. */
    private void render(long timestampNs) {
        final SurfaceTexture texture = null == output ? null : ShadowTextureSurface.textureOf(output);
        if (null != texture) {
            ShadowSurfaceTextureDevice.queueFrame(texture, timestampNs);
        }
    }
}
