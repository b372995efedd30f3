/*
 * Route outcome: target URL on success, code and message on failure.
 */
package com.taobao.idlefish.protocol.nav;

public interface IRouteCallback {

    void onJumpSusses(String targetUrl);

    void onJumpFail(int number, String msg);
}
