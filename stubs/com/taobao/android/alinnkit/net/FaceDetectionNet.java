// Stand-in for the AliNN kit SDK (com.taobao.android.alinnkit), which can't be had: the face
// detection net. Its model and native engine are not available, so this net loads at once and
// finds no faces in any frame; it still checks its input as the engine would.
package com.taobao.android.alinnkit.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.android.alinnkit.core.AliNNFlipType;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.entity.NativeFaceInfo;
import com.taobao.android.alinnkit.intf.NetPreparedListener;

import java.nio.ByteBuffer;

public class FaceDetectionNet extends AliNNKitBaseNet {

    private static final FaceDetectionReport[] NO_FACES = new FaceDetectionReport[0];

    public enum FaceDetectMode {
        MOBILE_DETECT_MODE_VIDEO,
        MOBILE_DETECT_MODE_IMAGE,
    }

    public enum FacePixelFormat {
        FACE_PIXEL_FORMAT_Y,
        FACE_PIXEL_FORMAT_NV21,
        FACE_PIXEL_FORMAT_RGBA8888,
    }

    public static class FaceCreateConfig {
        /**
         * detect mode
         */
        public FaceDetectMode a = FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
    }

    private final FaceDetectMode mode;

    private float smoothThreshold;

    FaceDetectionNet(FaceDetectMode mode) {
        this.mode = mode;
    }

    /**
     * Loads a net and tells the listener on the calling thread's looper, or the main one.
     */
    public static void a(Context context, FaceCreateConfig config, String authCode,
                         NetPreparedListener<FaceDetectionNet> listener) {
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(null != looper ? looper : Looper.getMainLooper());
        final FaceDetectionNet net = new FaceDetectionNet(null != config ? config.a : FaceDetectMode.MOBILE_DETECT_MODE_VIDEO);
        handler.post(() -> {
            listener.onProgressUpdate(100);
            listener.onSucceeded(net);
        });
    }

    /**
     * smooth threshold of the landmarks between frames
     */
    public void z(float threshold) {
        this.smoothThreshold = threshold;
    }

    public FaceDetectionReport[] a(ByteBuffer pixels, FacePixelFormat format, int width, int height,
                                   int inputAngle, int outputAngle, int outAngle, AliNNFlipType flipType,
                                   boolean looseFormat, NativeFaceInfo faceInfo) {
        checkFrame(width, height);
        if (null == pixels || pixels.capacity() < (long) width * height) {
            throw new IllegalArgumentException("pixel buffer smaller than " + width + "x" + height);
        }
        return NO_FACES;
    }

    public FaceDetectionReport[] a(byte[] pixels, int width, int height, int inputAngle, int outputAngle,
                                   int outAngle, AliNNFlipType flipType, boolean looseFormat,
                                   NativeFaceInfo faceInfo) {
        checkFrame(width, height);
        if (null == pixels || pixels.length < (long) width * height) {
            throw new IllegalArgumentException("pixel array smaller than " + width + "x" + height);
        }
        return NO_FACES;
    }

    private void checkFrame(int width, int height) {
        if (isReleased()) {
            throw new IllegalStateException("net released");
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("bad frame size " + width + "x" + height);
        }
    }
}
