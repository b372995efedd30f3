package com.taobao.taopai.clip;

/**
 * How the record timeline shows a clip: committed, committed and selected (the last one only), or
 * still being captured.
 */
public enum ClipState {
    READY,
    SELECTED,
    CAPTURING
}
