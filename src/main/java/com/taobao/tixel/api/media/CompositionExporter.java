/*
 * Abstract contract for exporting a composition to a file. Callers set the output file, shard mask
 * and callbacks, then call start; cancel aborts. Messages, progress and errors arrive through the
 * callbacks.
 */
package com.taobao.tixel.api.media;

import java.io.File;

public abstract class CompositionExporter {
    /**
     * Ids naming the exporter's muxer and video compositor components.
     */
    public static final int ID_MUXER = 0;
    public static final int ID_VIDEO_COMPOSITOR = 1;

    public static final int RESULT_SUCCESS = 0; // success

    /**
     * Failure outcomes are negative, while success is zero.
     */
    public static final int RESULT_CANCELLED = -4; // cancelled
    public static final int RESULT_ERROR = -5; // error


    public abstract void cancel();

    public abstract void setOutputFile(File file);

    public abstract float getDuration();

    public abstract void setOnMessageCallback(OnEventCallback<CompositionExporter, String> callback);

    public abstract void setOnProgressCallback(OnProgressCallback<CompositionExporter> callback);

    public abstract void start();

    public abstract void setOnErrorCallback(OnEventCallback<CompositionExporter, Throwable> callback);

    public abstract void setShardMask(int shardMask);
}
