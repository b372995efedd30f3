/*
 * Pre-routing hook checked against a raw Intent or a URL with its request, returning a boolean.
 */
package com.taobao.idlefish.protocol.nav;

import android.content.Context;
import android.content.Intent;

public interface IPreRouterInterrupter {

    boolean checkInterrupt(Context context, Intent rawIntentData);

    boolean checkInterrupt(Context context, String targetUrl, IRouteRequest request);
}
