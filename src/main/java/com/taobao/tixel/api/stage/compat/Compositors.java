/*
 * Deprecated factory that creates compositors through ConfiguredCompositors and remembers the most
 * recent one per thread through a weak reference. getCurrent on the same thread can find that
 * compositor without keeping it alive, and release forgets it.
 */
package com.taobao.tixel.api.stage.compat;

import android.content.Context;
import android.support.annotation.Nullable;

import com.taobao.tixel.stage.compat.ConfiguredCompositors;

import java.lang.ref.WeakReference;

@Deprecated
public class Compositors {
    public static final int PROFILE_UNSPECIFIED = 0;
    public static final int PROFILE_CC = 1;
    public static final int PROFILE_LIVE = 2;

    /**
     * Compositor last created on this thread.
     */
    private static ThreadLocal<WeakReference<ConfiguredCompositor>> currentCompositor = new ThreadLocal<>();

    public static ConfiguredCompositor create(Context context, int profile) {
        ConfiguredCompositor compositor = (ConfiguredCompositor) ConfiguredCompositors.createCompositor(context, profile);
        // Overwrites any earlier compositor recorded for this thread.
        currentCompositor.set(new WeakReference<>(compositor));
        return compositor;
    }

    public static void release(ConfiguredCompositor compositor) {
        WeakReference<ConfiguredCompositor> reference = currentCompositor.get();
        // Identity check: releasing an older compositor leaves a newer current one recorded.
        if (null != reference && reference.get() == compositor) {
            currentCompositor.remove();
        }
    }

    @Nullable
    public static ConfiguredCompositor getCurrent() {
        WeakReference<ConfiguredCompositor> reference = currentCompositor.get();
        if (null != reference) {
            // May still be null if the compositor has been garbage collected.
            return reference.get();
        } else {
            return null;
        }
    }
}
