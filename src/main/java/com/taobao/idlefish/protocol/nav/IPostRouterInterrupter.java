/*
 * Hook run after routing: notified of success, and on failure returns a boolean given the code and
 * message.
 */
package com.taobao.idlefish.protocol.nav;

import android.content.Context;

public interface IPostRouterInterrupter {

    void checkInterruptOnSusses(String targetUrl);

    boolean checkInterruptOnFail(Context context, String targetUrl, int code, String msg);
}
