/*
 * Base for request completion and failure hooks; both methods return false unless a subclass
 * overrides them.
 */
package com.taobao.idlefish.protocol.net;

import java.util.Map;

public abstract class Interceptor {

    public boolean onComplete(Object request, Object result, Map<String, Object> extraData, String apiPath) {
        return false;
    }

    public boolean onFailed(Object request, Map<String, Object> extraData, Object response) {
        return false;
    }
}
