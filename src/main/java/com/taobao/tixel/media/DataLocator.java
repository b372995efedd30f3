package com.taobao.tixel.media;

/**
 * Where media data is read from or written to; see DefaultDataLocator for a file or a content URI.
 */
public interface DataLocator {
}
