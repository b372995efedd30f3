package com.taobao.tixel.dom.animation;

import java.io.Serializable;

/**
 * How an animation moves between its keyframes.
 */
public interface TimingFunction extends Serializable {
}
