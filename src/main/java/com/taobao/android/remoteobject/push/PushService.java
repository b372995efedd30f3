package com.taobao.android.remoteobject.push;

/**
 * Restarts the push registration, e.g. after the channel refused the device's id.
 */
public class PushService {

    public static void startResetRegister() {
        PushConfiger.isAgooRegistered = false;
        PushConfiger.AgooBindReTry = 0;
        PushConfiger.updateUserState();
    }
}
