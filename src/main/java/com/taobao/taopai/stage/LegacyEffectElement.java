/*
 * Element backed by a native handle from nInitialize; setEffect passes an integer effect id to
 * that handle.
 */
package com.taobao.taopai.stage;

public class LegacyEffectElement extends Element {

    private static native long nInitialize();

    private static native void nSetEffect(long ptr, int effectId);

    @Override
    long createHandle()
    {
        return nInitialize();
    }

    public void setEffect(int effectId) {
        nSetEffect(nPtr, effectId);
    }
}
