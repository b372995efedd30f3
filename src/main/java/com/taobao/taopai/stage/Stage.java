/*
 * Wraps a native stage created on a native message queue, which posts ready and rendered messages
 * back through handleMessage to the registered Callback. The native pointer lives from
 * construction until release, which frees it and sets nPtr to 0; finalize only logs a leak when
 * release was never called. Scene, time, size, renderer and render requests are passed straight to
 * the native side.
 */
package com.taobao.taopai.stage;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.taobao.taopai.annotation.CalledByNative;
import com.taobao.taopai.jni.MessageQueue;
import com.taobao.tixel.logging.Log;

public class Stage implements Handler.Callback
{
    private static final int MESSAGE_RENDERED = 1;
    private static final int MESSAGE_READY = 2;

    public static final int RENDERER_SIMPLE = 1;

    private static final String TAG = "Stage";

    private static native long nInitialize(long queuePtr, Stage owner, AssetManager assetManager);
    private static native void nRelease(long ptr);
    private static native void nSetTime(long ptr, float time);
    private static native void nSetSize(long ptr, int width, int height);
    private static native boolean nIsReady(long ptr);
    private static native void nRender(long ptr, int which);
    private static native void nSetRenderer(long ptr, int type);
    private static native void nSetScene(long ptr, long scenePtr);

    public interface Callback
    {
        void onRendered(Stage owner);
        void onReady(Stage owner);
    }

    private Callback callback;
    private long nPtr;
    private SceneElement scene;

    public Stage(MessageQueue messageQueue, AssetManager assetManager)
    {
        nPtr = nInitialize(messageQueue.getNativeHandle(), this, assetManager);
    }

    private void notifyReady()
    {
        // Reads the field once into a local, so setCallback cannot turn it null between the check
        // and the call.
        Callback callback = this.callback;
        if(null != callback) {
            callback.onReady(this);
        }
    }

    private void notifyRendered()
    {
        Callback callback = this.callback;
        if(null != callback) {
            callback.onRendered(this);
        }
    }

    public void setScene(SceneElement scene)
    {
        this.scene = scene;
        // A null scene clears the native scene by passing handle 0.
        nSetScene(nPtr, null != scene ? scene.getNativeHandle() : 0L);
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    public void setTime(float seconds)
    {
        nSetTime(nPtr, seconds);
    }

    @Override
    protected void finalize() {
        if(0L != nPtr) {
            Log.e(TAG, "leaking " + this);
        }
    }

    @Override
    @CalledByNative
    public boolean handleMessage(Message msg) {
        // Any exception from a callback is logged and swallowed so it does not escape into the
        // message loop; unknown message codes are ignored, and every message is reported as
        // handled.
        try {
            switch(msg.what) {
                case MESSAGE_READY:
                    notifyReady();
                    break;
                case MESSAGE_RENDERED:
                    notifyRendered();
                    break;
            }
        } catch(Throwable ex) {
            Log.e(TAG, "uncaught exception", ex);
        }
        return true;
    }

    public void setRenderer(int rendererType)
    {
        nSetRenderer(nPtr, rendererType);
    }

    public void render(int window)
    {
        nRender(nPtr, window);
    }

    public boolean isReady()
    {
        return nIsReady(nPtr);
    }

    public void release()
    {
        // Returns early once released, so a second call does nothing and nRelease runs at most
        // once.
        if(0L == nPtr) {
            return;
        }
        nRelease(nPtr);
        nPtr = 0;
    }

    public void setSize(int width, int height)
    {
        nSetSize(nPtr, width, height);
    }
}
