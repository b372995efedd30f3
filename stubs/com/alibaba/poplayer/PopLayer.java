/*
 * Stand-in for the PopLayer SDK (com.alibaba.poplayer): the annotation that lets pop layers be
 * triggered from an Activity's fragments. Other parts add the members they call.
 */
package com.alibaba.poplayer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class PopLayer {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface PopupAllowedFromFragment {
    }
}
