/*
 * Is generic over source type K. source starts a builder chain, preload takes varargs sources with
 * an optional listener, and clearCache clears the cache.
 */
package com.taobao.idlefish.protocol.image;

import java.io.Serializable;

public interface IImageSourceWrapper<K> extends Serializable {

    IImageLoaderBuilder source(K source);

    IImageLoaderBuilder userId(String userId);

    void preload(K... sources);

    void preload(ImagePreloadListener listener, K... sources);

    void clearCache();
}
