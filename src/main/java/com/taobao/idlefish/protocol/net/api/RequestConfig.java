/*
 * Plain serializable holder of API name, version and request flags, filled by BaseApiProtocol
 * builders.
 */
package com.taobao.idlefish.protocol.net.api;

import java.io.Serializable;

public class RequestConfig implements Serializable {
    public String apiName;
    public String apiVersion;
    public boolean needJsonReq; // 是否强制走json
    public boolean needLogin;
    public boolean needWua;
}
