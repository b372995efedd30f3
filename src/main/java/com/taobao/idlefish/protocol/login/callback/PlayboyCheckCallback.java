/*
 * Single-method result callback for the asynchronous check started by LoginInfo.checkPlayboy.
 */
package com.taobao.idlefish.protocol.login.callback;

public interface PlayboyCheckCallback {
    void onResult(Boolean needLogin);
}
