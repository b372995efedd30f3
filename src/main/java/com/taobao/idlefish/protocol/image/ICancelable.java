/*
 * Single cancel hook, returned by IImageLoaderBuilder.cancelableFetch.
 */
package com.taobao.idlefish.protocol.image;

public interface ICancelable {
    void cancel();
}
