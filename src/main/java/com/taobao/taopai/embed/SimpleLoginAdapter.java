package com.taobao.taopai.embed;

import com.taobao.taopai.common.ITPLoginAdapter;

/**
 * A login given from outside as a session value (setLoginToken); it cannot sign anyone in.
 */
public class SimpleLoginAdapter implements ITPLoginAdapter {

    private final String session;

    public SimpleLoginAdapter(String session) {
        this.session = session == null ? "" : session;
    }

    @Override
    public String getUserId() {
        return session;
    }

    @Override
    public void login() {
    }
}
