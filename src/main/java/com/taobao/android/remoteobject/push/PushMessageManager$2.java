package com.taobao.android.remoteobject.push;

/**
 * The first-connect work: binds the user to the push channel.
 */
final class PushMessageManager$2 implements Runnable {
    private final PushMessageManager manager;

    PushMessageManager$2(PushMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        PushConfiger.updateUserState();
    }
}
