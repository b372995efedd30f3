/*
 * Abstract rendering backend. Command queues call it with their slot index to begin and end output
 * on a RenderOutput, and it also creates outputs, releases slots and executes numbered commands.
 */
package com.taobao.taopai.opengl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class Driver {
    abstract int getCapacity();
    abstract String getName();

    @NonNull
    abstract RenderOutput createOutput(Object data) throws RuntimeException;

    abstract void release(int slot);
    abstract boolean beginOutput(int slot, RenderOutput output);
    abstract boolean endOutput(int slot, RenderOutput output);

    abstract int execute(int what, @Nullable Object data) throws Exception;
}
