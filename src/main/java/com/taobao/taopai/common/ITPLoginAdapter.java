package com.taobao.taopai.common;

/**
 * The signed-in user as the media pages see it.
 */
public interface ITPLoginAdapter {

    /**
     * The user's id, "" when no one is signed in.
     */
    String getUserId();

    /**
     * Asks the host to sign the user in.
     */
    void login();
}
