package com.taobao.tixel.dom.v1;

/**
 * The v1 name of {@link com.taobao.tixel.dom.nle.Track}: one track type under both names.
 */
public interface Track extends com.taobao.tixel.dom.nle.Track {
}
