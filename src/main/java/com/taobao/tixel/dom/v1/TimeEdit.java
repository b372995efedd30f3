package com.taobao.tixel.dom.v1;

import java.io.Serializable;

/**
 * How a track's media time is edited.
 */
public interface TimeEdit extends Serializable {
}
