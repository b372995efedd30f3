/*
 * Java peer of a native texture element: nInitialize creates the handle used as nPtr, and each
 * setter forwards straight to a native call. In the other direction, native code delivers messages
 * to handleMessage. It maps them to the overridable hooks onAlphaChanged, onUpdateBitmap and
 * onDetach, where subclasses such as TextLineElement supply content.
 */
package com.taobao.taopai.stage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.taobao.taopai.annotation.CalledByNative;
import com.taobao.tixel.logging.Log;

import java.io.File;

public class TextureElement extends Element implements Handler.Callback {

    private static final String TAG = "TextureElement";

    /**
     * Message codes read by handleMessage from native callers; they must stay in step with the
     * codes native code sends.
     */
    private static final int MSG_ALPHA = 0;
    private static final int MSG_UPDATE = 1;
    private static final int MSG_RELEASE = 2;

    public static final float ALPHA_NONE = Float.NaN;

    public TextureElement() {
        super();
    }

    public void uploadTexture(int target, int texId, float[] mat4, boolean preMulAlpha) {
        nSetTexture(nPtr, target, texId, mat4, preMulAlpha);
    }

    @Override
    long createHandle() {
        return nInitialize(this);
    }

    protected void setReadyState(boolean ready) {
        mutationGuard();
        nSetReadyState(nPtr, ready);
    }

    @Override
    @CalledByNative
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_ALPHA:
                    // The alpha arrives as the raw bits of a float packed into arg1; for example,
                    // 0.5f travels as 0x3F000000.
                    this.onAlphaChanged(Float.intBitsToFloat(msg.arg1));
                    break;
                case MSG_UPDATE:
                    this.onUpdateBitmap();
                    break;
                case MSG_RELEASE:
                    this.onDetach();
                    break;
            }
        } catch (Throwable e) {
            // Exceptions from the hooks are logged and swallowed, and true is always returned, so
            // nothing propagates back into native code.
            Log.e(TAG, "uncaught exception", e);
        }
        return true;
    }

    public void setBitmapPath(@Nullable String value) {
        nSetBitmapPath(nPtr, value);
    }

    public void setAlpha(float value) {
        nSetAlpha(nPtr, value);
    }

    public void setBitmap(@Nullable Bitmap value) {
        nSetBitmap(nPtr, value);
    }

    public void setBitmapFile(@Nullable File value) {
        // A null file passes a null path, which is forwarded as is.
        String path = (null != value) ? value.getAbsolutePath() : null;
        setBitmapPath(path);
    }

    /**
     * The three hooks do nothing by default; subclasses override the ones they need.
     */
    protected void onUpdateBitmap() {
        return;
    }

    protected void onAlphaChanged(float value) {
        return;
    }

    public void clearBitmap() {
        this.setBitmap(null);
    }

    protected void onDetach() {
        return;
    }

    public void setTexture(int target, int texture, float[] matrix) {
        // Uploaded as not premultiplied.
        uploadTexture(target, texture, matrix, false);
    }

    private static native long nInitialize(TextureElement peer);

    private static native void nSetTexture(long ptr, int target, int texture, float[] matrix, boolean preMulAlpha);

    private static native void nSetReadyState(long ptr, boolean enabled);

    private static native void nSetBitmapPath(long ptr, String path);

    private static native void nSetAlpha(long ptr, float alpha);

    private static native void nSetBitmap(long ptr, Bitmap bitmap);
}
