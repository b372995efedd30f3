// Stand-in for the AliNN kit SDK (com.taobao.android.alinnkit), which can't be had: how an input
// image is flipped before detection.
package com.taobao.android.alinnkit.core;

public enum AliNNFlipType {
    FLIP_NONE,
    FLIP_X,
    FLIP_Y,
}
