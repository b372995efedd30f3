/*
 * Gives native code a Handler.Callback that creates ImageReaderCallback objects. Class loading
 * registers one instance with native code through the static block. Each message with what 1
 * carries a native pointer split across arg1 and arg2, and the handler places a new callback for
 * it in msg.obj.
 */
package com.taobao.tixel.android.jni;

import android.os.Handler;
import android.os.Message;

import com.taobao.tixel.jni.NativeSupport;

public class ObjectFactory implements Handler.Callback {

    private static final int M_MAKE_OBJECT = 1;

    private ObjectFactory() {
    }

    static {
        nClassInitialize(new ObjectFactory());
    }

    private static long getNativePointer(Message msg) {
        // The pointer arrives as two 32-bit ints because Message has no long field.
        return NativeSupport.packInts(msg.arg1, msg.arg2);
    }

    /**
     * The body is empty; calling it loads the class, which runs the static registration exactly
     * once.
     */
    public static void initialize() {
    }

    private static native void nClassInitialize(ObjectFactory instance);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case M_MAKE_OBJECT:
                msg.obj = new ImageReaderCallback(getNativePointer(msg));
                return true;
        }
        return false;
    }
}
