package com.taobao.fleamarket.message.messagecenter.keep;

/**
 * When a kept state's update is delivered: at once (at most once per timeout, later updates of the
 * window then coming together at its end), or only at the end of the timeout.
 */
public enum XKeepMode {
    X_KEEP_MODE_RIGHT_NOW,
    X_KEEP_MODE_DELAY
}
