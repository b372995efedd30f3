package com.taobao.idlefish.protocol.login;

/**
 * Server environments of the login service.
 */
public enum LoginEnv {
    Daily, PreRelease, Release
}
