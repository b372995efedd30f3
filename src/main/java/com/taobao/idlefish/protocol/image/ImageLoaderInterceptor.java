/*
 * Maps a raw source of type T into a Source<T> wrapper.
 */
package com.taobao.idlefish.protocol.image;

import java.io.Serializable;

public interface ImageLoaderInterceptor<T> extends Serializable {
    Source<T> onPreFormatSource(T nativeSource);
}
