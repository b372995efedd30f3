/*
 * Holds the clips of a join task and its output file, both declared non-null.
 */
package com.taobao.tixel.api.media.task;

import android.support.annotation.NonNull;

import java.io.File;

public class MediaJoinCreateInfo {
    @NonNull
    public MediaClipCreateInfo[] clips;

    @NonNull
    public File outputPath;
}
