/*
 * A callback that reports a sender's progress as a float, tagged by a what code.
 */
package com.taobao.tixel.api.media;

public interface OnProgressCallback<T> {
    void onProgress(T sender, int what, float progress);
}
