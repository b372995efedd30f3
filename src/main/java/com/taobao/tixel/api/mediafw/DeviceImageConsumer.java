package com.taobao.tixel.api.mediafw;

/**
 * Something that takes the images a device renders.
 */
public interface DeviceImageConsumer {
}
