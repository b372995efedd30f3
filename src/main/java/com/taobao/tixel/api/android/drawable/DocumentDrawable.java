package com.taobao.tixel.api.android.drawable;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.taobao.tixel.dom.Node;

/**
 * A drawable renders a tree of {@link Node}.
 *
 */
public abstract class DocumentDrawable extends Drawable {
    /**
     * update the drawable's render tree to {@code root}.
     * {@code null} for cleanup
     */
    public abstract void setRootNode(@Nullable Node root);

    public abstract void setScale(float scale);

    /**
     * attempt to preserve resolution
     */
    public abstract void setHighQuality(boolean value);

    /**
     * Takes the same shard mask parameter as CompositingPlayer and CompositionExporter.
     */
    public abstract void setShardMask(int shardMask);
}
