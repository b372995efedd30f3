package com.taobao.tixel.stage.android;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.taobao.taopai.business.session.Composition0;
import com.taobao.tixel.api.stage.compat.ConfiguredComposition;

public abstract class AbstractConfiguredComposition implements ConfiguredComposition {
    /**
     * must be called on {@link #getHandler()}
     *
     * @param mask indicate what has changed
     */
    public abstract void applySnapshot(@NonNull DocumentSnapshot snapshot, @Composition0.Content final int mask);

    /**
     * The handler that applySnapshot must run on. DefaultCompositionClient posts every snapshot
     * here.
     */
    public abstract Handler getHandler();
}
