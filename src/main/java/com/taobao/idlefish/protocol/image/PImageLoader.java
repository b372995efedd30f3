/*
 * Entry point: with(Context) returns a source wrapper typed by the caller's K.
 */
package com.taobao.idlefish.protocol.image;

import android.content.Context;

import com.taobao.idlefish.protocol.Protocol;

public interface PImageLoader extends Protocol {

    <K> IImageSourceWrapper<K> with(Context ctx);
}
