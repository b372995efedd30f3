/*
 * A single shared linear timing function; readResolve makes any deserialized copy resolve back to
 * LINEAR.
 */
package com.taobao.tixel.dom.animation;

public final class LinearTimingFunction implements TimingFunction {

    public static final LinearTimingFunction LINEAR = new LinearTimingFunction();

    private LinearTimingFunction() {
    }

    private Object readResolve() {
        return LINEAR;
    }
}
