package com.taobao.android.alimedia.alibeautyfilter;

import com.taobao.android.alimedia.filter.CaptureBaseFilter;

/**
 * First stage of the skin smoothing chain: a copy of the input, kept as the original that the
 * later stages compare and blend with.
 */
public class AliBeautyBaiscFilter extends CaptureBaseFilter {
}
