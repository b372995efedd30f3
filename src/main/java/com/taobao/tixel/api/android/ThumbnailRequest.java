/*
 * Plain holder of a path, timestamp, rotation and flags, all defaulting to zero.
 */
package com.taobao.tixel.api.android;

public class ThumbnailRequest {
    public String path;

    public long timestampUs;

    public int rotation = 0;

    public int flags = 0;

    /* package */ Object extra;
}
