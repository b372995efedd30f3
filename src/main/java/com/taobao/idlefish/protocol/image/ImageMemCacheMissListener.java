/*
 * Single callback that receives a host string on a memory-cache miss.
 */
package com.taobao.idlefish.protocol.image;

import java.io.Serializable;

public interface ImageMemCacheMissListener extends Serializable {
    void onMemoryMissed(String host);
}
