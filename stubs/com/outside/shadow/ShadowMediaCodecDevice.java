package com.outside.shadow;

import android.graphics.SurfaceTexture;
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

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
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
 * decoder with an output surface renders each released frame to the SurfaceTexture behind it. A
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
            if (endOfInput) {
                signalEndOfInputStream();
            }
            return;
        }
        Shadow.directlyOn(codec, MediaCodec.class, "postEventFromNative", ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2), ClassParameter.from(Object.class, obj));
    }

    /**
     * A frame swapped into the input surface: the pixels GL holds, coded by MediaContainer.encodeFrame
     * (runs of equal bytes). With no free buffer the frame
     * is dropped, as a device's queue drops a frame when the encoder lags.
     */
    void onFrame(long presentationNs) {
        final Integer index = endOfInput ? null : free.poll();
        if (null == index) {
            return;
        }
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        final byte[] frame = MediaContainer.encodeFrame(pixels, width, height);
        final ByteBuffer buffer = codec.getInputBuffer(index);
        buffer.clear();
        buffer.put(frame);
        codec.queueInputBuffer(index, 0, frame.length, presentationNs / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
    }

    /** The end of input goes in the next free buffer. */
    @Implementation
    protected void signalEndOfInputStream() {
        endOfInput = true;
        final Integer index = free.poll();
        if (null != index) {
            endOfInput = false;
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        if (render) {
            render();
        }
    }

    @Implementation
    protected void releaseOutputBuffer(int index, long renderTimestampNs) {
        super.releaseOutputBuffer(index, renderTimestampNs);
        render();
    }

    /** A decoder's frame goes to the SurfaceTexture behind its output surface. */
    private void render() {
        final SurfaceTexture texture = null == output ? null : org.robolectric.Shadows.shadowOf(output).getSurfaceTexture();
        if (null != texture) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
    }
}
