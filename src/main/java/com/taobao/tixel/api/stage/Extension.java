package com.taobao.tixel.api.stage;

/**
 * A feature plugged into a compositor; found again through getExtension(Class).
 */
public interface Extension {
}
