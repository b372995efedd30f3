package com.taobao.taopai.stage;

import com.taobao.tixel.logging.Log;

/**
 * Element serving as a placeholder for a shader effect client.
 * Actual effect is provided by the client.
 */
public class ShaderEffectElement extends Element {

    private static final String TAG = "ShaderEffectElement";
    private static native long nInitialize();
    private static native void nSetEffect(long ptr, long effectPtr);
    private static native void nSetParameter1f(long ptr, int index, float value);

    private ShaderEffect effect;

    public ShaderEffect getEffect()
    {
        return effect;
    }

    /**
     * Binds the given object to this element as a proxy up to the native code.
     */
    public void setEffect(ShaderEffect effect)
    {
        mutationGuard();

        if(null != this.effect) {
            // Detaching first lets the same effect be set again without attach throwing.
            this.effect.detach(this);
        }

        this.effect = null;

        // the Java-side attachment precedes the native attachment
        long nativeEffect = 0;

        if(null != effect){
            // If attach or resolveNativeHandle throws, the finally still runs with 0. The native
            // side is then cleared rather than keeping the previous effect.
            try {
                effect.attach(this);
                this.effect = effect;
                nativeEffect = effect.resolveNativeHandle(this);
            } catch (Exception e) {
                Log.e(TAG,"",e);
                return;
            } finally{
                nSetEffect(nPtr, nativeEffect);
            }
        } else{
            // A null effect clears the native binding.
            nSetEffect(nPtr, nativeEffect);
        }
    }

    void onEffectDetached(ShaderEffect effect)
    {
        // intentionally does nothing
    }

    @Override
    long createHandle()
    {
        return nInitialize();
    }

    public void setParameter(int i, float value)
    {
        mutationGuard();

        // Index and value are passed through unchecked. Their meaning is defined by the native
        // effect.
        nSetParameter1f(nPtr, i , value);
    }
}
