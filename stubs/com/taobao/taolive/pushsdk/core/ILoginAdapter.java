/*
 * Stand-in for the live push SDK's login adapter (com.taobao.taolive.pushsdk): the host tells the
 * SDK who is streaming.
 */
package com.taobao.taolive.pushsdk.core;

public interface ILoginAdapter {
    boolean isLogin();

    String getUserId();

    String getNick();
}
