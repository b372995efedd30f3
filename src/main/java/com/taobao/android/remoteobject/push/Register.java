package com.taobao.android.remoteobject.push;

import com.taobao.agoo.IRegister;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A caller that waits for the push registration: its callback is told of the next result once.
 */
public class Register {
    public static volatile IRegister mAgooCallback;
    public static final AtomicBoolean isRegisterSuccess = new AtomicBoolean(false);
}
