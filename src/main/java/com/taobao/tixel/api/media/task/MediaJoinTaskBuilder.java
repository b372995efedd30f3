/*
 * Abstract builder for a task that joins clips into one output file. Callers add clips and set the
 * output path, then build returns an RxJava Single of the join description while progress goes to
 * the given callback.
 */
package com.taobao.tixel.api.media.task;

import android.content.Context;

import com.taobao.tixel.api.media.OnProgressCallback;

import io.reactivex.Single;

import java.io.File;

public abstract class MediaJoinTaskBuilder {

    /**
     * The only setter returning the builder, so only this call chains.
     */
    public abstract MediaJoinTaskBuilder setContext(Context context);

    public abstract void addClip(MediaClipCreateInfo clipCreateInfo);

    public abstract void setOutputPath(File file);

    public abstract Single<MediaJoinCreateInfo> build(OnProgressCallback<Object> progressCallback) throws Exception;

    public abstract void addClipAt(MediaClipCreateInfo clip, int maxSize);
}
