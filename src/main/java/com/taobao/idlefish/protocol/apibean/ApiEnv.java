package com.taobao.idlefish.protocol.apibean;

/**
 * Server environments of the API gateway, each with its host.
 */
public enum ApiEnv {
    Daily("api.staging.example"),
    PreRelease("api.wapa.example"),
    Release("api.example");

    private final String host;

    ApiEnv(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
