/*
 * Mutable description of one input clip for a join task. The constructor sets the source URI, byte
 * size and duration, and the public fields for output, trim range and geometry are filled in
 * afterwards.
 */
package com.taobao.tixel.api.media.task;

import android.net.Uri;

import java.io.File;

public class MediaClipCreateInfo {
    public MediaClipCreateInfo(Uri uri, long sizeInByte, long durationInUs) {
        this.uri = uri;
        this.sizeInByte = sizeInByte;
        this.durationInUs = durationInUs;
    }
    public int index;
    public Uri uri;
    public long sizeInByte;
    /**
     * Microseconds, whereas startTime and endTime are milliseconds.
     */
    public long durationInUs;
    public File outputPath;
    /**
     * The trim range in milliseconds; used only when 0 <= startTime < endTime.
     */
    public long startTime;
    /**
     * With startTime 1000 and endTime 3000 the trim is 2000 ms; both at 0 fail startTime <
     * endTime, so no trim applies.
     */
    public long endTime;

    public int videoWidth;
    public int videoHeight;
    public int rotation;
    public int cropWidth;
    public int cropHeight;
    public int x;
    public int y;
    public int outWidth;
    public int outHeight;
}
